/*
 * Lets the user pick a store region before the guest login. On view restore it forces Vietnamese
 * language and country, then takes the website list from preferences or, when that is empty, from
 * MagentoService. setData picks the websites, and the store list, from preferences or from
 * MobileGatewayService, is narrowed to the chosen website and shown in a RecyclerView. Tapping a
 * store, or having one already saved, calls nextFragment. actionContinue copies the store and
 * website into the shared ICareMemberBody and the app, reconfigures the API and opens
 * NewLoginActivity, while a separate environment handler wipes user data and signs out.
 */
package vn.velvatec.member.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.StoreIdAdapter;
import vn.velvatec.member.fragments.icaremember.BaseNewMemberFragment;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.NewLoginActivity;
import vn.velvatec.member.utils.AppUtils;

public class ChooseRegionFragment extends BaseNewMemberFragment {
    /**
     * Stores shown in the list; replaced by the preferences list in setData, then filtered in
     * place by setupRegion down to the stores of website.
     */
    private List<Store> stores = new ArrayList<>();
    private StoreIdAdapter storeIdAdapter;
    private StoreIdAdapter.OnItemClickListener onItemClickListener;
    private RecyclerView recyclerView;
    private ImageView ivLogo;
    private TextView tvEnv;

    /**
     * Website whose stores are listed: taken from the previous page's ICareMemberBody when
     * present, otherwise matched by country code in setData.
     */
    private Website website;
    /**
     * The website with code vn when the list has one, otherwise the first; actionContinue puts
     * this into ICareMemberBody, while the app gets website.
     */
    private Website selectedWebsite;
    /**
     * Store last tapped in the list; stays null if the screen moves on through the saved-store
     * path without a tap.
     */
    private Store store;

    @Override
    protected void initViews() {
        ivLogo = findViewById(R.id.iv_logo);
        tvEnv = findViewById(R.id.tv_env);
        recyclerView = findViewById(R.id.rv_store_id);
        tvEnv.setVisibility(View.GONE);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Language and country are reset to Vietnamese on every restore, overriding whatever was
        // saved before.
        MOVIMemberApp.getInstance().changeLanguage("vi");
        PreferenceService.getInstance(getContext()).setLanguageCode("vi");
        //hard code country to vn
        PreferenceService.getInstance(getContext()).setCountryCode("vn");
        // Lay website da luu
        List<Website> listWebsite = PreferenceService.getInstance(getContext()).getListWebsite();

        // get du lieu tu page truoc (neu co)
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            website = iCareMemberBody.getWebsite();
        }

