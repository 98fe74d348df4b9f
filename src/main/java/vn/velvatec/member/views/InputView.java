/*
 * Builds a labelled text input from a fixed layout. The constructor reads the XML attributes into
 * fields, inflates the layout, looks up its child views and then applies the fields to them, so
 * those steps must run in that order. Focus, edits and errors swap the input frame background and
 * the label colour between normal, focus, error and disabled looks. A clear icon shows only while
 * isAllowRemoveAllContent holds. Password input uses an asterisk masking transformation, and with
 * the password-field flag set the select icon shows eye images that follow the text length and the
 * show state. Clicks on the text, the select icon and the frame all reach one
 * OnSelectClickListener.
 */
package vn.velvatec.member.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import vn.velvatec.member.R;

public class InputView extends ConstraintLayout {
    public static final String TAG = "InputView";
    /**
     * Read only by the text watcher; when true, each edit resets the select icon to an eye image.
     * It is never read from XML and is set only through setPasswordField.
     */
    private boolean isPasswordField = false;
    /**
     * Tracks whether the password is unmasked. showPassword and hidePassword keep it in step with
     * the transformation, while setShowPassword changes only the flag.
     */
    private boolean isShowPassword = false;
    private TextView tvPlaceHolderLabel;
    private View layoutInput;
    private int placeHolderLabelVisibility;
    private String placeHolderLabelText;
    private int placeHolderLabelColor;
    private int placeHolderLabelFocusColor;
    private int placeHolderLabelErrorColor;
    private EditText editContent;
    private String placeholderText;
    private int placeholderColor;
    private ImageView ivPlaceholderIcon;
    private int placeholderIconVisibility;
    private int placeholderIconImage;
    private ImageView ivSelectIcon;
    private int selectIconVisibility;
    private int selectIconImage;
    private ImageView ivCancel;
    private View layoutError;
    private TextView tvErrorContent;
    /**
     * Holds either a platform InputType value or this view's own TYPE_PASSWORD (5), which is never
     * handed to the EditText as is but switches on masking instead.
     */
    private int inputType;
    private int backgroundInputDrawable;
    private int backgroundInputFocusDrawable;
    private int backgroundInputErrorDrawable;
    private int backgroundInputDisableDrawable;
    private boolean enableEdit;
    private boolean focusableEdit;
    private int errorVisibility;
    private String errorText;
    /**
     * VISIBLE, INVISIBLE and GONE carry the same values as View's constants, so integers from XML
     * can go straight into setVisibility.
     */
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 4;
    public static final int GONE = 8;
    /**
     * The class constants match InputType's class values; TYPE_PASSWORD is this view's own code,
     * and setupView, setInputType and isAllowRemoveAllContent each check for it.
     */
    public static final int TYPE_CLASS_NUMBER = 2;
    public static final int TYPE_CLASS_TEXT = 1;
    public static final int TYPE_CLASS_PHONE = 3;
    public static final int TYPE_CLASS_DATETIME = 4;
    public static final int TYPE_PASSWORD = 5;

    //Create interface for listener
    public interface OnSelectClickListener {
        /**
         * Called with no arguments when the input frame is clicked, whether the click began on the
         * frame, the text field or the select icon.
         */
        void onItemClick();
    }

