/*
 * Runs the social-ID sign-in screen: it builds a language spinner from a website list, taken from
 * PreferenceService or fetched through MagentoService, then validates the ID, may run a reCaptcha
 * check, and logs in through MagentoService. A successful login stores the user's choices, fetches
 * mobile gateway params, then the iCare member record, whose approval status picks between the
 * capture-login screen, a pending-approval dialog, or handleLoginSuccess. handleLoginSuccess opens
 * phone verification, password setup or passcode entry. setData fills both selectedWebsite and
 * website, which the two login paths read. The About-us popup can place a call through
 * SignInActivityPermissionsDispatcher.
 */
package vn.velvatec.member.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import vn.velvatec.core.models.magento.Country;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.WebsiteSpinnerAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.ReCaptchaDetails;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.GoogleTokenVerificationService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.ReCaptchaVerification;

/**
 * Listens for pull-to-refresh to reload websites; clicks arrive in onClick because findViews
 * registers this activity as the click listener.
 */
public class SignInActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Website passed to actionLogin from the button path; setData fills it once, from the stored
     * country code, then the device country, then the first list entry, and never replaces it
     * after that.
     */
    private Website website;
    private Spinner spinLanguage;
    private EditText editSocialId;
    private WebsiteSpinnerAdapter countryAdapter;
    private SwipeRefreshLayout layoutRefresh;
    /**
     * Website whose code drives the language list, the ID check and the stored country code;
     * setData picks the last entry coded vn, or the first entry if there is none.
     */
    private Website selectedWebsite;
    private CircularProgressButton signInBtn;
    private LinearLayout skipCaptchaLayout;
    /**
     * Starts checked with its row hidden, so the captcha is skipped until onEnvironmentSelected
     * unchecks it.
     */
    private CheckBox skipCaptcha;
    private ReCaptchaVerification reCaptchaVerification;
    /**
     * Social ID from the launching intent or saved state; onClick replaces it with the trimmed
     * field text before login.
     */
    private String socialId;
    private ImageView ivLogo;
    private TextView tvAboutUs;
    private TextView tvEnv;
    /**
     * Number used by openPhoneCall and showDeniedPermission; the About-us popup callback
     * overwrites it with any non-empty number it returns.
     */
    private String phoneNumber = "";
    private InformationDialog.InformationDialogListener openPhoneCallListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // A fresh launch reads the ID and phone from the intent extras; a recreated activity
        // restores the same keys that onSaveInstanceState writes.
        if (null == savedInstanceState) {
            socialId = getIntent().getStringExtra("SocialId");
            phoneNumber = getIntent().getStringExtra("Phone");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            phoneNumber = savedInstanceState.getString("Phone");
        }
        // socialId must be read before findViews, which puts it in the field, and findViews must
        // run before setData, which configures spinLanguage.
        findViews();
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
    }

    @Override
    public String getScreenName() {
        return "SignInScreen";
    }

    private void findViews() {
        spinLanguage = findViewById(R.id.spin_language);
        layoutRefresh = findViewById(R.id.layout_refresh);
        layoutRefresh.setOnRefreshListener(this);

        findViewById(R.id.btn_sign_in).setOnClickListener(this);
        editSocialId = findViewById(R.id.edit_social_id_or_phone);
        signInBtn = findViewById(R.id.btn_sign_in);
        signInBtn.setOnClickListener(this);
        ivLogo = findViewById(R.id.iv_logo);
        skipCaptchaLayout = findViewById(R.id.layout_recaptcha_option);

        skipCaptcha = findViewById(R.id.skip_captcha);
        tvAboutUs = findViewById(R.id.tv_about_us);
        tvEnv = findViewById(R.id.tv_env);

        skipCaptcha.setChecked(true);
        tvEnv.setVisibility(View.GONE);
        skipCaptchaLayout.setVisibility(View.GONE);

        editSocialId.setText(this.socialId);

        tvAboutUs.setOnClickListener(this);

        // The positive button of the About-us popup goes through the dispatcher, so CALL_PHONE is
        // checked before openPhoneCall runs; the negative button does nothing.
        openPhoneCallListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                SignInActivityPermissionsDispatcher.openPhoneCallWithPermissionCheck(SignInActivity.this);
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };
    }

    /**
     * Uses the cached website list when it has entries; otherwise it fetches the list with a
     * full-screen progress state. Both paths end in getCountryData and then setData(List).
     */
    private void setData() {
        List<Website> data = PreferenceService.getInstance(this).getListWebsite();
        if (Utils.isNotEmpty(data)) {
            getCountryData(data);
        } else {
            loadWebsitesFromServer(LoadingMode.FIRST_LOAD);
        }
    }

    /**
     * Does nothing for a null or empty list. Otherwise it clears the Magento token, chooses
     * selectedWebsite, rebuilds the language spinner and, on the first call only, resolves
     * website.
     */
    private void setData(final List<Website> data) {
        if (Utils.isEmpty(data)) {
            return;
        }
        // The Magento token is cleared every time a website list is applied, including after a
        // pull-to-refresh.
        PreferenceService.getInstance(this).setMagentoToken(null);
        selectedWebsite = data.get(0);

        // There is no break, so the last entry whose code is vn, in any case, wins; e.g. codes
        // [kh, vn, la] give vn, and [kh, la] keep kh from index 0.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getCode().equalsIgnoreCase("vn")) {
                selectedWebsite = data.get(i);
            }
        }

        PreferenceService.getInstance(this).setCountryCode(selectedWebsite.getCode());

        // Detaches the old listener while the adapter and the initial selection are replaced; the
        // new listener then reacts only to a language that differs from the stored code read
        // below.
        spinLanguage.setOnItemSelectedListener(null);
        final List<Website> languageData = getLanguageData(selectedWebsite);
        spinLanguage.setAdapter(new WebsiteSpinnerAdapter(this, languageData, false));

        final String languageCode = PreferenceService.getInstance(this).getLanguageCode();
        // Preselects the entry that matches the stored language code, ignoring case; if none
        // matches, the spinner keeps its first item, which is the native language when the list
        // has one.
        for (int i = 0; i < languageData.size(); i++) {
            if (languageData.get(i).getLanguageCode().equalsIgnoreCase(languageCode)) {
                spinLanguage.setSelection(i);
                break;
            }
        }

        spinLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Website selectedLanguage = (Website) spinLanguage.getSelectedItem();

                // A language different from the one stored when the spinner was built is saved,
                // and the screen restarts so the locale takes effect; picking the stored language
                // again does nothing.
                if (null != selectedLanguage && !selectedLanguage.getLanguageCode().equalsIgnoreCase(languageCode)) {
                    updateLanguage();
                    refreshActivity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Resolved once per activity instance: the stored country code first, the device country
        // when that code is empty, and otherwise the first entry, whose code is then written back
        // as the country code.
        if (null == this.website) {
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

            if (null == this.website) {
                this.website = data.get(0);
                PreferenceService.getInstance(this).setCountryCode(this.website.getCode());
            }
        }
    }

    @Override
    public void onRefresh() {
        loadWebsitesFromServer(LoadingMode.REFRESH);
    }

    /**
     * Maps the spinner item's code to a language: vn to vi, kh to km, la to lo, and anything else,
     * such as the English entry's uk, to en. The stored country code is selectedWebsite's, not the
     * item's, so choosing English keeps the country.
     */
    private void updateLanguage() {
        final String countryCode = ((Website) spinLanguage.getSelectedItem()).getCode();
        String languageCode = "en";
        switch (countryCode) {
            case "vn":
                languageCode = "vi";
                break;
            case "kh":
                languageCode = "km";
                break;
            case "la":
                languageCode = "lo";
                break;
        }

        MOVIMemberApp.getInstance().changeLanguage(languageCode);
        PreferenceService.getInstance(this).setLanguageCode(languageCode);
        PreferenceService.getInstance(this).setCountryCode(selectedWebsite.getCode());
    }

    /**
     * Fails when no website is selected or the ID is empty, and for a Vietnam website also when
     * Utils.isValidSocialIdVN rejects it. As a side effect it stores the untrimmed field text in
     * socialId.
     */
    protected boolean isValidateFields() {
        if (null == selectedWebsite) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_country));
            return false;
        }

        socialId = editSocialId.getText().toString();
        if (TextUtils.isEmpty(socialId)) {
            editSocialId.setError(getString(R.string.error_empty_social_id));
            return false;
        }

        // Only Vietnam IDs get a format check; other countries accept any non-empty text.
        if (selectedWebsite.getCode().equalsIgnoreCase("vn")) {
            if (!Utils.isValidSocialIdVN(socialId)) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_social_id_invalid));
                return false;
            }
        }

        return true;
    }

    /**
     * Returns English alone, or with the country's native language put ahead of it for la, vn and
     * kh, so index 0 is the native entry when one exists. Each entry carries a country code that
     * updateLanguage maps back to a language.
     */
    private List<Website> getLanguageData(Website selectedWebsite) {
        final List<Website> data = new ArrayList<>();
        data.add(new Website("uk", "en", "English"));

        switch (selectedWebsite.getCode()) {
            case "la":
                data.add(0, new Website("la", "lo", "\u0ec4\u0e97\u0ea5\u0eb2\u0ea7"));
                break;
            case "vn":
                data.add(0, new Website("vn", "vi", "Tiếng Việt"));
                break;
            case "kh":
                data.add(0, new Website("kh", "km", "ភាសាខ្មែរ"));
                break;
        }
        return data;
    }

    /**
     * FIRST_LOAD shows full-screen progress and, on failure, an error view whose retry repeats the
     * same mode. REFRESH drives the pull-to-refresh indicator and reports a failure in a snackbar,
     * leaving the current spinner as it is.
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
            public void onSuccess(List<Website> result) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        break;
                }

                // The fetched list goes to getCountryData; this method does not write it to
                // PreferenceService.
                getCountryData(result);
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadWebsitesFromServer(mode);
                            }
                        });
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
     * Attaches a Country, looked up by each website's code, to the list entries in place, then
     * hands the list to setData, which ignores it if it is empty.
     */
    private void getCountryData(List<Website> websites) {
        if (Utils.isNotEmpty(websites)) {
            for (int i = 0; i < websites.size(); i++) {
                final Country country = AppUtils.getCountry(websites.get(i).getCode());
                websites.get(i).setCountry(country);
            }
        }
        setData(websites);
    }

    /**
     * Stores the country code and clears the Magento token before the login call. The shown
     * callers pass a null phone, which is then saved as the phone number on success.
     */
    private void actionLogin(final String phone, final String socialId, final Website selected) {
        signInBtn.startIndeterminateProgress();
        PreferenceService.getInstance(this).setCountryCode(selected.getCode());
        PreferenceService.getInstance(this).setMagentoToken(null);
        // An empty string and null fill the first two login arguments; the website is identified
        // by its id.
        MagentoService.getInstance().login("", null, phone, socialId, selected.getId(), new Callback<UserModel>() {
            @Override
            public void onSuccess(final UserModel result) {
                PreferenceService.getInstance(SignInActivity.this).setPhoneNumber(phone);
                PreferenceService.getInstance(SignInActivity.this).setSocialId(socialId);
                PreferenceService.getInstance(SignInActivity.this).setLoginByPhone(false);
                PreferenceService.getInstance(SignInActivity.this).setWebsiteId(selected.getId());
                PreferenceService.getInstance(SignInActivity.this).setCountryCode(selected.getCode());

                PreferenceService.getInstance(SignInActivity.this).setLoginHistory(socialId);

                // These preferences are saved before the gateway and iCare steps, so a later
                // failure there leaves them set.
                getMobileParamsAndGetICareInformation(result, selected);
            }

            @Override
            public void onFailed(Throwable e) {
                signInBtn.idle();
                // A message of exactly Customer not found., ignoring case and surrounding spaces,
                // sends the user to NewCaptureLoginActivity with the ID; any other failure shows
                // its message in a dialog.
                if (e.getMessage() != null && e.getMessage().trim().equalsIgnoreCase("Customer not found.")) {
                    final Bundle bundle = new Bundle();
                    bundle.putString("SocialId", socialId);
                    MOVIMemberApp.getInstance().startActivity(NewCaptureLoginActivity.class, bundle);
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                }

            }
        });
    }

    /**
     * Runs the B2B request on a new thread and handles the result on the main thread. A response
     * with no data becomes an error, so both that case and any request failure open MainActivity
     * and post a FinishEvent.
     */
    public void getICareMemberInfo(final UserModel userModel, final Website selected) {
        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi()
                .getICareMember(userModel.getOrganizationId(), userModel.getId())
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
                    // 0 opens NewCaptureLoginActivity with the member and CreateFakeOrder set,
                    // then posts FinishEvent; 1 shows the pending-approval dialog and stays on
                    // this screen; any other value goes on to handleLoginSuccess.
                    switch (iCareMember.getICareFormApproved()) {
                        case 0:
                            Bundle bundle = new Bundle();
                            bundle.putString("SocialId", iCareMember.getSocialId());
                            bundle.putSerializable("ICareMember", iCareMember);
                            bundle.putBoolean("CreateFakeOrder", true);
                            MOVIMemberApp.getInstance().startActivity(NewCaptureLoginActivity.class, bundle);
                            EventBus.getDefault().post(new FinishEvent());
                            break;
                        case 1:
                            signInBtn.idle();
                            BaseActivity activity = MOVIMemberApp
                                    .getInstance()
                                    .getCurrentActivity();

                            // Inside the lambda, this is still SignInActivity, while the dialog is
                            // attached to the fragment manager of whichever activity is current.
                            InformationDialog.newInstance(this,
                                    getString(R.string.information),
                                    getString(R.string.have_registration_form_pending_approval),
                                    0)
                                    .show(activity.getSupportFragmentManager(), "dialog");

                            break;
                        default:
                            handleLoginSuccess(userModel, selected);
                            break;
                    }

                }, throwable -> {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().startActivity(MainActivity.class);
                    EventBus.getDefault().post(new FinishEvent());
                });

    }

    /**
     * Sets a language only if none is stored yet, mapping the user's country code the same way
     * updateLanguage does. A security status other than active or changed sends Vietnam users to
     * phone verification with request code 20 and others to password setup; a missing security
     * object or an active or changed status leads to passcode entry.
     */
    private void handleLoginSuccess(UserModel result, Website selected) {
        if (TextUtils.isEmpty(PreferenceService.getInstance(this).getLanguageCode())) {
            String languageCode = "en";
            switch (result.getCountryCode()) {
                case "vn":
                    languageCode = "vi";
                    break;
                case "kh":
                    languageCode = "km";
                    break;
                case "la":
                    languageCode = "lo";
                    break;
            }

            PreferenceService.getInstance(this).setLanguageCode(languageCode);
            MOVIMemberApp.getInstance().changeLanguage(languageCode);
        }

        final UserModel.Security security = result.getSecurity();
        // The status is compared case-sensitively, so only the exact strings active or changed
        // count as set up.
        if (security != null && !security.getStatus().equals("active") && !security.getStatus().equals("changed")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("User", result);
            if (selected.getCode().equalsIgnoreCase("vn")) {
                final Store store = new Store();
                store.setId(result.getStoreId());
                MOVIMemberApp.getInstance().setStore(store);
                MOVIMemberApp.getInstance().startActivityForResult(VerifyPhoneNumberActivity.class, bundle, 20);
            } else {
                bundle.putInt("Type", SetUpPasswordActivity.TYPE_REGISTER);
                MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("Type", NewPasscodeActivity.TYPE_AUTH);
            bundle.putSerializable("User", result);
            bundle.putBoolean("LoginViaSocial", true);
            MOVIMemberApp.getInstance().startActivity(NewPasscodeActivity.class, bundle);
        }
        // The button goes idle after navigation has started, on every branch.
        signInBtn.idle();
    }

    /**
     * Restarts this screen without animation and finishes the current instance, so the new one is
     * built under the language just applied.
     */
    public void refreshActivity() {
        final Intent intent = new Intent(this, SignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The button shows progress before validation and returns to idle if validation fails.
        if (v.getId() == R.id.btn_sign_in) {
            signInBtn.startIndeterminateProgress();
            if (isValidateFields()) {
                updateLanguage();
                MOVIMemberApp.getInstance().setWebsite(selectedWebsite);
                // The trimmed text replaces the untrimmed value that validation stored, so the
                // first-login check and the login both use the trimmed ID.
                socialId = editSocialId.getText().toString().trim();
                // The captcha runs only for a first login of this ID with the skip box unchecked.
                // Otherwise login proceeds at once with website, while the captcha path later logs
                // in with selectedWebsite.
                if (PreferenceService.getInstance(this).isFirstLogin(socialId) && !skipCaptcha.isChecked()) {
                    initReCaptcha();
                } else {
                    actionLogin(null, socialId, website);
                }
            } else {
                signInBtn.idle();
            }
        } else if (v.getId() == R.id.iv_logo) {
            // Logo clicks are ignored.
            return;
        } else if (v == tvAboutUs) {
            final BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            if (null == activity) {
                return;
            }
            // The popup's callback may return a phone number; a non-empty one replaces phoneNumber
            // for the later call or dial intent.
            AppUtils.showApplicationOwnerPopup(activity, openPhoneCallListener, params -> {
                String phone = ((String) params[0]);
                if (phone != null && !phone.isEmpty()) {
                    phoneNumber = phone;
                }
            });
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request 20 is the phone verification started in
        // handleLoginSuccess, and its returned User goes on to password setup; request 33 opens
        // WelcomeActivity with the returned member's social ID.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    final Bundle bundle = new Bundle();
                    bundle.putInt("Type", SetUpPasswordActivity.TYPE_REGISTER);
                    bundle.putSerializable("User", data.getSerializableExtra("User"));
                    MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
                    break;
                case 33:
                    ICareMember iCareMember = (ICareMember) data.getSerializableExtra("ICareMember");
                    Intent captureIntent = new Intent(this, WelcomeActivity.class);
                    captureIntent.putExtra("SocialId", iCareMember.getSocialId());
                    startActivity(captureIntent);
                    break;
            }
        }
    }

    /**
     * Checks connectivity through the current activity. With a connection it creates a
     * ReCaptchaVerification for this activity; without one it shows a no-connection snackbar. The
     * button goes idle either way.
     */
    public void initReCaptcha() {
        if (Utils.hasInternetConnection(MOVIMemberApp.getInstance().getCurrentActivity())) {
            reCaptchaVerification = new ReCaptchaVerification(this);
            signInBtn.idle();
        } else {
            signInBtn.idle();
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_no_internet_connection));
        }
    }

    /**
     * A valid result must still have its token confirmed by GoogleTokenVerificationService,
     * together with the device IP address, and only a true answer goes on to actionLogin. An
     * invalid result reports either a network error or an invalid captcha.
     */
    public void updateReCaptchaStatus(ReCaptchaDetails reCaptchaDetails) {
        signInBtn.idle();
        if (reCaptchaDetails.isValid()) {
            GoogleTokenVerificationService.getInstance().verifyReCaptchaUserToken(reCaptchaDetails.getTokenResult()
                    , Utils.getIPAddress(true), new Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isSuccess) {
                            if (isSuccess) {
                                actionLogin(null, socialId, selectedWebsite);
                            } else {
                                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_something_went_wrong));
                            }
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        }
                    });
        } else {
            if (reCaptchaDetails.isNetworkError()) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_no_internet_connection));
            } else {
                MOVIMemberApp.getInstance().showSnackBarMessage("Invalid Recaptcha");
            }
        }
    }

    /**
     * Login goes on to the iCare lookup only when the gateway returns non-null params; a null
     * result or a failure idles the button and shows the can-not-log-in dialog. The progress
     * dialog is hidden here and shown again by getICareMemberInfo.
     */
    private void getMobileParamsAndGetICareInformation(final UserModel userModel, final Website selected) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result != null) {
                    getICareMemberInfo(userModel, selected);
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

    /**
     * item is the chosen environment index, compared with the stored environment's ordinal, so
     * picking the current one does nothing. A change unchecks skip-captcha, clears the country
     * code and user data, stores the new environment, then fetches params and signs out.
     */
    private void onEnvironmentSelected(DialogInterface dialog, int item) {
        if (PreferenceService.getInstance(this).getEnvironment().ordinal() == item) {
            return;
        }
        skipCaptcha.setChecked(false);
        PreferenceService.getInstance(this).setCountryCode("");
        PreferenceService.getInstance(this).setEnvironment(item);
        MOVIMemberApp.getInstance().clearUserData();
        getMobileParamsAndSignOut();
    }

    /**
     * Signs out only after the gateway returns non-null params for the new environment; otherwise
     * the user is asked to try again.
     */
    private void getMobileParamsAndSignOut() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result != null) {
                    MOVIMemberApp.getInstance().signOut();
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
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
     * ACTION_CALL places the call directly and needs CALL_PHONE, so the shown callers reach this
     * method through SignInActivityPermissionsDispatcher.
     */
    public void openPhoneCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can call either openPhoneCall or
        // showDeniedPermission.
        SignInActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called by the dispatcher when the call permission is refused. The dialer opens with the
     * number instead, which needs no permission.
     */
    public void showDeniedPermission() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);

    }
}
