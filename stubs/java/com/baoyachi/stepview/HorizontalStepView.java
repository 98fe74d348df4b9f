// Stands in for com.baoyachi:StepView (HorizontalStepView): a local stand-in, because the library
// is not served. Only the members the app calls.
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyachi.stepview.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of steps: each step is an icon over a TextView with its name, and a line joins it to the
 * next step, coloured as completed when the step is done. Every setter redraws the row.
 */
public class HorizontalStepView extends LinearLayout {

    private static final int STEP_CURRENT = 0;
    private static final int STEP_COMPLETED = 1;

    private final List<StepBean> steps = new ArrayList<>();
    private int completedLineColor = Color.WHITE;
    private int unCompletedLineColor = Color.LTGRAY;
    private Drawable completeIcon;
    private Drawable defaultIcon;
    private Drawable attentionIcon;

    public HorizontalStepView(Context context) {
        super(context);
        init();
    }

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public HorizontalStepView setStepViewTexts(List<StepBean> steps) {
        this.steps.clear();
        if (steps != null) {
            this.steps.addAll(steps);
        }
        rebuild();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        completedLineColor = color;
        rebuild();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        unCompletedLineColor = color;
        rebuild();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        completeIcon = icon;
        rebuild();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        defaultIcon = icon;
        rebuild();
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        attentionIcon = icon;
        rebuild();
        return this;
    }

    private void rebuild() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int iconSize = Math.round(24 * density);
        int lineHeight = Math.max(1, Math.round(2 * density));
        for (int i = 0; i < steps.size(); i++) {
            StepBean step = steps.get(i);

            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(iconFor(step.getState()));
            item.addView(icon, new LayoutParams(iconSize, iconSize));
            // Each name keeps the TextView's default size and colour: StepView also offers
            // setTextSize, setStepViewComplectedTextColor and setStepViewUnComplectedTextColor,
            // which this stub lacks.
            TextView name = new TextView(getContext());
            name.setText(step.getName());
            name.setGravity(Gravity.CENTER);
            item.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            if (i < steps.size() - 1) {
                View line = new View(getContext());
                line.setBackgroundColor(step.getState() == STEP_COMPLETED ? completedLineColor : unCompletedLineColor);
                LayoutParams lineParams = new LayoutParams(0, lineHeight, 1f);
                lineParams.gravity = Gravity.CENTER_VERTICAL;
                addView(line, lineParams);
            }
        }
    }

    /** A copy per step, as one Drawable cannot sit in several views at once. */
    private Drawable iconFor(int state) {
        Drawable icon = state == STEP_COMPLETED ? completeIcon
                : state == STEP_CURRENT ? attentionIcon : defaultIcon;
        if (icon == null || icon.getConstantState() == null) {
            return icon;
        }
        return icon.getConstantState().newDrawable(getResources()).mutate();
    }
}
