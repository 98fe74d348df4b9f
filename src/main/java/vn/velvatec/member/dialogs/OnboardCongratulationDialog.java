/*
 * Shows a congratulation message after a successful member activation, built from an HTML string
 * resource, and a single agree button. Pressing the button calls the listener if one is set and
 * then dismisses. Context and listener come only from the factory, so onCreateDialog dismisses at
 * once when context is missing. onDismiss forwards to the host activity when it is an
 * OnDismissListener.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import vn.velvatec.member.R;
import vn.velvatec.member.views.ButtonView;

/**
 * dialog hiện chúc mừng sau khi đăng ký active thành công
 */
public class OnboardCongratulationDialog extends DialogFragment implements View.OnClickListener {

    private TextView tvContent;
    private ButtonView bvAgree;
    private Dialog dialog;
    private Context context;
    /**
     * May be null; onClick then only dismisses.
     */
    private OnboardCongratulationDialogListener listener;

    public interface OnboardCongratulationDialogListener {
        void onButtonClick();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public static OnboardCongratulationDialog newInstance(
            Context context,
            OnboardCongratulationDialogListener listener
    ) {
        OnboardCongratulationDialog fragment = new OnboardCongratulationDialog();
        fragment.context = context;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system without newInstance: there is no context to load the text with
        // and no listener to tell.
        if (context == null) {
            // super.onCreateDialog returns a plain Dialog, so the framework still receives a
            // non-null dialog while the dismissal is pending.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_onboard_congratulation, null, false);
        // findViews must come before setupData, which uses the views it stores.
        findViews(view);
        setupData();
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background so only the layout's own drawing shows.
        alertDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        dialog = alertDialog;
        return alertDialog;
    }

    private void findViews(View view) {
        tvContent = view.findViewById(R.id.tv_content);
        bvAgree = view.findViewById(R.id.bv_agree);
    }

    private void setupData() {
        // The string is parsed as HTML in legacy mode, which separates block elements with blank
        // lines; the context from the factory is used, which the null check above guarantees is
        // set.
        tvContent.setText(HtmlCompat.fromHtml(context.getString(R.string.member_activation_notification_html), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The lambda takes no argument, so it calls onClick with bvAgree so that the button uses
        // the same path as any other click on it.
        bvAgree.setOnClickListener(() -> onClick(bvAgree));
    }

    @Override
    public void onClick(View v) {
        // Only the agree button is handled; any other view is ignored.
        if(v == bvAgree){
            if (listener != null) {
                listener.onButtonClick();
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity act = getActivity();
        if (act instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) act).onDismiss(dialog);
        }
    }
}
