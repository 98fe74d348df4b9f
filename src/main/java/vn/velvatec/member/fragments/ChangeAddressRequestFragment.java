/*
 * Shows the current member's change-address requests in a list, fetched from the B2B API and
 * sorted newest first. Every load goes through loadDataFromSever, whether it comes from the first
 * view setup, a pull-to-refresh or the create screen returning RESULT_OK. The adapter field is the
 * shared state. A successful FIRST_LOAD creates it, and a REFRESH then replaces its rows. Requests
 * run on a new thread and deliver their results on the main thread.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.ChangeAddressRequestList;
import vn.velvatec.core.models.b2b.ChangeAddressRequestModel;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.ItemOffsetDecoration;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ChangeAddressTicketAdapter;
import vn.velvatec.member.ui.CreateChangeAddressDetailsActivity;

public class ChangeAddressRequestFragment extends BaseFragment {
    /**
     * Set once in initViews. loadDataFromSever reads its id, so initViews must run before any
     * load.
     */
    private ICareMember iCareMember;
    /**
     * Stays null until a FIRST_LOAD succeeds. onRefresh uses this to choose its loading mode.
     */
    private ChangeAddressTicketAdapter adapter;
    private RecyclerView recyclerView;

    public static BaseFragment newInstance() {
        return new ChangeAddressRequestFragment();
    }

    @Override
    protected void initViews() {
        iCareMember = MOVIMemberApp.getInstance().getICareMember();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.d_10));
        findViewById(R.id.button_new).setOnClickListener(this);
        // Only a successful FIRST_LOAD creates the adapter. REFRESH assumes the adapter already
        // exists, so a refresh without one (the first load failed) loads as FIRST_LOAD.
        loadDataFromSever(LoadingMode.FIRST_LOAD);
    }

    @Override
    public void onRefresh() {
        loadDataFromSever(adapter == null ? LoadingMode.FIRST_LOAD : LoadingMode.REFRESH);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.update_address_requestment);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onClick(View view) {
        // Opens the create screen with "New" set to true and request code 49. Only the RESULT_OK
        // it returns causes a reload.
        if (view.getId() == R.id.button_new) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("New", true);
            MOVIMemberApp.getInstance().startActivityForResult(CreateChangeAddressDetailsActivity.class, bundle, 49);
        }
        // The superclass handler runs for every click, including the button_new case above.
        super.onClick(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any activity result of RESULT_OK reloads the list, and a
        // cancelled create screen leaves it unchanged.
        if (resultCode == (Activity.RESULT_OK)) {
            onRefresh();
        }
    }

    private void loadDataFromSever(LoadingMode loadingMode) {
        // The request body comes out as {"filter":{"associateId":<member
        // id>,"type":1},"sort":{"sortBy":"createdAt","sortDirection":"DESC"},"pageNumber":1,"pageSize":100}.
        // Only the 100 newest requests are fetched, and no later page is requested.
        JsonObject jsonObject = new JsonObject();
        JsonObject filter = new JsonObject();
        filter.addProperty("associateId", iCareMember.getId());
        filter.addProperty("type", 1);

        JsonObject sort = new JsonObject();
        sort.addProperty("sortBy", "createdAt");
        sort.addProperty("sortDirection", "DESC");

        jsonObject.add("filter", filter);
        jsonObject.add("sort", sort);
        jsonObject.addProperty("pageNumber", 1);
        jsonObject.addProperty("pageSize", 100);
        // FIRST_LOAD shows the full progress view and REFRESH shows the pull-to-refresh indicator.
        // Any other mode starts the request with no indicator.
        switch (loadingMode) {
            case FIRST_LOAD:
                showProgress();
                break;
            case REFRESH:
                showRefresh();
                break;
            default:
                break;
        }

        // The network call runs on a fresh thread. observeOn moves both callbacks to the main
        // thread, so they may touch views and the adapter.
        ApiService.getB2BApi()
                .searchChangeAddressRequest(jsonObject)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<B2BResponse<ChangeAddressRequestList>>() {
                            @Override
                            public void call(B2BResponse<ChangeAddressRequestList> response) {
                                // Null items become an empty list, so the adapter always gets a
                                // list. getData() itself is used without a null check.
                                List<ChangeAddressRequestModel> list = new ArrayList<>();
                                if (response.getData().getItems() != null) {
                                    list = response.getData().getItems();
                                }
                                // Modes other than REFRESH and FIRST_LOAD fall through, so the
                                // response is dropped and the list stays as it was.
                                switch (loadingMode) {
                                    case REFRESH:
                                        hideRefresh();
                                        adapter.refresh(list);
                                        break;
                                    case FIRST_LOAD:
                                        showContent();
                                        // Each FIRST_LOAD success builds a new adapter, including
                                        // a retry from the error view, so the list never holds
                                        // stale rows.
                                        adapter = new ChangeAddressTicketAdapter(getContext(), list);
                                        recyclerView.setAdapter(adapter);
                                        break;
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed FIRST_LOAD replaces the content with an error view
                                // whose button retries as FIRST_LOAD. A failed REFRESH keeps the
                                // current list and shows the message in a snackbar.
                                switch (loadingMode) {
                                    case FIRST_LOAD:
                                        showError(throwable.getMessage(), getString(R.string.refresh), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                loadDataFromSever(LoadingMode.FIRST_LOAD);
                                            }
                                        });
                                        break;
                                    case REFRESH:
                                        hideRefresh();
                                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                                        break;
                                }
                            }
                        }
                );
    }

    @Override
    protected int getContentView() {
        // Layout that must contain recycler_view and button_new, both looked up in initViews.
        return R.layout.fragment_change_address_request;
    }

}
