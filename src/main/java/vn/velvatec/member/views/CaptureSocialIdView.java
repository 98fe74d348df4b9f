package vn.velvatec.member.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

/**
 * Overlay in silver_sand with a 3:2 window whose bottom edge sits on the screen's vertical centre,
 * inset 32 dp from each side.
 */
public class CaptureSocialIdView extends View {

    private Paint mPaint;
    private Paint mStrokePaint;

    public CaptureSocialIdView(Context context) {
        super(context);
        initPaints();
    }

    public CaptureSocialIdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CaptureSocialIdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        mPaint = new Paint();
        mPaint.setColor(getContext().getResources().getColor(R.color.silver_sand));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Spacing between edge of the screen to the inner blank rectangle
        int paddingOfEdge = Utils.convertDpToPixels(32, getContext());
        // Rounding corner's radius
        int roundingCornerRadius = Utils.convertDpToPixels(12, getContext());

        // Window height is its width / 1.5. For example, 1080 x 1920 px with 96 px padding gives
        // width 888, height 592, top 368 and bottom 960. These are screen pixels, so the view must
        // cover the screen from its origin.
        int screenWidth = MOVIMemberApp.getInstance().getScreenWidth();
        int screenHeight = MOVIMemberApp.getInstance().getScreenHeight();

        // Y axis of the center of the screen
        final int centerY = screenHeight / 2;

        // Y axis of top border of the rectangle
        final int top = (int) (centerY - (screenWidth - paddingOfEdge * 2) / 1.5);
        // Y axis of bottom border of the rectangle
        final int bottom = centerY;

        // Inner blank rectangle
        Rect blankRect = new Rect(paddingOfEdge, top, screenWidth - paddingOfEdge, bottom);

        // The dark side areas begin one pixel past right and bottom, so the window's edge pixels
        // stay clear, and the shape is resized by + 1 to match.
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Paint top dark area
        canvas.drawRect(0, 0, viewWidth, blankRect.top, mPaint);
        // Paint left dark area
        canvas.drawRect(0, blankRect.top, blankRect.left, blankRect.bottom + 1, mPaint);
        // Paint right dark area
        canvas.drawRect(blankRect.right + 1, blankRect.top, viewWidth, blankRect.bottom + 1, mPaint);
        // Paint bottom dark area
        canvas.drawRect(0, blankRect.bottom + 1, viewWidth, viewHeight, mPaint);

        float roundCornerRect[] = {0, 0, 0, 0, 0, 0, 0, 0};
        float roundCornerMask[] = {roundingCornerRadius, roundingCornerRadius, roundingCornerRadius, roundingCornerRadius
                , roundingCornerRadius, roundingCornerRadius, roundingCornerRadius, roundingCornerRadius};
        // Fills a 10 px band inside the window plus its rounded corners, framing the clear area.
        RoundRectShape roundRectShape = new RoundRectShape(roundCornerRect, new RectF(10, 10, 10, 10), roundCornerMask);
        roundRectShape.resize(blankRect.width() + 1, blankRect.height() + 1);
        canvas.save();
        // Translate so the origin-based shape lands on the window, and restore to reset the
        // offset.
        canvas.translate(blankRect.left, blankRect.top);
        // Paint inner blank area: rounding corner rectangle
        roundRectShape.draw(canvas, mPaint);
        canvas.restore();
    }

}
