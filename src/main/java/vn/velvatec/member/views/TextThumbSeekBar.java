/*
 * Extends the AppCompat seek bar in two steps. init reserves one line of text height above the
 * track by enlarging the top padding, and onDraw paints the thumb text into that room after the
 * bar itself is drawn. setThumbText and setThumbTextColor only change state and invalidate, so the
 * text is placed again on every redraw caused by the thumb moving.
 */
package vn.velvatec.member.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar that draws a text (for example the selected amount) centred above its thumb. The text
 * follows the thumb and is kept inside the view's width.
 */
public class TextThumbSeekBar extends AppCompatSeekBar {

    private TextPaint textPaint;
    private String thumbText = "";
    private int textGap;

    public TextThumbSeekBar(Context context) {
        super(context);
        init();
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        textGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        // Room above the track for one line of text.
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        int textHeight = fontMetrics.descent - fontMetrics.ascent;
        // The room is added on top of any top padding already set from attributes. A later
        // setPadding call from outside replaces the padding and takes this room away.
        setPadding(getPaddingLeft(), getPaddingTop() + textHeight + textGap, getPaddingRight(), getPaddingBottom());
    }

    public void setThumbText(String thumbText) {
        // Null becomes the empty string, which onDraw treats as nothing to draw.
        this.thumbText = thumbText != null ? thumbText : "";
        invalidate();
    }

    public void setThumbTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        if (TextUtils.isEmpty(thumbText) || thumb == null) {
            return;
        }
        // The thumb is drawn shifted by the left padding less the thumb offset, as AbsSeekBar does.
        Rect bounds = thumb.getBounds();
        float x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
        float halfWidth = textPaint.measureText(thumbText) / 2f;
        // Clamping keeps the whole text inside 0..getWidth(). For example, a 60 px wide text on a
        // 500 px view has its centre held between 30 and 470, so near the ends it stops following
        // the thumb.
        x = Math.max(halfWidth, Math.min(getWidth() - halfWidth, x));
        // The baseline sits textGap above the thumb's top edge and is raised by the descent, so
        // descenders also stay clear of the thumb.
        float y = getPaddingTop() + bounds.top - textGap - textPaint.descent();
        canvas.drawText(thumbText, x, y, textPaint);
    }
}
