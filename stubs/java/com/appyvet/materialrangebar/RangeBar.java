// Stands in for com.appyvet:materialrangebar (RangeBar): a local stand-in, because the library is
// not served. Only the members the app calls.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of ticks from tickStart to tickEnd, tickInterval apart, with a left and a right pin on
 * ticks. Pins move through {@link #setRangePinsByValue(float, float)} or by dragging; each move is
 * reported to the listener with the pins' tick indexes and values.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);

        void onTouchStarted(RangeBar rangeBar);

        void onTouchEnded(RangeBar rangeBar);
    }

    private float tickStart = 1;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private int leftIndex = 0;
    private int rightIndex = 4;
    private OnRangeBarChangeListener listener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean draggingLeft;
    private boolean dragging;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setColor(Color.LTGRAY);
        pinPaint.setColor(Color.rgb(0x18, 0x36, 0x61));
        setMinimumHeight(Math.round(32 * getResources().getDisplayMetrics().density));
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        keepPinsOnTicks();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        keepPinsOnTicks();
    }

    public void setTickInterval(float tickInterval) {
        this.tickInterval = tickInterval;
        keepPinsOnTicks();
    }

    /** Puts each pin on the tick nearest its value and reports the new pins. */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // In this stub, values outside the ticks are clamped to the first or last tick, and a left
        // value above the right one is swapped. The library's RangeBar instead throws
        // IllegalArgumentException for a pin value that is out of range.
        setPins(indexOf(leftPinValue), indexOf(rightPinValue));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private int tickCount() {
        if (tickInterval <= 0 || tickEnd <= tickStart) {
            return 1;
        }
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    private int indexOf(float value) {
        if (tickInterval <= 0) {
            return 0;
        }
        int index = Math.round((value - tickStart) / tickInterval);
        return Math.max(0, Math.min(tickCount() - 1, index));
    }

    private float valueAt(int index) {
        return tickStart + index * tickInterval;
    }

    private static String format(float value) {
        if (value == Math.rint(value) && Math.abs(value) < Long.MAX_VALUE) {
            return Long.toString((long) value);
        }
        return Float.toString(value);
    }

    private void keepPinsOnTicks() {
        int last = tickCount() - 1;
        leftIndex = Math.min(leftIndex, last);
        rightIndex = Math.min(rightIndex, last);
        invalidate();
    }

    private void setPins(int left, int right) {
        if (right < left) {
            int swap = left;
            left = right;
            right = swap;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex,
                    format(valueAt(leftIndex)), format(valueAt(rightIndex)));
        }
    }

    private float barStart() {
        return getPaddingLeft() + getHeight() / 2f;
    }

    private float barEnd() {
        return getWidth() - getPaddingRight() - getHeight() / 2f;
    }

    private float xOf(int index) {
        int last = tickCount() - 1;
        return last <= 0 ? barStart() : barStart() + index * (barEnd() - barStart()) / last;
    }

    private int indexAtX(float x) {
        int last = tickCount() - 1;
        float length = barEnd() - barStart();
        if (last <= 0 || length <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(last, Math.round((x - barStart()) / length * last)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float half = Math.max(1, getHeight() / 16f);
        canvas.drawRect(barStart(), cy - half, barEnd(), cy + half, barPaint);
        canvas.drawRect(xOf(leftIndex), cy - half, xOf(rightIndex), cy + half, pinPaint);
        float radius = getHeight() / 4f;
        canvas.drawCircle(xOf(leftIndex), cy, radius, pinPaint);
        canvas.drawCircle(xOf(rightIndex), cy, radius, pinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexAtX(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                draggingLeft = Math.abs(index - leftIndex) <= Math.abs(index - rightIndex);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onTouchStarted(this);
                }
                movePin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    movePin(index);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onTouchEnded(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void movePin(int index) {
        if (draggingLeft) {
            setPins(Math.min(index, rightIndex), rightIndex);
        } else {
            setPins(leftIndex, Math.max(index, leftIndex));
        }
    }
}