    /**
     * May be null, and the frame's click handler checks for that; setEnableEdit with false clears
     * it when the select icon is visible.
     */
    private OnSelectClickListener listener;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads every attribute in one pass. The finally block recycles the array even if a lookup
        // throws, and the fields must be filled before setupView applies them.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.InputView, 0, 0);
        try {
            placeHolderLabelVisibility = a.getInteger(R.styleable.InputView_placeHolderLabelVisibility, GONE);
            placeHolderLabelText = a.getString(R.styleable.InputView_placeHolderLabelText);
            placeHolderLabelColor = a.getColor(R.styleable.InputView_placeHolderLabelColor, getResources().getColor(R.color.gray));
            placeHolderLabelFocusColor = a.getInteger(R.styleable.InputView_placeHolderLabelFocusColor, getResources().getColor(R.color.primary_400));
            placeHolderLabelErrorColor = a.getInteger(R.styleable.InputView_placeHolderLabelFocusColor, getResources().getColor(R.color.red_400));
            placeholderText = a.getString(R.styleable.InputView_placeholderText);
            placeholderColor = a.getColor(R.styleable.InputView_placeholderColor, getResources().getColor(R.color.place_holder));
            placeholderIconVisibility = a.getInteger(R.styleable.InputView_placeholderIconVisibility, GONE);
            placeholderIconImage = a.getResourceId(R.styleable.InputView_placeholderIconImage, -1);
            selectIconVisibility = a.getInteger(R.styleable.InputView_selectIconVisibility, GONE);
            selectIconImage = a.getResourceId(R.styleable.InputView_selectIconImage, -1);
            inputType = a.getInteger(R.styleable.InputView_inputType, TYPE_CLASS_TEXT);
            backgroundInputDrawable = a.getResourceId(R.styleable.InputView_backgroundInputDrawable, R.drawable.bg_input_line_light_grey);
            backgroundInputFocusDrawable = a.getResourceId(R.styleable.InputView_backgroundInputFocusDrawable, R.drawable.bg_input_line_light_grey_focus);
            backgroundInputErrorDrawable = a.getResourceId(R.styleable.InputView_backgroundInputErrorDrawable, R.drawable.bg_input_line_light_grey_error);
            backgroundInputDisableDrawable = a.getResourceId(R.styleable.InputView_backgroundInputDisableDrawable, R.drawable.bg_input_line_light_grey_disable);
            enableEdit = a.getBoolean(R.styleable.InputView_enableEdit, true);
            focusableEdit = a.getBoolean(R.styleable.InputView_focusableEdit, true);
            errorVisibility = a.getInteger(R.styleable.InputView_errorVisibility, GONE);
            errorText = a.getString(R.styleable.InputView_errorText);
        } finally {
            a.recycle();
        }
        // inflate must come before findViews, and findViews before setupView, or the child
        // references would still be null when setupView uses them.
        initView(context);
        findViews();
        setupView();
    }

    private void initView(Context context) {
        // Inflates with this view as root, so the layout's children attach directly under this
        // ConstraintLayout.
        inflate(context, R.layout.item_input_all_attributes, this);
    }

    private void findViews() {
        tvPlaceHolderLabel = this.findViewById(R.id.tv_placeholder_label);
        layoutInput = this.findViewById(R.id.layout_input);
        editContent = this.findViewById(R.id.edit_content);
        ivPlaceholderIcon = this.findViewById(R.id.iv_placeholder);
        ivSelectIcon = this.findViewById(R.id.iv_select);
        ivCancel = this.findViewById(R.id.iv_cancel);
        layoutError = this.findViewById(R.id.layout_error);
        tvErrorContent = this.findViewById(R.id.tv_error_content);
    }

    /**
     * Applies every attribute-backed field to the child views and installs all listeners. It runs
     * once from the constructor, so the later setters update the views themselves.
     */
    private void setupView() {
        tvPlaceHolderLabel.setVisibility(placeHolderLabelVisibility);
        // Null or empty label text keeps whatever the layout had; otherwise the text is parsed as
        // HTML, so markup in the attribute shows as styling.
        if (placeHolderLabelText != null && !placeHolderLabelText.isEmpty()) {
            tvPlaceHolderLabel.setText(Html.fromHtml(placeHolderLabelText));
        }
        tvPlaceHolderLabel.setTextColor(placeHolderLabelColor);
        layoutInput.setBackground(getResources().getDrawable(backgroundInputDrawable));
        if (placeholderText != null && !placeholderText.isEmpty()) {
            editContent.setHint(placeholderText);
        }
        // For TYPE_PASSWORD the EditText gets a text-password input type plus the asterisk mask;
        // any other value is passed straight through as an InputType.
        if (inputType != TYPE_PASSWORD) {
            editContent.setInputType(inputType);
        } else {
            editContent.setTransformationMethod(new AsteriskPasswordTransformationMethod());
            editContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // On focus the label and frame switch to their focus look and the clear icon follows
        // isAllowRemoveAllContent. On blur both return to normal, the label text is re-applied and
        // the clear icon hides, which also replaces any error background set by setError.
        editContent.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                tvPlaceHolderLabel.setTextColor(placeHolderLabelFocusColor);
                layoutInput.setBackground(getResources().getDrawable(backgroundInputFocusDrawable));
                if(isAllowRemoveAllContent()) {
                    ivCancel.setVisibility(View.VISIBLE);
                } else {
                    ivCancel.setVisibility(View.GONE);
                }
            } else {
                tvPlaceHolderLabel.setTextColor(placeHolderLabelColor);
                if (placeHolderLabelText != null && !placeHolderLabelText.isEmpty()) {
                    tvPlaceHolderLabel.setText(Html.fromHtml(placeHolderLabelText));
                }
                layoutInput.setBackground(getResources().getDrawable(backgroundInputDrawable));
                ivCancel.setVisibility(View.GONE);
            }
        });

        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For password fields the eye image depends on two facts: an empty field gets a
                // disabled variant, and the show state picks slash or plain eye. For example,
                // three characters typed while shown give ic_eye_slash.
                if(isPasswordField) {
                    if (editContent.getText().length() == 0) {
                        if (isShowPassword) {
                            setSelectIconImage(R.drawable.ic_eye_slash_disable);
                        } else {
                            setSelectIconImage(R.drawable.ic_eye_disable);
                        }
                    } else {
                        if (isShowPassword) {
                            setSelectIconImage(R.drawable.ic_eye_slash);
                        } else {
                            setSelectIconImage(R.drawable.ic_eye);
                        }
                    }
                }
                //Xử lý hiển thị ic_cancel
                if(isAllowRemoveAllContent()) {
                    ivCancel.setVisibility(View.VISIBLE);
                } else {
                    ivCancel.setVisibility(View.GONE);
                }
            }
        });
        editContent.setHintTextColor(placeholderColor);
        ivPlaceholderIcon.setVisibility(placeholderIconVisibility);
        // -1 is the constructor's no-resource default; in that case the icon hides whatever the
        // visibility attribute said.
        if (placeholderIconImage != -1) {
            ivPlaceholderIcon.setImageDrawable(getResources().getDrawable(placeholderIconImage));
        } else {
            ivPlaceholderIcon.setVisibility(View.GONE);
        }
        ivSelectIcon.setVisibility(selectIconVisibility);
        // Same rule as the placeholder icon: with no image resource the select icon stays hidden.
        if (selectIconImage != -1) {
            ivSelectIcon.setImageDrawable(getResources().getDrawable(selectIconImage));
        } else {
            ivSelectIcon.setVisibility(View.GONE);
        }
        // Clearing goes through setText, so the text watcher runs and hides the clear icon again.
        ivCancel.setOnClickListener(view -> editContent.setText(""));
        editContent.setEnabled(enableEdit);
        editContent.setFocusable(focusableEdit);
        layoutError.setVisibility(errorVisibility);
        if (errorText != null && !errorText.isEmpty()) {
            tvErrorContent.setText(errorText);
        }
        // The frame is the single dispatch point. Text-field and select-icon clicks below call
        // performClick on it, so the listener fires once per click from any of the three.
        layoutInput.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick();
            }
        });
        editContent.setOnClickListener(view -> {
            layoutInput.performClick();
        });
        ivSelectIcon.setOnClickListener(view -> {
            layoutInput.performClick();
        });
        invalidate();
        requestLayout();
    }

    public void setText(String content) {
        editContent.setText(content);
    }

    /**
     * Shows the message, switches the frame to the error background and turns the label a fixed
     * red. This lasts until clearError, or until focus is lost, because the focus listener resets
     * the frame and the label colour.
     */
    public void setError(String content) {
        layoutError.setVisibility(View.VISIBLE);
        tvErrorContent.setText(content);
        layoutInput.setBackground(getResources().getDrawable(backgroundInputErrorDrawable));
        tvPlaceHolderLabel.setTextColor(getResources().getColor(R.color.red_400));
    }

    /**
     * Restores the normal frame and label colour and re-applies the label text when there is one;
     * the stored errorText is left untouched.
     */
    public void clearError() {
        layoutError.setVisibility(View.GONE);
        tvErrorContent.setText("");
        layoutInput.setBackground(getResources().getDrawable(backgroundInputDrawable));
        if (placeHolderLabelText != null && !placeHolderLabelText.isEmpty()) {
            tvPlaceHolderLabel.setText(Html.fromHtml(placeHolderLabelText));
        }
        tvPlaceHolderLabel.setTextColor(placeHolderLabelColor);
    }

    public int getPlaceHolderLabelVisibility() {
        return placeHolderLabelVisibility;
    }

    public void setPlaceHolderLabelVisibility(int placeHolderLabelVisibility) {
        this.placeHolderLabelVisibility = placeHolderLabelVisibility;
        tvPlaceHolderLabel.setVisibility(placeHolderLabelVisibility);
        invalidate();
        requestLayout();
    }

    public String getPlaceHolderLabelText() {
        return placeHolderLabelText;
    }

    /**
     * This String overload parses HTML, so tags in the text render as styling.
     */
    public void setPlaceHolderLabelText(String placeHolderLabelText) {
        this.placeHolderLabelText = placeHolderLabelText;
        tvPlaceHolderLabel.setText(Html.fromHtml(placeHolderLabelText));
        invalidate();
        requestLayout();
    }

    /**
     * Sets the text as given, keeping any spans, but stores its String form. Later focus loss and
     * clearError re-apply that plain string through HTML parsing, so the spans are then dropped.
     */
    public void setPlaceHolderLabelText(CharSequence placeHolderLabelText) {
        this.placeHolderLabelText = String.valueOf(placeHolderLabelText);
        tvPlaceHolderLabel.setText(placeHolderLabelText);
        invalidate();
        requestLayout();
    }

    public int getPlaceHolderLabelColor() {
        return placeHolderLabelColor;
    }

    /**
     * Only stores the colour; the label shows it the next time focus is lost or clearError runs.
     */
    public void setPlaceHolderLabelColor(int placeHolderLabelColor) {
        this.placeHolderLabelColor = placeHolderLabelColor;
    }

    public int getPlaceholderIconVisibility() {
        return placeholderIconVisibility;
    }

    public void setPlaceholderIconVisibility(int placeholderIconVisibility) {
        this.placeholderIconVisibility = placeholderIconVisibility;
        ivPlaceholderIcon.setVisibility(placeholderIconVisibility);
        invalidate();
        requestLayout();
    }

    public int getPlaceholderIconImage() {
        return placeholderIconImage;
    }

    public void setPlaceholderIconImage(int placeholderIconImage) {
        this.placeholderIconImage = placeholderIconImage;
        ivPlaceholderIcon.setImageDrawable(getResources().getDrawable(placeholderIconImage));
        invalidate();
        requestLayout();
    }

    public int getSelectIconVisibility() {
        return selectIconVisibility;
    }

    public void setSelectIconVisibility(int selectIconVisibility) {
        this.selectIconVisibility = selectIconVisibility;
        ivSelectIcon.setVisibility(selectIconVisibility);
        invalidate();
        requestLayout();
    }

    public int getSelectIconImage() {
        return selectIconImage;
    }

    /**
     * Also used by the text watcher, showPassword and hidePassword to swap the eye image. The id
     * is stored, so getSelectIconImage reports the current image.
     */
    public void setSelectIconImage(int selectIconImage) {
        this.selectIconImage = selectIconImage;
        ivSelectIcon.setImageDrawable(getResources().getDrawable(selectIconImage));
        invalidate();
        requestLayout();
    }

    public int getErrorVisibility() {
        return errorVisibility;
    }

    public void setErrorVisibility(int errorVisibility) {
        this.errorVisibility = errorVisibility;
        layoutError.setVisibility(errorVisibility);
        invalidate();
        requestLayout();
    }

    /**
     * Returns the content with leading and trailing whitespace trimmed, so "  ab " gives "ab";
     * getEditText gives access to the raw text.
     */
    public String getText() {
        return editContent.getText().toString().trim();
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
        tvErrorContent.setText(errorText);
        invalidate();
        requestLayout();
    }

    /**
     * The selection start is read before the transformation changes and written back after it, so
     * the caret keeps its position across the switch.
     */
    public void showPassword() {
        isShowPassword = true;
        setSelectIconImage(R.drawable.ic_eye_slash);
        int cursorPosition = editContent.getSelectionStart();
        editContent.setTransformationMethod(null);
        editContent.setSelection(cursorPosition);
    }

    /**
     * Mirror of showPassword: it applies a new asterisk mask and restores the saved cursor
     * position.
     */
    public void hidePassword() {
        isShowPassword = false;
        setSelectIconImage(R.drawable.ic_eye);
        int cursorPosition = editContent.getSelectionStart();
        editContent.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        editContent.setSelection(cursorPosition);
    }

    public EditText getEditText() {
        return editContent;
    }

    public void setSelectOnClickListener(OnSelectClickListener listener) {
        this.listener = listener;
    }

    public boolean isShowPassword() {
        return isShowPassword;
    }

    /**
     * Changes only the flag. The mask stays as it is, and the eye icon changes only on
     * showPassword, hidePassword or the next edit of a password field.
     */
    public void setShowPassword(boolean showPassword) {
        this.isShowPassword = showPassword;
    }

    public int getInputType() {
        return inputType;
    }

    /**
     * Non-password values go to the EditText. TYPE_PASSWORD only installs the asterisk mask here
     * and leaves the EditText's current input type in place.
     */
    public void setInputType(int inputType) {
        this.inputType = inputType;
        if (inputType != TYPE_PASSWORD) {
            editContent.setInputType(inputType);
        } else {
            editContent.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        }
        invalidate();
        requestLayout();
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
        editContent.setHint(placeholderText);
        invalidate();
        requestLayout();
    }

    public boolean isEnableEdit() {
        return enableEdit;
    }

    /**
     * Switches between the normal and disabled frame backgrounds; the stored flag also feeds
     * isAllowRemoveAllContent.
     */
    public void setEnableEdit(boolean enableEdit) {
        this.enableEdit = enableEdit;
        editContent.setEnabled(enableEdit);
        if (enableEdit) {
            layoutInput.setBackground(getResources().getDrawable(backgroundInputDrawable));
        } else {
            layoutInput.setBackground(getResources().getDrawable(backgroundInputDisableDrawable));
        }
        invalidate();
    }

    /**
     * Works like setEnableEdit, and when the select icon is visible it also makes the icon
     * clickable or not and installs the given listener or clears it. When the icon is not visible,
     * the current listener is kept.
     */
    public void setEnableEdit(boolean enableEdit, final OnSelectClickListener listener) {
        this.enableEdit = enableEdit;
        editContent.setEnabled(enableEdit);
        if (enableEdit) {
            layoutInput.setBackground(getResources().getDrawable(backgroundInputDrawable));
        } else {
            layoutInput.setBackground(getResources().getDrawable(backgroundInputDisableDrawable));
        }
        if (ivSelectIcon.getVisibility() == View.VISIBLE) {
            ivSelectIcon.setClickable(enableEdit);
            if (enableEdit == false) {
                setSelectOnClickListener(null);
            } else {
                setSelectOnClickListener(listener);
            }
        }
        invalidate();
    }

    public boolean isFocusableEdit() {
        return focusableEdit;
    }

    /**
     * The stored flag also gates the clear icon through isAllowRemoveAllContent.
     */
    public void setFocusableEdit(boolean focusableEdit) {
        this.focusableEdit = focusableEdit;
        editContent.setFocusable(focusableEdit);
        invalidate();
    }

    /**
     * The clear icon is allowed only for non-password input that has focus, is focusable and
     * enabled, and holds at least one character; any false term hides it.
     */
    public boolean isAllowRemoveAllContent() {
        return inputType != TYPE_PASSWORD && editContent.isFocused()
                && focusableEdit
                && enableEdit
                && editContent.getText().length() > 0;
    }

    public boolean isPasswordField() {
        return isPasswordField;
    }

    /**
     * Only flips the flag read by the text watcher; it changes neither the input type nor the
     * masking.
     */
    public void setPasswordField(boolean passwordField) {
        isPasswordField = passwordField;
    }
}
