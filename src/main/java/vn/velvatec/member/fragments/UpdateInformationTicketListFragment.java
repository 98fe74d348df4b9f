/*
 * Shows the current member's update-information tickets as one list fetched through a search
 * request. The JSON body filters by member id and type 2, sorts by createdAt newest first, and
 * always asks for page 1 with size 20. FIRST_LOAD builds the adapter and REFRESH replaces its
 * items. LOAD_MORE shows no progress and is ignored by both callbacks. Pull-to-refresh and any OK
 * activity result both reload the list.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.UpdateInfoRequestList;
import vn.velvatec.core.models.b2b.UpdateInfoRequestModel;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.ItemOffsetDecoration;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.B2BUpdateInfoTicketAdapter;

public class UpdateInformationTicketListFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private B2BUpdateInfoTicketAdapter adapter;

    /**
     * Read once in onCreateView before the first request; it may be null.
     */
    private ICareMember iCareMember;

    public static UpdateInformationTicketListFragment newInstance() {
        return new UpdateInformationTicketListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);

        if (root == null) {
            root = inflater.inflate(R.layout.fragment_update_information_ticket_list, container, false);

            iCareMember = MOVIMemberApp.getInstance().getICareMember();

            findViews();
            loadDataFromSever(LoadingMode.FIRST_LOAD);
        }
        return root;
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.d_10));
    }

    /**
     * Always reloads in REFRESH mode, which replaces the items of the adapter built by the first
     * load.
     */
    @Override public void onRefresh() {
        loadDataFromSever(LoadingMode.REFRESH);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any activity result that returns OK reloads the
        // list.
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    private void loadDataFromSever(final LoadingMode mode) {
        Log.d("Test", "load mode ticket: " + mode.name());

        JsonObject rootObject = new JsonObject();
        JsonObject filterObject = new JsonObject();
        // With no member the filter uses -1 as the id, and the request is still sent.
        filterObject.addProperty("associateId", iCareMember != null ? iCareMember.getId() : -1L);
        filterObject.addProperty("type", 2);

        JsonObject sortObject = new JsonObject();
        sortObject.addProperty("sortBy", "createdAt");
        sortObject.addProperty("sortDirection", "DESC");

        rootObject.add("filter", filterObject);
        rootObject.add("sort", sortObject);
        // The page number is fixed at 1, so only the first 20 tickets are asked for on every load.
        rootObject.addProperty("pageNumber", 1);
        rootObject.addProperty("pageSize", 20);

        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
            case REFRESH:
                showRefresh();
                break;
            case LOAD_MORE:
                break;
        }

        ApiService.getB2BApi().
                searchUpdateInfoRequest(rootObject)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<B2BResponse<UpdateInfoRequestList>>() {
                    @Override
                    public void call(B2BResponse<UpdateInfoRequestList> response) {

                        // A null item list from the server becomes an empty list, so the adapter
                        // always receives a non-null list.
                        List<UpdateInfoRequestModel> ticketList = new ArrayList<>();
                        if (response.getData().getItems() != null) {
                            ticketList = response.getData().getItems();
                        }

                        switch (mode) {
                            case FIRST_LOAD:
                                showContent();

                                adapter = new B2BUpdateInfoTicketAdapter(getActivity(), ticketList);
                                recyclerView.setAdapter(adapter);

                                break;
                            case REFRESH:
                                hideRefresh();
                                // Replaces the whole list with the new first page.
                                adapter.refresh(ticketList);
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        switch (mode) {
                            case FIRST_LOAD:
                                // The retry button, labeled with the refresh string, repeats a
                                // FIRST_LOAD, which builds a new adapter on success.
                                showError(throwable.getMessage(), getString(R.string.refresh),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loadDataFromSever(LoadingMode.FIRST_LOAD);
                                            }
                                        });
                                break;

                            case REFRESH:
                                hideRefresh();
                                // A failed refresh keeps the current list and only reports the
                                // message in a snackbar.
                                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                                break;

                            case LOAD_MORE:
                                break;
                        }
                    }
                });
    }

    @Override
    public String getScreenName() {
        return "UpdateInformationTicketList";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
