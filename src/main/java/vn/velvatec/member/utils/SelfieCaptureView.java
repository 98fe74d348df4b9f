/*
 * Draws a dimmed overlay across the screen with a clear circle in its middle, outlined in gray,
 * for framing a selfie. The circle is placed from the application's screen size, not the view's
 * own size, so it lines up only when the view covers the full screen.
 */
package vn.velvatec.member.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import vn.velvatec.member.MOVIMemberApp;

public class SelfieCaptureView extends View {
    private Path mPath = new Path();
    private Paint mPaint;
    private Paint mStrokePaint;

    /**
     * Every constructor calls initPaints so both paints exist however the view is created.
     */
    public SelfieCaptureView(Context context) {
        super(context);
        initPaints();

    }

    public SelfieCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SelfieCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // init fill paint
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#A6000000"));

        // init stroke paint
        mStrokePaint = new Paint();
        mStrokePaint.setColor(Color.GRAY);

        mStrokePaint.setStrokeWidth(1);
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is reset on each draw; without this, circles from earlier frames would pile up
        // in it.
        mPath.reset();

        int paddingHorizontal = 20;
        float circleRadius = 0;

        if (canvas.getWidth() < canvas.getHeight()) {
            circleRadius = (canvas.getHeight() - canvas.getWidth()) / 2;
        } else {
            circleRadius = (canvas.getWidth() - canvas.getHeight()) / 2;
        }
        mPaint.setStrokeWidth(circleRadius);

        float widthScreen = MOVIMemberApp.getInstance().getScreenWidth();
        float heightScreen = MOVIMemberApp.getInstance().getScreenHeight();

        // Circular hole in a dimmed overlay
        mPath.addCircle(widthScreen / 2, heightScreen / 2,
                (widthScreen - paddingHorizontal) / 2, Path.Direction.CW);
        // Inverse even-odd fill paints everything outside the circle and leaves the inside
        // see-through. For example, a screen width of 1080 gives radius (1080 - 20) / 2 = 530
        // around (540, height / 2).
        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawCircle(widthScreen / 2, heightScreen / 2, (widthScreen - paddingHorizontal) / 2, mStrokePaint);
        canvas.drawPath(mPath, mPaint);
    }
}
