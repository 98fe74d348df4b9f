/*
 * Landing screen where a guest picks a region (store) from a spinner and then enters one of
 * several flows: browsing, cash advance, forms, air tickets, sign-in or help. Restoring view state
 * forces Vietnamese language settings and loads websites from cache or the Magento service.
 * setData then chooses the websites and loads that website's stores from cache or the mobile
 * gateway into the spinner. If no store has been saved yet, a StoreIdDialog asks for one, and its
 * listener syncs preferences, the app and the spinner. The flow buttons push the chosen store and
 * website into the app singleton before routing, and onActivityResult continues to sign-in or
 * sign-up when a launched screen returns OK.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.StoreAdapter;
import vn.velvatec.member.adapters.StoreSpinnerAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.StoreIdDialog;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.LoginIssueActivity;
import vn.velvatec.member.ui.NewLoginActivity;
import vn.velvatec.member.ui.NewPasscodeActivity;
import vn.velvatec.member.ui.SmartShoppingActivity;
import vn.velvatec.member.ui.WelcomeActivity;
import vn.velvatec.member.utils.AppUtils;

public class RegionSelectionFragmentNew extends BaseNewMemberFragment {

    private StoreAdapter adapter;
    /**
     * Store list shown in the spinner, taken from preferences and trimmed in place to one website.
     */
    private List<Store> stores = new ArrayList<>();
    /**
     * website is the member's resolved website, from the body or the stored country code;
     * selectedWebsite is the one whose code is "vn", else the first in the list. actionContinue
     * hands them to different places.
     */
    private Website website, selectedWebsite;

    private Store store;
    private SwipeRefreshLayout layoutRefresh;
    private Spinner spinRegion;
    private StoreSpinnerAdapter spinnerAdapter;
    private ImageView backBtn, ivLogo;
    private TextView needHelpBtn, tvAboutUs, tvEnv;
    private LinearLayout browseProductBtn, instantCashBtn, applyFormBtn, airTicketBtn;
    private CircularProgressButton signInBtn;
    private InformationDialog applicationOwnerDialog;
    /**
     * Built once in initViews and passed to the store dialog and the about-us popup; they must
     * exist before either can be shown.
     */
    private StoreIdDialog.StoreIdDialogListener storeIdDialogListener;
    private InformationDialog.InformationDialogListener openPhoneCallListener;

    private long websiteId;
    /**
     * Filled from the about-us popup's callback; starts empty so a call made before the popup
     * reports a number dials "tel:" alone.
     */
    private String phoneNumber = "";

    @Override
    protected void initViews() {
        layoutRefresh = findViewById(R.id.layout_refresh);
        ivLogo = findViewById(R.id.iv_logo);
        spinRegion = findViewById(R.id.spin_region);
        needHelpBtn = findViewById(R.id.btn_needs_help);
        browseProductBtn = findViewById(R.id.browse_product_btn);
        instantCashBtn = findViewById(R.id.instant_cash_btn);
        applyFormBtn = findViewById(R.id.apply_form_btn);
        airTicketBtn = findViewById(R.id.air_ticket_btn);
        signInBtn = findViewById(R.id.btn_sign_in);
        tvAboutUs = findViewById(R.id.tv_about_us);
        ivLogo = findViewById(R.id.iv_logo);
        tvEnv = findViewById(R.id.tv_env);

        layoutRefresh.setOnRefreshListener(this);
        needHelpBtn.setOnClickListener(this);
        browseProductBtn.setOnClickListener(this);
        instantCashBtn.setOnClickListener(this);
        applyFormBtn.setOnClickListener(this);
        airTicketBtn.setOnClickListener(this);
        signInBtn.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);

        tvEnv.setVisibility(View.GONE);
        // Called when the user picks a store in the StoreIdDialog: saves it as the selected store,
        // gives it to the app and moves the spinner to the matching row.
        storeIdDialogListener = store -> {
            PreferenceService.getInstance(getContext()).setSelectedStore(store);
            MOVIMemberApp.getInstance().setStore(store);
            if (stores != null) {
                // There is no break, so if two stores share an id the last matching index is the
                // one left selected.
                for (int i = 0; i < stores.size(); i++) {
                    if (stores.get(i).getId() == store.getId()) {
                        spinRegion.setSelection(i);
                    }
                }
            }
        };

        openPhoneCallListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                // Goes through the permissions dispatcher instead of calling openPhoneCall
                // directly, so the permission check runs before any call is placed.
                RegionSelectionFragmentNewPermissionsDispatcher.openPhoneCallWithPermissionCheck(RegionSelectionFragmentNew.this);
            }

            @Override
            public void onNegativeButtonClick() {
            }
        };
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Language and country are reset to Vietnamese on every restore; setData later overwrites
        // the country code with the chosen website's code.
        MOVIMemberApp.getInstance().changeLanguage("vi");
        PreferenceService.getInstance(getContext()).setLanguageCode("vi");
        PreferenceService.getInstance(getContext()).setCountryCode("vn");
        List<Website> listWebsite = PreferenceService.getInstance(getContext()).getListWebsite();
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            website = iCareMemberBody.getWebsite();
        }

        // Cached websites are used as they are; only an empty cache triggers a network load.
        if (Utils.isNotEmpty(listWebsite)) {
            getCountryData(listWebsite);
        } else {
            loadWebsitesFromServer(LoadingMode.FIRST_LOAD);
        }
    }

    private void getCountryData(List<Website> websites) {
        if (Utils.isNotEmpty(websites)) {
            for (int i = 0; i < websites.size(); i++) {
                // Gives each website the country object that AppUtils maps from its code.
                websites.get(i).setCountry(AppUtils.getCountry(websites.get(i).getCode()));
            }
        }
        setData(websites);
    }

    private void loadWebsitesFromServer(final LoadingMode mode) {
        // The mode picks the indicator: FIRST_LOAD uses the full progress and error views, while
        // REFRESH uses only the swipe spinner and reports failure in a snackbar so the current
        // content stays visible.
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

                getCountryData(result);
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry keeps the same mode, so a failed first load retries as
                                // a first load.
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

    private void setData(List<Website> websites) {
        // An empty or null list leaves the screen as it is; the Magento token is cleared only once
        // a usable list is applied.
        if (Utils.isEmpty(websites)) {
            return;
        }
        PreferenceService.getInstance(getContext()).setMagentoToken(null);

        selectedWebsite = websites.get(0);
        // There is no break, so the last website with code "vn" (any case) wins; e.g. codes [kh,
        // VN, la] give VN, and with no match the first website stays selected.
        for (int i = 0; i < websites.size(); i++) {
            if (websites.get(i).getCode().equalsIgnoreCase("vn")) {
                selectedWebsite = websites.get(i);
            }
        }
        PreferenceService.getInstance(getContext()).setCountryCode(selectedWebsite.getCode());

        if (website == null) {
            String countryCode = PreferenceService.getInstance(getContext()).getCountryCode();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = Utils.getDeviceCountryCode(getContext());
            }

            for (Website website : websites) {
                if (website.getCode().equalsIgnoreCase(countryCode)) {
                    this.website = website;
                    break;
                }
            }

            // No website matched the country code, so the first is used and the stored country
            // code is changed to match it.
            if (this.website == null) {
                this.website = websites.get(0);
                PreferenceService.getInstance(getContext()).setCountryCode(this.website.getCode());
            }
        }

        stores = PreferenceService.getInstance(getContext()).getListStore();
        // The spinner is built from the cache only when it has stores; otherwise they are fetched
        // and setupRegionSpinner runs from the callback.
        if (Utils.isNotEmpty(stores) && website != null) {
            setupRegionSpinner();
        } else {
            loadStoreFromServer();
        }

        // setOnItemSelectedListener replaces any earlier listener, so calling setData again does
        // not stack handlers; each pick updates the store field and the saved selected store.
        spinRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> v, View adapter, int position, long rowLong) {
                store = (Store) spinRegion.getSelectedItem();
                PreferenceService.getInstance(getContext()).setSelectedStore(store);
            }
        });
    }

    private void setupRegionSpinner() {
        // Removes in place, walking backwards so indexes stay valid, and keeps only stores of the
        // resolved website.
        if (website != null) {
            int countStore = stores.size();
            for (int i = countStore - 1; i >= 0; i--) {
                if (stores.get(i).getWebsiteId() != website.getId()) {
                    stores.remove(i);
                }
            }
        } else {
            // Keep only the first store
            int countStore = stores.size();
            // Stops at index 1, so index 0 always survives; e.g. five stores leave one.
            for (int i = countStore - 1; i > 0; i--) {
                stores.remove(i);
            }
        }
        // Opposite to RegionSelectionFragment: 'vn_south' first and 'vn_north' last.
        Collections.sort(stores, Collections.reverseOrder(Store.NORTH_FIRST));

        spinnerAdapter = new StoreSpinnerAdapter(getContext(), stores);
        spinRegion.setAdapter(spinnerAdapter);
        // A store saved earlier, by this spinner or by the dialog, selects its matching row by id;
        // with none saved, the user is asked to choose through the dialog.
        Store selectedStore = PreferenceService.getInstance(getContext()).getSelectedStore();
        if (selectedStore == null) {
            FragmentActivity fragmentActivity = getActivity();
            // The dialog needs a host activity; if the fragment is detached it is skipped and the
            // spinner keeps its default row.
            if (fragmentActivity != null) {
                StoreIdDialog storeIdDialog = StoreIdDialog.newInstance(fragmentActivity, stores, storeIdDialogListener);
                storeIdDialog.show(fragmentActivity.getSupportFragmentManager(), "dialog");
            }
        } else {
            for (int i = 0; i < stores.size(); i++) {
                if (stores.get(i).getId() == selectedStore.getId()) {
                    spinRegion.setSelection(i);
                }
            }
        }
    }

    private void loadStoreFromServer() {
        showProgress();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                if (result != null) {
                    // The store list is read back from preferences after the call instead of from
                    // the result; a null result or an empty list leads to the retryable error
                    // view.
                    List<Store> listStore = PreferenceService.getInstance(getContext()).getListStore();
                    if (listStore != null && !listStore.isEmpty()) {
                        showContent();
                        stores = listStore;
                        setupRegionSpinner();
                        return;
                    }
                }

                showError(getString(R.string.error_something_went_wrong), getContext().getString(R.string.retry), view -> loadStoreFromServer());
            }

            @Override
            public void onFailed(Throwable e) {
                showError(e.getMessage(), getContext().getString(R.string.retry), view -> loadStoreFromServer());
            }
        });
    }

    @Override
    protected void actionContinue() {
        // Reads the spinner directly so the latest on-screen choice is used even if no selection
        // event has arrived.
        store = (Store) spinRegion.getSelectedItem();
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            iCareMemberBody.setStore(store);
            // The body receives selectedWebsite while the app receives website; they differ when
            // the member's website is not the "vn" one. configApi runs after the website is set.
            iCareMemberBody.setWebsite(selectedWebsite);
            MOVIMemberApp.getInstance().setWebsite(website);
            MOVIMemberApp.getInstance().configApi();
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("IsGuestLogin", true);
        // Opens login as a guest with request code 60; an OK result goes on to sign-in or sign-up
        // in onActivityResult.
        MOVIMemberApp.getInstance().startActivityForResult(NewLoginActivity.class, bundle, 60);
    }

    @Override
    protected boolean isValidateFields() {
        // Continuing is blocked until the spinner has an item selected, with a snackbar explaining
        // why.
        if (spinRegion.getSelectedItem() == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_store));
            return false;
        }

        return super.isValidateFields();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.select_region);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("Website", website);
        outState.putSerializable("Store", store);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            MOVIMemberApp.getInstance().getCurrentActivity().onBackPressed();
        } else if (v == needHelpBtn) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("Website", MOVIMemberApp.getInstance().getWebsite());
            // Social id and phone are added only when the app holds a member body; the website
            // always comes from the app.
            if (MOVIMemberApp.getInstance().getiCareMemberBody() != null) {
                bundle.putString("SocialId", MOVIMemberApp.getInstance().getiCareMemberBody().getSocialId());
                bundle.putString("Phone", MOVIMemberApp.getInstance().getiCareMemberBody().getMobilePhone());
            }
            MOVIMemberApp.getInstance().startActivity(LoginIssueActivity.class, bundle);
        } else if (v == signInBtn) {
            goToSignInSignUp();
        } else {
            // Taps on the logo are ignored and about us only shows the owner popup; neither clears
            // the authorization below.
            if (v == ivLogo) {
                return;
            } else if (v == tvAboutUs) {

                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                if (activity == null) return;
                AppUtils.showApplicationOwnerPopup(activity, openPhoneCallListener, objects -> {
                    // Keeps the earlier phoneNumber when the popup reports a null or empty first
                    // value.
                    if (objects[0] != null && !((String) objects[0]).isEmpty()) {
                        phoneNumber = (String) objects[0];
                    }
                });
                return;
            }
            // Every flow button below first clears the B2B authorization, reconfigures the API and
            // hands the spinner's store and the website to the app, so each flow starts as a guest
            // with the current region.
            PreferenceService.getInstance(getContext()).setB2BAuthorization(null);
            MOVIMemberApp.getInstance().configApi();

            store = (Store) spinRegion.getSelectedItem();
            MOVIMemberApp.getInstance().setStore(store);
            MOVIMemberApp.getInstance().setWebsite(website);
            if (v == browseProductBtn) {
                // Browsing and cash advance set the new-ICM flag to true; the form and air-ticket
                // buttons set it to false before sign-in.
                MOVIMemberApp.getInstance().setIsNewIcm(true);
                actionContinue();
            } else if (v == instantCashBtn) {
                MOVIMemberApp.getInstance().setIsNewIcm(true);
                Bundle bundle = new Bundle();
                bundle.putBoolean("CashAdvance", true);
                // Request code 59 is handled like 60 in onActivityResult: an OK result continues
                // to sign-in or sign-up.
                MOVIMemberApp.getInstance().startActivityForResult(SmartShoppingActivity.class, bundle, 59);
            } else if (v == applyFormBtn) {
                MOVIMemberApp.getInstance().setIsNewIcm(false);
                goToSignInSignUp();
            } else if (v == airTicketBtn) {
                MOVIMemberApp.getInstance().setIsNewIcm(false);
                goToSignInSignUp();
            }
        }
    }

    private void onEnvironmentChosen(DialogInterface dialog, int which) {
        // Choosing the environment that is already active does nothing; otherwise the country code
        // is cleared, the new index saved and user data wiped before signing out.
        if (PreferenceService.getInstance(getContext()).getEnvironment().ordinal() == which) return;
        PreferenceService.getInstance(getContext()).setCountryCode("");
        PreferenceService.getInstance(getContext()).setEnvironment(which);
        MOVIMemberApp.getInstance().clearUserData();
        getMobileParamsAndSignOut();
    }

    public void openPhoneCall() {
        // ACTION_CALL places the call at once, which Android allows only with the phone-call
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        getContext().startActivity(intent);
    }

    public void showDeniedPermission() {
        // ACTION_DIAL only opens the dialer with the number filled in and needs no permission, so
        // it still works after the permission is refused.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        getContext().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result on to the dispatcher that started the request.
        RegionSelectionFragmentNewPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void goToSignInSignUp() {
        // A first-time user continues to the next fragment of this flow; anyone else goes to the
        // passcode screen with type 5 and social login set.
        if (PreferenceService.getInstance(getContext()).isFirstLoginApp(getContext())) {
            nextFragment();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("Type", 5);
            bundle.putBoolean("LoginViaSocial", true);
            MOVIMemberApp.getInstance().startActivity(NewPasscodeActivity.class, bundle);
        }
    }

    private void getMobileParamsAndSignOut() {
        MOVIMemberApp.getInstance().showProgressDialog();
        // The progress dialog is hidden on both paths; a null result counts as failure, so
        // sign-out happens only after params arrive.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. Codes 59 and 60 both come from this fragment's flows; 33
        // expects an ICareMember extra and opens the welcome screen with its social id.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 59:
                case 60:
                    goToSignInSignUp();
                    break;

                case 33:
                    ICareMember iCareMember = (ICareMember) data.getSerializableExtra("ICareMember");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SocialId", iCareMember.getSocialId());
                    MOVIMemberApp.getInstance().startActivity(WelcomeActivity.class, bundle);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads websites in REFRESH mode, which reruns setData and therefore the
        // store loading.
        loadWebsitesFromServer(LoadingMode.REFRESH);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_region_selection_new;
    }
}
