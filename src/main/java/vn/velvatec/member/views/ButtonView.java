/*
 * Compound button with an optional start icon, a text label and an optional end icon, all styled
 * from XML attributes read once in the constructor. The constructor reads the attributes, inflates
 * the layout, looks up the child views and then applies everything in setupView. setupView must
 * run last because it uses those child views. setEnable is where the normal or disabled text
 * colour and background are applied. The click handler shows the focus look briefly and then calls
 * setEnable again. Clicks are reported through OnViewClickListener, not through the standard View
 * click listener.
 */
package vn.velvatec.member.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import vn.velvatec.core.Utils;
import vn.velvatec.member.R;

public class ButtonView extends ConstraintLayout {
    /**
     * These values match Android's View.VISIBLE, INVISIBLE and GONE, so they can be passed
     * straight to setVisibility.
     */
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 4;
    public static final int GONE = 8;
    public static final String TAG = "ButtonView";
    private ImageView ivStartIcon;
    private TextView tvContent;
    private ImageView ivEndIcon;
    private View layoutButton;
    private OnViewClickListener listener;

    //start icon
    private int startIconVisibility;
    private int startIconImage;
    private int startIconTintColor;

    //content
    private final int contentVisibility;
    private final String contentText;
    private int contentTextColor;
    private int contentTextDisableColor;
    private final int contentTextFocusColor;

    //end icon
    private final int endIconVisibility;
    private final int endIconImage;
    private final int endIconTintColor;

