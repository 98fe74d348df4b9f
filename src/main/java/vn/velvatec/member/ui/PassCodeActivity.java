/*
 * Runs a four-digit passcode screen whose behaviour depends on the mode given in the "Type" extra:
 * register a new code entered twice, update a code after checking the old one, confirm the current
 * code, or authenticate a user with it. Keypad digits fill passCodeBuilder and, in registration,
 * retypePassCodeBuilder. The fourth digit of either field triggers actionCheckPassCode, which
 * branches on the mode into the verify, register or auth server calls. A successful register or
 * auth stores the user and loads the member record before moving on. A successful confirm returns
 * the code to the caller, and in confirm mode a fingerprint match can verify the locally stored
 * code instead.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.KeyboardAdapter;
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

public class PassCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values 1 to 4 are screen modes held in type; 5 and 6 are values of inputType, which tells
     * the keypad which field to fill.
     */
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_CONFIRM = 3;
    public static final int TYPE_AUTH = 4;
    public static final int TYPE_PASSCODE = 5;
    public static final int TYPE_RETYPE_PASSCODE = 6;

    private int type;

    private TextView tvTitlePassCode;
    private LinearLayout layoutPassCode;

    private TextView tvTitleRetypePassCode;
    private LinearLayout layoutRetypePassCode;

    private TextView btnForgotPassCode;
    private TextView tvPassCodeDescription;

    private RecyclerView rvNumber;
    /**
     * Digits of the first field, at most four; it is replaced by a new empty builder after each
     * failed check and between update steps.
     */
    private StringBuilder passCodeBuilder = new StringBuilder();
    /**
     * Digits of the retype field, filled only while inputType is TYPE_RETYPE_PASSCODE.
     */
    private StringBuilder retypePassCodeBuilder = new StringBuilder();
    /**
     * First entry of a new code, compared with the second entry before registering; in update mode
     * an empty value means the new code has not been entered yet.
     */
    private String newPassCode;

    private UserModel user;
    private View btnFingerprint;
    /**
     * Becomes true once the old code passes verification in update mode, which moves the screen on
     * to new-code entry.
     */
    private boolean isVerify = false;
    /**
     * Failed attempts; in update mode a count of three or more blocks the keypad.
     */
    private int incorrectCount = 0;
    private int inputType = TYPE_PASSCODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_code);
        setTitle(R.string.passcode);

        // Only the type, the user, the first field's digits, newPassCode and the verify stage
        // survive recreation. The retype digits start empty again.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("Type", TYPE_REGISTER);
            user = (UserModel) savedInstanceState.getSerializable("User");
            String pass = savedInstanceState.getString("PassCode");
            passCodeBuilder = new StringBuilder(pass);
            newPassCode = savedInstanceState.getString("NewPassCode");
            isVerify = savedInstanceState.getBoolean("IsVerify");
        } else {
            type = getIntent().getIntExtra("Type", TYPE_REGISTER);
            user = (UserModel) getIntent().getSerializableExtra("User");
        }

        // Views must be found before setData runs, because it writes to them.
        findViews();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fingerprint needs a signed-in user, whose phone number keys the local security data;
        // without one the button is hidden.
        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();
        if (currentUser == null) {
            btnFingerprint.setVisibility(View.GONE);
            return;
        }
        SecurityData securityData = DatabaseService.getInstance().getSecurityData(currentUser.getTelephone());
        if (securityData != null && type == TYPE_CONFIRM) {
            btnFingerprint.setVisibility(View.VISIBLE);
            // API 23 to 27 use the fingerprint helper and API 28 and up use the platform
            // BiometricPrompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                checkFingerprint(new FingerprintUiHelper.Callback() {
                    @Override
                    public void onAuthenticated() {
                        // A fingerprint match sends the stored code for server verification, so
                        // success follows the same path as typing it.
                        actionVerifyPassCode(securityData.getPassCode());
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (displayBiometricPrompt()) {
                    BiometricPrompt mBiometricPrompt = new BiometricPrompt.Builder(this)
                            .setTitle("Authentication with your finger print")
                            .setSubtitle("Please authenticate by fingerprint")
                            .setDescription("Please touch the sensor")
                            .setNegativeButton("Cancel", this.getMainExecutor(), (dialog, which) -> {

                            })
                            .build();
                    if (mBiometricPrompt != null)
                        mBiometricPrompt.authenticate(new CancellationSignal(), getMainExecutor(), new BiometricCallback(new BiometricCallback.Callback() {
                            @Override
                            public void onAuthenticated() {
                                //We passed the authentication, use biometric to authenticate
                                actionVerifyPassCode(securityData.getPassCode());
                            }

                            @Override
                            public void onError() {
                                // do nothing
                            }
                        }));
                }
            }
        } else {
            btnFingerprint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Type", type);
        outState.putString("PassCode", passCodeBuilder.toString());
        outState.putString("NewPassCode", newPassCode);
        outState.putBoolean("IsVerify", isVerify);
        if (user != null) {
            outState.putSerializable("User", user);
        }
    }

    private void findViews() {
        tvTitlePassCode = findViewById(R.id.tv_title_passcode);
        layoutPassCode = findViewById(R.id.layout_passcode);

        tvTitleRetypePassCode = findViewById(R.id.tv_title_retype_passcode);
        layoutRetypePassCode = findViewById(R.id.layout_retype_passcode);

        btnForgotPassCode = findViewById(R.id.btn_forgot_passcode);
        tvPassCodeDescription = findViewById(R.id.tv_passcode_description);

        btnFingerprint = findViewById(R.id.btn_finger_print);

        layoutPassCode.setOnClickListener(this);
        layoutRetypePassCode.setOnClickListener(this);
        rvNumber = findViewById(R.id.rv_number);

        // Three-column grid for the keypad keys.
        rvNumber.setLayoutManager(new GridLayoutManager(this, 3));
        KeyboardAdapter keyboardAdapter = new KeyboardAdapter(this);
        // The adapter reports a negative number for backspace and zero or more for a digit.
        keyboardAdapter.setOnNumberClickListener(number -> {
            // After three failed checks in update mode, every key press is ignored for the rest of
            // this screen's life.
            if (type == TYPE_UPDATE && incorrectCount >= 3) {
                return;
            }
            if (number >= 0) {
                if (inputType != TYPE_RETYPE_PASSCODE) {
                    // A full first field sends the next digit to the retype field; for example,
                    // after 1234 the key 5 starts the retype field as 5.
                    if (passCodeBuilder.length() == 4) {
                        inputType = TYPE_RETYPE_PASSCODE;
                        setupNumberForPassCodeBuilder(retypePassCodeBuilder, number);
                    } else {
                        setupNumberForPassCodeBuilder(passCodeBuilder, number);
                    }
                } else {
                    setupNumberForPassCodeBuilder(retypePassCodeBuilder, number);
                }
            } else {
                if (inputType != TYPE_RETYPE_PASSCODE) {
                    setupBackSpaceForPassCodeBuilder(passCodeBuilder);
                } else {
                    // Backspace on an empty retype field moves input back to the first field and
                    // removes its last digit; the following call then does nothing because the
                    // retype field is still empty.
                    if (retypePassCodeBuilder.length() == 0) {
                        inputType = TYPE_PASSCODE;
                        setupBackSpaceForPassCodeBuilder(passCodeBuilder);
                    }
                    setupBackSpaceForPassCodeBuilder(retypePassCodeBuilder);
                }
            }
        });
        rvNumber.setAdapter(keyboardAdapter);

        btnForgotPassCode.setOnClickListener(this);
        btnFingerprint.setOnClickListener(this);
    }

    /**
     * Appends only while the builder holds fewer than four digits, then redraws the dots; the
     * digit that makes four runs the check for the current mode, and any later digit for a full
     * builder is dropped.
     */
    private void setupNumberForPassCodeBuilder(StringBuilder passCodeBuilder, int number) {
        if (passCodeBuilder.length() < 4) {
            passCodeBuilder.append(number);
            setData();
            if (passCodeBuilder.length() >= 4) {
                actionCheckPassCode(passCodeBuilder.toString());
            }
        }
    }

    /**
     * Backspace on an empty builder does nothing, not even a redraw.
     */
    private void setupBackSpaceForPassCodeBuilder(StringBuilder passCodeBuilder) {
        if (passCodeBuilder.length() > 0) {
            passCodeBuilder.deleteCharAt(passCodeBuilder.length() - 1);
            setData();
        }
    }

    /**
     * Sets titles and button visibility for the mode, then marks as many dots as the active field
     * has digits.
     */
    private void setData() {
        switch (type) {
            case TYPE_REGISTER:
                btnForgotPassCode.setVisibility(View.GONE);
                tvPassCodeDescription.setVisibility(View.VISIBLE);
                tvTitleRetypePassCode.setVisibility(View.VISIBLE);
                layoutRetypePassCode.setVisibility(View.VISIBLE);
                tvTitlePassCode.setText(R.string.enter_new_passcode);
                tvTitleRetypePassCode.setText(R.string.reenter_new_passcode);
                break;

            case TYPE_UPDATE:
                tvPassCodeDescription.setVisibility(View.GONE);
                if (incorrectCount >= 0) {
                    btnForgotPassCode.setVisibility(View.VISIBLE);
                } else {
                    btnForgotPassCode.setVisibility(View.GONE);
                }
                // Update titles follow the stage: old code first, then the new code once verified,
                // then re-enter once newPassCode holds the first entry.
                if (TextUtils.isEmpty(newPassCode)) {
                    if (isVerify) {
                        tvTitlePassCode.setText(R.string.enter_new_passcode);
                    } else {
                        tvTitlePassCode.setText(R.string.enter_old_passcode);
                    }
                } else {
                    tvTitlePassCode.setText(R.string.reenter_new_passcode);
                }
                break;

            case TYPE_CONFIRM:
                tvPassCodeDescription.setVisibility(View.GONE);
                btnForgotPassCode.setVisibility(View.VISIBLE);
                tvTitlePassCode.setText(R.string.enter_your_passcode);
                break;

            case TYPE_AUTH:
                tvPassCodeDescription.setVisibility(View.GONE);
                if (incorrectCount >= 0) {
                    btnForgotPassCode.setVisibility(View.VISIBLE);
                } else {
                    btnForgotPassCode.setVisibility(View.GONE);
                }
                tvTitlePassCode.setText(R.string.enter_your_passcode);
                break;
        }

        // Only the active field's dots are redrawn; with 2 digits, children 0 and 1 are selected
        // and the rest are cleared.
        if (inputType != TYPE_RETYPE_PASSCODE) {
            for (int i = 0; i < layoutPassCode.getChildCount(); i++) {
                layoutPassCode.getChildAt(i).setSelected(i <= passCodeBuilder.length() - 1);
            }
        } else {
            for (int i = 0; i < layoutRetypePassCode.getChildCount(); i++) {
                layoutRetypePassCode.getChildAt(i).setSelected(i <= retypePassCodeBuilder.length() - 1);
            }
        }
    }

    /**
     * Called with exactly four digits; the outcome depends on the mode and, in registration, on
     * which field was filled.
     */
    private void actionCheckPassCode(String passCode) {
        switch (type) {
            case TYPE_REGISTER:
                // In registration the first field's code is kept and the retype field's code must
                // equal it; for example, 1234 then 1234 registers, while 1234 then 1243 only shows
                // an error.
                if (inputType != TYPE_RETYPE_PASSCODE) {
                    newPassCode = passCode;
                } else {
                    if (newPassCode.equals(passCode)) {
                        actionRegisterNewPinCode();
                    } else {
                        MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_incorrect_reenter_passcode));
                    }
                }
                break;

            case TYPE_UPDATE:
                if (!isVerify) {
                    actionVerifyPassCode(passCode);
                } else {
                    // Update reuses the single field three times, for the old code, the new code
                    // and the new code again, and clears it between steps.
                    if (TextUtils.isEmpty(newPassCode)) {
                        newPassCode = passCode;
                        passCodeBuilder = new StringBuilder();
                        setData();
                    } else {
                        if (newPassCode.equals(passCode)) {
                            actionRegisterNewPinCode();
                        } else {
                            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_incorrect_reenter_passcode));
                            passCodeBuilder = new StringBuilder();
                            setData();
                        }
                    }
                }
                break;

            case TYPE_CONFIRM:
                actionVerifyPassCode(passCode);
                break;

            case TYPE_AUTH:
                // The code is kept in a field because the permission callbacks take no arguments.
                passCodeForPermission = passCode;
                PassCodeActivityPermissionsDispatcher.initAskPermissionWithPermissionCheck(PassCodeActivity.this);
                break;
        }
    }

    public String passCodeForPermission;

    // Location permission is asked first; the passcode is authenticated whatever the answer.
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
        // The dispatcher calls one of the three methods above, and each of them sends the code for
        // authentication.
        PassCodeActivityPermissionsDispatcher.onRequestPermissionsResult(PassCodeActivity.this, requestCode, grantResults);
    }

    /**
     * Sends the passcode with the user id. On success the member record is loaded; on failure the
     * field is cleared and the failure count rises.
     */
    private void actionAuthPassCode(String passCode) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().authPinCode("", null, passCode, user.getId(), new Callback<String>() {
            @Override
            public void onSuccess(String jwtToken) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().setIsNewIcm(false);
                getICareMemberInfo();
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if ("Incorrect passcode. Please try again.".equalsIgnoreCase(throwable.getMessage())) // hard code
                    MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.incorrect_pin_code));
                else 
                  MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                passCodeBuilder = new StringBuilder();
                incorrectCount++;
                setData();
            }
        });
    }

    /**
     * In update mode a successful check only opens the new-code stage; in the other modes the code
     * is returned under "PinCode" with RESULT_OK and the screen closes.
     */
    private void actionVerifyPassCode(final String passCode) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().verifyPinCode(passCode, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (type == TYPE_UPDATE) {
                    isVerify = true;
                    incorrectCount = 0;
                    passCodeBuilder = new StringBuilder();
                    setData();
                } else {
                    MOVIMemberApp.getInstance().hideProgressDialog();

                    Intent intent = new Intent();
                    intent.putExtra("PinCode", passCode);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Only failures at the old-code stage of update count toward the three-attempt
                // block.
                if (type == TYPE_UPDATE && TextUtils.isEmpty(newPassCode)) {
                    incorrectCount++;
                }
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                passCodeBuilder = new StringBuilder();
                setData();
            }
        });
    }

    /**
     * Registers newPassCode for the user. Update mode then just closes, while registration goes on
     * to load the member record; a failure keeps the entered digits.
     */
    private void actionRegisterNewPinCode() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().registerPinCode(user, newPassCode, new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().setIsNewIcm(false);
                if (type == TYPE_UPDATE) {
                    finish();
                } else {
                    getICareMemberInfo();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }

    /**
     * The user is made current and saved before the request, so they stay signed in however the
     * request ends.
     */
    private void getICareMemberInfo() {
        MOVIMemberApp.getInstance().setCurrentUser(user);
        PreferenceService.getInstance(this).setUser(user);

        MOVIMemberApp.getInstance().showProgressDialog();
        // The request runs on a new thread, and its results are delivered on the main thread.
        ApiService.getB2BApi()
                .getICareMember(user.getOrganizationId(), user.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> iCareMemberB2BResponse) {
                        // A response without data is turned into an error, so it reaches the
                        // failure handler below.
                        if (iCareMemberB2BResponse.getData() == null) {
                            throw new RuntimeException("iCareMember not found");
                        }
                        return iCareMemberB2BResponse.getData();
                    }
                })
                .subscribe(new Action1<ICareMember>() {
                    @Override
                    public void call(ICareMember iCareMember) {
                        MOVIMemberApp.getInstance().setICareMember(iCareMember);
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ICareMember", iCareMember);
                        // A found member opens the member information screen; FinishEvent is
                        // posted after either outcome.
                        MOVIMemberApp.getInstance().startActivity(IcmKycInformationActivity.class, bundle);
                        EventBus.getDefault().post(new FinishEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // Any error, including a missing member, falls back to the main screen.
                        MOVIMemberApp.getInstance().startActivity(MainActivity.class);
                        EventBus.getDefault().post(new FinishEvent());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Tapping a field chooses where keypad digits go; the retype field can be chosen only
        // after a first code exists.
        if (view == btnForgotPassCode) {
            actionForgotPassCode();
        } else if (view == layoutPassCode) {
            inputType = TYPE_PASSCODE;
        } else if (view == layoutRetypePassCode) {
            if (newPassCode != null && !newPassCode.isEmpty()) {
                inputType = TYPE_RETYPE_PASSCODE;
            } else {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.enter_new_password));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one actionForgotPassCode uses for the ticket screen, and an OK
        // result from it closes this screen as well.
        if (resultCode == RESULT_OK && requestCode == 3) {
            finish();
        }
    }

    private void actionForgotPassCode() {
        MOVIMemberApp.getInstance().showProgressDialog();
        // Opens the ticket screen with the first issue returned; an empty list only hides the
        // progress dialog.
        MagentoService.getInstance().getListIssue(6, new Callback<List<IssueModel>>() {
            @Override
            public void onSuccess(List<IssueModel> list) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (Utils.isNotEmpty(list)) {
                    IssueModel issue = list.get(0);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Issue", issue);
                    MOVIMemberApp.getInstance().startActivityForResult(CreateTicketActivity.class, bundle, 3);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }

    @Override
    public String getScreenName() {
        return "PassCodeScreen";
    }

}
