/*
 * Custom checkbox that shows one of four images for the enabled and checked flags. The flags are
 * read from XML and can be changed at runtime. setupView maps the two flags to an image and is
 * rerun by both setters. A tap flips checked only while the box is enabled, swaps the image
 * directly and then notifies the listener.
 */
package vn.velvatec.member.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import vn.velvatec.member.R;

public class CheckboxView extends ConstraintLayout {
    private ImageView ivCheckbox;
    private boolean enable;
    private boolean checked;
    private OnViewClickListener listener;

    public CheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CheckboxView, 0, 0);

        try {
            enable = a.getBoolean(R.styleable.CheckboxView_cbEnable, true);

            // Both flags are read before inflation, and setupView turns them into the first image.
            checked = a.getBoolean(R.styleable.CheckboxView_cbChecked, false);
        } finally {
            a.recycle();
        }
        initView(context);
        findViews();
        setupView();
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_checkbox, this);
    }

    private void findViews() {
        ivCheckbox = findViewById(R.id.iv_checkbox);
        // Because taps are ignored while disabled, this handler only ever needs the two enabled
        // images. The listener runs after the flag flips, so isChecked returns the new value
        // inside it.
        ivCheckbox.setOnClickListener(view -> {
            if (enable) {
                checked = !checked;
                if (checked) {
                    ivCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_enable_checked));
                } else {
                    ivCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_enable_uncheck));
                }
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        });
    }

    private void setupView() {
        // The four branches cover every flag pair: enabled+checked, enabled only, checked only,
        // neither.
        if (enable && checked) {
            ivCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_enable_checked));
        } else if (enable) {
            ivCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_enable_uncheck));

        } else if (checked) {
            ivCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_disable_checked));
        } else {
            ivCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkbox_disable_uncheck));
        }
    }

    public ImageView getIvCheckbox() {
        return ivCheckbox;
    }

    /**
     * Only the stored reference changes. The tap handler stays on the original view, while later
     * setupView calls draw into the replacement.
     */
    public void setIvCheckbox(ImageView ivCheck) {
        this.ivCheckbox = ivCheck;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Stores the flag and redraws the image so its enabled or disabled look matches the new state.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        setupView();
        invalidate();
        requestLayout();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Setting the flag in code redraws the image but does not call the listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        setupView();
        invalidate();
        requestLayout();
    }

    /**
     * The listener is kept separate from View's own click listener and fires only on taps that
     * toggle the box.
     */
    public void setSelectOnClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnViewClickListener {
        void onItemClick();
    }
}
