/*
 * Runs the passcode and sign-in screen in one of several modes chosen by the "Type" extra. In
 * quick-login mode the user enters a social ID and picks a language. A login goes through
 * MagentoService, then the mobile gateway params, then the B2B iCare member lookup, whose approval
 * status decides the next screen. In auth mode a 4-digit PIN from the on-screen keypad, or a
 * stored passcode unlocked by fingerprint, is checked with authPinCode and then opens the KYC
 * screen. The mode, the pending digits in passCodeBuilder, the logged-in user and the chosen
 * websites are shared fields that every step reads and rewrites.
 */
package vn.velvatec.member.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.KeyboardAdapter;
import vn.velvatec.member.adapters.WebsiteSpinnerAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.ReCaptchaDetails;
import vn.velvatec.member.models.SecurityData;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.GoogleTokenVerificationService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.BiometricCallback;
import vn.velvatec.member.utils.FingerprintUiHelper;
import vn.velvatec.member.utils.ReCaptchaVerification;

/**
 * One onClick serves every clickable view and tells them apart by reference comparison against the
 * bound fields, so any new clickable view needs both a listener in findViews and a branch there.
 */
public class NewPasscodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Screen modes carried in the "Type" extra and saved state. setData changes the layout only
     * for TYPE_AUTH and TYPE_QUICK_LOGIN, and actionCheckPassCode sends a PIN to the server only
     * in those two modes. TYPE_UPDATE affects the keypad lockout and the result of
     * actionVerifyPassCode.
     */
    public static final int TYPE_REGISTER = 1;

    public static final int TYPE_UPDATE = 2;

    public static final int TYPE_CONFIRM = 3;

    public static final int TYPE_AUTH = 4;

    public static final int TYPE_QUICK_LOGIN = 5;

    private EditText editSocialIdOrPhone;
    private TextView tvEnterSocialIdOrPhone;
    private EditText editPassword;
    private TextView tvPasswordTitle;
    private CircularProgressButton signInBtn;
    private LinearLayout layoutEnterSocialIdOrPhoneTitle, layoutChooseLanguage, layoutPassword;
    private SwipeRefreshLayout layoutRefresh;
    private ImageView ivLogo, icCountry;
    private Spinner spinCountry;
    private Spinner spinLanguage;
    private WebsiteSpinnerAdapter countryAdapter;
    private TextView tvChooseLanguageTitle;
    private TextView tvEnv;
    private TextView tvAboutUs;
    private TextView tvPassCodeDescription;
    /**
     * Holds the digits typed on the keypad, at most 4. Its length decides how many indicator dots
     * setData marks as selected, and it is saved as "PassCode" so a recreated screen keeps the
     * partial entry.
     */
    private StringBuilder passCodeBuilder = new StringBuilder();
    private RecyclerView rvNumber;

    /**
     * Set only when a verification succeeds in TYPE_UPDATE mode, which also clears the digits so
     * that a new code can be typed.
     */
    private boolean isVerify = false;
    /**
     * While this is empty, each failed verification in TYPE_UPDATE mode raises incorrectCount.
     */
    private String newPassword;

    /**
     * Website whose code matches the saved country code, or the first listed one. It is filled
     * once in setData(List) and is used by the social-ID login in validateLogin.
     */
    private Website website;
    /**
     * The "vn" entry of the website list when one exists, otherwise the first entry. The reCAPTCHA
     * login, the fingerprint fallback and updateLanguage's saved country code all read it.
     */
    private Website selectedWebsite;

    private ReCaptchaVerification reCaptchaVerification;

    private ICareMember iCareMember;
    /**
     * Saved under "ICareMember" and put back in onRestoreInstanceState. The quick-login branch of
     * setData creates an empty one when it is null.
     */
    private ICareMemberBody iCareMemberBody;

    /**
     * Comes from the "User" extra or saved state and is replaced by every successful login.
     * actionAuthPassCode(String) reads its id, and the no-argument getICareMemberInfo stores it as
     * the current user.
     */
    private UserModel user;
    private int type;

    private LinearLayout skipCaptchaLayout;
    private CheckBox skipCaptcha;
    private View btnFingerprint;
    /**
     * Counts failed verifications in TYPE_UPDATE mode. At 3 or more the keypad listener drops
     * every key until a success resets it to 0.
     */
    private int incorrectCount = 0;
    private TextView btnForgotPassword;
    private InformationDialog.InformationDialogListener openPhoneCallListener;
    private boolean loginViaSocial;
    /**
     * Number used by both tel: intents. It starts empty and is replaced only by a non-empty value
     * from the owner popup callback.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pass_code);
        // Saved state wins over the launching intent. When keys are missing, the defaults are
        // TYPE_REGISTER and social login true.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("Type", TYPE_REGISTER);
            user = (UserModel) savedInstanceState.getSerializable("User");
            // onSaveInstanceState writes "PassCode" on every save, so a restored screen shows the
            // same number of filled dots.
            passCodeBuilder = new StringBuilder(savedInstanceState.getString("PassCode"));
            loginViaSocial = savedInstanceState.getBoolean("LoginViaSocial", true);
        } else {
            type = getIntent().getIntExtra("Type", TYPE_REGISTER);
            user = (UserModel) getIntent().getSerializableExtra("User");
            loginViaSocial = getIntent().getBooleanExtra("LoginViaSocial", true);
        }
        // Views must be bound first because setData writes to them straight away.
        findViews();
        setData();
        // Starts the permission-checked call into initAskPermission. The result of the request
        // comes back through onRequestPermissionsResult.
        NewPasscodeActivityPermissionsDispatcher.initAskPermissionWithPermissionCheck(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onRestoreInstanceState runs after onCreate. During onCreate, setData in quick-login mode
        // therefore sees a null iCareMemberBody and makes a new one, which the restore then
        // replaces with this saved body. "User" is written only when non-null, so a restore
        // without it gives a null user.
        super.onSaveInstanceState(outState);
        outState.putSerializable("ICareMember", iCareMemberBody);
        outState.putInt("Type", type);
        outState.putString("PassCode", passCodeBuilder.toString());
        outState.putBoolean("LoginViaSocial", loginViaSocial);
        if (user != null) {
            outState.putSerializable("User", user);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        iCareMemberBody = (ICareMemberBody) savedInstanceState.getSerializable("ICareMember");
    }

    private void findViews() {
        layoutRefresh = findViewById(R.id.layout_refresh);
        layoutRefresh.setOnRefreshListener(this);
        icCountry = findViewById(R.id.ic_country);
        layoutEnterSocialIdOrPhoneTitle = findViewById(R.id.layout_enter_social_id_or_phone_title);
        layoutEnterSocialIdOrPhoneTitle.setOnClickListener(this);
        tvEnterSocialIdOrPhone = findViewById(R.id.tv_enter_social_id_or_phone_title);
        editSocialIdOrPhone = findViewById(R.id.edit_social_id_or_phone);
        tvPasswordTitle = findViewById(R.id.tv_password_title);
        editPassword = findViewById(R.id.et_password);
        signInBtn = findViewById(R.id.btn_sign_in);
        signInBtn.setOnClickListener(this);
        layoutPassword = findViewById(R.id.layout_passcode);
        tvChooseLanguageTitle = findViewById(R.id.tv_choose_language_title);
        layoutChooseLanguage = findViewById(R.id.layout_choose_language);
        spinLanguage = findViewById(R.id.spin_language);
        btnForgotPassword = findViewById(R.id.btn_forgot_passcode);
        tvPassCodeDescription = findViewById(R.id.tv_passcode_description);
        btnFingerprint = findViewById(R.id.btn_finger_print);
        skipCaptchaLayout = findViewById(R.id.layout_recaptcha_option);
        skipCaptcha = findViewById(R.id.skip_captcha);
        ivLogo = findViewById(R.id.iv_logo);
        tvEnv = findViewById(R.id.tv_env);
        tvAboutUs = findViewById(R.id.tv_about_us);
        rvNumber = findViewById(R.id.rv_number);
        // Lays the keypad keys out as a three-column grid.
        rvNumber.setLayoutManager(new GridLayoutManager(this, 3));
        KeyboardAdapter adapter = new KeyboardAdapter(this);
        // The adapter passes a non-negative value for a digit key and a negative value for delete.
        adapter.setOnNumberClickListener(i -> {
            // Locks input in TYPE_UPDATE mode after the third failed verification. Both digits and
            // delete are ignored then.
            if (type == TYPE_UPDATE && incorrectCount >= 3) {
                return;
            }
            if (i >= 0) {
                // Appending stops at 4 characters. When the fourth digit arrives, setData first
                // marks the fourth dot and then the PIN is submitted. For example, "123" plus 7
                // becomes "1237" and actionCheckPassCode("1237") runs. Later taps do nothing until
                // a failure handler resets the builder.
                if (passCodeBuilder.length() < 4) {
                    passCodeBuilder.append(i);
                    setData();
                    if (passCodeBuilder.length() >= 4) {
                        actionCheckPassCode(passCodeBuilder.toString());
                    }
                }
            } else {
                // Delete on an empty entry does nothing, which keeps deleteCharAt from getting
                // index -1.
                if (passCodeBuilder.length() > 0) {
                    passCodeBuilder.deleteCharAt(passCodeBuilder.length() - 1);
                    setData();
                }
            }
        });
        rvNumber.setAdapter(adapter);
        btnForgotPassword.setOnClickListener(this);
        btnFingerprint.setOnClickListener(this);
        // With this box checked and its row hidden, validateLogin skips reCAPTCHA. Only
        // onEnvironmentSelected unchecks it.
        skipCaptcha.setChecked(true);
        tvEnv.setVisibility(View.GONE);
        skipCaptchaLayout.setVisibility(View.GONE);
        // Listener for the application owner popup. Its positive button requests a phone call
        // through the permission dispatcher, and its negative button does nothing.
        openPhoneCallListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                NewPasscodeActivityPermissionsDispatcher.openPhoneCallWithPermissionCheck(NewPasscodeActivity.this);
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };
    }

    /**
     * In quick-login mode the social ID is checked first. The PIN field must then be non-empty and
     * at least 4 characters long, so "12" fails with the length error. Each failure puts the error
     * on the field and focuses it.
     */
    private boolean isValidateFields() {
        if (type == TYPE_QUICK_LOGIN && !validateSocialId()) {
            return false;
        }
        String password = editPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            editPassword.setError(getString(R.string.error_empty_pin_code));
            editPassword.requestFocus();
            return false;
        }
        if (password.length() < 4) {
            editPassword.setError(getString(R.string.error_password_have_at_least_4_characters));
            editPassword.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateSocialId() {
        // Only emptiness is checked here. A value made only of spaces passes, and validateLogin
        // then trims it to an empty social ID.
        if (TextUtils.isEmpty(editSocialIdOrPhone.getText().toString())) {
            editSocialIdOrPhone.setError(getString(R.string.error_empty_social_id));
            editSocialIdOrPhone.requestFocus();
            return false;
        }
        return true;
    }

    private void validateLogin(boolean isResetPinCode) {
        // updateLanguage reads the language spinner, so setData(List) must already have given it
        // an adapter. The app website is switched to selectedWebsite before the login starts.
        updateLanguage();
        MOVIMemberApp.getInstance().setWebsite(selectedWebsite);
        String socialId = editSocialIdOrPhone.getText().toString().trim();
        // reCAPTCHA is required only on the first login for this social ID and only when the skip
        // box is unchecked. Otherwise the login runs with a null phone, so the server matches on
        // the social ID and the country-matched website.
        if (PreferenceService.getInstance(this).isFirstLogin(socialId) && !skipCaptcha.isChecked()) {
            initReCaptcha(socialId, isResetPinCode);
        } else {
            actionLogin(null, socialId, website, isResetPinCode);
        }
    }

    /**
     * Called on every keypad change as well as in onCreate, so both mode branches rerun on each
     * keypress before the dots are redrawn.
     */
    private void setData() {
        if (type == TYPE_AUTH) {
            signInBtn.setText(getString(R.string.login));
            tvPasswordTitle.setText(getString(R.string.enter_your_password));
            tvPassCodeDescription.setVisibility(View.GONE);
            // In auth mode the identifier is display-only and is filled from the phone or social
            // ID saved at the last login, depending on loginViaSocial.
            editSocialIdOrPhone.setFocusable(false);
            tvEnterSocialIdOrPhone.setText(getString(R.string.you_are_logging_with));
            if (!loginViaSocial) {
                String phone = PreferenceService.getInstance(this).getPhoneNumber();
                editSocialIdOrPhone.setText(phone);
            } else {
                String socialId = PreferenceService.getInstance(this).getSocialId();
                editSocialIdOrPhone.setText(socialId);
            }
            Website website = MOVIMemberApp.getInstance().getWebsite();
            try {
                // The flag comes from the assets as countries/<lower-cased code>.png, so a website
                // code "VN" loads countries/vn.png. A missing asset or a null website is caught
                // and only logged.
                String logoFile = String.format("countries/%s.png", website.getCode().toLowerCase());
                try (InputStream stream = getAssets().open(logoFile)) {
                    Drawable drawable = Drawable.createFromStream(stream, null);
                    icCountry.setImageDrawable(drawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == TYPE_QUICK_LOGIN) {
            if (iCareMemberBody == null) {
                iCareMemberBody = new ICareMemberBody();
            }

            tvAboutUs.setVisibility(View.VISIBLE);
            tvAboutUs.setOnClickListener(this);

            // Uses the cached website list when there is one and falls back to a first-load fetch
            // with full-screen progress.
            List<Website> listWebsite = PreferenceService.getInstance(this).getListWebsite();
            if (Utils.isNotEmpty(listWebsite)) {
                getCountryData(listWebsite);
            } else {
                loadWebsitesFromServer(LoadingMode.FIRST_LOAD);
            }

            // Vietnamese becomes the default language only when none is saved yet. The country
            // code is set to "vn" on every pass.
            if (TextUtils.isEmpty(PreferenceService.getInstance(this).getLanguageCode())) {
                MOVIMemberApp.getInstance().changeLanguage("vi");
                PreferenceService.getInstance(this).setLanguageCode("vi");
            }
            PreferenceService.getInstance(this).setCountryCode("vn");
        }

        // Marks dot i as selected when i is below the entry length. For a 2-digit entry, children
        // 0 and 1 are selected and the rest are cleared.
        for (int i = 0; i < layoutPassword.getChildCount(); i++) {
            View view = layoutPassword.getChildAt(i);
            if (i <= passCodeBuilder.length() - 1) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    private void actionCheckPassCode(String pin) {
        // Other modes return here without any request, so a full entry in those modes sends
        // nothing.
        if (type == TYPE_AUTH || type == TYPE_QUICK_LOGIN) {
            actionAuthPassCode(pin);
        }
    }

    private void actionAuthPassCode(String pin) {
        MOVIMemberApp.getInstance().showProgressDialog();
        // Needs a non-null user, because its id goes into the request.
        MagentoService.getInstance().authPinCode("", null, pin, user.getId(), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // Set flag new iCareMember here.
                MOVIMemberApp.getInstance().setIsNewIcm(false);
                MOVIMemberApp.getInstance().hideProgressDialog();
                getICareMemberInfo();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // Only the server's exact incorrect-passcode text, compared without case, is
                // swapped for the localized message. Any other error text is shown as it is.
                if ("Incorrect passcode. Please try again.".equalsIgnoreCase(e.getMessage())) {
                    MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.incorrect_pin_code));
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                }
                // Clears both the text field and the keypad digits so the next attempt starts from
                // an empty entry with no dots lit.
                editPassword.setText("");
                passCodeBuilder = new StringBuilder();
                setData();
            }
        });
    }

    private void actionVerifyPassCode(final String pin) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().verifyPinCode(pin, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // In TYPE_UPDATE mode a success moves on to entering the new code on this screen.
                // In other modes the verified PIN is returned as the "PinCode" result and the
                // screen closes.
                if (type == TYPE_UPDATE) {
                    isVerify = true;
                    incorrectCount = 0;
                    passCodeBuilder = new StringBuilder();
                    setData();
                } else {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    Intent intent = new Intent();
                    intent.putExtra("PinCode", pin);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // Failures count toward the keypad lockout only in TYPE_UPDATE mode and only
                // before a new password exists. The entry is cleared in every mode.
                if (type == TYPE_UPDATE && TextUtils.isEmpty(newPassword)) {
                    incorrectCount++;
                }
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                passCodeBuilder = new StringBuilder();
                setData();
            }
        });
    }

    /**
     * Loads the member record after a social-ID login and sends the user on according to its
     * form-approval status. The request runs on a new thread. Because observeOn comes before map,
     * the null check and the subscriber both run on the main thread, where they can touch views.
     */
    public void getICareMemberInfo(UserModel userModel, Website websiteModel, boolean isResetPinCode) {
        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi()
                .getICareMember(userModel.getOrganizationId(), userModel.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> response) {
                        // A response with no data is turned into an error, so it takes the same
                        // error branch as a network failure.
                        if (response.getData() == null) {
                            throw new RuntimeException("iCareMember not found");
                        }
                        return response.getData();
                    }
                })
                .subscribe(iCareMember -> {
                    MOVIMemberApp.getInstance().setICareMember(iCareMember);
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    this.iCareMember = iCareMember;
                    // Status 0 opens the capture login screen with the member data. Status 1 shows
                    // the pending-approval dialog. Any other value continues the login through
                    // handleLoginSuccess with the same reset flag.
                    switch (iCareMember.getICareFormApproved()) {
                        case 0: // no iCare form created yet
                            signInBtn.idle();
                            Bundle bundle = new Bundle();
                            bundle.putString("SocialId", iCareMember.getSocialId());
                            bundle.putSerializable("ICareMember", iCareMember);
                            bundle.putBoolean("CreateFakeOrder", true);
                            MOVIMemberApp.getInstance().startActivity(NewCaptureLoginActivity.class, bundle);
                            break;
                        case 1: // registration form pending approval
                            signInBtn.idle();
                            InformationDialog.newInstance(this, getString(R.string.information), getString(R.string.have_registration_form_pending_approval), 0).show(getSupportFragmentManager(), "dialog");
                            break;
                        default:
                            handleLoginSuccess(userModel, websiteModel, isResetPinCode);
                    }
                }, e -> {
                    signInBtn.idle();
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().startActivity(MainActivity.class);
                    EventBus.getDefault().post(new FinishEvent());
                });
    }


    /**
     * Runs after a PIN or fingerprint authentication has succeeded. It first makes the field user
     * the app's current user and saves it to preferences, then opens the KYC information screen
     * with the fetched member. Errors go to MainActivity in the same way as the other overload.
     */
    public void getICareMemberInfo() {
        MOVIMemberApp.getInstance().setCurrentUser(user);
        PreferenceService.getInstance(this).setUser(user);
        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi()
                .getICareMember(user.getOrganizationId(), user.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> response) {
                        if (response.getData() == null) {
                            throw new RuntimeException("iCareMember not found");
                        }
                        return response.getData();
                    }
                })
                .subscribe(iCareMember -> {
                    MOVIMemberApp.getInstance().setICareMember(iCareMember);
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    this.iCareMember = iCareMember;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ICareMember", iCareMember);
                    MOVIMemberApp.getInstance().startActivity(IcmKycInformationActivity.class, bundle);
                    EventBus.getDefault().post(new FinishEvent());
                }, e -> {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().startActivity(MainActivity.class);
                    EventBus.getDefault().post(new FinishEvent());
                });

    }

    @Override
    public void onClick(View view) {
        if (view == btnForgotPassword) {
            actionForgotPassCode();
        } else if (view == btnFingerprint) {
            actionCheckFingerprint(true);
        } else if (view == signInBtn) {
            // In every mode except quick login the button submits the typed PIN field. In quick
            // login it shows progress on the button and starts the social-ID login, and puts the
            // button back to idle if the social ID is empty.
            if (type != TYPE_QUICK_LOGIN) {
                if (isValidateFields()) {
                    actionCheckPassCode(editPassword.getText().toString());
                }
            } else {
                signInBtn.startIndeterminateProgress();
                if (validateSocialId()) {
                    validateLogin(false);
                } else {
                    signInBtn.idle();
                }
            }
        } else if (view == ivLogo) {
            // Taps on the logo are ignored.
            return;
        } else if (view == tvAboutUs) {
            // The popup callback delivers the owner's phone as its first element. Only a non-empty
            // value replaces phoneNumber, which the call intents then use.
            AppUtils.showApplicationOwnerPopup(this, openPhoneCallListener, os -> {
                String phone = (String) os[0];
                if (phone != null && !phone.isEmpty()) {
                    phoneNumber = phone;
                }
            });
        } else if (view == layoutEnterSocialIdOrPhoneTitle) {
            InformationDialog.newInstance(this, null, getString(R.string.learn_more_enter_social_id), 0)
                    .show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * which is compared with the ordinal of the saved environment, so picking the current one
     * changes nothing. A different pick clears the country code and user data, unchecks the
     * reCAPTCHA skip box, stores the new environment and then signs out through
     * getMobileParamsAndSignOut.
     */
    private void onEnvironmentSelected(DialogInterface dialog, int which) {
        if (PreferenceService.getInstance(this).getEnvironment().ordinal() == which) {
            return;
        }
        skipCaptcha.setChecked(false);
        PreferenceService.getInstance(this).setCountryCode("");
        PreferenceService.getInstance(this).setEnvironment(which);
        MOVIMemberApp.getInstance().clearUserData();
        getMobileParamsAndSignOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are acted on only with RESULT_OK. Request 3 is the ticket screen started by
        // actionForgotPassCode and closes this screen. Request 20 is VerifyPhoneNumberActivity
        // from handleLoginSuccess, whose returned "User" opens password setup in register mode.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    finish();
                    break;
                case 20:
                    Bundle bundle = new Bundle();
                    bundle.putInt("Type", TYPE_REGISTER);
                    UserModel user = (UserModel) data.getSerializableExtra("User");
                    bundle.putSerializable("User", user);
                    MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
                    break;
            }
        }
    }

    private void actionForgotPassCode() {
        String phone = editSocialIdOrPhone.getText().toString().trim();
        // The typed identifier must equal the known user's social ID, which counts only when
        // loginViaSocial is true, or the user's telephone, compared without case. If either
        // matches, a support ticket is opened for that user.
        if (user != null && ((loginViaSocial && (phone.equalsIgnoreCase(user.getSocialId()))) || phone.equalsIgnoreCase(user.getTelephone()))) {
            MOVIMemberApp.getInstance().setCurrentUser(user);
            MOVIMemberApp.getInstance().showProgressDialog();
            MagentoService.getInstance().getListIssue(6, new Callback<List<IssueModel>>() {
                @Override
                public void onSuccess(List<IssueModel> data) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    // Only the first issue in the list is used. An empty list just hides the
                    // progress dialog and opens nothing.
                    if (Utils.isNotEmpty(data)) {
                        IssueModel issue = data.get(0);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Issue", issue);
                        MOVIMemberApp.getInstance().startActivityForResult(CreateTicketActivity.class, bundle, 3);
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                }
            });
        } else {
            // Without a matching user, the code logs in with the reset flag. handleLoginSuccess
            // then calls back into this method, and the freshly logged-in user is checked against
            // the typed identifier again.
            if (validateSocialId()) {
                validateLogin(true);
            }
        }
    }

    private void actionCheckFingerprint(final boolean showMessage) {
        // Dialogs and the fingerprint helper are shown on the app's current activity, which may
        // differ from this one. With no current activity nothing happens.
        final BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        String phone = PreferenceService.getInstance(this).getPhoneNumber();
        String socialId = PreferenceService.getInstance(this).getSocialId();

        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(socialId)) {
            if (showMessage) {
                MOVIMemberApp.getInstance().showMessageDialog(activity.getString(R.string.error_fingerprint_user_not_login));
            }
            return;
        }

        // Stored security data is keyed by the saved phone, or by the social ID when no phone was
        // saved.
        if (TextUtils.isEmpty(phone)) {
            phone = socialId;
        }

        final SecurityData data = DatabaseService.getInstance().getSecurityData(phone);
        if (data == null) {
            if (showMessage) {
                MOVIMemberApp.getInstance().showMessageDialog(activity.getString(R.string.error_fingerprint_user_not_login));
            }
            return;
        }
        // API 23 to 27 use the activity's fingerprint helper. API 28 and later use
        // BiometricPrompt, but only when the activity's displayBiometricPrompt returns true. Below
        // API 23 nothing is shown. Errors and the cancel button are no-ops in both cases, and only
        // a successful match goes on to actionLogin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            activity.checkFingerprint(new FingerprintUiHelper.Callback() {
                @Override
                public void onAuthenticated() {
                    actionLogin(data);
                }

                @Override
                public void onError() {

                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activity.displayBiometricPrompt()) {
                BiometricPrompt.Builder builder = new BiometricPrompt.Builder(this);
                builder.setTitle(getString(R.string.authentication_with_your_fingerprint));
                builder.setSubtitle(getString(R.string.please_authenticate_by_fingerprint));
                builder.setDescription(getString(R.string.please_touch_the_sensor));
                builder.setNegativeButton(getString(R.string.cancel), getMainExecutor(), (dialogInterface, i) -> {
                });
                BiometricPrompt prompt = builder.build();
                if (prompt != null) {
                    prompt.authenticate(new CancellationSignal(), activity.getMainExecutor(), new BiometricCallback(new BiometricCallback.Callback() {
                        @Override
                        public void onAuthenticated() {
                            actionLogin(data);
                        }

                        @Override
                        public void onError() {

                        }
                    }));
                }
            }
        }
    }

    /**
     * Fingerprint login with the phone from the stored security data. It uses the app's website,
     * or selectedWebsite when none is set, and saves that choice back to the app.
     */
    private void actionLogin(final SecurityData data) {
        Website website = MOVIMemberApp.getInstance().getWebsite();
        if (website == null) {
            MOVIMemberApp.getInstance().setWebsite(selectedWebsite);
            website = selectedWebsite;
        }

        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().login("", null, data.getPhone(), null, website.getId(), new Callback<UserModel>() {
            @Override
            public void onSuccess(UserModel result) {
                user = result;
                handleLoginSuccess(result, data);
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (e.getMessage() != null) {
                    // A "Customer not found." reply deletes the stored security record, so the
                    // next fingerprint attempt reports that the user is not logged in. A null
                    // message gets the generic server-data error.
                    if (e.getMessage().equalsIgnoreCase("Customer not found.")) {
                        DatabaseService.getInstance().removeSecurityData(data.getId());
                        MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_fingerprint_user_not_found));
                    } else {
                        MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                    }
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.server_data_error));
                }
            }
        });
    }

    private void handleLoginSuccess(UserModel user, SecurityData data) {
        // A language is derived from the country only when none is saved: "la" becomes "lo", "kh"
        // becomes "km", "vn" becomes "vi" and any other code becomes "en".
        if (TextUtils.isEmpty(PreferenceService.getInstance(this).getLanguageCode())) {
            String languageCode;
            switch (user.getCountryCode()) {
                case "la":
                    languageCode = "lo";
                    break;
                case "kh":
                    languageCode = "km";
                    break;
                case "vn":
                    languageCode = "vi";
                    break;
                default:
                    languageCode = "en";
                    break;
            }
            PreferenceService.getInstance(this).setLanguageCode(languageCode);
            MOVIMemberApp.getInstance().changeLanguage(languageCode);
        }
        UserModel.Security security = user.getSecurity();
        // The stored passcode is submitted only when the account has no security object or its
        // status is "active" or "changed". Any other status hides progress and shows the
        // not-logged-in error.
        if (security == null || security.getStatus().equals("active") || security.getStatus().equals("changed")) {
            actionAuthPassCode(user, data);
        } else {
            MOVIMemberApp.getInstance().hideProgressDialog();
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_fingerprint_user_not_login));
        }
    }

    /**
     * The mode picks the loading indicator. FIRST_LOAD uses the full-screen progress, content and
     * error states, with a retry that repeats the same mode. REFRESH uses the swipe spinner and
     * reports errors in a snackbar. Both modes pass successful data to getCountryData.
     */
    private void loadWebsitesFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
            case REFRESH:
                layoutRefresh.setRefreshing(true);
                break;
        }
        MagentoService.getInstance().getListWebsite(new Callback<List<Website>>() {
            @Override
            public void onSuccess(List<Website> data) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        break;
                }
                getCountryData(data);
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getString(R.string.retry), view -> loadWebsitesFromServer(mode));
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                }
            }
        });
    }

    /**
     * Social-ID login. The reset flow shows the progress dialog and a normal sign-in shows
     * progress on the button, and the failure handler undoes whichever one was used.
     */
    private void actionLogin(final String phone, final String socialId, final Website selected, final boolean isResetPinCode) {

        if (isResetPinCode) {
            MOVIMemberApp.getInstance().showProgressDialog();
        } else {
            signInBtn.startIndeterminateProgress();
        }
        // The country code is saved and the old Magento token cleared before the request, so the
        // login is not sent with the previous token.
        PreferenceService.getInstance(this).setCountryCode(selected.getCode());
        PreferenceService.getInstance(this).setMagentoToken(null);

        MagentoService.getInstance().login("", null, phone, socialId, selected.getId(), new Callback<UserModel>() {
            @Override
            public void onSuccess(final UserModel data) {
                // After a success the identifiers, website id, country and login history are
                // saved, and login-by-phone is set to false. The mobile gateway params are then
                // fetched before the member lookup.
                user = data;
                PreferenceService.getInstance(NewPasscodeActivity.this).setPhoneNumber(phone);
                PreferenceService.getInstance(NewPasscodeActivity.this).setSocialId(socialId);
                PreferenceService.getInstance(NewPasscodeActivity.this).setLoginByPhone(false);
                PreferenceService.getInstance(NewPasscodeActivity.this).setWebsiteId(selected.getId());
                PreferenceService.getInstance(NewPasscodeActivity.this).setCountryCode(selected.getCode());
                PreferenceService.getInstance(NewPasscodeActivity.this).setLoginHistory(socialId);
                getMobileParamsAndGetICareInformation(data, selected, isResetPinCode);
            }

            @Override
            public void onFailed(Throwable e) {
                if (isResetPinCode) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                } else {
                    signInBtn.idle();
                }
                // The message is trimmed and compared without case. An unknown customer is sent to
                // the capture login screen with the typed social ID, and any other error is shown
                // in a dialog.
                if (e.getMessage() != null && e.getMessage().trim().equalsIgnoreCase("Customer not found.")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SocialId", socialId);
                    MOVIMemberApp.getInstance().startActivity(NewCaptureLoginActivity.class, bundle);
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                }
            }
        });
    }

    /**
     * Called after the member lookup passes its approval check. The language default is chosen the
     * same way as in the fingerprint overload.
     */
    private void handleLoginSuccess(UserModel data, Website website, boolean isResetPinCode) {
        if (TextUtils.isEmpty(PreferenceService.getInstance(this).getLanguageCode())) {
            String languageCode;
            switch (data.getCountryCode()) {
                case "la":
                    languageCode = "lo";
                    break;
                case "kh":
                    languageCode = "km";
                    break;
                case "vn":
                    languageCode = "vi";
                    break;
                default:
                    languageCode = "en";
                    break;
            }
            PreferenceService.getInstance(this).setLanguageCode(languageCode);
            MOVIMemberApp.getInstance().changeLanguage(languageCode);
        }
        UserModel.Security security = data.getSecurity();
        // For a normal login with usable security, an empty PIN field restarts the screen in
        // TYPE_AUTH mode to collect the PIN on the keypad, and a filled field is validated and
        // submitted. The reset flag always returns to actionForgotPassCode.
        if (!isResetPinCode && (security == null || security.getStatus().equals("active") || security.getStatus().equals("changed"))) {
            if (editPassword.getText().toString().trim().isEmpty()) {
                refreshActivity(TYPE_AUTH);
            } else {
                if (isValidateFields()) {
                    actionCheckPassCode(editPassword.getText().toString());
                }
            }
        } else {
            if (isResetPinCode) {
                actionForgotPassCode();
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("User", data);
                // Any other security status means the account still needs a passcode. For the "vn"
                // website the store is set from the user's store id and phone verification starts
                // as request 20. Other websites go straight to password setup in register mode.
                if (website.getCode().equalsIgnoreCase("vn")) {
                    Store store = new Store();
                    store.setId(data.getStoreId());
                    MOVIMemberApp.getInstance().setStore(store);
                    MOVIMemberApp.getInstance().startActivityForResult(VerifyPhoneNumberActivity.class, bundle, 20);
                } else {
                    bundle.putInt("Type", TYPE_REGISTER);
                    MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
                }
            }
        }
        // Puts the button back to idle after every branch, including the restart into TYPE_AUTH.
        signInBtn.idle();
    }

    private void actionAuthPassCode(final UserModel user, final SecurityData data) {
        MOVIMemberApp.getInstance().showProgressDialog();
        // Submits the passcode kept in the stored security data on the user's behalf. On success
        // the no-argument getICareMemberInfo uses the field user, which actionLogin set just
        // before this call.
        MagentoService.getInstance().authPinCode("", null, data.getPassCode(), user.getId(), new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().setIsNewIcm(false);
                getICareMemberInfo();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // A rejected stored passcode deletes that security record, so fingerprint login
                // for it stops until new data is stored.
                if ("Incorrect passcode. Please try again.".equalsIgnoreCase(e.getMessage())) {
                    DatabaseService.getInstance().removeSecurityData(data.getId());
                    MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_fingerprint_passcode_incorrect));
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                }
            }
        });
    }

    /**
     * Without a connection only a snackbar is shown. With one, a ReCaptchaVerification is built
     * with the social ID and reset flag, and the public updateReCaptchaStatus takes the same two
     * values to continue the login.
     */
    public void initReCaptcha(String socialId, boolean isResetPinCode) {
        if (Utils.hasInternetConnection(this)) {
            reCaptchaVerification = new ReCaptchaVerification(this, socialId, isResetPinCode);
            signInBtn.idle();
        } else {
            signInBtn.idle();
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_no_internet_connection));
        }
    }

    private void updateLanguage() {
        // This local variable hides the field of the same name. The language comes from the
        // spinner entry's code ("uk" gives "en"), while the saved country code still comes from
        // the field selectedWebsite.
        Website selectedWebsite = (Website) spinLanguage.getSelectedItem();
        String languageCode;
        switch (selectedWebsite.getCode()) {
            case "la":
                languageCode = "lo";
                break;
            case "kh":
                languageCode = "km";
                break;
            case "vn":
                languageCode = "vi";
                break;
            default:
                languageCode = "en";
                break;
        }
        MOVIMemberApp.getInstance().changeLanguage(languageCode);
        PreferenceService.getInstance(this).setLanguageCode(languageCode);
        PreferenceService.getInstance(this).setCountryCode(this.selectedWebsite.getCode());
    }


    /**
     * Restarts this screen in the given mode with the current user, without animation, and closes
     * the old instance. Social login is forced to true and the typed digits are not carried over.
     */
    public void refreshActivity(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("Type", type);
        bundle.putSerializable("User", user);
        bundle.putBoolean("LoginViaSocial", true);

        Intent intent = new Intent(this, NewPasscodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Fills in each website's country object from its code, changing the list entries in place,
     * before the spinner is built.
     */
    private void getCountryData(List<Website> data) {
        if (Utils.isNotEmpty(data)) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setCountry(AppUtils.getCountry(data.get(i).getCode()));
            }
        }
        setData(data);
    }

    private void setData(List<Website> data) {
        if (Utils.isEmpty(data)) {
            return;
        }
        // Clears the Magento token and sets selectedWebsite. The loop does not break, so the last
        // entry coded "vn" wins, and without any "vn" entry the first one is kept.
        PreferenceService.getInstance(this).setMagentoToken(null);
        selectedWebsite = data.get(0);

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getCode().equalsIgnoreCase("vn")) {
                selectedWebsite = data.get(i);
            }
        }
        PreferenceService.getInstance(this).setCountryCode(selectedWebsite.getCode());

        // The listener is removed while the adapter and the saved language position are set. The
        // new listener compares each pick with the language code read here, so the programmatic
        // selection does not restart the screen. Only a pick with a different language updates
        // settings and restarts in the same mode.
        spinLanguage.setOnItemSelectedListener(null);
        String languageCode = PreferenceService.getInstance(this).getLanguageCode();
        List<Website> listLanguage = getLanguageData(selectedWebsite);
        spinLanguage.setAdapter(new WebsiteSpinnerAdapter(this, listLanguage, false));
        for (int i = 0; i < listLanguage.size(); i++) {
            if (listLanguage.get(i).getLanguageCode().equalsIgnoreCase(languageCode)) {
                spinLanguage.setSelection(i);
                break;
            }
        }
        spinLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Website selectedWebsite = (Website) spinLanguage.getSelectedItem();
                if (selectedWebsite != null && !selectedWebsite.getLanguageCode().equalsIgnoreCase(languageCode)) {
                    updateLanguage();
                    refreshActivity(type);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // website is resolved only once. Because the country code was just saved from
        // selectedWebsite, the lookup matches that code, and the device country is used only when
        // the saved code is empty. With no match the first website is used and its code saved.
        if (website == null) {
            String countryCode = PreferenceService.getInstance(this).getCountryCode();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = Utils.getDeviceCountryCode(this);
            }
            for (Website website : data) {
                if (website.getCode().equalsIgnoreCase(countryCode)) {
                    this.website = website;
                    break;
                }
            }
            if (this.website == null) {
                this.website = data.get(0);
                PreferenceService.getInstance(this).setCountryCode(this.website.getCode());
            }
        }
    }

    /**
     * English is always in the list. For "vn", "kh" and "la" the local-language entry is put at
     * index 0, so it is listed first, and any other code offers only English.
     */
    private List<Website> getLanguageData(Website site) {
        List<Website> list = new ArrayList<>();
        list.add(new Website("uk", "en", "English"));
        switch (site.getCode()) {
            case "vn":
                list.add(0, new Website("vn", "vi", "Tiếng Việt"));
                break;
            case "kh":
                list.add(0, new Website("kh", "km", "\u1797\u17b6\u179f\u17b6\u1781\u17d2\u1798\u17c2\u179a"));
                break;
            case "la":
                list.add(0, new Website("la", "lo", "\u0ec4\u0e97\u0ea5\u0eb2\u0ea7"));
                break;
        }
        return list;
    }

    /**
     * ACTION_CALL dials straight away and needs the CALL_PHONE permission, which is why it is
     * reached through the permission dispatcher.
     */
    public void openPhoneCall() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and needs no permission.
     */
    public void showDeniedPermission() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can run or skip the permission-guarded call.
        NewPasscodeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void updateReCaptchaStatus(ReCaptchaDetails reCaptchaDetails, String socialId, boolean isResetPinCode) {
        signInBtn.idle();
        // A valid token is checked on the server together with the device IP address. Only a true
        // answer continues to login with selectedWebsite, while the path without a captcha uses
        // the country-matched website.
        if (reCaptchaDetails.isValid()) {
            GoogleTokenVerificationService.getInstance().verifyReCaptchaUserToken(reCaptchaDetails.getTokenResult(), Utils.getIPAddress(true),
                    new Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (result) {
                                actionLogin(null, socialId, selectedWebsite, isResetPinCode);
                            } else {
                                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_something_went_wrong));
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        }
                    });
        } else if (reCaptchaDetails.isNetworkError()) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_no_internet_connection));
        } else {
            MOVIMemberApp.getInstance().showSnackBarMessage("Invalid Recaptcha");
        }
    }

    private void getMobileParamsAndSignOut() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance()
                .getMobileParams(new Callback<MoviClientParams>() {
                    @Override
                    public void onSuccess(MoviClientParams result) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // A null params result only hides the progress dialog and does not sign
                        // out.
                        if (result != null) {
                            MOVIMemberApp.getInstance().signOut();
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
                    }
                });
    }


    /**
     * The member lookup starts only after the mobile gateway returns non-null params. A null
     * result or a failure puts the button back to idle and shows the can't-log-in message.
     */
    private void getMobileParamsAndGetICareInformation(UserModel data, Website selected, boolean isResetPinCode) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance()
                .getMobileParams(new Callback<MoviClientParams>() {
                    @Override
                    public void onSuccess(MoviClientParams result) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        if (result != null) {
                            getICareMemberInfo(data, selected, isResetPinCode);
                        } else {
                            signInBtn.idle();
                            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.can_not_log_in));
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        signInBtn.idle();
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.can_not_log_in));
                    }
                });
    }

    @Override
    public String getScreenName() {
        return "PassCodeScreen";
    }

    /**
     * Target of the permission-checked call in onCreate. Its body is empty, so the permission
     * request is the only effect.
     */
    public void initAskPermission() {
    }
}
