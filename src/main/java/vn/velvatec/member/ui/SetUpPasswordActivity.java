/*
 * Collects a passcode in one of four modes taken from the "Type" extra: register a new passcode,
 * change an existing one, confirm the current one and hand it back to the caller, or log the user
 * in. onCreate reads the mode and the user, binds the views, and setData shows or hides fields for
 * that mode. The confirm button runs actionCheckPassword, which validates the fields and then
 * calls a MagentoService method. After a successful register or login, getICareMemberInfo saves
 * the user, loads the member record, opens the next screen and posts a FinishEvent. Change mode
 * takes two rounds: it verifies the old passcode, then registers the new one. In confirm mode,
 * onResume can offer a fingerprint check that submits a passcode stored in the local database.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.SecurityData;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.BiometricCallback;
import vn.velvatec.member.utils.FingerprintUiHelper;

public class SetUpPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only the first four constants are modes; setData and actionCheckPassword switch on them.
     * When the extra is absent, the mode defaults to TYPE_REGISTER.
     */
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_CONFIRM = 3;
    public static final int TYPE_AUTH = 4;
    public static final int TYPE_PASSCODE = 5;
    public static final int TYPE_RETYPE_PASSCODE = 6;

    private TextView tvPasswordDescription;
    private View layoutOldPassword;
    private TextView tvOldPasswordTitle;
    private EditText editOldPassword;
    private View layoutPassword;
    private TextView tvPasswordTitle;
    private EditText editPassword;
    private View layoutReTypePassword;
    private TextView tvRetypePasswordTitle;
    private EditText editReTypePassword;
    private Button btnConfirm;
    private TextView tvForgetPassword;

    /**
     * Set once in onCreate and written back in onSaveInstanceState, so the mode survives
     * recreation. The screen never switches modes while it is alive.
     */
    private int type;

    /**
     * Comes from the caller. actionAuthPassCode reads user.getId(), and getICareMemberInfo reads
     * its organization id, so login mode and register mode need a non-null user.
     */
    private UserModel user;
    private String newPassCode;
    /**
     * Becomes true only after the old passcode is verified in change mode. The next
     * actionCheckPassword then registers the new passcode instead of verifying again. Nothing
     * resets it.
     */
    private boolean isVerify = false;

    /**
     * Increases by one on each failed login attempt. It is not saved across recreation.
     */
    private int incorrectCount = 0;

    private ImageView imgFingerPrint;

    private int inputType = TYPE_PASSCODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_password);
        setTitle(R.string.passcode);

        // On recreation the saved bundle takes precedence over the intent, so the mode and the
        // user survive rotation.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("Type", TYPE_REGISTER);
            user = (UserModel) savedInstanceState.getSerializable("User");
            savedInstanceState.getString("Password");
        } else {
            type = getIntent().getIntExtra("Type", TYPE_REGISTER);
            user = (UserModel) getIntent().getSerializableExtra("User");
        }

        findViews();
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("Type", type);
        outState.putString("Password", editPassword.getText().toString().trim());
        // The user is stored only when present. In that case getSerializable("User") returns null
        // on restore.
        if (user != null) {
            outState.putSerializable("User", user);
        }
    }

    private void findViews() {
        tvPasswordDescription = findViewById(R.id.tv_password_description);

        layoutOldPassword = findViewById(R.id.layout_old_password);
        tvOldPasswordTitle = findViewById(R.id.tv_old_password_title);
        editOldPassword = findViewById(R.id.edit_old_password);

        layoutPassword = findViewById(R.id.layout_password);
        tvPasswordTitle = findViewById(R.id.tv_password_title);
        editPassword = findViewById(R.id.edit_password);

        layoutReTypePassword = findViewById(R.id.layout_retype_password);
        tvRetypePasswordTitle = findViewById(R.id.tv_retype_password_title);
        editReTypePassword = findViewById(R.id.edit_retype_password);

        imgFingerPrint = findViewById(R.id.btn_finger_print);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        btnConfirm = findViewById(R.id.btn_confirm);

        imgFingerPrint.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Each mode only hides views or sets titles, so calling this again after a failed attempt
     * changes nothing visible and keeps the typed text. Register hides the old-passcode field, the
     * forgot link and the fingerprint icon. Change mode keeps all three inputs. Confirm and login
     * show the single passcode field plus the forgot link.
     */
    private void setData() {
        switch (type) {
            case TYPE_REGISTER: {
                layoutOldPassword.setVisibility(View.GONE);
                tvPasswordTitle.setText(R.string.enter_new_passcode);
                tvRetypePasswordTitle.setText(R.string.reenter_new_passcode);

                tvForgetPassword.setVisibility(View.GONE);
                imgFingerPrint.setVisibility(View.GONE);
            }
            break;

            case TYPE_UPDATE: {
                tvPasswordDescription.setVisibility(View.GONE);
                tvPasswordTitle.setText(R.string.enter_new_passcode);
                imgFingerPrint.setVisibility(View.GONE);
            }
            break;

            case TYPE_CONFIRM:
            case TYPE_AUTH: {
                tvPasswordDescription.setVisibility(View.GONE);
                layoutOldPassword.setVisibility(View.GONE);
                tvPasswordTitle.setText(R.string.enter_your_passcode);
                layoutReTypePassword.setVisibility(View.GONE);

                tvForgetPassword.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Sends the passcode with the user's id. On success the new-member flag is cleared and the
     * flow continues to getICareMemberInfo. On failure, the server text "Incorrect passcode.
     * Please try again." (compared case-insensitively) is replaced by a localized string; any
     * other message is shown unchanged.
     */
    private void actionAuthPassCode(String password) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().authPinCode("", null, password, user.getId(), new Callback<String>() {
            @Override
            public void onSuccess(String message) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().setIsNewIcm(false);
                getICareMemberInfo();
            }

            @Override
            public void onFailed(Throwable t) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if ("Incorrect passcode. Please try again.".equalsIgnoreCase(t.getMessage())) {
                    MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.incorrect_pin_code));
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(t.getMessage());
                }
                incorrectCount++;
                setData();
            }
        });
    }

    /**
     * Checks the passcode with the server. Typed input reaches it from actionCheckPassword, and
     * the stored passcode reaches it from a fingerprint success in onResume.
     */
    private void actionVerifyPassCode(String password) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().verifyPinCode(password, new Callback<Void>() {
            @Override
            public void onSuccess(Void message) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                //check case change password
                if (type == TYPE_UPDATE) {
                    isVerify = true;

                    // Re-reads the fields; with isVerify now true, the change-mode branch
                    // registers the new passcode.
                    actionCheckPassword();
                } else {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    Intent data = new Intent();
                    // Outside change mode, the verified passcode goes back to the caller as the
                    // "PinCode" extra together with RESULT_OK.
                    data.putExtra("PinCode", password);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

            @Override
            public void onFailed(Throwable t) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(t.getMessage());
                setData();
            }
        });
    }

    /**
     * Registers the passcode for the user. Change mode simply closes the screen, while register
     * mode goes on to load the member record. On failure only a snackbar is shown, and the fields
     * keep their text.
     */
    private void actionRegisterNewPinCode(String password) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().registerPinCode(user, password, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().setIsNewIcm(false);

                //check case change password
                if (type == TYPE_UPDATE) {
                    finish();
                } else {
                    getICareMemberInfo();
                }
            }

            @Override
            public void onFailed(Throwable t) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(t.getMessage());
            }
        });
    }

    private void actionForgotPassCode() {
        MOVIMemberApp.getInstance().showProgressDialog();
        // Requests the issue list with the argument 6. If Utils.isNotEmpty accepts the result,
        // CreateTicketActivity opens with the first issue under request code 3; otherwise the
        // screen stays as it is.
        MagentoService.getInstance().getListIssue(6, new Callback<List<IssueModel>>() {
            @Override
            public void onSuccess(List<IssueModel> data) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (Utils.isNotEmpty(data)) {
                    IssueModel issue = data.get(0);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Issue", issue);
                    MOVIMemberApp.getInstance().startActivityForResult(CreateTicketActivity.class, bundle, 3);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(t.getMessage());
            }
        });
    }

    private void getICareMemberInfo() {
        // The user is saved as current, both in memory and in preferences, before the member
        // request. Both outcomes below therefore leave a logged-in user.
        MOVIMemberApp.getInstance().setCurrentUser(user);
        PreferenceService.getInstance(this).setUser(user);

        MOVIMemberApp.getInstance().showProgressDialog();
        // The request runs on a new thread and delivers its result on the main thread, where views
        // and dialogs can be touched.
        ApiService.getB2BApi().getICareMember(user.getOrganizationId(), user.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(b2bResponse -> {
                    // Throwing inside map sends an empty response to the error handler, so the app
                    // goes to MainActivity instead of the KYC screen.
                    if (b2bResponse.getData() == null) {
                        throw new RuntimeException("iCareMember not found");
                    }

                    return b2bResponse.getData();
                })
                .subscribe(icm -> {
                    MOVIMemberApp.getInstance().setICareMember(icm);
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ICareMember", icm);
                    MOVIMemberApp.getInstance().startActivity(IcmKycInformationActivity.class, bundle);
                    // Both the success and the error path open a screen and then post a
                    // FinishEvent on the default EventBus.
                    EventBus.getDefault().post(new FinishEvent());

                }, e -> {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().startActivity(MainActivity.class);
                    EventBus.getDefault().post(new FinishEvent());
                });
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button and the forgot link are handled here. The fingerprint check
        // starts from onResume.
        if (view == btnConfirm) {
            actionCheckPassword();
        } else if (view == tvForgetPassword) {
            actionForgotPassCode();
        }
    }

    /**
     * Fields are checked in order: old, new, retyped. The first failure sets an error, focuses
     * that field and returns before any network call. Confirm mode sends the passcode without
     * local checks.
     */
    private void actionCheckPassword() {
        String oldPassword = editOldPassword.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        String retypePassword = editReTypePassword.getText().toString().trim();

        switch (type) {
            case TYPE_REGISTER: {
                if (password.isEmpty()) {
                    editPassword.setError(getString(R.string.error_empty_field));
                    editPassword.requestFocus();
                    return;
                } else if (!isValidPasswordPattern(password)) {
                    editPassword.setError(getString(R.string.error_invalid_password));
                    editPassword.requestFocus();
                    return;
                }

                if (retypePassword.isEmpty()) {
                    editReTypePassword.setError(getString(R.string.error_empty_field));
                    editReTypePassword.requestFocus();
                    return;
                } else if (!retypePassword.equals(password)) {
                    editReTypePassword.setError(getString(R.string.error_not_match_password));
                    editReTypePassword.requestFocus();
                    return;
                }

                actionRegisterNewPinCode(password);
            }
            break;

            case TYPE_UPDATE: {
                if (oldPassword.isEmpty()) {
                    editOldPassword.setError(getString(R.string.error_empty_field));
                    editOldPassword.requestFocus();
                    return;
                }

                if (password.isEmpty()) {
                    editPassword.setError(getString(R.string.error_empty_field));
                    editPassword.requestFocus();
                    return;
                } else if (!isValidPasswordPattern(password)) {
                    editPassword.setError(getString(R.string.error_invalid_password));
                    editPassword.requestFocus();
                    return;
                }

                if (retypePassword.isEmpty()) {
                    editReTypePassword.setError(getString(R.string.error_empty_field));
                    editReTypePassword.requestFocus();
                    return;
                } else if (!retypePassword.equals(password)) {
                    editReTypePassword.setError(getString(R.string.error_not_match_password));
                    editReTypePassword.requestFocus();
                    return;
                }

                // The new passcode is validated before the old one is sent, so a bad new value
                // fails without a round trip. Example: on the first tap, verify runs, its success
                // sets isVerify and calls back here, and this time registration runs.
                if (!isVerify) {
                    actionVerifyPassCode(oldPassword);
                } else {
                    actionRegisterNewPinCode(password);
                }
            }
            break;

            case TYPE_CONFIRM: {
                actionVerifyPassCode(password);
            }
            break;

            case TYPE_AUTH: {
                // Kept in a field because, when the permission must be requested, the result
                // arrives later through onRequestPermissionsResult.
                passCodeForPermission = password;
                SetUpPasswordActivityPermissionsDispatcher.initAskPermissionWithPermissionCheck(this);
            }
            break;
        }
    }

    /**
     * Requires at least one letter, at least one digit, and a total length of 6 to 12 characters
     * of any kind. For example, "abc123" passes, "123456" fails because it has no letter, and
     * "abcdefg1234567" fails because it has 14 characters.
     */
    public boolean isValidPasswordPattern(String inputPassword) {
        String PASSWORD_PATTERN = "^(?=.*[A-Za-z])(?=.*\\d).{6,12}$";
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(inputPassword);

        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 (the ticket screen from the forgot flow) with RESULT_OK closes this
        // screen; a cancelled ticket leaves it open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                finish();
            }
        }
    }

    public String passCodeForPermission;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the app's current user, not the user field. The fingerprint icon appears only in
        // confirm mode and only when SecurityData exists for that user's telephone.
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        if (user == null) {
            imgFingerPrint.setVisibility(View.GONE);
        } else {
            SecurityData securityData = DatabaseService.getInstance().getSecurityData(user.getTelephone());
            if (securityData == null || type != TYPE_CONFIRM) {
                imgFingerPrint.setVisibility(View.GONE);
            } else {
                imgFingerPrint.setVisibility(View.VISIBLE);

                // API 23–27 uses FingerprintUiHelper through checkFingerprint. API 28 and above
                // use BiometricPrompt, but only when displayBiometricPrompt() returns true. Either
                // success submits the stored passcode to actionVerifyPassCode, which returns it to
                // the caller. Because this runs on every resume, the prompt starts again each time
                // the screen returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    checkFingerprint(new FingerprintUiHelper.Callback() {
                        @Override
                        public void onAuthenticated() {
                            actionVerifyPassCode(securityData.getPassCode());
                        }

                        @Override
                        public void onError() {
                        }
                    });
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && displayBiometricPrompt()) {
                    BiometricPrompt biometricPrompt;
                    biometricPrompt = new BiometricPrompt.Builder(this)
                            .setTitle("Authentication with your finger print")
                            .setSubtitle("Please authenticate by fingerprint")
                            .setDescription("Please touch the sensor")
                            .setNegativeButton("Cancel", getMainExecutor(), (dialogInterface, i) -> {
                            })
                            .build();

                    if (biometricPrompt != null) {
                        biometricPrompt.authenticate(
                                new CancellationSignal(),
                                getMainExecutor(),
                                new BiometricCallback(new BiometricCallback.Callback() {
                                    @Override
                                    public void onAuthenticated() {
                                        actionVerifyPassCode(securityData.getPassCode());
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                }));
                    }
                }
            }
        }
    }

    /**
     * All three permission outcomes call actionAuthPassCode, so login goes ahead whether location
     * is granted, denied or permanently denied.
     */
    public void initAskPermission() {
        actionAuthPassCode(passCodeForPermission);
    }

    public void showDeniedPermission() {
        actionAuthPassCode(passCodeForPermission);
    }

    public void showNeverAskPermission() {
        actionAuthPassCode(passCodeForPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which acts only on its own request code.
        SetUpPasswordActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public String getScreenName() {
        return "SetUpPasswordScreen";
    }
}
