/*
 * Draws a dark overlay with a clear square window, sized from the app-wide screen size rather than
 * the view's own size. The window's side is the screen width minus two 24 dp margins, and it is
 * centred on the screen height. Four rectangles darken the area around it. A RoundRectShape frame
 * then paints over the window's corners so the clear area looks rounded. The constructors build
 * the paints once through initPaints, and every draw reuses them.
 */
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

public class BiometricsDetectionCaptureView extends View {
    private Paint mPaint;
    private Paint mStrokePaint;

    public BiometricsDetectionCaptureView(Context context) {
        super(context);
        initPaints();
    }

    public BiometricsDetectionCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BiometricsDetectionCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        mPaint = new Paint();
        // Every dark piece, including the rounded corner frame, is drawn with this one paint.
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
        int paddingOfEdge = Utils.convertDpToPixels(24, getContext());
        // Rounding corner's radius
        int roundingCornerRadius = Utils.convertDpToPixels(12, getContext());

        // Example: on a 1080 x 2340 screen where 24 dp converts to 72 px, top is 630 + 72 = 702
        // and bottom is 1710 - 72 = 1638. The window then spans 72..1008 across and 702..1638
        // down, a 936 px square.
        int screenWidth = MOVIMemberApp.getInstance().getScreenWidth();
        int screenHeight = MOVIMemberApp.getInstance().getScreenHeight();

        // Y axis of top border of the rectangle
        final int top = (screenHeight - screenWidth) / 2 + paddingOfEdge;
        // Y axis of bottom border of the rectangle
        final int bottom = (screenHeight + screenWidth) / 2 - paddingOfEdge;

        // Inner blank rectangle
        Rect blankRect = new Rect(paddingOfEdge, top, screenWidth - paddingOfEdge, bottom);

        // The view's own size only limits how far the dark fill reaches; the window stays placed
        // in screen terms.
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
        // With zero outer radii, an inset of 5 px on each side and rounded inner radii, the shape
        // is a frame: a band plus rounded-off corners, with a clear hole inside.
        RoundRectShape roundRectShape = new RoundRectShape(roundCornerRect, new RectF(5, 5, 5, 5), roundCornerMask);
        // Adding one to width and height makes the frame match the gap between the left strip,
        // which ends before left, and the right strip, which starts at right + 1.
        roundRectShape.resize(blankRect.width() + 1, blankRect.height() + 1);
        canvas.save();
        canvas.translate(blankRect.left, blankRect.top);
        // Paint inner blank area: rounding corner rectangle
        roundRectShape.draw(canvas, mPaint);
        // Restoring undoes the translate so later drawing on this canvas is not shifted.
        canvas.restore();

    }

}
