/*
 * Shows a full-height bottom sheet that cannot be cancelled and explains a rework case where
 * contact failed, with one acknowledge button. The factory stores a context for sizing and an
 * optional listener in fields. onViewCreated fills in the message and wires the button, which
 * calls the listener and then dismisses. A hosting activity that implements OnDismissListener also
 * receives each dismissal.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

public class ReworkCannotContactInstructionDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private BottomSheetDialog bottomSheetDialog;

    private ButtonView bvIUnderstood;
    private TextView tvContent;

    private Context context;
    private ReworkCannotContactInstructionDialogListener listener;

    public static ReworkCannotContactInstructionDialog newInstance(Context context, ReworkCannotContactInstructionDialogListener listener) {
        ReworkCannotContactInstructionDialog dialog = new ReworkCannotContactInstructionDialog();
        dialog.context = context;
        dialog.listener = listener;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rework_cannot_contact_instruction, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupData(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back presses and outside taps cannot close the sheet; only the button does.
        this.setCancelable(false);

        dialog.setOnShowListener(di -> {
            BottomSheetDialog innerDi = (BottomSheetDialog) di;
            // Sizing runs on show, after the sheet's views exist, and uses the factory's context.
            AppUtils.setupFixedHeight(context, innerDi, 1.0);
        });

        return dialog;
    }

    private void setupData(View view) {
        tvContent = view.findViewById(R.id.tv_content);
        bvIUnderstood = view.findViewById(R.id.bv_i_understood);

        // The message resource is parsed as HTML in legacy mode, so its markup is shown as
        // formatting rather than as literal tags.
        tvContent.setText(HtmlCompat.fromHtml(getString(R.string.notification_rework_cannot_contact), HtmlCompat.FROM_HTML_MODE_LEGACY));
        bvIUnderstood.setOnClickListener(() -> ReworkCannotContactInstructionDialog.this.onClick(bvIUnderstood));
    }

    @Override
    public void onClick(View view) {
        if (view == bvIUnderstood) {
            // The listener runs before dismiss and may be null.
            if (this.listener != null) {
                this.listener.onButtonClick();
            }

            this.dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // Activities that implement OnDismissListener get the same event.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    public interface ReworkCannotContactInstructionDialogListener {
        void onButtonClick();
    }
}
