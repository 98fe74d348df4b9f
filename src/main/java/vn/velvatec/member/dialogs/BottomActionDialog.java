/*
 * Shows a configurable bottom sheet with an optional icon, header, title, content text and up to
 * two buttons, and reports which button was tapped. Callers build it through newInstance, which
 * stores every value and the listener in fields. onCreate applies the sheet theme, onCreateDialog
 * fixes the sheet height each time it is shown, and onViewCreated binds the views and then hands
 * the stored values to setupData, which hides each view whose value is absent. A button tap calls
 * the matching listener method and then dismisses, and each dismissal is passed on to the host
 * activity when it listens for dismissals.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

public class BottomActionDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Used only for the fixed-height setup on show; a null value in onViewCreated is the signal to
     * dismiss straight away.
     */
    private Context context;
    private Type type;
    private BottomActionDialogListener listener;

    private ImageView imgAction;
    private TextView tvHeader, tvTitle, tvContent, tvSubContent;
    private ButtonView bvPositive, bvNegative;

    /**
     * Drawable resource id for the top icon; any value of zero or below hides the icon instead of
     * loading it.
     */
    private int actionImageDrawable;
    private String header, title;
    private CharSequence content;
    private String positiveButtonTitle;
    /**
     * A zero id leaves the button's start icon in its default state; only non-zero ids make it
     * visible and set it.
     */
    private int positiveImageDrawable;
    private String negativeButtonTitle;
    private int negativeImageDrawable;

    /**
     * Values are held in plain fields, not fragment arguments, so they live only as long as this
     * instance. A null or empty string or content hides its view, and a null listener means a
     * button tap only dismisses.
     */
    public static BottomActionDialog newInstance(Context context, int actionImageDrawable,
                                                 String header, String title, CharSequence content,
                                                 String positiveButtonTitle, int positiveImageDrawable,
                                                 String negativeButtonTitle, int negativeImageDrawable,
                                                 BottomActionDialogListener listener, Type type) {
        BottomActionDialog dialog = new BottomActionDialog();

        dialog.context = context;
        dialog.type = type;
        dialog.actionImageDrawable = actionImageDrawable;
        dialog.header = header;
        dialog.title = title;
        dialog.content = content;
        dialog.positiveButtonTitle = positiveButtonTitle;
        dialog.positiveImageDrawable = positiveImageDrawable;
        dialog.negativeButtonTitle = negativeButtonTitle;
        dialog.negativeImageDrawable = negativeImageDrawable;
        dialog.listener = listener;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_bottom_action, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupData writes to these view fields, so the lookup must come first.
        findViews(view);
        // Recreated by the system without newInstance: there are no values or listener to show.
        if (context == null) {
            dismiss();
            return;
        }
        setupData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run in onCreate, before onCreateDialog builds the dialog, for the custom sheet
        // theme to take effect.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Runs on every show and passes the context given to newInstance, not the fragment's own
        // context.
        dialog.setOnShowListener(di -> {
            BottomSheetDialog sheetDialog = (BottomSheetDialog) di;
            AppUtils.setupFixedHeight(context, sheetDialog);
        });

        return dialog;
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
        if (actionImageDrawable > 0) {
            imgAction.setVisibility(View.VISIBLE);
            imgAction.setImageDrawable(getResources().getDrawable(actionImageDrawable));
        } else {
            imgAction.setVisibility(View.GONE);
        }

        // Header and title follow one rule: null or empty hides the view, anything else is shown
        // as is.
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
            tvContent.setText(content);

            // Inter-word justification exists only from API 29 (Q); older devices keep the default
            // alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                tvContent.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);

            // Link movement makes clickable spans in the content respond to taps, and the
            // transparent highlight keeps a tapped link from showing a coloured background.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setHighlightColor(Color.parseColor("#00000000"));
            // A long press copies the plain text of content, dropping any spans, and reports the
            // copy; returning true consumes the press so no other long-press handling runs.
            tvContent.setOnLongClickListener(view -> {
                MOVIMemberApp.getInstance().copyText(content.toString());
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.copied));
                return true;
            });
        } else {
            tvContent.setVisibility(View.GONE);
        }

        if (positiveButtonTitle != null && !positiveButtonTitle.isEmpty()) {
            bvPositive.setVisibility(View.VISIBLE);
            bvPositive.setContentText(positiveButtonTitle);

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

        // ButtonView takes a no-argument listener, so each lambda routes the tap into onClick with
        // the button itself for the identity check there.
        bvPositive.setOnClickListener(() -> onClick(bvPositive));
        bvNegative.setOnClickListener(() -> onClick(bvNegative));
    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss, while the sheet is still attached; with a null
        // listener the button still closes the sheet.
        if (view == bvPositive) {
            if (listener != null) listener.onPositiveButtonClick();
            dismiss();
        } else if (view == bvNegative) {
            if (listener != null) listener.onNegativeButtonClick();
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // Forwards the same dialog object to the host activity when it implements
        // OnDismissListener, so the activity is told however the sheet was closed.
        super.onDismiss(dialog);

        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
    }

    /**
     * Callbacks for the two buttons; each fires once per tap, just before the sheet dismisses
     * itself.
     */
    public interface BottomActionDialogListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    public enum Type {
        NORMAL
    }
}
