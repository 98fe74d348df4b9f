package vn.velvatec.core.views.circular;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button with an idle state and an indeterminate progress state. While in progress it shows an
 * ellipsis and ignores clicks; idle() brings back the idle text and clickability. There is no
 * morphing animation: the state change listener is called right away on the main thread.
 */
public class CircularProgressButton extends AppCompatButton {
    public static final String PROGRESS_TEXT = "\u2026";

    public enum State {
        IDLE, PROGRESS, COMPLETE, ERROR
    }

    public interface IOnStateChangeAnimationEndListener {
        void onStateChangeAnimationEnd(State state);
    }

    private State state = State.IDLE;
    private CharSequence idleText;
    private boolean indeterminateProgressMode = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        idleText = getText();
    }

    public void setIdleText(String text) {
        idleText = text;
        if (state == State.IDLE) {
            setText(text);
        }
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        this.indeterminateProgressMode = indeterminateProgressMode;
    }

    public boolean isIndeterminateProgressMode() {
        return indeterminateProgressMode;
    }

    public State getState() {
        return state;
    }

    public void startIndeterminateProgress() {
        startIndeterminateProgress(null);
    }

    /**
     * Switches to the progress state. The listener, if any, gets the previous state once the
     * button shows its progress; when already in progress it is called again with PROGRESS.
     */
    public void startIndeterminateProgress(final IOnStateChangeAnimationEndListener listener) {
        final State lastState = state;
        if (state == State.IDLE) {
            idleText = getText();
        }
        state = State.PROGRESS;
        setText(PROGRESS_TEXT);
        setClickable(false);
        if (listener != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onStateChangeAnimationEnd(lastState);
            } else {
                mainHandler.post(() -> listener.onStateChangeAnimationEnd(lastState));
            }
        }
    }

    public void idle() {
        state = State.IDLE;
        setText(idleText);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        if (state == State.PROGRESS) {
            return false;
        }
        return super.performClick();
    }
}
