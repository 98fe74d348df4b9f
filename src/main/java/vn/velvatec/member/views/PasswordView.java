package vn.velvatec.member.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import vn.velvatec.member.R;

/**
 * InputView fixed in password mode: the text is masked with asterisks and the trailing select
 * icon is the show/hide eye. Taps on the eye go to OnViewClickListener.onSelectClick and taps on
 * the text to onEditClick; the listener decides whether to toggle.
 */
public class PasswordView extends InputView {

    public interface OnViewClickListener {
        void onEditClick();

        void onSelectClick();
    }

    private OnViewClickListener onViewClickListener;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPasswordField(true);
        if (getInputType() != TYPE_PASSWORD) {
            setInputType(TYPE_PASSWORD);
        }
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        getEditText().setTransformationMethod(new AsteriskPasswordTransformationMethod());
        setShowPassword(false);
        setSelectIconVisibility(View.VISIBLE);
        setSelectIconImage(getEditText().getText().length() == 0 ? R.drawable.ic_eye_disable : R.drawable.ic_eye);

        View selectIcon = findViewById(R.id.iv_select);
        selectIcon.setOnClickListener(view -> {
            if (onViewClickListener != null) {
                onViewClickListener.onSelectClick();
            }
        });
        getEditText().setOnClickListener(view -> {
            if (onViewClickListener != null) {
                onViewClickListener.onEditClick();
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }
}
