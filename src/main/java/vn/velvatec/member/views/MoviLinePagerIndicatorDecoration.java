/*
 * Draws a short horizontal progress bar under a horizontally scrolling RecyclerView: a 32 dp track
 * centred at the bottom and a 12 dp highlight that slides along it as the list scrolls.
 * getItemOffsets reserves a 16 dp strip below each item, and onDrawOver draws the track and then
 * the highlight on top of the items. The highlight's position comes from the first visible item's
 * index plus how far that item has scrolled past the left edge, eased through an interpolator. The
 * number of items that fit at once is measured only while the first item is visible, then kept for
 * later frames.
 */
package vn.velvatec.member.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MoviLinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixels per dp from the system display metrics, taken once when the class loads.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;
    private String colorActive = "#F04772";
    private String colorInactive = "#EFEFEF";
    private final float mProgressBarLength = 32 * DP;
    private final int mIndicatorHeight = (int) (16 * DP);
    private final float mIndicatorStrokeWidth = 4 * DP;
    private final float mIndicatorItemLength = 12 * DP;
    /**
     * Number of items that fit on screen, measured in onDrawOver; it stays 0 until the first
     * measurement.
     */
    private int displayableCount = 0;

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * One Paint serves every line. The constructor sets the round caps and stroke width, and each
     * draw method sets its own colour before drawing.
     */
    private final Paint mPaint = new Paint();

    public MoviLinePagerIndicatorDecoration() {
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        Log.d("onDrawOver", "parent.getWidth: " + parent.getWidth());
        final int itemCount = parent.getAdapter().getItemCount();
        // Center horizontally, calculate width and subtract half from center
        final float totalLength = mProgressBarLength;
        final float indicatorTotalWidth = totalLength;
        // Centres the fixed-length bar: on a 1080 px wide parent at density 3 the bar is 96 px
        // long and starts at 492 px.
        final float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // Center vertically in the allotted space
        final float indicatorPosY = parent.getHeight() - mIndicatorHeight / 2F;

        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

        // Find active page (which should be highlighted)
        final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        final int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
        // Measured only when the first item is at least partly visible. For example, first visible
        // 0 and last completely visible 1 gives 2, and later frames reuse that value.
        if(firstVisibleIndex == 0) {
            displayableCount = layoutManager.findLastCompletelyVisibleItemPosition()
                    - layoutManager.findFirstVisibleItemPosition() + 1;
        }
        Log.d("onDrawOver", "displayableCount: " + displayableCount);
        // With no visible item there is nothing to measure the offset from, so only the track is
        // drawn.
        if (firstVisibleIndex == RecyclerView.NO_POSITION) {
            return;
        }

        // Find offset of active page (if the user is scrolling)
        final View firstVisibleView = layoutManager.findViewByPosition(firstVisibleIndex);
        // Pixels the first visible item has slid past the left edge. As a fraction of its width
        // this is 0 at rest and close to 1 just before the next item becomes first.
        final int leftInset = -firstVisibleView.getLeft();
        final int firstVisibleWidth = firstVisibleView.getWidth();
        final float itemProgress = mInterpolator.getInterpolation(leftInset * 1f / firstVisibleWidth); // mapped to interpolation curve (0f, 1f)

        // Draw the highlight indicators (between which the user is scrolling)
        drawHighlights(c, indicatorStartX, indicatorPosY, firstVisibleIndex, itemProgress, itemCount);
    }

    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        mPaint.setColor(Color.parseColor(colorInactive));

        final float start = indicatorStartX;
        final float end = indicatorStartX + mProgressBarLength;

        c.drawLine(start, indicatorPosY, end, indicatorPosY, mPaint);
    }

    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
                                int highlightPosition, float progress, int itemCount) {
        mPaint.setColor(Color.parseColor(colorActive));
        // When every item fits on screen there is nothing to scroll, so the whole bar is
        // highlighted.
        if(itemCount <= displayableCount) {
            c.drawLine(indicatorStartX, indicatorPosY, indicatorStartX + mProgressBarLength, indicatorPosY, mPaint);
        } else {
            // The 20 dp left after the highlight's own length is split over the positions it can
            // move through. With 5 items and 2 displayable, each step is 20/3 dp, and at index 3
            // at rest the highlight ends exactly at 32 dp.
            final float itemWidth = (mProgressBarLength - mIndicatorItemLength) / (itemCount - displayableCount);
            Log.d("onDrawOver", "highlightPosition: " + highlightPosition);
            Log.d("onDrawOver", "progress: " + progress);
            if (progress == 0F) {
                // No partial offset to draw
                final float highlightStart = indicatorStartX + (itemWidth * highlightPosition);
                Log.d("onDrawOver", "highlightStart: " + highlightStart);
                c.drawLine(highlightStart, indicatorPosY, highlightStart + mIndicatorItemLength, indicatorPosY, mPaint);
            } else {
                // While scrolling, the fractional progress places the highlight between two steps;
                // for example, index 1 with progress 0.5 starts it 1.5 steps in.
                final float highlightStart = indicatorStartX + (itemWidth * (highlightPosition + progress));
                Log.d("onDrawOver", "highlightStart: " + highlightStart);
                c.drawLine(highlightStart, indicatorPosY, highlightStart + mIndicatorItemLength, indicatorPosY, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the indicator height as a bottom offset, so the bar is drawn in space
        // the items leave free.
        outRect.bottom = mIndicatorHeight;
    }
}
