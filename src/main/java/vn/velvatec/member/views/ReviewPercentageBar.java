package vn.velvatec.member.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.velvatec.core.utils.AppUtils;

/**
 * One row of a rating breakdown: the label (e.g. "5 stars"), a bar filled with the share of the
 * reviews that gave it, and that number of reviews. The views are created in code.
 */
public class ReviewPercentageBar extends LinearLayout {
    private TextView tvLabel;
    private ProgressBar pbPercentage;
    private TextView tvCount;

    public ReviewPercentageBar(Context context) {
        super(context);
        init(context);
    }

    public ReviewPercentageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReviewPercentageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        tvLabel = new TextView(context);
        addView(tvLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        pbPercentage = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        pbPercentage.setMax(100);
        LayoutParams barParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        int margin = (int) AppUtils.convertDpToPixel(8, context);
        barParams.setMargins(margin, 0, margin, 0);
        addView(pbPercentage, barParams);

        tvCount = new TextView(context);
        addView(tvCount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The bar shows count as a whole percentage of total, e.g. 3 of 12 reviews gives 25. With no
     * reviews at all the bar is empty.
     */
    public void setData(int total, int count, String label) {
        tvLabel.setText(label);
        tvCount.setText(String.valueOf(count));
        pbPercentage.setProgress(total > 0 ? Math.round(count * 100f / total) : 0);
    }
}
