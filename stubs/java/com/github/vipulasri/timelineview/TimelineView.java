// Stands in for com.github.vipulasri:timelineview (TimelineView): a local stand-in, because the
// library is not served. Only the members the app calls.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One item of a horizontal timeline: a marker in the middle, with a line to the previous item on
 * its left and to the next item on its right. The first item has no left line, the last no right
 * line.
 */
public class TimelineView extends View {

    /** The item kinds that {@link #getTimeLineViewType(int, int)} returns. */
    public static class LineType {
        public static final int NORMAL = 0;
        public static final int BEGIN = 1;
        public static final int END = 2;
        public static final int ONLYONE = 3;
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private boolean startLine = true;
    private boolean endLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(Math.max(1, 2 * getResources().getDisplayMetrics().density));
    }

    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return LineType.ONLYONE;
        } else if (position == 0) {
            return LineType.BEGIN;
        } else if (position == totalSize - 1) {
            return LineType.END;
        }
        return LineType.NORMAL;
    }

    public void initLine(int viewType) {
        startLine = viewType == LineType.NORMAL || viewType == LineType.END;
        endLine = viewType == LineType.NORMAL || viewType == LineType.BEGIN;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(width, height);
        int cx = getPaddingLeft() + width / 2;
        int cy = getPaddingTop() + height / 2;
        if (startLine) {
            canvas.drawLine(getPaddingLeft(), cy, cx - size / 2f, cy, linePaint);
        }
        if (endLine) {
            canvas.drawLine(cx + size / 2f, cy, getWidth() - getPaddingRight(), cy, linePaint);
        }
        if (marker != null && size > 0) {
            marker.setBounds(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            marker.draw(canvas);
        }
    }
}
