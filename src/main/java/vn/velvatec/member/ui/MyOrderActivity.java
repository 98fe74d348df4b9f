/*
 * Shows the signed-in user's orders as a paged list fetched from MagentoService, with
 * pull-to-refresh, endless scrolling and a saved filter. getDataFromServer handles three loading
 * modes that share the page counter: a first load builds the adapter, a refresh replaces its rows,
 * and load-more appends to them. After every successful response the filter saved in
 * PreferenceService is applied again, and load-more is switched on or off from the isLastPage
 * flag. An OrderRefreshEvent delivered on the main thread starts the same refresh path. The
 * floating button opens a dialog that changes and stores the filter.
 */
package vn.velvatec.member.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.OrderAdapter;
import vn.velvatec.member.events.OrderRefreshEvent;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.CallbackList;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * Read from the "Issue" intent extra and handed to the adapter when it is created on the first
     * load.
     */
    private boolean issue;
    private FloatingActionButton fabFilter;
    /**
     * One-based number of the page most recently requested; first load and refresh reset it to 1,
     * load-more raises it before the request, and a failed load-more lowers it again.
     */
    private int page = 1;
    private SwipeRefreshLayout layoutRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_order);
        setContentView(R.layout.activity_my_order);
        issue = getIntent().getBooleanExtra("Issue", false);
        layoutRefresh = findViewById(R.id.layout_refresh);
        layoutRefresh.setColorSchemeResources(R.color.colorAccent);
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer(LoadingMode.REFRESH);
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fabFilter = findViewById(R.id.fab_filter);
        fabFilter.setOnClickListener(this);
        getDataFromServer(LoadingMode.FIRST_LOAD);
    }

    /**
     * Runs on the main thread because it touches views; it turns the spinner on itself because
     * this refresh was not started by a swipe.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationOrderRefreshEvent(OrderRefreshEvent event) {
        layoutRefresh.setRefreshing(true);
        getDataFromServer(LoadingMode.REFRESH);
    }

    /**
     * Sets page for the mode, requests that page, and handles the reply by the same mode; the
     * adapter is created only by the FIRST_LOAD branch, and the REFRESH and LOAD_MORE branches
     * reuse it.
     */
    private void getDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                page = 1;
                break;
            case REFRESH:
                page = 1;
                break;
            case LOAD_MORE:
                // Example: after pages 1 and 2 are shown, page becomes 3 before the request is
                // sent.
                page++;
                break;
        }
        // The callback reads the final mode captured at call time, so each reply is handled the
        // way its own request was started, even if another request runs in between.
        MagentoService.getInstance().getListAllOrder(page, new CallbackList<Order>() {
            @Override
            public void onSuccess(List<Order> result, boolean isLastPage) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter = new OrderAdapter(MyOrderActivity.this, result);
                        adapter.setIssue(issue);
                        recyclerView.setAdapter(adapter);
                        // The load-more listener is attached once, on the adapter built by the
                        // first load, because later refreshes and appends keep that same adapter.
                        adapter.setOnLoadMoreListener(new ArrayRecyclerAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                getDataFromServer(LoadingMode.LOAD_MORE);
                            }
                        });
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        adapter.refresh(result);
                        break;
                    case LOAD_MORE:
                        // Removes the loading row before the new orders are appended after it.
                        adapter.stopLoadMore();
                        adapter.addAll(result);
                        break;
                }
                // Applied after every mode because the rows just set or appended arrive
                // unfiltered.
                adapter.filter(PreferenceService.getInstance(MyOrderActivity.this).getFilterMyOrder());
                // A last page turns load-more off, so scrolling to the end sends no further
                // requests.
                adapter.setLoadMoreEnable(!isLastPage);
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getString(R.string.refresh), new View.OnClickListener() {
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
                    case LOAD_MORE:
                        // Undoes the earlier increment so a retry asks for the same page: if page
                        // 3 fails, page goes back to 2 and the next load-more asks for 3 again.
                        page--;
                        adapter.stopLoadMore();
                        adapter.loadMoreError();
                        break;
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "MyOrderScreen";
    }

    @Override
    public void onClick(View v) {
        if (v == fabFilter) {
            showDialogFilter();
        }
    }

    private void showDialogFilter() {
        final String[] items = new String[]{
                getString(R.string.filter_order_all),
                getString(R.string.filter_order_less)
        };
        // The saved index preselects the dialog row; index 0 is the first item (all orders) and 1
        // the second.
        final int filterSelected = PreferenceService.getInstance(MyOrderActivity.this).getFilterMyOrder();
        new AlertDialog.Builder(MyOrderActivity.this)
                .setTitle(R.string.options)
                .setSingleChoiceItems(items, filterSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the row already selected, or picking before the first load has
                        // made an adapter, only closes the dialog and saves nothing.
                        if (which != filterSelected && adapter != null) {
                            PreferenceService.getInstance(MyOrderActivity.this).setFilterMyOrder(which);
                            adapter.filter(which);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