        // A cached website list skips the network; an empty or missing one triggers a first load
        // with the full-screen progress state.
        if (Utils.isNotEmpty(listWebsite)) {
            getCountryData(listWebsite);
        } else {
            loadWebsitesFromServer(LoadingMode.FIRST_LOAD);
        }
    }

    /**
     * Fills each website's country from its code, then hands the list to setData; an empty list
     * passes straight through and setData ignores it.
     */
    private void getCountryData(List<Website> listWebsite) {
        if (Utils.isNotEmpty(listWebsite)) {
            for (int i = 0; i < listWebsite.size(); i++) {
                Website temp = listWebsite.get(i);
                temp.setCountry(AppUtils.getCountry(temp.getCode()));
            }
        }
        setData(listWebsite);
    }

    /**
     * Only FIRST_LOAD drives the progress, content and error screens; REFRESH reports failures in
     * a snackbar, and any other mode fails silently.
     */
    private void loadWebsitesFromServer(LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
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
                    default:
                        break;
                }

                getCountryData(result);
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        // Retry calls this method again with the same mode, so the progress screen
                        // comes back.
                        showError(e.getMessage(), getContext().getString(R.string.retry), view -> {
                            loadWebsitesFromServer(mode);
                        });
                        break;
                    case REFRESH:
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                }
            }
        });
    }

    private void setData(List<Website> listWebsite) {
        if (Utils.isEmpty(listWebsite)) {
            return;
        }
        // The saved Magento token is cleared each time a non-empty website list is applied.
        PreferenceService.getInstance(getContext()).setMagentoToken(null);
        selectedWebsite = listWebsite.get(0);
        // No break, so the last vn code wins; e.g. codes [th, vn, my] select the vn website, while
        // [th, my] keep th.
        for (int i = 0; i < listWebsite.size(); i++) {
            if (listWebsite.get(i).getCode().equalsIgnoreCase("vn")) {
                selectedWebsite = listWebsite.get(i);
            }
        }
        // The stored country becomes the selected website's code, so the lookup below normally
        // reads that same code back; the device country is used only when it comes back empty.
        PreferenceService.getInstance(getContext()).setCountryCode(selectedWebsite.getCode());

        if (website == null) {
            String country = PreferenceService.getInstance(getContext()).getCountryCode();
            if (TextUtils.isEmpty(country)) {
                country = Utils.getDeviceCountryCode(getContext());
            }
            for (Website websiteTmp : listWebsite) {
                if (websiteTmp.getCode().equalsIgnoreCase(country)) {
                    website = websiteTmp;
                    break;
                }
            }
            // With no code match, the first website is used and its code is stored as the country.
            if (website == null) {
                website = listWebsite.get(0);
                PreferenceService.getInstance(getContext()).setCountryCode(website.getCode());
            }
        }

        // Cached stores are used directly only when non-empty; otherwise they are fetched through
        // the mobile gateway.
        stores = PreferenceService.getInstance(getContext()).getListStore();
        if (Utils.isNotEmpty(stores) && website != null) {
            setupRegion();
        } else {
            loadStoreFromServer();
        }
    }

    private void setupRegion() {
        if (website != null) {
            // Walks backwards so a removal never shifts an index still to be visited; e.g. website
            // id 2 over stores with website ids [1, 2, 1] leaves only the middle store.
            for (int i = stores.size() - 1; i >= 0; i--) {
                if (stores.get(i).getWebsiteId() != website.getId()) {
                    stores.remove(i);
                }
            }
        } else {
            // Without a website, every store but the first is removed; the loop stops above index
            // 0.
            for (int i = stores.size() - 1; i > 0; i--) {
                stores.remove(i);
            }
        }

        // "vn_north" first, "vn_south" last.
        Collections.sort(stores, Store.NORTH_FIRST);

        // A previously saved store skips the choice: nextFragment runs 200 ms later through a
        // handler on the current thread's looper, while the list below is still built.
        if (PreferenceService.getInstance(getContext()).getSelectedStore() != null) {
            // Delay 200 ms
            new Handler().postDelayed(() -> {
                nextFragment();
            }, 200);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A tap saves the store in the field, preferences and the app before moving on, so later
        // screens see it.
        onItemClickListener = store -> {
            this.store = store;

            PreferenceService.getInstance(getContext()).setSelectedStore(store);
            MOVIMemberApp.getInstance().setStore(store);

            nextFragment();
        };

        storeIdAdapter = new StoreIdAdapter(getContext(), stores, onItemClickListener);
        recyclerView.setAdapter(storeIdAdapter);

    }

    private void loadStoreFromServer() {
        showProgress();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                // Success hides the app-level progress dialog, then reads the stores back from
                // preferences rather than from result; a null result or an empty stored list shows
                // the error screen with a retry that repeats this call.
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result != null) {
                    List<Store> listStore = PreferenceService.getInstance(getContext()).getListStore();
                    if (listStore != null && !listStore.isEmpty()) {
                        showContent();
                        stores = listStore;
                        setupRegion();
                    } else {
                        showError(getString(R.string.error_something_went_wrong), getContext().getString(R.string.retry), view -> {
                            loadStoreFromServer();
                        });
                    }

                } else {
                    showError(getString(R.string.error_something_went_wrong), getContext().getString(R.string.retry), view -> {
                        loadStoreFromServer();
                    });
                }

            }

            @Override
            public void onFailed(Throwable e) {
                showError(e.getMessage(), getContext().getString(R.string.retry), view -> {
                    loadStoreFromServer();
                });
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_chooose_region;
    }

    /**
     * Empty and without a super call, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void actionContinue() {
        // Only with an ICareMemberBody are the store and website copied and the API reconfigured;
        // the login activity opens as a guest login either way, with request code 60.
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            iCareMemberBody.setStore(store);
            iCareMemberBody.setWebsite(selectedWebsite);
            // The app gets website while the body gets selectedWebsite; they differ when the
            // previous page supplied a website other than the vn one.
            MOVIMemberApp.getInstance().setWebsite(website);
            MOVIMemberApp.getInstance().configApi();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsGuestLogin", true);
        MOVIMemberApp.getInstance().startActivityForResult(NewLoginActivity.class, bundle, 60);
    }

    private void onEnvironmentSelected(DialogInterface dialog, int which) {
        // which is the index chosen in the dialog, compared with the ordinal of the current
        // environment; picking the current one does nothing.
        if (PreferenceService.getInstance(getContext()).getEnvironment().ordinal() == which) {
            return;
        }
        // The country code is cleared before the new environment is stored and local user data is
        // wiped.
        PreferenceService.getInstance(getContext()).setCountryCode("");
        // Ghi lai enviroment vao local storage
        PreferenceService.getInstance(getContext()).setEnvironment(which);
        // Clear local data
        MOVIMemberApp.getInstance().clearUserData();
        // Get data for current environment
        getMobileParams();
    }

    private void getMobileParams() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                // Both outcomes hide the dialog; the user is signed out on failure and on a
                // non-null result, but a null result leaves the session as is.
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result != null) {
                    MOVIMemberApp.getInstance().signOut();
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().signOut();
            }
        });
    }
}
