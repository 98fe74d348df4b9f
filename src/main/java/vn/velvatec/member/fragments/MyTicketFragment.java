/*
 * Shows the member's tickets in a swipe-to-refresh list fetched from MagentoService in one
 * request, with no paging. The first load covers the screen with a progress view and builds the
 * TicketAdapter. A swipe starts a REFRESH that replaces the adapter's contents. On a first-load
 * failure the screen shows an error with a retry action; on a refresh failure it shows a snackbar
 * message.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.TicketAdapter;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class MyTicketFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout layoutRefresh;

    private TicketAdapter adapter;

    public static MyTicketFragment newInstance() {
        return new MyTicketFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null view from the base class means the screen was already built, so no second
        // load starts.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_my_ticket, container, false);
            findViews();
            getDataFromServer(LoadingMode.FIRST_LOAD);
        }
        return root;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.list_ticket);
    }

    private void findViews() {
        layoutRefresh = findViewById(R.id.layout_refresh);
        layoutRefresh.setColorSchemeResources(R.color.colorAccent);
        // A swipe only starts a REFRESH; the spinner is stopped in the callback on success and on
        // failure.
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer(LoadingMode.REFRESH);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
    }

    private void getDataFromServer(final LoadingMode mode) {
        // Only first load shows the progress view; a refresh relies on the swipe spinner instead.
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }

        // Every mode makes the same request with the same arguments; mode only decides how the
        // result is shown.
        MagentoService.getInstance().getListTicketByCustomerId(null, new Callback<List<TicketModel>>() {
            @Override
            public void onSuccess(List<TicketModel> result) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter = new TicketAdapter(getContext(), result);
                        recyclerView.setAdapter(adapter);
                        break;

                    // A refresh reuses the adapter built by a successful first load and replaces
                    // its list.
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        adapter.refresh(result);
                        break;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        // The retry action starts another FIRST_LOAD, so the progress view comes
                        // back while it runs.
                        showError(e.getMessage(), getString(R.string.refresh),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getDataFromServer(LoadingMode.FIRST_LOAD);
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

    @Override
    public String getScreenName() {
        return "MyTicketScreen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
