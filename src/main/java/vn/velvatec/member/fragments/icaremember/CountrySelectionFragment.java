/*
 * Runs the sign-in screen where a member picks a country and language and enters a social ID. On
 * restore it takes the website list from preferences, or from the server if none is cached.
 * setData then fills the language spinner and resolves two website fields. On sign-in, validation
 * and updateLanguage run, then an optional reCAPTCHA step. Next come the Magento login, a
 * mobile-params fetch and the iCare member lookup, and the result decides which activity opens
 * next. The About-us popup can also start a phone call, gated by the CALL_PHONE permission.
 */
package vn.velvatec.member.fragments.icaremember;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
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
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.ui.NewCaptureLoginActivity;
import vn.velvatec.member.ui.NewPasscodeActivity;
import vn.velvatec.member.ui.SetUpPasswordActivity;
import vn.velvatec.member.ui.VerifyPhoneNumberActivity;
import vn.velvatec.member.ui.WelcomeActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.ReCaptchaVerification;
import vn.velvatec.member.utils.SimpleCallback;

/**
 * The PermissionsDispatcher annotation generates CountrySelectionFragmentPermissionsDispatcher,
 * which wraps openPhoneCall in a CALL_PHONE check and routes results to the annotated methods
 * below.
 */
@RuntimePermissions
public class CountrySelectionFragment extends BaseNewMemberFragment implements SwipeRefreshLayout.OnRefreshListener {
    private Spinner spinLanguage;
    private SwipeRefreshLayout layoutRefresh;
    /**
     * selectedWebsite is resolved in setData, preferring the "vn" entry, and drives the language
     * list, validation and the ICareMemberBody. website comes from the ICareMemberBody or the
     * stored or device country, and is what actionLogin and the store lookup receive. The two can
     * differ.
     */
    private Website selectedWebsite, website;
    private WebsiteSpinnerAdapter countryAdapter;
    private EditText editSocialId;
    private CircularProgressButton signInBtn;
    /**
     * Seeded from getSocialId(), overwritten in isValidateFields and replaced with a trimmed copy
     * in onClick; updateReCaptchaStatus reads this field when it resumes the login.
     */
    private String socialId;
    /**
     * Checked and hidden in initViews, so the reCAPTCHA branch in onClick runs only after
     * something unchecks it, as changeEnvironment does.
     */
    private CheckBox skipCaptcha;
    private LinearLayout skipCaptchaLayout;
    private ReCaptchaVerification reCaptchaVerification;
    private ImageView ivLogo;
    private TextView tvAboutUs;
    private TextView tvEnv;
    private InformationDialog.InformationDialogListener openPhoneCallListener;
    /**
     * Starts empty and is replaced only by a non-empty number from the About-us popup callback;
     * both call methods build a tel: URI from it.
     */
    private String phoneNumber ="";
    @Override
    protected void initViews() {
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
        // With the box checked and its layout hidden, a first login goes straight to actionLogin
        // unless the box is later cleared.
        skipCaptcha.setChecked(true);
        tvEnv.setVisibility(View.GONE);
        skipCaptchaLayout.setVisibility(View.GONE);
        // Pre-fills the field with the social ID the base fragment provides.
        socialId = getSocialId();
        editSocialId.setText(socialId);
        tvAboutUs.setOnClickListener(this);
        openPhoneCallListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                // The generated dispatcher calls openPhoneCall if CALL_PHONE is already granted;
                // otherwise it requests it, and a denial ends in showDeniedPermission.
                CountrySelectionFragmentPermissionsDispatcher.openPhoneCallWithPermissionCheck(CountrySelectionFragment.this);
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };
    }


    /**
     * Builds the spinner entries: English (code "uk", language "en") is always present, and for
     * "vn", "kh" or "la" the local language is inserted at index 0. For example, "kh" gives [Khmer
     * "km", English "en"], while any other code gives only English. The code must be non-null,
     * because a switch on a null String throws NullPointerException.
     */
    private List<Website> getLanguageData(Website website){
        List<Website> listWebsite = new ArrayList<>();
        listWebsite.add(new Website("uk", "en", "English"));
        switch (website.getCode()) {
            case "vn":
                listWebsite.add(0, new Website("vn", "vi", "Tiếng Việt"));
                break;

            case "kh":
                listWebsite.add(0, new Website("kh", "km", "ភាសាខ្មែរ"));
                break;

            case "la":
                listWebsite.add(0, new Website("la", "lo", "ໄທລາວ"));
                break;
        }
        return listWebsite;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Rebuilds the screen on every restore, because onSaveInstanceState writes nothing.
        super.onViewStateRestored(savedInstanceState);
        List<Website> listWebsite = PreferenceService.getInstance(getContext()).getListWebsite();
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        // website is read from the ICareMemberBody before setData runs, so setData keeps it
        // instead of deriving one from the country code.
        if (iCareMemberBody != null){
            website = iCareMemberBody.getWebsite();
        }
        if (Utils.isNotEmpty(listWebsite)) {
            getCountryData(listWebsite);
        } else {
            loadWebsitesFromServer(LoadingMode.FIRST_LOAD);
        }
    }

    /**
     * Empty or null data returns before the spinner is touched, so the screen keeps whatever it
     * showed before.
     */
    private void setData(List<Website> data) {
        if (Utils.isEmpty(data))
            return;

        // The stored Magento token is cleared each time the website list is applied.
        PreferenceService.getInstance(getContext()).setMagentoToken(null);

        // The first item is the default, and the loop replaces it with any "vn" entry. For
        // example, [kh, vn, la] yields vn, and [kh, la] yields kh. Because the loop has no break,
        // the last "vn" wins if there are duplicates.
        selectedWebsite = data.get(0);
        for (int i = 0; i< data.size(); i++){
            if(data.get(i).getCode().equalsIgnoreCase("vn")){
                selectedWebsite = data.get(i);
            }
        }

        // This persisted country code can be overwritten below if no website matches and the first
        // item is used.
        PreferenceService.getInstance(getContext()).setCountryCode(selectedWebsite.getCode());

        // The listener is detached while the adapter and initial selection are set, so this setup
        // does not trigger it.
        spinLanguage.setOnItemSelectedListener(null);
        final List<Website> listLanguage = getLanguageData(selectedWebsite);
        spinLanguage.setAdapter(new WebsiteSpinnerAdapter(getContext(), listLanguage, false));
        // If the stored language code is not in the list, the spinner stays at index 0, which is
        // the local language when one exists.
        final String languageCode = PreferenceService.getInstance(getContext()).getLanguageCode();
        for (int i = 0; i < listLanguage.size(); i++) {
            if (listLanguage.get(i).getLanguageCode().equalsIgnoreCase(languageCode)) {
                spinLanguage.setSelection(i);
                break;
            }
        }
        spinLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Website website = (Website) spinLanguage.getSelectedItem();
                // The check compares against the language captured at setup, so the selection
                // callback Spinner delivers for the initial position does nothing when it matches
                // the stored language. Only a real change persists the language and refreshes
                // WelcomeActivity.
                if (website != null && !website.getLanguageCode().equalsIgnoreCase(languageCode)) {
                    updateLanguage();
                    Activity activity = getActivity();
                    if (activity instanceof WelcomeActivity) {
                        ((WelcomeActivity) activity).refreshActivity();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A website already taken from the ICareMemberBody, or set by an earlier call, is kept
        // unchanged.
        if (website != null) {
            return;
        }
        // Falls back to the device country when no country code is stored. For example, with data
        // [kh, la] and a stored code "la", website becomes la.
        String countryCode = PreferenceService.getInstance(getContext()).getCountryCode();
        if (TextUtils.isEmpty(countryCode))
            countryCode = Utils.getDeviceCountryCode(getContext());
        for (Website item : data) {
            if (item.getCode().equalsIgnoreCase(countryCode)) {
                website = item;
                break;
            }
        }
        // When nothing matches, for instance a device country "th" with data [kh, la], the first
        // item kh is used and its code is persisted.
        if (website == null) {
            website = data.get(0);
            PreferenceService.getInstance(getContext()).setCountryCode(website.getCode());
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_country_selection;
    }

    /**
     * Nothing is written to outState; the lists and selections are rebuilt in onViewStateRestored
     * from preferences or the server.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    protected void actionContinue() {
        // Without an ICareMemberBody the language and websites are left alone and the base
        // continue runs directly.
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            updateLanguage();
            // The body receives selectedWebsite, while the app-wide website and the API
            // configuration receive website. Within WelcomeActivity, website must be non-null
            // here.
            iCareMemberBody.setWebsite(selectedWebsite);
            MOVIMemberApp.getInstance().setWebsite(website);
            MOVIMemberApp.getInstance().configApi();
            if (getActivity() instanceof WelcomeActivity) {
                // In WelcomeActivity, any website other than "vn" goes through the store lookup,
                // which ends in actionSubmit instead of the base continue.
                if (!website.getCode().equalsIgnoreCase("vn")) {
                    getStoreFromWebsite(website);
                    return;
                }
            }
        }
        super.actionContinue();
    }

    /**
     * Maps the country code of the selected spinner item to a language code: the Khmer item "kh"
     * gives "km", and the English item "uk" falls through to "en". The spinner needs a selected
     * item. It also persists selectedWebsite's code, not the spinner item's code, as the country.
     */
    private void updateLanguage() {
        String languageCode = "en";
        switch (((Website) spinLanguage.getSelectedItem()).getCode()) {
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
        PreferenceService.getInstance(getContext()).setLanguageCode(languageCode);
        PreferenceService.getInstance(getContext()).setCountryCode(selectedWebsite.getCode());
    }

    private void getStoreFromWebsite(final Website website) {
        // With a cached store list, the first store whose website ID equals the website's ID
        // becomes the app store. A list with no match shows a generic error.
        List<Store> listStore = PreferenceService.getInstance(getContext()).getListStore();
        if (Utils.isNotEmpty(listStore)) {
            boolean storeFound = false;
            for (Store store : listStore) {
                if (store.getWebsiteId() == website.getId()) {
                    MOVIMemberApp.getInstance().setStore(store);
                    ((WelcomeActivity) getActivity()).actionSubmit();
                    storeFound = true;
                    break;
                }
            }
            if (!storeFound) {
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_something_went_wrong));
            }
        } else {
            // With no cached stores, mobile params are fetched, and the store list is read again
            // afterwards.
            MOVIMemberApp.getInstance().showProgressDialog();
            MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
                @Override
                public void onSuccess(MoviClientParams result) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    if (result != null){
                        // A non-empty list after the fetch recurses into the cached branch above,
                        // so each call makes at most one network request.
                        List<Store> listStoreAfterLoad = PreferenceService.getInstance(getContext()).getListStore();
                        if (listStoreAfterLoad != null && !listStoreAfterLoad.isEmpty()) {
                            getStoreFromWebsite(website);
                            return;
                        }
                    }
                    // A null result or a list that is still empty shows the error on whichever
                    // activity is current.
                    BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog.newInstance(baseActivity, getContext().getString(R.string.error), getString(R.string.error_something_went_wrong), Gravity.NO_GRAVITY)
                            .show(baseActivity.getSupportFragmentManager(), "dialog");
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog.newInstance(baseActivity, getContext().getString(R.string.error), e.getMessage(), Gravity.NO_GRAVITY)
                            .show(baseActivity.getSupportFragmentManager(), "dialog");
                }
            });
        }
    }

    @Override
    protected boolean isValidateFields() {
        if (selectedWebsite == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_country));
            return false;
        }
        socialId = editSocialId.getText().toString();
        if (TextUtils.isEmpty(socialId)) {
            editSocialId.setError(getString(R.string.error_empty_social_id));
            return false;
        }
        if (selectedWebsite.getCode().equalsIgnoreCase("vn")) {
            if (!Utils.isValidSocialIdVN(socialId)) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_social_id_invalid));
                return false;
            }
        }

        return super.isValidateFields();
    }

    /**
     * FIRST_LOAD uses the full-screen progress and error states, whose Retry repeats the same
     * mode. REFRESH uses the swipe indicator and a snackbar. Any other mode loads with no
     * indicator. A successful result always goes through getCountryData to setData.
     */
    private void loadWebsitesFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;

            case REFRESH:
                layoutRefresh.setRefreshing(true);
                break;

            default:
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

                    default:
                        break;
                }

                getCountryData(result);
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadWebsitesFromServer(mode);
                            }
                        });
                        break;

                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_sign_in) {
            // The button spins before validation and returns to idle when validation fails; on
            // success, later steps idle it.
            signInBtn.startIndeterminateProgress();
            if (isValidateFields()) {
                updateLanguage();
                MOVIMemberApp.getInstance().setWebsite(selectedWebsite);
                socialId = editSocialId.getText().toString().trim();
                // The reCAPTCHA step is used only for a social ID's first login on this device and
                // only when skipCaptcha is unchecked. In all other cases the login starts at once.
                if (PreferenceService.getInstance(getContext()).isFirstLogin(socialId) && !skipCaptcha.isChecked()) {
                    initReCaptcha();
                } else {
                    // This direct path logs in with the website field, while the reCAPTCHA path
                    // uses selectedWebsite; no phone number is sent.
                    actionLogin(null, socialId, website);
                }
            } else {
                signInBtn.idle();
            }
        } else if (view.getId() == R.id.iv_logo) {
            // Tapping the logo does nothing
        } else if (view == tvAboutUs) {
            // With no current activity the popup cannot be shown, so the tap is ignored.
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            if (baseActivity == null) {
                return;
            }

            AppUtils.showApplicationOwnerPopup(baseActivity, openPhoneCallListener, new SimpleCallback() {
                @Override
                public void callback(Object... args) {
                    // The popup's callback supplies the phone number as its first argument; a null
                    // or empty value leaves the previous number in place.
                    String phoneNumber = (String) args[0];
                    if (phoneNumber != null && !phoneNumber.isEmpty()) {
                        CountrySelectionFragment.this.phoneNumber = phoneNumber;
                    }
                }
            });
        } else {
            super.onClick(view);
        }
    }

    /**
     * Takes the shape of a DialogInterface click handler, where which is the chosen environment's
     * index. Choosing the current environment does nothing. Otherwise it clears the stored country
     * and user data, re-enables the reCAPTCHA step, stores the new environment, and signs out once
     * fresh mobile params load.
     */
    private void changeEnvironment(DialogInterface dialogInterface, int which) {
        if (PreferenceService.getInstance(getContext()).getEnvironment().ordinal() == which)
            return;
        skipCaptcha.setChecked(false);
        PreferenceService.getInstance(getContext()).setCountryCode("");
        PreferenceService.getInstance(getContext()).setEnvironment(which);
        MOVIMemberApp.getInstance().clearUserData();
        getMobileParamsAndSignOut();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.sign_in_sign_up);
    }

    @Override
    public void onRefresh() {
        loadWebsitesFromServer(LoadingMode.REFRESH);
    }

    /**
     * Each website gets its country object from AppUtils.getCountry, keyed by its code, and the
     * list is modified in place. Empty or null lists go straight to setData, which ignores them.
     */
    private void getCountryData(List<Website> listWebsite){
        if (Utils.isNotEmpty(listWebsite)) {
            for (int i = 0; i < listWebsite.size(); i++) {
                listWebsite.get(i).setCountry(AppUtils.getCountry(listWebsite.get(i).getCode()));
            }
        }
        setData(listWebsite);
    }


    /**
     * Before the request, the login website's code becomes the stored country and the Magento
     * token is cleared. The request passes an empty string and null for its first two arguments,
     * along with the phone number, social ID and website ID.
     */
    private void actionLogin(final String phoneNumber, final String socialId, final Website selectedWebsite) {
        signInBtn.startIndeterminateProgress();
        PreferenceService.getInstance(getContext()).setCountryCode(selectedWebsite.getCode());
        PreferenceService.getInstance(getContext()).setMagentoToken(null);
        MagentoService.getInstance().login("", null, phoneNumber, socialId, selectedWebsite.getId(), new Callback<UserModel>() {
            @Override
            public void onSuccess(final UserModel result) {
                // On success the identity, login history and website are persisted, and the flow
                // continues with the mobile params and the iCare lookup.
                PreferenceService.getInstance(getContext()).setPhoneNumber(phoneNumber);
                PreferenceService.getInstance(getContext()).setSocialId(socialId);
                PreferenceService.getInstance(getContext()).setLoginByPhone(false);
                PreferenceService.getInstance(getContext()).setWebsiteId(selectedWebsite.getId());
                PreferenceService.getInstance(getContext()).setCountryCode(selectedWebsite.getCode());
                PreferenceService.getInstance(getContext()).setLoginHistory(socialId);
                getMobileParamsAndGetICareInformation(result, selectedWebsite);
            }

            @Override
            public void onFailed(Throwable e) {
                signInBtn.idle();
                // Only the exact server message "Customer not found.", trimmed and compared
                // case-insensitively, opens NewCaptureLoginActivity with the social ID; any other
                // error is shown in a dialog.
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
     * The request runs on a new thread, and results, including the map step placed after
     * observeOn, are handled on the main thread. A null data payload is turned into an exception,
     * so both the missing-member case and network errors reach the error handler. That handler
     * opens MainActivity and posts FinishEvent.
     */
    public void getICareMemberInfo(final UserModel user, final Website website) {
        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi().getICareMember(user.getOrganizationId(), user.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> iCareMemberB2BResponse) {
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
                        // Status 0 opens NewCaptureLoginActivity with the member and
                        // CreateFakeOrder set, and posts FinishEvent. Status 1 only shows a
                        // pending-approval dialog and leaves the user here. Any other value
                        // continues to handleLoginSuccess.
                        int iCareFormStatus = iCareMember.getICareFormApproved();
                        switch (iCareFormStatus) {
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
                                BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                                InformationDialog.newInstance(getContext(), getString(R.string.information),
                                        getString(R.string.have_registration_form_pending_approval), Gravity.NO_GRAVITY)
                                        .show(baseActivity.getSupportFragmentManager(), "dialog");
                                break;

                            default:
                                handleLoginSuccess(user, website);
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().startActivity(MainActivity.class);
                        EventBus.getDefault().post(new FinishEvent());
                    }
                });
    }

    private void handleLoginSuccess(UserModel user, Website website) {
        // A language is derived from the user's country only when none is stored yet. For example,
        // a "la" user gets "lo", and an unknown country gets "en".
        if (TextUtils.isEmpty(PreferenceService.getInstance(getContext()).getLanguageCode())) {
            String languageCode = "en";
            switch (user.getCountryCode()) {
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
            PreferenceService.getInstance(getContext()).setLanguageCode(languageCode);
            MOVIMemberApp.getInstance().changeLanguage(languageCode);
        }
        UserModel.Security security = user.getSecurity();
        // A non-null security status other than "active" or "changed" means setup is still needed:
        // "vn" users verify their phone number first, with request code 20, and others go straight
        // to password setup (Type 1). A null security object goes to the passcode screen (Type 4).
        // getStatus() must be non-null when security exists.
        if (security != null && !security.getStatus().equals("active") && !security.getStatus().equals("changed")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("User", user);
            if (website.getCode().equalsIgnoreCase("vn")) {
                Store store = new Store();
                // Only the store ID from the user is set on this new Store before phone
                // verification.
                store.setId(user.getStoreId());
                MOVIMemberApp.getInstance().setStore(store);
                MOVIMemberApp.getInstance().startActivityForResult(VerifyPhoneNumberActivity.class, bundle, 20);
            } else {
                bundle.putInt("Type", 1);
                MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("Type", 4);
            bundle.putSerializable("User", user);
            bundle.putBoolean("LoginViaSocial", true);
            MOVIMemberApp.getInstance().startActivity(NewPasscodeActivity.class, bundle);
        }
        signInBtn.idle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and for these codes data must be non-null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 20 is the one handleLoginSuccess uses for phone verification; the returned
                // User continues to password setup, as non-"vn" users do directly.
                case 20: // Verify user result
                    Bundle bundle = new Bundle();
                    bundle.putInt("Type", 1);
                    bundle.putSerializable("User", data.getSerializableExtra("User"));
                    MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
                    break;

                case 33:
                    // Code 33 reopens WelcomeActivity with the returned member's social ID.
                    ICareMember iCareMember = (ICareMember) data.getSerializableExtra("ICareMember");
                    Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                    intent.putExtra("SocialId", iCareMember.getSocialId());
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The button is idled on both branches. updateReCaptchaStatus is the entry point that
     * continues the login from a captcha result.
     */
    public void initReCaptcha() {
        if (Utils.hasInternetConnection(MOVIMemberApp.getInstance().getCurrentActivity())) {
            reCaptchaVerification = new ReCaptchaVerification(getActivity());
            signInBtn.idle();
        } else {
            signInBtn.idle();
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_no_internet_connection));
        }
    }

    /**
     * A valid token is checked against the device IP, and only a true answer logs in, using the
     * socialId field and selectedWebsite. An invalid result shows either the no-internet message
     * or a generic captcha error, depending on isNetworkError.
     */
    public void updateReCaptchaStatus(ReCaptchaDetails reCaptchaDetails) {
        signInBtn.idle();
        if (reCaptchaDetails.isValid()) {
            String token = reCaptchaDetails.getTokenResult();
            GoogleTokenVerificationService.getInstance().verifyReCaptchaUserToken(
                    token, Utils.getIPAddress(true), new Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (result) {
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
     * The sign-out happens only after a non-null params result; a null result or a failure shows a
     * retry message and leaves the user signed in.
     */
    private void getMobileParamsAndSignOut() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result != null)
                    MOVIMemberApp.getInstance().signOut();
                else
                    MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
            }
        });
    }

    /**
     * Mobile params are loaded between the login and the iCare request. A null result idles the
     * button and shows the can't-log-in message.
     */
    private void getMobileParamsAndGetICareInformation(final UserModel user, final Website website) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result != null) {
                    getICareMemberInfo(user, website);
                } else {
                    signInBtn.idle();
                    MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.can_not_log_in));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.can_not_log_in));
            }
        });
    }


    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, so it is reached through the
     * generated dispatcher. An empty phoneNumber yields a bare "tel:" URI.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    public void openPhoneCall() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+phoneNumber));
        getContext().startActivity(intent);
    }

    /**
     * When CALL_PHONE is denied, ACTION_DIAL opens the dialer with the number filled in, which
     * needs no permission.
     */
    @OnPermissionDenied(Manifest.permission.CALL_PHONE)
    public void showDeniedPermission() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+phoneNumber));
        getContext().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to the generated dispatcher so it can call openPhoneCall
        // or showDeniedPermission.
        CountrySelectionFragmentPermissionsDispatcher.onRequestPermissionsResult(CountrySelectionFragment.this,requestCode,  grantResults);
    }
}
