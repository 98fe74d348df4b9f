package vn.velvatec.member.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
 * Dim overlay whose window is a landscape rectangle centred a quarter of the way down the screen,
 * inset 45 dp from the sides.
 */
public class CameraMarkCaptureView extends View {
    private Paint mPaint;
    private Paint mStrokePaint;

    public CameraMarkCaptureView(Context context) {
        super(context);
        initPaints();
    }

    public CameraMarkCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CameraMarkCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        mPaint = new Paint();
        mPaint.setColor(getContext().getResources().getColor(R.color.blackWith65PercentTransparent));
        mStrokePaint = new Paint();
        mStrokePaint.setColor(Color.GRAY);
        mStrokePaint.setStrokeWidth(1);
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Spacing between edge of the screen to the inner blank rectangle
        int paddingOfEdge = Utils.convertDpToPixels(45, getContext());
        // Rounding corner's radius
        int roundingCornerRadius = Utils.convertDpToPixels(12, getContext());

        // Window height follows from its width: bottom - top = 2 * (screenWidth / 3.65 - padding /
        // 1.825) = (screenWidth - 2 * padding) / 1.825. For example, 1080 x 1920 px with 135 px
        // padding gives centerY 480, top 258 and bottom 701, an 810 x 443 px window. These are
        // screen pixels, so the view must cover the screen from its origin.
        int screenWidth = MOVIMemberApp.getInstance().getScreenWidth();
        int screenHeight = MOVIMemberApp.getInstance().getScreenHeight();

        // Y axis of the center of the rectangle
        final int centerY = screenHeight / 4;

        // Y axis of top border of the rectangle
        final int top = (int) (centerY - screenWidth / 3.65 + paddingOfEdge / 1.825);
        // Y axis of bottom border of the rectangle
        final int bottom = (int) (centerY + screenWidth / 3.65 - paddingOfEdge / 1.825);

        // Inner blank rectangle
        Rect blankRect = new Rect(paddingOfEdge, top, screenWidth - paddingOfEdge, bottom);

        // The dark side areas begin one pixel past right and bottom, and the shape is resized by +
        // 1 to match.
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
        // The 10 px band inside the window plus its rounded corners frames the clear area.
        RoundRectShape roundRectShape = new RoundRectShape(roundCornerRect, new RectF(10, 10, 10, 10), roundCornerMask);
        roundRectShape.resize(blankRect.width() + 1, blankRect.height() + 1);
        // The shape draws from the origin, so translate it onto the window and restore afterwards.
        canvas.save();
        canvas.translate(blankRect.left, blankRect.top);
        // Paint inner blank area: rounding corner rectangle
        roundRectShape.draw(canvas, mPaint);
        canvas.restore();
    }

}
