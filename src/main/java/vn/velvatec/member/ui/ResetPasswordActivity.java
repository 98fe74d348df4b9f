/*
 * Lets a member set, reset or change a six-character password, with the screen's title, notes,
 * button text and back arrow chosen from the Type passed in the launching intent. Pressing the
 * create button runs isValidated. If the input passes, CHANGE_PASSWORD calls customerChangePass
 * and every other type calls customerResetPass on the mobile gateway. Both success paths show the
 * same success dialog. Its listener either logs in again with the social id and new password, or
 * returns them to the caller in the result intent. The social id, transaction id, title and type
 * are kept across recreation through the saved-instance bundle.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.List;

import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.SetPasswordSuccessfullyActionDialog;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.PasswordView;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvHeaderTitle;
    private PasswordView pvOldPassword;
    private PasswordView pvNewPassword;
    private PasswordView pvRetypeNewPassword;
    private View layoutSetPasswordImportantNoteForgetPassword;
    private View layoutSetPasswordImportantNoteOnboard;
    private ButtonView bvCreatePassword;

    /**
     * socialId is passed as the username to customerLogin and returned to the caller by
     * directToHome. transactionId is sent with customerResetPass and used to clear the matching
     * register-history entry.
     */
    private String transactionId;
    private String socialId;
    private String title;
    private Type type;

    /**
     * Selects the screen variant. FORGET_PASSWORD and FORGET_PASSWORD_PLACE_ORDER share the reset
     * layout, and ONBOARD, VIEW_DOCUMENT and SET_PASSWORD share the set layout. Only
     * FORGET_PASSWORD_PLACE_ORDER and CHANGE_PASSWORD log in again after success.
     */
    public enum Type {
        FORGET_PASSWORD,
        ONBOARD,
        VIEW_DOCUMENT,
        SET_PASSWORD,
        PLACE_ORDER,
        FORGET_PASSWORD_PLACE_ORDER,
        CHANGE_PASSWORD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // A fresh launch reads the four values from the intent extras. A recreated activity reads
        // them from the bundle written by onSaveInstanceState, under the same keys.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            transactionId = getIntent().getStringExtra("TransactionId");
            title = getIntent().getStringExtra("Title");
            type = (Type) getIntent().getSerializableExtra("Type");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            transactionId = savedInstanceState.getString("TransactionId");
            title = savedInstanceState.getString("Title");
            type = (Type) savedInstanceState.getSerializable("Type");
        }
        // Views must be bound before setupData, because setupData configures them and installs
        // listeners that read these fields.
        findViews();
        setupData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // On recreation this rereads the same keys onCreate already read, so the fields still
        // match the saved bundle.
        super.onRestoreInstanceState(savedInstanceState);
        socialId = savedInstanceState.getString("SocialId");
        transactionId = savedInstanceState.getString("TransactionId");
        title = savedInstanceState.getString("Title");
        type = (Type) savedInstanceState.getSerializable("Type");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These key names must match the ones read in onCreate and onRestoreInstanceState. The
        // enum type is stored as a Serializable.
        outState.putString("SocialId", socialId);
        outState.putString("TransactionId", transactionId);
        outState.putString("Title", title);
        outState.putSerializable("Type", type);
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvHeaderTitle = findViewById(R.id.tv_header_title);
        pvOldPassword = findViewById(R.id.pv_old_password);
        pvNewPassword = findViewById(R.id.pv_new_password);
        pvRetypeNewPassword = findViewById(R.id.pv_retype_password);
        layoutSetPasswordImportantNoteForgetPassword = findViewById(R.id.layout_set_password_important_note_forget_password);
        layoutSetPasswordImportantNoteOnboard = findViewById(R.id.layout_set_password_important_note_onboard);
        bvCreatePassword = findViewById(R.id.bv_create_password);
    }

    private void setupData() {
        // A missing Type extra falls back to SET_PASSWORD, so the later switches on type, in this
        // method and in onClick, never see null.
        if (type == null) {
            type = Type.SET_PASSWORD;
        }
        // The back arrow starts hidden, and only CHANGE_PASSWORD shows it again below. That case
        // is also the only one that makes the old-password field visible.
        ivBack.setVisibility(View.GONE);
        switch (type) {
            case FORGET_PASSWORD:
            case FORGET_PASSWORD_PLACE_ORDER: {
                tvHeaderTitle.setText(getString(R.string.reset_password));
                layoutSetPasswordImportantNoteForgetPassword.setVisibility(View.VISIBLE);
                layoutSetPasswordImportantNoteOnboard.setVisibility(View.GONE);
                pvNewPassword.setPlaceHolderLabelText(getString(R.string.new_password_required_colored));
                bvCreatePassword.setContentText(getString(R.string.comfirm_and_completed));
                break;
            }

            case ONBOARD:
            case VIEW_DOCUMENT:
            case SET_PASSWORD: {
                tvHeaderTitle.setText(getString(R.string.set_password));
                layoutSetPasswordImportantNoteForgetPassword.setVisibility(View.GONE);
                layoutSetPasswordImportantNoteOnboard.setVisibility(View.VISIBLE);
                pvNewPassword.setPlaceHolderLabelText(getString(R.string.password_required_colored));
                bvCreatePassword.setContentText(getString(R.string.create_password));
                break;
            }

            case CHANGE_PASSWORD: {
                tvHeaderTitle.setText(getString(R.string.change_password));
                layoutSetPasswordImportantNoteForgetPassword.setVisibility(View.GONE);
                layoutSetPasswordImportantNoteOnboard.setVisibility(View.GONE);
                pvOldPassword.setVisibility(View.VISIBLE);
                bvCreatePassword.setContentText(getString(R.string.short_change_password));
                ivBack.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Tapping the select icon toggles whether the typed text is shown. An empty field is
        // ignored, so the toggle only changes when there is text to reveal.
        pvOldPassword.setOnViewClickListener(new PasswordView.OnViewClickListener() {
            @Override
            public void onSelectClick() {
                if (pvOldPassword.getText().isEmpty()) {
                    return;
                }

                if (!pvOldPassword.isShowPassword()) {
                    pvOldPassword.showPassword();
                } else {
                    pvOldPassword.hidePassword();
                }
            }

            @Override
            public void onEditClick() {
                // Nothing to do
            }
        });

        // Same show/hide toggle, applied to the new-password field.
        pvNewPassword.setOnViewClickListener(new PasswordView.OnViewClickListener() {
            @Override
            public void onSelectClick() {
                if (pvNewPassword.getText().isEmpty()) {
                    return;
                }

                if (!pvNewPassword.isShowPassword()) {
                    pvNewPassword.showPassword();
                } else {
                    pvNewPassword.hidePassword();
                }
            }

            @Override
            public void onEditClick() {
                // Nothing to do
            }
        });

        // Same show/hide toggle, applied to the retype field.
        pvRetypeNewPassword.setOnViewClickListener(new PasswordView.OnViewClickListener() {
            @Override
            public void onSelectClick() {
                if (pvRetypeNewPassword.getText().isEmpty()) {
                    return;
                }

                if (!pvRetypeNewPassword.isShowPassword()) {
                    pvRetypeNewPassword.showPassword();
                } else {
                    pvRetypeNewPassword.hidePassword();
                }
            }

            @Override
            public void onEditClick() {
                // Nothing to do
            }
        });

        // Hardware Enter or navigate-next on key down moves focus from the old password to the new
        // one and consumes the event. Other keys fall through to the edit text.
        pvOldPassword.getEditText().setOnKeyListener((view, i, keyEvent) -> {
            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_NAVIGATE_NEXT)) {
                pvNewPassword.requestFocus();
                return true;
            }
            return false;
        });

        // The keyboard actions NEXT, GO and DONE all advance focus the same way, whichever IME
        // action the layout declares.
        pvOldPassword.getEditText().setOnEditorActionListener((view, actionId, keyEvent) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_DONE: {
                    pvNewPassword.requestFocus();
                    return true;
                }
                default:
                    return false;
            }
        });

        // Same focus chain one step further, from the new password to the retype field.
        pvNewPassword.getEditText().setOnKeyListener((view, i, keyEvent) -> {
            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_NAVIGATE_NEXT)) {
                pvRetypeNewPassword.requestFocus();
                return true;
            }
            return false;
        });

        pvNewPassword.getEditText().setOnEditorActionListener((view, actionId, keyEvent) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_DONE: {
                    pvRetypeNewPassword.requestFocus();
                    return true;
                }
                default:
                    return false;
            }
        });

        // On the last field, Enter closes the soft keyboard instead of moving focus. Submitting
        // still needs the create button.
        pvRetypeNewPassword.getEditText().setOnKeyListener((view, i, keyEvent) -> {
            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_NAVIGATE_NEXT)) {
                InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(pvRetypeNewPassword.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        pvRetypeNewPassword.getEditText().setOnEditorActionListener((view, actionId, keyEvent) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_DONE: {
                    InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(pvRetypeNewPassword.getWindowToken(), 0);
                    return true;
                }
                default:
                    return false;
            }
        });

        // Runs when the success dialog finishes. FORGET_PASSWORD_PLACE_ORDER and CHANGE_PASSWORD
        // wait 200 ms, then log in again with the social id and the new password read from the
        // field at that moment. Every other type returns the credentials to the caller through
        // directToHome.
        resetPasswordSuccessfullyListener = () -> {
            switch (type) {
                case FORGET_PASSWORD_PLACE_ORDER:
                case CHANGE_PASSWORD: {
                    new Handler().postDelayed(() -> customerLogin(socialId, pvNewPassword.getText()), 200);
                    break;
                }
                default: {
                    directToHome();
                }
            }
        };

        // Positive button of the error dialog from customerResetPass. It finishes with RESULT_OK
        // and no data intent.
        setPasswordListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onNegativeButtonClick() {
                // Nothing to do
            }
        };

        ivBack.setOnClickListener(this);
        // ButtonView takes its own no-argument listener, so the click is forwarded to onClick.
        // This keeps one dispatch point for both buttons.
        bvCreatePassword.setOnClickListener(() -> {
            onClick(bvCreatePassword);
        });
    }

    /**
     * Sends the new password together with transactionId. The app-wide loading dialog stays up
     * until the callback hides it on either outcome.
     */
    private void customerResetPass() {
        final String newPassword = pvNewPassword.getText();
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().customerResetPass(newPassword, transactionId, new Callback<ResetPassValidateResponse>() {
            @Override
            public void onSuccess(ResetPassValidateResponse result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // On success, the first register-history entry whose transaction id equals
                // transactionId, ignoring case, has that id cleared, and the whole list is saved
                // back. The loop stops at that entry, so any later entry with the same id keeps
                // it.
                List<RegisterHistory> registerHistory = MOVIMemberApp.getInstance().getRegisterHistory();
                if (registerHistory != null && !registerHistory.isEmpty()) {
                    for (RegisterHistory item : registerHistory) {
                        if (item != null && item.getTransactionId() != null && item.getTransactionId().equalsIgnoreCase(transactionId)) {
                            item.setTransactionId(null);
                            MOVIMemberApp.getInstance().setRegisterHistories(registerHistory);
                            break;
                        }
                    }
                }

                // The dialog is attached to the app's current activity and carries
                // resetPasswordSuccessfullyListener, which decides what happens after it closes.
                // The value 5 is passed alongside the redirect text.
                SetPasswordSuccessfullyActionDialog setPasswordSuccessfullyActionDialog = SetPasswordSuccessfullyActionDialog.newInstance(
                        MOVIMemberApp.getInstance().getCurrentActivity(),
                        R.drawable.img_success_notification_action_dialog,
                        getString(R.string.congratulation),
                        null,
                        HtmlCompat.fromHtml(getString(R.string.password_create_successfully), HtmlCompat.FROM_HTML_MODE_LEGACY),
                        HtmlCompat.fromHtml(getString(R.string.system_will_direct_after_seconds), HtmlCompat.FROM_HTML_MODE_LEGACY),
                        5,
                        resetPasswordSuccessfullyListener,
                        SetPasswordSuccessfullyActionDialog.Type.RESET_PASSWORD_SUCCESSFULLY);
                setPasswordSuccessfullyActionDialog.show(getSupportFragmentManager(), "dialog");
            }

            @Override
            public void onFailed(Throwable exception) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // On failure the message goes to AppUtils.showErrorMessage and also into an error
                // dialog whose agree button runs setPasswordListener.
                AppUtils.showErrorMessage(exception.getMessage());
                ActionDialog.newInstance(ResetPasswordActivity.this,
                        R.drawable.img_error_notification_action_dialog,
                        getString(R.string.sorry),
                        null,
                        exception.getMessage(),
                        getString(R.string.agree),
                        0,
                        null,
                        0,
                        setPasswordListener,
                        ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Sends the old and new passwords to the gateway. Success reuses the reset success dialog and
     * its listener, so CHANGE_PASSWORD ends by logging in again with the new password.
     */
    private void customerChangePass() {
        final String oldPassword = pvOldPassword.getText();
        final String newPassword = pvNewPassword.getText();
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));

        MobileGatewayService.getInstance().customerChangePass(oldPassword, newPassword, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                SetPasswordSuccessfullyActionDialog setPasswordSuccessfullyActionDialog = SetPasswordSuccessfullyActionDialog.newInstance(
                        MOVIMemberApp.getInstance().getCurrentActivity(),
                        R.drawable.img_success_notification_action_dialog,
                        getString(R.string.congratulation),
                        null,
                        HtmlCompat.fromHtml(getString(R.string.password_is_changed_successfully), HtmlCompat.FROM_HTML_MODE_LEGACY),
                        HtmlCompat.fromHtml(getString(R.string.system_will_direct_after_seconds), HtmlCompat.FROM_HTML_MODE_LEGACY),
                        5,
                        resetPasswordSuccessfullyListener,
                        SetPasswordSuccessfullyActionDialog.Type.RESET_PASSWORD_SUCCESSFULLY);
                setPasswordSuccessfullyActionDialog.show(getSupportFragmentManager(), "dialog");
            }

            @Override
            public void onFailed(Throwable exception) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // Any gateway error is shown on the old-password field, whatever its cause, and
                // the screen stays open for another try.
                pvOldPassword.setError(exception.getMessage());
            }
        });
    }

    /**
     * Checks the fields from top to bottom and stops at the first failure, setting an error only
     * on that field. A field that passes has its error cleared. For example, a new password of
     * 12345 fails the length check with pin_rule_1, while 123456 passes length and then depends on
     * AppUtils.isValidPassword.
     */
    private boolean isValidated() {
        // The old password is checked only for CHANGE_PASSWORD, the one type where that field is
        // visible. It must be exactly six characters.
        if (type == Type.CHANGE_PASSWORD) {
            final String oldPassword = pvOldPassword.getText();
            if (oldPassword == null || oldPassword.isEmpty()) {
                pvOldPassword.setError(getString(R.string.error_empty_old_password));
                return false;
            }

            if (oldPassword.length() != 6) {
                pvOldPassword.setError(getString(R.string.pin_rule_1));
                return false;
            }

            pvOldPassword.clearError();
        }

        final String newPassword = pvNewPassword.getText();
        if (newPassword == null || newPassword.isEmpty()) {
            pvNewPassword.setError(getString(R.string.error_empty_password));
            return false;
        }

        if (newPassword.length() != 6) {
            pvNewPassword.setError(getString(R.string.pin_rule_1));
            return false;
        }

        if (!AppUtils.isValidPassword(newPassword)) {
            pvNewPassword.setError(getString(R.string.pin_rule_1));
            return false;
        }
        pvNewPassword.clearError();

        final String retypePassword = pvRetypeNewPassword.getText();
        // The retyped value must equal the new password ignoring case, so abc123 and ABC123 count
        // as a match.
        if (retypePassword == null || !retypePassword.equalsIgnoreCase(newPassword)) {
            pvRetypeNewPassword.setError(getString(R.string.error_retype_password_not_match_password));
            return false;
        }
        pvRetypeNewPassword.clearError();

        return true;
    }

    /**
     * Logs in with the given credentials. On success the response becomes the app's current
     * account and the activity finishes with RESULT_OK. On failure the cause's message, when
     * present, goes to showLoginError; otherwise the exception's own message goes to
     * showErrorMessage, and the activity stays open.
     */
    private void customerLogin(String username, String password) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().customerLogin(username, password, new Callback<CustomerLoginResponse>() {
            @Override
            public void onSuccess(CustomerLoginResponse result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                MOVIMemberApp.getInstance().setAccount(result);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(Throwable exception) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (exception.getCause() != null && exception.getCause().getMessage() != null) {
                    AppUtils.showLoginError(exception.getCause().getMessage());
                } else {
                    AppUtils.showErrorMessage(exception.getMessage());
                }
            }
        });
    }

    /**
     * Hands the social id and new password back to the caller as SocialId and Password extras with
     * RESULT_OK, instead of logging in here.
     */
    private void directToHome() {
        Intent intent = new Intent();
        intent.putExtra("SocialId", socialId);
        intent.putExtra("Password", pvNewPassword.getText());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // The back arrow closes CHANGE_PASSWORD directly. Other types route through onBackPressed,
        // though setupData keeps the arrow hidden for them.
        if (view == ivBack) {
            if (type == Type.CHANGE_PASSWORD) {
                finish();
            } else {
                onBackPressed();
            }
        } else if (view == bvCreatePassword) {
            if (isValidated()) {
                // type is non-null here because setupData defaulted it. Every type except
                // CHANGE_PASSWORD, including the default branch, calls customerResetPass.
                switch (type) {
                    default:
                    case FORGET_PASSWORD_PLACE_ORDER:
                    case FORGET_PASSWORD: {
                        customerResetPass();
                        break;
                    }

                    case ONBOARD:
                    case SET_PASSWORD:
                    case VIEW_DOCUMENT: {
                        customerResetPass();
                        break;
                    }

                    case CHANGE_PASSWORD: {
                        customerChangePass();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Assigned in setupData before any request can run. Both success dialogs use the first
     * listener; the reset error dialog uses the second.
     */
    private SetPasswordSuccessfullyActionDialog.SetPasswordSuccessfullyDialogListener resetPasswordSuccessfullyListener;
    private ActionDialog.ActionDialogListener setPasswordListener;

    @Override
    public String getScreenName() {
        return "ResetPasswordScreen";
    }
}
