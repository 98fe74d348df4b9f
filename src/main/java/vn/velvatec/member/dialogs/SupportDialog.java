/*
 * Builds an alert dialog from values handed to newInstance, and hides each image, text or button
 * whose value is missing. newInstance stores the values in fields. onCreateDialog inflates the
 * layout, findViews binds the views and setupData fills them, so those two must run in that order.
 * The content text gets a bold range and a clickable range at fixed offsets. Tapping either button
 * calls the listener and then dismisses, and each dismissal is passed on to the hosting activity
 * when it listens for it.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

/**
 * The values live only in fields, not in the fragment's arguments. An instance that the framework
 * recreates starts with nulls and zeros, so setupData hides every optional view.
 */
public class SupportDialog extends DialogFragment implements View.OnClickListener {
    private ButtonView bvPositive;
    private ButtonView bvNegative;
    private ImageView imgAction;
    private TextView tvHeader;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvSubContent;
    private CharSequence content;
    private String title;
    private String header;
    private int actionImageDrawable;
    private boolean isAbleClickOutside = true;
    private String positiveButtonTitle;
    private String negativeButtonTitle;
    private int positiveImageDrawable;
    private int negativeImageDrawable;
    private Context context;
    private Dialog dialog;
    private ActionDialogListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only copies its arguments into the new instance and checks nothing. In setupData, a null or
     * empty header, title, content or button title hides that view, and an action image id of zero
     * or below hides the image.
     */
    public static SupportDialog newInstance(Context context, int actionImageDrawable, String header, String title, CharSequence content,
                                            String positiveButtonTitle, int positiveImageDrawable,
                                            String negativeButtonTitle, int negativeImageDrawable,
                                            ActionDialogListener listener) {
        SupportDialog supportDialog = new SupportDialog();
        supportDialog.context = context;
        supportDialog.actionImageDrawable = actionImageDrawable;
        supportDialog.header = header;
        supportDialog.title = title;
        supportDialog.content = content;
        supportDialog.positiveButtonTitle = positiveButtonTitle;
        supportDialog.positiveImageDrawable = positiveImageDrawable;
        supportDialog.negativeButtonTitle = negativeButtonTitle;
        supportDialog.negativeImageDrawable = negativeImageDrawable;
        supportDialog.listener = listener;
        return supportDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is null because the AlertDialog supplies the container once setView is called.
        View view = inflater.inflate(R.layout.dialog_action, null, false);
        // findViews must come before setupData, which reads every view field that findViews sets.
        findViews(view);
        setupData();

        builder.setView(view);
        Dialog actionDialog = builder.create();

        actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent decor view, the window draws no background of its own behind the
        // inflated layout.
        actionDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Back presses and outside touches do not close the dialog, so only the two buttons
        // dismiss it, unless the framework recreated it without its values.
        setCancelable(savedInstanceState != null);
        dialog = actionDialog;
        return actionDialog;
    }

    private void findViews(View view) {
        imgAction = view.findViewById(R.id.img_action);
        tvHeader = view.findViewById(R.id.tv_header);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        tvSubContent = view.findViewById(R.id.tv_sub_content);
        bvPositive = view.findViewById(R.id.bv_positive);
        bvNegative = view.findViewById(R.id.bv_negative);
    }

    private void setupData() {
        // Only a positive id shows the image; zero or a negative value hides it.
        if (actionImageDrawable > 0) {
            imgAction.setVisibility(View.VISIBLE);
            imgAction.setImageDrawable(getResources().getDrawable(actionImageDrawable));
        } else {
            imgAction.setVisibility(View.GONE);
        }

        if (header != null && !header.isEmpty()) {
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(header);
        } else {
            tvHeader.setVisibility(View.GONE);
        }

        if (title != null && !title.isEmpty()) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (content != null && content.length() != 0) {
            tvContent.setVisibility(View.VISIBLE);

            // The span offsets below are absolute, so content shorter than 176 characters gets no
            // spans. String.valueOf also drops any spans the caller put on the
            // content.
            String contents = String.valueOf(content);
            SpannableString ss = new SpannableString(contents);

            // Tapping the linked range opens a fixed web page through AppUtils.openBrowser.
            // updateDrawState keeps the link colour set by super but turns off the underline.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    AppUtils.openBrowser(getContext(), "https://www.shop.example/vi/tu-van/cau-hoi-thuong-gap");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            // Fixed character ranges: one bold phrase and one clickable FAQ link
            if (contents.length() >= 176) {
                ss.setSpan(new StyleSpan(Typeface.BOLD), 57, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(clickableSpan, 128, 176, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvContent.setText(ss);
            // The TextView passes taps to the ClickableSpan only with LinkMovementMethod set.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvContent.setVisibility(View.GONE);
        }

        if (positiveButtonTitle != null && !positiveButtonTitle.isEmpty()) {
            bvPositive.setVisibility(View.VISIBLE);
            bvPositive.setContentText(positiveButtonTitle);

            // An icon id of zero leaves the start icon as the layout defines it.
            if (positiveImageDrawable != 0) {
                bvPositive.setStartIconVisible(View.VISIBLE);
                bvPositive.setStartIconDrawable(positiveImageDrawable);
            }
        } else {
            bvPositive.setVisibility(View.GONE);
        }

        if (negativeButtonTitle != null && !negativeButtonTitle.isEmpty()) {
            bvNegative.setVisibility(View.VISIBLE);
            bvNegative.setContentText(negativeButtonTitle);

            if (negativeImageDrawable != 0) {
                bvNegative.setStartIconVisible(View.VISIBLE);
                bvNegative.setStartIconDrawable(negativeImageDrawable);
            }
        } else {
            bvNegative.setVisibility(View.GONE);
        }

        // ButtonView takes a listener with no arguments, so each lambda passes its own button to
        // onClick, whose identity checks tell the two apart.
        bvPositive.setOnClickListener(() -> onClick(bvPositive));
        bvNegative.setOnClickListener(() -> onClick(bvNegative));
    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss, and a null listener only skips the callback. Views
        // other than the two buttons are ignored.
        if (view == bvPositive) {
            if (listener != null) {
                listener.onPositiveButtonClick();
            }

            dismiss();
        } else if (view == bvNegative) {
            if (listener != null) {
                listener.onNegativeButtonClick();
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    /**
     * Button callbacks, each called just before the dialog dismisses itself.
     */
    public interface ActionDialogListener {
        void onNegativeButtonClick();

        void onPositiveButtonClick();
    }
}
