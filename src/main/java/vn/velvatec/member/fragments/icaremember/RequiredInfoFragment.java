/*
 * Collects a store and a company for the new-member form kept in the shared ICareMemberBody.
 * setData runs on every view-state restore: it reads store, website and company from the body,
 * drops a store whose website id does not match, and then assigns or lists candidate stores from
 * the PreferenceService cache. When that cache is empty it falls back to loadStoreFromServer. The
 * user picks a store from a dialog and a company through SearchCompanyActivity, which needs a
 * store first. isValidateFields requires both, and actionContinue writes them back to the body and
 * the app before advancing.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.SearchCompanyActivity;

public class RequiredInfoFragment extends BaseNewMemberFragment {
    private Company company;
    private LinearLayout layoutCompany;
    private LinearLayout layoutStore;
    private Store store;
    private TextView tvCompany;
    private TextView tvStore;
    private Website website;
    /**
     * Candidate stores for the "vn" website, shown in the pick dialog; cleared at the start of
     * each setData so repeated restores do not duplicate entries.
     */
    private List<Store> stores = new ArrayList<>();


    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        this.layoutStore = findViewById(R.id.layout_store);
        this.tvStore = findViewById(R.id.tv_store);
        this.layoutCompany = findViewById(R.id.layout_company);
        this.tvCompany = findViewById(R.id.tv_company);
        this.layoutStore.setOnClickListener(this);
        this.layoutCompany.setOnClickListener(this);
    }

    /**
     * Nothing is written to the bundle; the fields are rebuilt from the ICareMemberBody in
     * onViewStateRestored instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // setData is driven from here, so each restore re-reads the body and rebuilds stores.
        setData();
    }

    public void setData() {
        this.stores.clear();
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            this.store = iCareMemberBody.getStore();
            this.website = iCareMemberBody.getWebsite();
            this.company = iCareMemberBody.getCompany();
            // A store belonging to a different website than the body's is discarded and its label
            // cleared, so the store row below is offered again; e.g. store websiteId 2 with
            // website id 3 leaves store null.
            if (this.store != null) {
                if (this.website.getId() == this.store.getWebsiteId()) {
                    this.tvStore.setText(this.store.getName());
                } else {
                    this.store = null;
                    this.tvStore.setText(null);
                }
            }
            if (this.company != null) {
                this.tvCompany.setText(this.company.getCompanyName());
            }
            // In edit mode the company row is disabled, so the saved company cannot be changed
            // from this step.
            if (iCareMemberBody.isEdit()) {
                this.layoutCompany.setEnabled(false);
            }
        }
        // The store row is shown whenever no valid store is set and a website is known.
        if (this.store == null && this.website != null) {
            this.layoutStore.setVisibility(View.VISIBLE);
            List<Store> listStore = PreferenceService.getInstance(getContext()).getListStore();
            // For a website code other than "vn" the store is assigned automatically. Every cached
            // store with a matching website id is assigned in turn, so the last match is kept. The
            // method returns without loading from the server whenever the cache is non-empty, even
            // if nothing matched.
            if (!this.website.getCode().equalsIgnoreCase("vn")) {
                if (Utils.isNotEmpty(listStore)) {
                    for (Store store : listStore) {
                        if (store.getWebsiteId() == this.website.getId()) {
                            this.store = store;
                            this.tvStore.setText(store.getName());
                        }
                    }
                    return;
                }
                loadStoreFromServer();
            } else if (Utils.isNotEmpty(listStore)) {
                for (Store store : listStore) {
                    if (store.getWebsiteId() == this.website.getId()) {
                        this.stores.add(store);
                    }
                }
            } else {
                loadStoreFromServer();
            }
        }
    }

    @Override
    protected boolean isValidateFields() {
        // Store is checked before company, so with both missing only the store message appears;
        // the parent's validation runs only when both are set.
        if (this.store == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_store));
            return false;
        } else if (this.company == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_your_company));
            return false;
        } else {
            return super.isValidateFields();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13 is the request code used for SearchCompanyActivity in onClick.
        if (resultCode == Activity.RESULT_OK && requestCode == 13) {
            // The picked company arrives as a Serializable extra under the key "Company" and
            // replaces any earlier choice.
            this.company = (Company) data.getSerializableExtra("Company");
            this.tvCompany.setText(this.company.getCompanyName());
        }
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            // Values go back into the shared body so a later restore of this step sees the same
            // choices; the store is also handed to the app even when the body is null.
            iCareMemberBody.setStore(this.store);
            iCareMemberBody.setCompany(this.company);
            iCareMemberBody.setWebsite(this.website);
        }
        MOVIMemberApp.getInstance().setStore(this.store);
        super.actionContinue();
    }

    @Override
    public void onClick(View v) {
        if (v == this.layoutStore) {
            // Tapping the store row does nothing while stores is empty, as on non-"vn" websites
            // where the store is assigned automatically.
            if (Utils.isNotEmpty(this.stores)) {
                showListStoreDialog(this.stores);
            }
        } else if (v == this.layoutCompany) {
            // A company can be searched only after a store is set; otherwise the empty-store
            // message is shown.
            if (this.store == null) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_store));
            } else {
                MOVIMemberApp.getInstance().startActivityForResult(SearchCompanyActivity.class, 13);
            }
        } else {
            super.onClick(v);
        }
    }

    private void loadStoreFromServer() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                // The progress dialog is hidden before the isAdded check, so it is dismissed even
                // after the fragment has been detached.
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (!RequiredInfoFragment.this.isAdded()) {
                    return;
                }
                // The stores are read again from the PreferenceService cache, not from result;
                // result only has to be non-null.
                if (result != null) {
                    List<Store> listStore = PreferenceService.getInstance(RequiredInfoFragment.this.getContext()).getListStore();
                    if (listStore != null && !listStore.isEmpty()) {
                        // Same split as in setData, except that here the loop stops at the first
                        // matching store for non-"vn" websites.
                        if (!RequiredInfoFragment.this.website.getCode().equalsIgnoreCase("vn")) {
                            for (Store store : listStore) {
                                if (store.getWebsiteId() == RequiredInfoFragment.this.website.getId()) {
                                    RequiredInfoFragment.this.store = store;
                                    RequiredInfoFragment.this.tvStore.setText(store.getName());
                                    break;
                                }
                            }
                        } else {
                            for (Store store : listStore) {
                                if (store.getWebsiteId() == RequiredInfoFragment.this.website.getId()) {
                                    RequiredInfoFragment.this.stores.add(store);
                                }
                            }
                        }
                        // Returns whenever the cache is non-empty, even if no store matched; the
                        // error dialog below appears only for a null result or an empty cache.
                        return;
                    }
                }
                // No stores could be loaded
                BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog.newInstance(currentActivity, RequiredInfoFragment.this.getContext().getString(R.string.error), RequiredInfoFragment.this.getString(R.string.error_something_went_wrong), 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (!RequiredInfoFragment.this.isAdded()) {
                    return;
                }
                BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                // The exception's message becomes the dialog body.
                InformationDialog.newInstance(currentActivity, RequiredInfoFragment.this.getContext().getString(R.string.error), e.getMessage(), 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    private void showListStoreDialog(final List<Store> stores) {
        String[] items = new String[stores.size()];
        for (int i = 0; i < stores.size(); i++) {
            Store store = stores.get(i);
            // Labels are looked up by store code through getStringByKey, with the store name
            // passed as the second argument.
            items[i] = MOVIMemberApp.getInstance().getStringByKey(store.getCode(), store.getName());
        }
        new AlertDialog.Builder(getContext()).setTitle(R.string.choose_store).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both items and stores, since items was built in the same order.
                RequiredInfoFragment.this.store = stores.get(which);
                RequiredInfoFragment.this.tvStore.setText(RequiredInfoFragment.this.store.getName());
            }
        }).show();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_required_info;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.information);
    }
}
