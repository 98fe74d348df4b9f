// Stands in for com.github.Jay-Goo:RangeSeekBar (RangeSeekBar): a local stand-in, because the
// library is not served. Only the members the app calls.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with one thumb (mode 1) or two thumbs (mode 2) between min and max. The values
 * change through {@link #setProgress(float, float)} or by dragging a thumb; each change is
 * reported to the listener.
 */
public class RangeSeekBar extends View {

    private static final int MODE_SINGLE = 1;
    private static final int MODE_RANGE = 2;

    private float min = 0;
    private float max = 100;
    private float minInterval = 0;
    private float left = 0;
    private float right = 100;
    private int mode = MODE_RANGE;
    private int steps;
    private OnRangeChangedListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean draggingLeft;
    private boolean dragging;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attribute set is only handed to View, so mode, bounds and colours given in a layout
        // are not read. Unlike the library, which reads its own styled attributes, the bar always
        // starts in range mode over 0 to 100.
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.rgb(0x18, 0x36, 0x61));
        thumbPaint.setColor(Color.WHITE);
        setMinimumHeight(Math.round(32 * getResources().getDisplayMetrics().density));
    }

    /**
     * Sets the bounds and the smallest gap between the two values; the current values are kept
     * inside the new bounds.
     */
    public void setRange(float min, float max, float minInterval) {
        // Reversed bounds are swapped here, while the library's setRange throws
        // IllegalArgumentException when max is not greater than min.
        if (max < min) {
            float swap = min;
            min = max;
            max = swap;
        }
        this.min = min;
        this.max = max;
        // A negative gap or one wider than the span is clamped into range, where the library
        // throws IllegalArgumentException. For example, setRange(0, 10, 15) keeps a gap of 10.
        this.minInterval = Math.max(0, Math.min(minInterval, max - min));
        applyProgress(left, right, false);
    }

    public void setSeekBarMode(int mode) {
        this.mode = mode == MODE_SINGLE ? MODE_SINGLE : MODE_RANGE;
        invalidate();
    }

    public void setProgress(float leftValue, float rightValue) {
        applyProgress(leftValue, rightValue, false);
    }

    /** Number of step marks drawn along the bar (0 for none). */
    public void setSteps(int steps) {
        this.steps = Math.max(0, steps);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private void applyProgress(float leftValue, float rightValue, boolean fromUser) {
        float l = clamp(leftValue);
        float r = mode == MODE_SINGLE ? max : clamp(rightValue);
        if (mode == MODE_RANGE) {
            if (r < l) {
                float swap = l;
                l = r;
                r = swap;
            }
            if (r - l < minInterval) {
                if (l + minInterval <= max) {
                    r = l + minInterval;
                } else {
                    l = r - minInterval;
                }
            }
        }
        left = l;
        right = r;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, fromUser);
        }
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float trackStart() {
        return getPaddingLeft() + getHeight() / 2f;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - getHeight() / 2f;
    }

    private float xOf(float value) {
        float span = max - min;
        float fraction = span == 0 ? 0 : (value - min) / span;
        return trackStart() + fraction * (trackEnd() - trackStart());
    }

    private float valueOf(float x) {
        float length = trackEnd() - trackStart();
        float fraction = length <= 0 ? 0 : (x - trackStart()) / length;
        return min + Math.max(0, Math.min(1, fraction)) * (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float lineHalf = Math.max(1, getHeight() / 16f);
        canvas.drawRect(trackStart(), cy - lineHalf, trackEnd(), cy + lineHalf, trackPaint);
        float startX = mode == MODE_SINGLE ? trackStart() : xOf(left);
        float endX = mode == MODE_SINGLE ? xOf(left) : xOf(right);
        canvas.drawRect(startX, cy - lineHalf, endX, cy + lineHalf, rangePaint);
        for (int i = 0; steps > 0 && i <= steps; i++) {
            float x = trackStart() + i * (trackEnd() - trackStart()) / steps;
            canvas.drawRect(x - lineHalf / 2, cy - 2 * lineHalf, x + lineHalf / 2, cy + 2 * lineHalf, trackPaint);
        }
        float radius = getHeight() / 3f;
        canvas.drawCircle(xOf(left), cy, radius, thumbPaint);
        canvas.drawCircle(xOf(left), cy, radius / 2, rangePaint);
        if (mode == MODE_RANGE) {
            canvas.drawCircle(xOf(right), cy, radius, thumbPaint);
            canvas.drawCircle(xOf(right), cy, radius / 2, rangePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = valueOf(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                draggingLeft = mode == MODE_SINGLE || Math.abs(value - left) <= Math.abs(value - right);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveThumb(value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, draggingLeft);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float value) {
        if (draggingLeft) {
            applyProgress(mode == MODE_RANGE ? Math.min(value, right - minInterval) : value, right, true);
        } else {
            applyProgress(left, Math.max(value, left + minInterval), true);
        }
    }
}