    private int buttonBackgroundDrawable;
    private int buttonBackgroundFocusDrawable;
    private int buttonBackgroundDisableDrawable;
    private boolean enable;
    private final int buttonHeight;
    private final boolean contentTextAllCaps;

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ButtonView, 0, 0);

        try {
            // Both icons are hidden unless the XML asks for them, while the text is shown by
            // default.
            startIconVisibility = a.getInteger(R.styleable.ButtonView_start_icon_visibility, GONE);

            // A result of -1 means no icon resource was given, and setupView then hides the icon
            // whatever visibility was requested.
            startIconImage = a.getResourceId(R.styleable.ButtonView_start_icon, -1);

            startIconTintColor = a.getInteger(R.styleable.ButtonView_start_icon_tint_color, ContextCompat.getColor(getContext(), R.color.white));

            contentVisibility = a.getInteger(R.styleable.ButtonView_content_visibility, VISIBLE);

            contentText = a.getString(R.styleable.ButtonView_content_text);

            contentTextColor = a.getInteger(R.styleable.ButtonView_content_text_color, ContextCompat.getColor(getContext(), R.color.white));

            // The focus and disabled colours fall back to the normal text colour, so they must be
            // read after it; a button that sets only content_text_color looks the same in every
            // state.
            contentTextFocusColor = a.getInteger(R.styleable.ButtonView_content_text_focus_color, contentTextColor);

            contentTextDisableColor = a.getInteger(R.styleable.ButtonView_content_text_disable_color, contentTextColor);

            endIconVisibility = a.getInteger(R.styleable.ButtonView_end_icon_visibility, GONE);

            endIconImage = a.getResourceId(R.styleable.ButtonView_end_icon, -1);

            // A value of -1 means no tint was given, and the end icon then keeps its own colours.
            endIconTintColor = a.getInteger(R.styleable.ButtonView_end_icon_tint_color, -1);

            enable = a.getBoolean(R.styleable.ButtonView_enable, true);

            buttonBackgroundDrawable = a.getResourceId(R.styleable.ButtonView_button_background_gradient_drawable, R.drawable.bg_gradient_primary_400);

            buttonBackgroundFocusDrawable = a.getResourceId(R.styleable.ButtonView_button_background_gradient_focus_drawable, R.drawable.bg_gradient_primary_400_focus);

            buttonBackgroundDisableDrawable = a.getResourceId(R.styleable.ButtonView_button_background_gradient_disable_drawable, R.drawable.bg_gradient_primary_400_disable);

            // The height is in dp and converted to pixels in setupView; 48 dp at a density of 3
            // becomes 144 px.
            buttonHeight = a.getInteger(R.styleable.ButtonView_button_height, 48);

            contentTextAllCaps = a.getBoolean(R.styleable.ButtonView_content_text_all_caps, true);

        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            a.recycle();
        }
        initView(context);
        findViews();
        setupView();
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_button_all_atrributes, this);
    }

    private void findViews() {
        ivStartIcon = findViewById(R.id.iv_start_icon);
        tvContent = findViewById(R.id.tv_content);
        ivEndIcon = findViewById(R.id.iv_end_icon);
        layoutButton = findViewById(R.id.layout_button);
    }

    private void setupView() {
        //Start Icon
        ivStartIcon.setVisibility(startIconVisibility);
        // An explicit visibility is overridden to GONE when no image resource exists.
        if (startIconImage != -1)
            ivStartIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), startIconImage));
        else ivStartIcon.setVisibility(GONE);
        // The start icon is always tinted, with white as the default.
        ivStartIcon.setColorFilter(startIconTintColor);

        //Content Text
        tvContent.setVisibility(contentVisibility);
        // A null or empty attribute leaves whatever text the inflated layout already has.
        if (contentText != null && !contentText.isEmpty())
            tvContent.setText(contentText);
        tvContent.setTextColor(contentTextColor);

        //End Icon
        ivEndIcon.setVisibility(endIconVisibility);
        if (endIconImage != -1)
            ivEndIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), endIconImage));
        else ivEndIcon.setVisibility(GONE);
        if (endIconTintColor != -1)
            ivEndIcon.setColorFilter(endIconTintColor);

        // Height
        int heightPixel = Utils.convertDpToPixels(buttonHeight, getContext());
        // Only the inner layout's height is changed; requestLayout makes the new height take
        // effect.
        layoutButton.getLayoutParams().height = heightPixel;
        layoutButton.requestLayout();

        // Enable / Disable
        setEnable(enable);

        // Text all caps
        tvContent.setAllCaps(contentTextAllCaps);

        // Press feedback shows the focus look and restores the current enabled or disabled look
        // 50 ms later on the looper that delivered the click. The listener is notified at once,
        // not after the delay.
        // Disabled buttons ignore clicks.
        layoutButton.setOnClickListener(view -> {
            if (enable) {
                layoutButton.setBackground(ContextCompat.getDrawable(getContext(), buttonBackgroundFocusDrawable));
                tvContent.setTextColor(contentTextFocusColor);
                Handler handler = new Handler();
                // The runnable reads the enable field when it runs, not when it is posted. If
                // setEnable(false) is called within the 50 ms, the disabled look is the one
                // restored.
                Runnable runnable = () -> setEnable(enable);
                handler.postDelayed(runnable, 50);
                if (listener != null) {
                    listener.onViewClick();
                }
            }
        });
    }

    /**
     * This is the only method that applies the stored normal or disabled colours and backgrounds,
     * so values changed by the setters below appear only when it runs next.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        if (enable) {
            tvContent.setTextColor(contentTextColor);
            layoutButton.setBackground(ContextCompat.getDrawable(getContext(), buttonBackgroundDrawable));
        } else {
            tvContent.setTextColor(contentTextDisableColor);
            layoutButton.setBackground(ContextCompat.getDrawable(getContext(), buttonBackgroundDisableDrawable));
        }
        invalidate();
    }

    public void setStartIconVisible(int status) {
        ivStartIcon.setVisibility(status);
        invalidate();
    }

    public void setStartIconDrawable(int drawable) {
        ivStartIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
        invalidate();
    }

    public void setEndIconVisible(int status) {
        ivEndIcon.setVisibility(status);
        invalidate();
    }

    public void setEndIconDrawable(int drawable) {
        ivEndIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
        invalidate();
    }

    public void setContentVisible(int status) {
        tvContent.setVisibility(status);
        invalidate();
    }

    public void setContentText(String content) {
        tvContent.setText(content);
        invalidate();
    }

    /**
     * This overloads View.setOnClickListener with a different parameter type; the listener is
     * called from the inner layout's click handler, and only while the button is enabled.
     */
    public void setOnClickListener(OnViewClickListener listener) {
        this.listener = listener;
        invalidate();
    }

    /**
     * Only stores the resource; it shows on the next setEnable call or click.
     */
    public void setButtonBackgroundDrawable(int buttonBackgroundDrawable) {
        this.buttonBackgroundDrawable = buttonBackgroundDrawable;
        invalidate();
    }

    /**
     * Used only inside the click handler, so a new value shows on the next click.
     */
    public void setButtonBackgroundFocusDrawable(int buttonBackgroundFocusDrawable) {
        this.buttonBackgroundFocusDrawable = buttonBackgroundFocusDrawable;
        invalidate();
    }

    public void setButtonBackgroundDisableDrawable(int buttonBackgroundDisableDrawable) {
        this.buttonBackgroundDisableDrawable = buttonBackgroundDisableDrawable;
        invalidate();
    }

    /**
     * Only stores the colour; the label keeps its current colour until setEnable runs.
     */
    public void setContentTextColor(int contentTextColor) {
        this.contentTextColor = contentTextColor;
        invalidate();
    }

    public void setContentTextDisableColor(int contentTextDisableColor) {
        this.contentTextDisableColor = contentTextDisableColor;
        invalidate();
    }

    public interface OnViewClickListener {
        void onViewClick();
    }
}
