/*
 * A two-stage login screen: the id is first checked against the mobile gateway, and the password
 * field appears only once that check returns "active". The string accountStatus ties the stages
 * together. The gateway's verify answer sets it, the login button branches on it, and any edit of
 * the id resets it to "unchecked". On start the screen skips straight to home when an account is
 * already stored. When the device holds a registration record with a transaction id, it asks for
 * the onboarding status and offers a rework or phone confirmation. Sub-screens for password setup,
 * OTP, rework and onboarding are opened with request codes, and onActivityResult turns their
 * results into a login or a further screen.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.ReworkCannotContactInstructionDialog;
import vn.velvatec.member.dialogs.ReworkInstructionDialog;
import vn.velvatec.member.models.mobilegateway.response.CheckTokenResponse;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.ReworkUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.InputView;
import vn.velvatec.member.views.PasswordView;

/**
 * Activity for the id-then-password login; it also listens for clicks on the shopping link,
 * placeholder image, forget-password link and register link, all of which are registered in
 * findViews.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Carried through the intent and the saved state; setupData makes it LOGIN when nothing was
     * passed.
     */
    public enum Type {
        LOGIN,
        REGISTERED,
        UNREGISTERED
    }

    /*
        ------------------------------
        =========== FIELDS ===========
        ------------------------------
     */

    private String socialId;
    /**
     * When set and no home type is chosen at login, directToHome opens home with VIEW_PRODUCT and
     * passes this product along.
     */
    private Product product;
    private Type type;
    /**
     * Home type taken from the intent; only the password login started by the button uses it, and
     * the logins after a sub-screen result pass their own.
     */
    private HomeActivity.Type homeType;
    private String password;
    /**
     * Drives the login button: "unchecked", "active", "unregister", "account_request" and
     * "registration_form" each take a different branch in onClick. Other values make the button do
     * nothing until the id is edited.
     */
    private String accountStatus;
    /**
     * First entry of the app's registration history; used by checkStatus, the set-password dialog
     * and every screen opened for rework or onboarding.
     */
    private RegisterHistory registerHistory;
    /**
     * Filled by checkStatus only when the server reports a rework; submitOnboardStepData and the
     * rework and OTP screens read it, so they depend on that having happened.
     */
    private ReworkResponse reworkResponse;
    /**
     * Step data from submitOnboardStepData. While it is null, confirming the rework dialog submits
     * again before opening the rework screen.
     */
    private OnboardStepData onboardStepData;

    /*
        ---------------------------------------
        =========== MEMBER CLASSES ===========
        ---------------------------------------
     */

    private TextView tvExperienceShopping;
    private ImageView ivPlaceholder;
    private InputView ivSocialId;
    private PasswordView pvPassword;
    private TextView tvForgetPassword;
    private ButtonView bvLogin;
    /**
     * Runs when the user agrees to set a password for an "unregister" account.
     */
    private ActionDialog.ActionDialogListener setPasswordActionDialogListener;
    /**
     * Runs when the user chooses to register an account that has no membership yet.
     */
    private ActionDialog.ActionDialogListener createAccountActionDialogListener;
    private TextView tvRegister;
    private TextView tvEnvironment;

    /*
        ----------------------------------------
        =========== LIFECYCLE METHODS ===========
        ----------------------------------------
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A fresh launch reads the intent extras and a recreation reads the saved bundle; both use
        // the keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            type = (Type) getIntent().getSerializableExtra("Type");
            accountStatus = getIntent().getStringExtra("AccountStatus");
            product = (Product) getIntent().getSerializableExtra("Product");
            homeType = (HomeActivity.Type) getIntent().getSerializableExtra("HomeType");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            type = (Type) savedInstanceState.getSerializable("Type");
            accountStatus = savedInstanceState.getString("AccountStatus");
            product = (Product) savedInstanceState.getSerializable("Product");
            homeType = (HomeActivity.Type) savedInstanceState.getSerializable("HomeType");
        }

        // A stored account means the user is already signed in, so home opens and this screen
        // finishes. The return keeps the views from being set up for a screen that is closing.
        CustomerLoginResponse customerLoginResponse = MOVIMemberApp.getInstance().getAccount();
        if (customerLoginResponse != null) {
            MOVIMemberApp.getInstance().setCurrentAccount(customerLoginResponse);

            Bundle bundle = new Bundle();
            MOVIMemberApp.getInstance().startActivity(HomeActivity.class, bundle);
            finish();

            return;
        }

        // findViews must run before setupData, which sets text and listeners on the views it
        // finds.
        findViews();
        setupData();

        // A registration made on this device is checked first, so a form sent back for more
        // information opens its rework, or the phone confirmation, from here.
        if (!MOVIMemberApp.getInstance().getRegisterHistory().isEmpty()) {
            registerHistory = MOVIMemberApp.getInstance().getRegisterHistory().get(0);
            // checkStatus does nothing unless this record has a non-empty transaction id.
            checkStatus();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // If restoring the id field's text fires its text watcher, the status is reset to
        // "unchecked". Reading the saved values after super puts the saved status back.
        super.onRestoreInstanceState(savedInstanceState);

        socialId = savedInstanceState.getString("SocialId");
        type = (Type) savedInstanceState.getSerializable("Type");
        accountStatus = savedInstanceState.getString("AccountStatus");
        product = (Product) savedInstanceState.getSerializable("Product");
        homeType = (HomeActivity.Type) savedInstanceState.getSerializable("HomeType");

        // Only "active" shows the password; every other saved status keeps it hidden.
        setPasswordField("active".equals(accountStatus));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("SocialId", socialId);
        outState.putSerializable("Type", type);
        outState.putString("AccountStatus", accountStatus);
        outState.putSerializable("Product", product);
        outState.putSerializable("HomeType", homeType);
    }

    /**
     * Fixed screen name returned through the BaseActivity hook.
     */
    @Override
    public String getScreenName() {
        return "LoginScreen";
    }

    /*
        ------------------------------------------
        =========== INIT VIEWS METHODS ===========
        ------------------------------------------
     */

    private void findViews() {
        tvExperienceShopping = findViewById(R.id.tv_experience_shopping);
        ivPlaceholder = findViewById(R.id.iv_place_holder);
        ivSocialId = findViewById(R.id.iv_social_id);
        pvPassword = findViewById(R.id.pv_password);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        bvLogin = findViewById(R.id.bv_login);
        tvRegister = findViewById(R.id.tv_register);
        tvEnvironment = findViewById(R.id.tv_environment);

        // The login button is not registered here; ButtonView takes its own listener, which
        // setupData sets.
        tvExperienceShopping.setOnClickListener(this);
        ivPlaceholder.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        // The environment label is always hidden on this screen.
        tvEnvironment.setVisibility(View.GONE);
    }

    /*
        --------------------------------------
        =========== INIT VIEW DATA ===========
        --------------------------------------
     */

    private void setupData() {
        // An empty or missing status becomes "unchecked". Both string switches then have a value,
        // since a switch on a null String throws.
        if (accountStatus == null || accountStatus.isEmpty()) {
            accountStatus = "unchecked";
        }

        if (type == null) {
            type = Type.LOGIN;
        }

        tvRegister.setText(HtmlCompat.fromHtml(getString(R.string.register_new_member), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // The id is prefilled before the text watcher is added. This keeps the prefill from
        // resetting a status passed in, such as "active".
        if (socialId != null && !socialId.isEmpty()) {
            ivSocialId.setText(socialId);
        }

        ivSocialId.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, even one character, drops the checked status and hides the password.
                // The next button press then verifies the new id again.
                accountStatus = "unchecked";
                setPasswordField(false);
            }
        });

        // Only "active" shows the password; "unregister" and the other statuses go to the default
        // branch and hide it.
        switch (accountStatus) {
            case "active":
                setPasswordField(true);
                break;

            default:
                setPasswordField(false);
        }

        // The button's click is routed through onClick, so its status branching lives in one
        // place.
        bvLogin.setOnClickListener(() -> onClick(bvLogin));
        // Next or done on the keyboard acts as a press of the login button.
        ivSocialId.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                onClick(bvLogin);
                return true;
            }

            return false;
        });

        pvPassword.setOnViewClickListener(new PasswordView.OnViewClickListener() {
            @Override
            public void onEditClick() {

            }

            @Override
            public void onSelectClick() {
                String edtPassword = pvPassword.getText();
                // Toggling visibility is ignored while the password is empty.
                if (edtPassword.isEmpty()) return;
                if (!pvPassword.isShowPassword()) {
                    pvPassword.showPassword();
                } else {
                    pvPassword.hidePassword();
                }
            }
        });

        pvPassword.getEditText().setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down event submits, so one Enter press triggers one submit and the
            // key-up returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) ||
                        (keyCode == KeyEvent.KEYCODE_NAVIGATE_NEXT)) {
                    InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(pvPassword.getWindowToken(), 0);
                    onClick(bvLogin);
                    return true;
                }
            }
            return false;
        });

        pvPassword.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            // Identifier of the action. This will be either the identifier you supplied,
            // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
            if (actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                // The keyboard is hidden before submitting, so it does not cover the loading
                // dialog or the next screen.
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(pvPassword.getWindowToken(), 0);
                onClick(bvLogin);
                return true;
            } else {
                // Return true if you have consumed the action, else false.
                return false;
            }
        });

        setPasswordActionDialogListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                // A registration record with a transaction id lets the token be checked first,
                // using that record's id rather than the typed one. Without a transaction id, a
                // reset-pass validation is started for the typed id.
                if (registerHistory != null
                        && registerHistory.getTransactionId() != null
                        && !registerHistory.getTransactionId().isEmpty()) {
                    checkTokenResetPass(registerHistory.getSocialId(), registerHistory.getTransactionId());
                } else {
                    customerResetPassValidate();
                }
            }

            @Override
            public void onNegativeButtonClick() {
            }
        };

        createAccountActionDialogListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                // Passes the id currently typed in the id field.
                Bundle bundle = new Bundle();
                bundle.putString("SocialId", ivSocialId.getText());
                MOVIMemberApp.getInstance().startActivity(CreateAccountActivity.class, bundle);
                // Finishing keeps the login screen from staying under the account creation screen.
                finish();
            }

            @Override
            public void onNegativeButtonClick() {
            }
        };
    }

    /*
        ----------------------------------------------
        =========== VALIDATOR METHODS ===========
        ----------------------------------------------
     */

    private boolean isValidated() {
        // The id rules come first. The password is only checked for being non-empty, and its error
        // is cleared once it passes.
        if (!isValidateSocialId()) return false;

        String password = pvPassword.getText();

        if (password == null || password.isEmpty()) {
            pvPassword.setError(getString(R.string.error_empty_pin_code));
            return false;
        }

        pvPassword.clearError();
        return true;
    }

    private boolean isValidateSocialId() {
        String edtSocialId = ivSocialId.getText();
        if (edtSocialId == null || edtSocialId.isEmpty()) {
            ivSocialId.setError(getString(R.string.error_social_id_is_empty));
            return false;
        } else {
            // Only the length is checked: 9 or 12 characters pass, so "123456789" passes and a
            // 10-character entry shows the length error.
            if (edtSocialId.length() != 12 && edtSocialId.length() != 9) {
                ivSocialId.setError(getString(R.string.error_social_id_length_must_be_9_or_12));
                return false;
            } else {
                ivSocialId.clearError();
                return true;
            }
        }
    }

    /*
        ----------------------------------------
        =========== LOGIC METHODS ===========
        ----------------------------------------
     */

    private void setPasswordField(boolean isShow) {
        // Show makes the password visible, focuses it, shows the forget link and labels the button
        // login. Hide removes both views and labels the button continue.
        if (isShow) {
            pvPassword.setVisibility(View.VISIBLE);
            pvPassword.requestFocus();
            tvForgetPassword.setVisibility(View.VISIBLE);
            bvLogin.setContentText(getString(R.string.login));
        } else {
            pvPassword.setVisibility(View.GONE);
            tvForgetPassword.setVisibility(View.GONE);
            bvLogin.setContentText(getString(R.string.continue_text));
        }
    }

    /*
        ----------------------------------------------
        =========== ON CLICK METHODS ===========
        ----------------------------------------------
     */

    @Override
    public void onClick(View view) {
        if (view == tvExperienceShopping) {
            // Opens home without any account and finishes this screen.
            MOVIMemberApp.getInstance().startActivity(HomeActivity.class);
            finish();
        } else if (view == tvForgetPassword) {
            directToForgetPassword();
        } else if (view == bvLogin) {
            Log.d("devuser", "accountStatus - " + accountStatus);
            // Branches on the status last set by verifyCustomer or passed in. Only "unchecked"
            // calls the server to verify; the other branches act on what is already known.
            switch (accountStatus) {
                case "unchecked":
                    if (isValidateSocialId()) {
                        verifyCustomer();
                    }
                    break;

                // Logs in with the typed id and password and the home type from the intent.
                case "active":
                    if (isValidated()) {
                        customerLogin(ivSocialId.getText(), pvPassword.getText(), homeType);
                    }
                    break;

                // Reached when verification already answered "unregister" and the id was not
                // edited since, so the set-password dialog is shown again.
                case "unregister":
                    if (isValidateSocialId()) {
                        ActionDialog.newInstance(this,
                                R.drawable.img_error_notification_action_dialog,
                                getString(R.string.announment),
                                null,
                                HtmlCompat.fromHtml(getString(R.string.notification_to_set_password_login), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                getString(R.string.agree), 0,
                                getString(R.string.skip), 0,
                                setPasswordActionDialogListener,
                                ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                    }
                    break;

                // The id is not validated again here, since any edit would already have reset the
                // status to "unchecked".
                case "account_request":
                case "registration_form":
                    ActionDialog.newInstance(this,
                            R.drawable.img_error_notification_action_dialog,
                            getString(R.string.announment),
                            null,
                            HtmlCompat.fromHtml(getString(R.string.notification_not_yet_register), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.account_register), 0,
                            getString(R.string.skip), 0,
                            createAccountActionDialogListener,
                            ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                    break;

                default:
                    break;
            }
        } else if (view == tvRegister) {
            // Same hand-off as the create-account dialog: the typed id goes to account creation
            // and this screen closes.
            Bundle bundle = new Bundle();
            bundle.putString("SocialId", ivSocialId.getText());
            MOVIMemberApp.getInstance().startActivity(CreateAccountActivity.class, bundle);
            finish();
        }
    }

    /**
     * Shaped like a DialogInterface click callback. The chosen index is stored as the environment,
     * and then the app signs out only if the gateway answers with parameters.
     */
    private void changeEnvironment(DialogInterface dialog, int which) {
        PreferenceService.getInstance().setEnvironment(which);
        getMobileParamsAndSignOut();
    }

    /*
    ----------------------------------------------
    =========== ON ACTIVITY RESULT METHODS ===========
    ----------------------------------------------
 */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 76 comes back from the forget-password and OTP set-password screens, and 77 from
                // the set-password screen. Each returns the id and new password, and the login
                // runs 200 ms later on the main thread with no home type.
                case 76:
                case 77:
                    String socialId = data.getStringExtra("SocialId");
                    String password = data.getStringExtra("Password");
                    new Handler().postDelayed(() -> {
                        customerLogin(socialId, password, null);
                    }, 200L);

                    break;

                // 87 comes back from the onboarding OTP screen. Its transaction id, result type
                // and error are forwarded, with the registration record's details, to the
                // onboarding result screen as request 84.
                case 87:
                    String transactionId = data.getStringExtra("TransactionId");
                    OnboardResultActivity.Type resultType = (OnboardResultActivity.Type) data.getSerializableExtra("Type");
                    String errorMessage = data.getStringExtra("ErrorMessage");

                    new Handler().postDelayed(() -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("SocialId", registerHistory.getSocialId());
                        bundle.putString("Phone", registerHistory.getPhoneNumber());
                        bundle.putSerializable("Company", registerHistory.getOrganization());
                        bundle.putString("TransactionId", transactionId);
                        bundle.putSerializable("Type", resultType);
                        bundle.putString("ErrorMessage", errorMessage);
                        MOVIMemberApp.getInstance().startActivityForResult(OnboardResultActivity.class, bundle, 84);
                    }, 200L);

                    break;

                // The result screen's "Type" string decides the next step: "success" logs in,
                // "view_document" logs in and opens home with SHOW_MOVI_FORM, and "fail", empty or
                // unknown values do nothing.
                case 84:
                    String finalType = data.getStringExtra("Type");
                    String finalErrorMessage = data.getStringExtra("ErrorMessage");

                    String resultSocialId = data.getStringExtra("SocialId");
                    String resultPassword = data.getStringExtra("Password");
                    if (finalType == null || finalType.isEmpty()) {
                        return;
                    }

                    switch (finalType) {
                        case "success":
                            new Handler().postDelayed(() -> {
                                customerLogin(resultSocialId, resultPassword, null);
                            }, 200L);
                            break;

                        case "fail":
                            break;

                        case "view_document":
                            new Handler().postDelayed(() -> {
                                customerLogin(resultSocialId, resultPassword, HomeActivity.Type.SHOW_MOVI_FORM);
                            }, 200L);
                            break;
                    }
                    break;
            }
        }
    }

    /*
        -------------------------------------------------
        =========== API ===========
        -------------------------------------------------
     */

    private void customerLogin(String socialId, String password, HomeActivity.Type homeType) {
        // Missing credentials end the call silently, with no error shown and no request sent.
        if (socialId == null || socialId.isEmpty() || password == null || password.isEmpty())
            return;

        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().customerLogin(socialId, password, new Callback<CustomerLoginResponse>() {
            @Override
            public void onSuccess(CustomerLoginResponse response) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // The login response is stored as the account before home opens, and directToHome
                // then finishes this screen.
                MOVIMemberApp.getInstance().setAccount(response);
                directToHome(homeType);
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                // The cause's message goes to the login error display when present; otherwise the
                // top-level error message is shown as a general error.
                if (error.getCause() != null && error.getCause().getMessage() != null) {
                    AppUtils.showLoginError(error.getCause().getMessage());
                } else {
                    AppUtils.showErrorMessage(error.getMessage());
                }
            }
        });
    }

    /**
     * A non-null parameter answer from the gateway triggers a sign-out. A null answer or a failure
     * shows a retry message and keeps the current session.
     */
    private void getMobileParamsAndSignOut() {
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                if (result != null) {
                    MOVIMemberApp.getInstance().signOut();
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
            }
        });
    }

    /**
     * Runs only for a registration record with a non-empty transaction id; the status lookup uses
     * its organization, phone and id.
     */
    private void checkStatus() {
        if (registerHistory == null) return;

        String transactionId = registerHistory.getTransactionId();
        if (transactionId == null || transactionId.isEmpty()) return;

        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));

        String netsuiteId = registerHistory.getOrganization().getNetSuiteCustomerId();
        String phone = registerHistory.getPhoneNumber();
        String socialId = registerHistory.getSocialId();

        MobileGatewayService.getInstance().checkOnboardStatus(netsuiteId, phone, socialId, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                // The response is turned back into JSON text so Gson can map it into
                // ReworkResponse.
                String data = Constants.GSON.toJson(response);
                if (data == null || data.isEmpty()) return;

                try {
                    JsonElement isReworkElement = response.get("isRework");

                    // Only an "isRework" value of true goes on; a missing key or false does
                    // nothing. A value that is not a boolean throws, and the catch below swallows
                    // it.
                    if (isReworkElement != null && isReworkElement.getAsBoolean()) {
                        ReworkResponse reworkResponse = Constants.GSON.fromJson(data, new TypeToken<ReworkResponse>() {
                        }.getType());

                        if (reworkResponse != null) {
                            LoginActivity.this.reworkResponse = reworkResponse;

                            // With a non-null first reason, step data for that reason's step code
                            // is fetched in the background first. If that has not filled
                            // onboardStepData by the time the dialog is confirmed, the step is
                            // submitted again in the foreground, which opens rework on success.
                            // Otherwise rework opens at once.
                            if (reworkResponse.getReasons() != null && !reworkResponse.getReasons().isEmpty() && reworkResponse.getReasons().get(0) != null) {
                                submitOnboardStepData(socialId, phone, netsuiteId, reworkResponse.getReasons().get(0).getStepCode(), false);

                                ReworkInstructionDialog.ReworkInstructionDialogListener listener = () -> {
                                    if (LoginActivity.this.onboardStepData == null) {
                                        if (reworkResponse.getReasons() != null && !reworkResponse.getReasons().isEmpty() && reworkResponse.getReasons().get(0) != null) {
                                            submitOnboardStepData(socialId, phone, netsuiteId, reworkResponse.getReasons().get(0).getStepCode(), true);
                                        } else {
                                            AppUtils.showErrorMessage(LoginActivity.this.getString(R.string.error_something_went_wrong));
                                        }
                                    } else {
                                        directToRework();
                                    }
                                };
                                ReworkInstructionDialog.newInstance(LoginActivity.this, reworkResponse, listener).show(getSupportFragmentManager(), "dialog");
                            } else if (reworkResponse.isConfirmPhoneUsing()) {
                                ReworkCannotContactInstructionDialog.ReworkCannotContactInstructionDialogListener listener = () -> {
                                    directToRequestOnboardOTP();
                                };
                                ReworkCannotContactInstructionDialog.newInstance(LoginActivity.this, listener).show(getSupportFragmentManager(), "dialog");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or access error is only printed, so the user sees no dialog.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                error.printStackTrace();
            }
        });
    }

    /**
     * isMoveToRework separates a background prefetch (no loader, silent failure) from a
     * user-started submit that shows a loader, opens rework on success and shows the error on
     * failure.
     */
    private void submitOnboardStepData(String socialId, String phoneNumber, String netsuiteId, String tranCode, boolean isMoveToRework) {
        if (isMoveToRework)
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        // Reads the form rework id and type from reworkResponse, so checkStatus must have stored
        // that response first.
        JsonObject request = ReworkUtils.createSubmitOnboardStepDataRequest(socialId, phoneNumber, netsuiteId, reworkResponse.getFormReworkId(), reworkResponse.getFormReworkType());
        MobileGatewayService.getInstance().submitOnboardStepData(request, tranCode, new Callback<OnboardStepData>() {
            @Override
            public void onSuccess(OnboardStepData response) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // Stored even for the background call, so a later dialog confirm can open rework
                // straight away.
                LoginActivity.this.onboardStepData = response;

                if (isMoveToRework) {
                    directToRework();
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                if (isMoveToRework) {
                    AppUtils.showErrorMessage(error.getMessage());
                }
            }
        });
    }

    private void verifyCustomer() {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        // The typed id, already checked for length by the caller, is what gets verified.
        String socialId = ivSocialId.getText();
        MobileGatewayService.getInstance().verifyCustomer(socialId, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                String data = Constants.GSON.toJson(response);
                if (data == null || data.isEmpty()) return;

                try {
                    JsonElement statusElement = response.get("status");

                    if (statusElement != null) {
                        String status = statusElement.getAsString();

                        // The status is stored before the switch, so the next button press follows
                        // it. An unknown status is stored too and makes the button do nothing
                        // until the id changes.
                        accountStatus = status;
                        switch (status) {
                            case "active":
                                // An active account only needs its password, which is now shown
                                // with the button labelled login.
                                setPasswordField(true);
                                break;

                            case "unregister":
                                // The password stays hidden and the user is offered to set one;
                                // agreeing runs the set-password listener.
                                setPasswordField(false);
                                ActionDialog.newInstance(LoginActivity.this,
                                        R.drawable.img_error_notification_action_dialog,
                                        getString(R.string.announment),
                                        null,
                                        HtmlCompat.fromHtml(getString(R.string.notification_to_set_password_login), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                        getString(R.string.agree), 0,
                                        getString(R.string.skip), 0,
                                        setPasswordActionDialogListener,
                                        ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                                break;

                            case "account_request":
                            case "registration_form":
                                // This dialog uses CONFIRM_SELECT_COMPANY; its register button
                                // leads to account creation with the typed id.
                                ActionDialog.newInstance(LoginActivity.this,
                                        R.drawable.img_error_notification_action_dialog,
                                        getString(R.string.announment),
                                        null,
                                        HtmlCompat.fromHtml(getString(R.string.notification_not_yet_register), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                        getString(R.string.account_register), 0,
                                        getString(R.string.skip), 0,
                                        createAccountActionDialogListener,
                                        ActionDialog.Type.CONFIRM_SELECT_COMPANY).show(getSupportFragmentManager(), "dialog");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                if (error.getCause() != null && error.getCause().getMessage() != null) {
                    AppUtils.showLoginError(error.getCause().getMessage());
                } else {
                    AppUtils.showErrorMessage(error.getMessage());
                }
            }
        });
    }

    private void checkTokenResetPass(String socialId, String token) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        // The registration record's transaction id is sent as the reset token.
        MobileGatewayService.getInstance().checkTokenResetPass(token, new Callback<CheckTokenResponse>() {
            @Override
            public void onSuccess(CheckTokenResponse response) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                // A valid token with an expiry value above 600 goes straight to setting the
                // password. For example, 601 passes but 600 or an invalid token falls back to a
                // new reset-pass validation.
                if (response.isValid() && response.getExpiredTime() > 600) {
                    directToSetPassword(socialId, token);
                } else {
                    customerResetPassValidate();
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                error.printStackTrace();
                // A failed check also falls back to the validation, so the user still gets an OTP
                // path.
                customerResetPassValidate();
            }
        });
    }

    private void customerResetPassValidate() {
        String socialId = ivSocialId.getText();
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        // Only the typed id is sent; the two null arguments leave the other fields empty. The
        // response's phone and transaction id drive the OTP screen.
        MobileGatewayService.getInstance().customerResetPassValidate(socialId, null, null, new Callback<ResetPassValidateResponse>() {
            @Override
            public void onSuccess(ResetPassValidateResponse response) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                directToOTPSetPass(socialId, response.getPhone(), response.getTransactionId());
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(error.getMessage());
            }
        });
    }

    /*
        -------------------------------------------------
        =========== DIRECT METHODS ===========
        -------------------------------------------------
     */

    private void directToHome(HomeActivity.Type type) {
        Bundle bundle = new Bundle();
        // A product with no explicit home type opens home on that product. Otherwise the given
        // type is passed, even when null, and the product is always added, possibly as null.
        if (product != null && type == null) {
            bundle.putSerializable("Type", HomeActivity.Type.VIEW_PRODUCT);
        } else {
            bundle.putSerializable("Type", type);
        }
        bundle.putSerializable("Product", product);
        MOVIMemberApp.getInstance().startActivity(HomeActivity.class, bundle);
        finish();
    }

    public void directToForgetPassword() {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", ivSocialId.getText());
        // Request 76; a new password coming back is used to log in through onActivityResult.
        MOVIMemberApp.getInstance().startActivityForResult(ForgetPasswordActivity.class, bundle, 76);
    }

    /**
     * Needs registerHistory and reworkResponse set; both are set on the checkStatus path that
     * leads here. The result comes back as request 82.
     */
    public void directToRework() {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", registerHistory.getSocialId());
        bundle.putString("Phone", registerHistory.getPhoneNumber());
        bundle.putSerializable("Company", registerHistory.getOrganization());
        bundle.putSerializable("ReworkResponse", reworkResponse);
        bundle.putParcelable("OnboardStepData", onboardStepData);
        MOVIMemberApp.getInstance().startActivityForResult(ReworkActivity.class, bundle, 82);
    }

    private void directToRequestOnboardOTP() {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", registerHistory.getSocialId());
        bundle.putString("Phone", registerHistory.getPhoneNumber());
        bundle.putSerializable("Company", registerHistory.getOrganization());
        bundle.putSerializable("ReworkResponse", reworkResponse);
        bundle.putParcelable("OnboardStepData", onboardStepData);

        // The onboarding body combines the registration record, the rework fields and this
        // device's id, and is passed as JSON text under "OnboardData".
        String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
        EKYCOnboardBody body = new EKYCOnboardBody(registerHistory.getSocialId(), registerHistory.getPhoneNumber(),
                reworkResponse.getOrganizationId(), deviceId, reworkResponse.isRework(), reworkResponse.getFormReworkId(), reworkResponse.getFormReworkType());
        JsonObject requestBody = body.getData();

        bundle.putString("OnboardData", Constants.GSON.toJson(requestBody));
        // Request 87; its result is forwarded to the onboarding result screen.
        MOVIMemberApp.getInstance().startActivityForResult(OnboardOTPActivity.class, bundle, 87);
    }

    private void directToSetPassword(String socialId, String token) {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", socialId);
        bundle.putString("TransactionId", token);
        // Request 77 with SET_PASSWORD; the id and password that come back are used to log in.
        bundle.putSerializable("Type", ResetPasswordActivity.Type.SET_PASSWORD);
        MOVIMemberApp.getInstance().startActivityForResult(ResetPasswordActivity.class, bundle, 77);
    }

    public void directToOTPSetPass(String socialId, String hiddenPhone, String transactionId) {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", socialId);
        bundle.putString("Phone", hiddenPhone);
        // "RESET_PASS" with IsResend true, returned under request 76 like the forget-password
        // screen, so the same login-after-result branch handles it.
        bundle.putString("Type", "RESET_PASS");
        bundle.putSerializable("SetPasswordType", ResetPasswordActivity.Type.SET_PASSWORD);
        bundle.putBoolean("IsResend", true);
        bundle.putString("TransactionId", transactionId);
        MOVIMemberApp.getInstance().startActivityForResult(AuthorizeByOTPActivity.class, bundle, 76);
    }

    public void directToOnboardResult() {

    }
}
