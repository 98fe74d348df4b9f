/*
 * Shows one tab of the order list: orders of a given orderType loaded from the mobile gateway 10
 * per page, with pull-to-refresh, load-more paging and a keyword filter. newInstance fixes the
 * order type, the tab position and an optional order to open. setData runs on each view-state
 * restore; it shows an empty list when the app has no account and otherwise starts a FIRST_LOAD.
 * Each successful FIRST_LOAD or REFRESH reports the total to a parent OrderFragment for the tab
 * label. Each successful load reapplies the keyword filter and updates paging. Tapping an order
 * either opens the issue list or fetches the order's details and opens the detail screen.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.OrderList;
import vn.velvatec.core.models.mobilegateway.Status;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviOrderAdapter;
import vn.velvatec.member.fragments.home.OrderFragment;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.ui.MoviOrderDetailActivity;

public class MoviOrderListFragment extends BaseFragment {

    private RecyclerView rvOrderList;
    private MoviOrderAdapter adapter;
    private SwipeRefreshLayout layoutRefresh;
    private MoviOrderAdapter.MoviOrderAdapterListener moviOrderAdapterListener;
    private OrderFragment.OrderFragmentListener orderFragmentListener;
    private TextView tvTitle;
    private int orderType;
    /**
     * Page last requested, shared by all load modes; LOAD_MORE moves it on and a failed LOAD_MORE
     * moves it back.
     */
    private int page = 1;
    /**
     * Server-reported total, set only by FIRST_LOAD and REFRESH results and passed to the parent's
     * tab label; 0 until then.
     */
    private long total = 0;
    /**
     * Tab position; only position 0 starts the parent's loading indicator and opens selectedOrder.
     */
    private int position;
    /**
     * Order to open once the list has loaded; it is cleared after opening so that it opens only
     * once.
     */
    private Order selectedOrder;
    private String keyword;
    /**
     * Gates both the parent's indicator on FIRST_LOAD and the loading dialog shown while order
     * details are fetched.
     */
    private boolean isShowLoading;
    /**
     * When true, taps on orders with no loan or with pending or canceled status go to the issue
     * list instead of the detail screen.
     */
    private boolean issue;

    public MoviOrderListFragment() {

    }

    public static MoviOrderListFragment newInstance(int orderType, int position, Order selectedOrder, boolean isShowLoading, OrderFragment.OrderFragmentListener orderFragmentListener) {
        MoviOrderListFragment fragment = new MoviOrderListFragment();

        // The values are kept in fields, not in the arguments bundle.
        fragment.setArguments(new Bundle());
        fragment.orderType = orderType;
        fragment.position = position;
        fragment.selectedOrder = selectedOrder;
        fragment.isShowLoading = isShowLoading;
        fragment.orderFragmentListener = orderFragmentListener;
        return fragment;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        this.tvTitle = findViewById(R.id.tv_header_title);

        this.rvOrderList = findViewById(R.id.rv_order_list);

        this.layoutRefresh = findViewById(R.id.layout_refresh);
        this.layoutRefresh.setColorSchemeResources(R.color.colorAccent);

        // Pull-to-refresh gets a listener only when an account exists; without one the list stays
        // empty.
        if (MOVIMemberApp.getInstance().getAccount() != null) {
            this.layoutRefresh.setOnRefreshListener(() -> getDataFromServer(LoadingMode.REFRESH));
        }

        moviOrderAdapterListener = (item) -> {
            Bundle bundle = new Bundle();
            // Example: with issue set, an order whose loan id is 0 goes to ListIssueActivity with
            // category id 3 and request code 10; with issue false, every tap first fetches the
            // order's details by its increment id.
            if (issue && (item.getLoanId() == 0 || item.getStatus() == Status.pending || item.getStatus() == Status.canceled)) {
                bundle.putSerializable("Order", item);
                bundle.putInt("CategoryId", 3);
                MOVIMemberApp.getInstance().startActivityForResult(ListIssueActivity.class, bundle, 10);
            } else {
                getOrderDetail(item.getIncrementId());
            }
        };
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_movi_order_list;
    }

    public void setData() {
        // The layout manager is set before either branch, so both the empty list and the loaded
        // list can attach an adapter.
        this.rvOrderList.setLayoutManager(new LinearLayoutManager(getContext()));

        if (MOVIMemberApp.getInstance().getAccount() == null) {
            // Without an account an empty adapter with a no-op tap handler is shown; there is no
            // load-more listener and no request is sent.
            this.adapter = new MoviOrderAdapter(getContext(), new ArrayList<>(), new MoviOrderAdapter.MoviOrderAdapterListener() {
                @Override
                public void onClickViewDetail(Order item) {
                    // Do nothing
                }
            });
            this.rvOrderList.setAdapter(getAdapter());

        } else {
            getDataFromServer(LoadingMode.FIRST_LOAD);
        }
    }

    /**
     * Get Order List
     */
    private void getDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                // The parent's indicator starts only for tab 0 with isShowLoading set, so the
                // other tabs load without it.
                if (position == 0 && isShowLoading && orderFragmentListener != null) {
                    orderFragmentListener.onBeginGetData();
                }
                page = 1;
                break;
            case REFRESH:
                page = 1;
                break;
            case LOAD_MORE:
                page++;
                break;
        }
        // Ten orders per page, filtered by the fragment's orderType.
        MobileGatewayOrderService.getInstance().getOrderListByOrderType(page, 10, orderType, new Callback<OrderList>() {
            @Override
            public void onSuccess(OrderList result) {
                // Success finishes the parent's indicator only from tab 0, matching where the
                // begin call is made.
                if (position == 0 && orderFragmentListener != null) {
                    orderFragmentListener.onFinishGetData();
                }

                // A REFRESH that arrives before any adapter exists, for example a pull-to-refresh
                // after a failed first load, is handled as FIRST_LOAD so that the adapter and its
                // load-more listener get built.
                switch (mode == LoadingMode.REFRESH && adapter == null ? LoadingMode.FIRST_LOAD : mode) {
                    case FIRST_LOAD:
                        total = result.getTotal();
                        if (getParentFragment() instanceof OrderFragment) {
                            ((OrderFragment) getParentFragment()).setTabLayoutOrderFilterText(position, total);
                        }

                        // FIRST_LOAD replaces any earlier adapter, and taps are routed through
                        // moviOrderAdapterListener.
                        adapter = new MoviOrderAdapter(getContext(), result.getOrders(), moviOrderAdapterListener);
                        getAdapter().setOnLoadMoreListener(() -> getDataFromServer(LoadingMode.LOAD_MORE));
                        rvOrderList.setAdapter(getAdapter());
                        break;
                    case REFRESH:
                        total = result.getTotal();
                        if (getParentFragment() instanceof OrderFragment) {
                            ((OrderFragment) getParentFragment()).setTabLayoutOrderFilterText(position, total);
                        }
                        layoutRefresh.setRefreshing(false);
                        getAdapter().refresh(result.getOrders());
                        break;
                    // LOAD_MORE leaves total unchanged and appends to the rows already shown.
                    case LOAD_MORE:
                        getAdapter().stopLoadMore();
                        getAdapter().addAll(result.getOrders());
                        break;
                }

                // Reapplying the keyword after every successful load keeps new or refreshed rows
                // under the current search; keyword is still null if setKeyword was never called.
                adapter.filter(keyword);
                getAdapter().setLoadMoreEnable(!result.isLastPage());
                // Stopped for every mode, so the refresh spinner never stays on after a successful
                // load.
                layoutRefresh.setRefreshing(false);

                if (position == 0) {
                    if (selectedOrder != null) {
                        // The open is posted 100 ms later, after the adapter is set. selectedOrder
                        // is cleared inside the post so later loads of tab 0 do not open it again,
                        // and then the parent is told through onOrderDirect. The order given to
                        // newInstance or setSelectedOrder is opened as it is, without a detail
                        // fetch.
                        new Handler().postDelayed(() -> {
                            directToOrderDetail(selectedOrder);
                            selectedOrder = null;

                            if (orderFragmentListener != null) {
                                orderFragmentListener.onOrderDirect();
                            }
                        }, 100);
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // On failure the parent's indicator and the refresh spinner are finished for every
                // position and the list is left unchanged. A failed LOAD_MORE steps page back and
                // turns the footer into tap-to-retry.
                if (orderFragmentListener != null) {
                    orderFragmentListener.onFinishGetData();
                }
                if (mode == LoadingMode.LOAD_MORE) {
                    page--;
                    getAdapter().stopLoadMore();
                    getAdapter().loadMoreError();
                }
                layoutRefresh.setRefreshing(false);
            }
        });
    }

    private void getOrderDetail(String orderNumber) {
        // The dialog is shown only when isShowLoading is set, but both outcomes call
        // hideLoadingDialog.
        if (isShowLoading) {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        }
        MobileGatewayOrderService.getInstance().getOrderDetailByOrderNumber(orderNumber, new Callback<Order>() {
            @Override
            public void onSuccess(Order result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // Opens the order returned by the detail fetch, not the tapped list item.
                directToOrderDetail(result);
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed fetch only closes the dialog, and no screen opens.
                MOVIMemberApp.getInstance().hideLoadingDialog();
            }
        });
    }

    public MoviOrderAdapter getAdapter() {
        return adapter;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // A keyword set before the first load is stored here and applied by the next successful
        // load.
        if (adapter != null) {
            adapter.filter(keyword);
        }

    }

    /**
     * 0 until a FIRST_LOAD or REFRESH succeeds.
     */
    public long getTotal() {
        return total;
    }

    public void directToOrderDetail(Order order) {
        Bundle bundle = new Bundle();
        // Same key "Order" and request code 9 as the installment order list's tap handler.
        bundle.putSerializable("Order", order);
        MOVIMemberApp.getInstance().startActivityForResult(MoviOrderDetailActivity.class, bundle, 9);
    }

    public void setSelectedOrder(Order selectedOrder) {
        // Read only by the next successful load of tab 0; a load that has already finished will
        // not pick it up.
        this.selectedOrder = selectedOrder;
    }
}
