/*
 * Asks the user for their PIN in a bottom sheet that back press and outside taps cannot cancel,
 * and checks the PIN with the server before letting the caller continue. Confirm first checks that
 * the field is not empty, then shows the app-wide loading dialog and calls the order service.
 * Success hides the loading dialog, calls the listener's onValidated and dismisses; failure hides
 * it and shows the error message on the field, leaving the sheet open for another try. The
 * forgotten-password link starts a separate activity for a result and also leaves this sheet open.
 * Dismissals are forwarded to the host activity when it listens for them.
 */
package vn.velvatec.member.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.ui.ForgetPasswordActivity;
import vn.velvatec.member.ui.ResetPasswordActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.PasswordView;

public class ConfirmPasswordDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private Context context;
    private ConfirmPasswordDialogListener listener;
    private BottomSheetDialog bottomSheetDialog;

    private PasswordView pvPassword;
    private TextView tvForgetPassword;
    private ButtonView bvConfirm;

    public static ConfirmPasswordDialog newInstance(Context context, ConfirmPasswordDialogListener listener) {
        ConfirmPasswordDialog dialog = new ConfirmPasswordDialog();

        dialog.context = context;
        dialog.listener = listener;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_confirm_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupData(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateDialog builds the dialog for the custom sheet theme to apply.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Stops back press and outside taps from closing the sheet, so in this code it closes only
        // after a successful check.
        setCancelable(false);
        dialog.setOnShowListener(di -> {
            BottomSheetDialog sheetDialog = (BottomSheetDialog) di;
            // Uses the fragment's current context, which is available once the fragment is
            // attached.
            AppUtils.setupFixedHeight(getContext(), sheetDialog);
        });

        return dialog;
    }

    private void setupData(View view) {
        pvPassword = view.findViewById(R.id.pv_password);
        tvForgetPassword = view.findViewById(R.id.tv_forget_password);
        bvConfirm = view.findViewById(R.id.bv_confirm);

        // onSelectClick toggles password visibility and ignores the tap while the field is empty;
        // onEditClick does nothing.
        pvPassword.setOnViewClickListener(new PasswordView.OnViewClickListener() {
            @Override
            public void onEditClick() {

            }

            @Override
            public void onSelectClick() {
                if (pvPassword.getText().isEmpty()) return;
                if (!pvPassword.isShowPassword()) pvPassword.showPassword();
                else pvPassword.hidePassword();
            }
        });
        // Enter or next on a key-down event only hides the soft keyboard and consumes the key; it
        // does not submit the PIN. Key-up events and other keys fall through.
        pvPassword.getEditText().setOnKeyListener((view1, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NAVIGATE_NEXT) {
                    InputMethodManager inputMethodManager = (InputMethodManager) view1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(pvPassword.getWindowToken(), 0);

                    return true;
                }
            }

            return false;
        });
        // The IME actions next, go and done behave the same way: the keyboard closes, and Confirm
        // must still be tapped to submit.
        pvPassword.getEditText().setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_NEXT || id == EditorInfo.IME_ACTION_GO ||
                    id == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager inputMethodManager = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(pvPassword.getWindowToken(), 0);

                return true;
            }

            return false;
        });

        tvForgetPassword.setOnClickListener(this);
        // ButtonView takes a no-argument listener, so the lambda passes the button into onClick
        // for the identity check there.
        bvConfirm.setOnClickListener(() -> onClick(bvConfirm));
    }

    /**
     * Only emptiness is checked locally. An empty value sets the error and blocks the request; any
     * other value clears an earlier error.
     */
    private boolean isValidated() {
        String password = pvPassword.getText();

        if (password == null || password.isEmpty()) {
            pvPassword.setError(getString(R.string.error_empty_pin_code));
            return false;
        }

        pvPassword.clearError();
        return true;
    }

    private void verifyCustomerPinCode(String value) {
        // The loading dialog is hidden on both outcomes. On failure the server's message replaces
        // the field's error and the sheet stays open.
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayOrderService.getInstance()
                .verifyCustomerPinCode(value, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        MOVIMemberApp.getInstance().hideLoadingDialog();
                        // The listener is notified before dismiss, so the caller can proceed while
                        // the sheet is still attached.
                        listener.onValidated();
                        dismiss();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideLoadingDialog();
                        pvPassword.setError(throwable.getMessage());
                    }
                });
    }

    public void directToForgetPassword() {
        Bundle args = new Bundle();
        // The flow type travels as a serializable extra under this key, and the activity is
        // started for a result.
        args.putSerializable("SetPasswordType", ResetPasswordActivity.Type.FORGET_PASSWORD_PLACE_ORDER);

        MOVIMemberApp.getInstance().startActivityForResult(ForgetPasswordActivity.class,
                args, 75);
    }

    @Override
    public void onClick(View view) {
        if (view == tvForgetPassword) {
            directToForgetPassword();
        } else if (view == bvConfirm) {
            // A failed check stops here with the error already on the field, so no request is
            // sent.
            if (!isValidated()) return;
            verifyCustomerPinCode(pvPassword.getText());
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);

        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener)
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
    }

    /**
     * Single callback, fired only after the server accepts the PIN.
     */
    public interface ConfirmPasswordDialogListener {
        void onValidated();
    }
}
