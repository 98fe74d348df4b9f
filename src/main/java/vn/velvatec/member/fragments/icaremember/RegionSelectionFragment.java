/*
 * Lets a member pick one store (region) of an already chosen website during the new-member flow.
 * When the view state is restored, the website and store come from the saved bundle or, on a fresh
 * start, from the shared ICareMemberBody. The cached store list is filtered to that website,
 * sorted and shown in a RecyclerView with the earlier store preselected; if the cache is empty,
 * mobile params are fetched first. On continue the adapter's selection is written back to the body
 * and, inside WelcomeActivity, to the app before submitting.
 */
package vn.velvatec.member.fragments.icaremember;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.StoreAdapter;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.WelcomeActivity;

public class RegionSelectionFragment extends BaseNewMemberFragment {

    /**
     * Holds the cached store list, trimmed in place to the current website's stores; the adapter
     * is built over this same list.
     */
    private List<Store> data = new ArrayList<>();
    private StoreAdapter adapter;
    /**
     * Store and website to restore; store seeds the adapter's initial selection and is the saved
     * value while no adapter exists yet.
     */
    private Store store;
    private Website website;

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A saved bundle wins over the body, so a selection made before recreation survives even
        // if the body still holds an older store.
        if (savedInstanceState != null) {
            website = (Website) savedInstanceState.getSerializable("Website");
            store = (Store) savedInstanceState.getSerializable("Store");
        } else {
            ICareMemberBody iCareMemberBody = getICareMemberBody();
            if (iCareMemberBody != null) {
                website = iCareMemberBody.getWebsite();
                store = iCareMemberBody.getStore();
            }
        }

        // Stores can only be filtered by website, so without one nothing is loaded and the list
        // stays empty.
        if (website == null) {
            return;
        }
        data = PreferenceService.getInstance(getContext()).getListStore();
        if (Utils.isNotEmpty(data)) {
            // Walks backwards so that removing an element never shifts an index still to be
            // visited; e.g. with website ids [1, 2, 1] and website 1, index 1 is removed and
            // indexes 2 and 0 remain valid.
            for (int i = data.size() - 1; i >= 0; i--) {
                if (data.get(i).getWebsiteId() != website.getId()) {
                    data.remove(i);
                }
            }
            // 'vn_north' first, 'vn_south' last.
            Collections.sort(data, Store.NORTH_FIRST);
            adapter = new StoreAdapter(getContext(), data);
            adapter.setSelected(store);
            recyclerView.setAdapter(adapter);
        } else {
            loadStoreFromServer();
        }
    }

    private void loadStoreFromServer() {
        showProgress();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                if (result != null) {
                    // The store list is read back from preferences after the call rather than
                    // taken from the result; a null result or a still-empty list both fall through
                    // to the error view.
                    List<Store> listStore = PreferenceService.getInstance(getContext()).getListStore();
                    if (listStore != null && !listStore.isEmpty()) {
                        showContent();
                        data = listStore;
                        for (int i = data.size() - 1; i >= 0; i--) {
                            if (data.get(i).getWebsiteId() != website.getId()) {
                                data.remove(i);
                            }
                        }
                        adapter = new StoreAdapter(getContext(), data);
                        recyclerView.setAdapter(adapter);
                        return;
                    }
                }

                // Each retry reruns the whole fetch, so the user can repeat until the list
                // arrives.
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
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            // Writes the chosen store into the body that later screens read.
            iCareMemberBody.setStore(adapter.getSelected());
        }

        if (getActivity() instanceof WelcomeActivity) {
            MOVIMemberApp.getInstance().setStore(adapter.getSelected());
            ((WelcomeActivity) getActivity()).actionSubmit();
        }
    }

    @Override
    protected boolean isValidateFields() {
        // Continuing is blocked until a row is selected, with a snackbar explaining why.
        if (adapter.getSelected() == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_store));
            return false;
        }

        return super.isValidateFields();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.select_region);
    }

    private RecyclerView recyclerView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("Website", website);
        // Before the list has loaded there is no adapter, so the originally restored store is kept
        // instead of being lost.
        outState.putSerializable("Store", adapter != null ? adapter.getSelected() : store);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_region_selection;
    }
}
