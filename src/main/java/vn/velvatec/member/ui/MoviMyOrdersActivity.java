/*
 * Lists orders under four filter tabs, each with its own adapter and page counter. onCreate fills
 * lists indexed by tab position: server order-type codes, tab labels, current page and adapters,
 * so index i means the same tab in all of them. getDataFromServer requests a page for the tab
 * selected when it is called. Its callback writes only into that tab's slots, building the adapter
 * on the first response and refreshing or appending after that. Swipe-to-refresh,
 * OrderRefreshEvent from the event bus and the adapter's load-more hook all go through that
 * method, and the search box filters the visible tab's adapter locally.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.OrderList;
import vn.velvatec.core.models.mobilegateway.Status;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviOrderAdapter;
import vn.velvatec.member.events.OrderRefreshEvent;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;

public class MoviMyOrdersActivity extends BaseActivity {
    private ImageView ivBack, ivOrderSearch;
    private RecyclerView rvOrderList;
    private TextView tvTitle, tvOrderStatus;
    private EditText etSearch;
    private SwipeRefreshLayout layoutRefresh;
    private FloatingActionButton fabFilter;
    /**
     * Replaced in onCreate by four null slots, one per tab; a null slot means that tab has no
     * loaded data yet, and the success callback builds its adapter.
     */
    private List<MoviOrderAdapter> adapterList = new ArrayList<>();
    /**
     * setData adds one null slot per tab, so its positions line up with the tab positions.
     */
    private List<OrderList> ordersList = new ArrayList<>();
    /**
     * Holds the adapter built most recently, which may belong to a tab other than the selected
     * one.
     */
    private MoviOrderAdapter adapter;
    private int selectedTab = 0;
    /**
     * Last page requested for each tab, counted from 1; rolled back when a request fails.
     */
    private List<Integer> currentPageList;
    /**
     * Holds the page being requested; the value that lasts per tab is kept in currentPageList.
     */
    private int page = 1;
    private List<Integer> orderTypeList;
    private List<String> orderTypeTextList;
    private TabLayout tabLayoutOrderFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Server order-type code for each tab position, paired by index with the labels below; for
        // example the third tab requests type 3 and the fourth requests type 2.
        orderTypeList = Arrays.asList(0, 1, 3, 2);
        // Arrays.asList gives fixed-size lists: set works, but add would throw
        // UnsupportedOperationException.
        currentPageList = Arrays.asList(1, 1, 1, 1);
        orderTypeTextList = Arrays.asList(
                getString(R.string.all_order),
                getString(R.string.bnpl_order),
                getString(R.string.fnpl_order),
                getString(R.string.cash_advance_order));
        adapterList = Arrays.asList(null, null, null, null);
        // The layout must be set before findViews looks up views, and setData uses those views, so
        // this order is required.
        setContentView(R.layout.activity_movi_my_orders);
        findViews();
        tvTitle.setText(R.string.my_installment_orders);
        setData();
    }

    private boolean issue;

    /**
     * Delivered on the main thread because it touches the refresh layout; it shows the spinner and
     * reloads page 1 of the selected tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationOrderRefreshEvent(OrderRefreshEvent event) {
        layoutRefresh.setRefreshing(true);
        getDataFromServer(LoadingMode.REFRESH);
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        tvOrderStatus = findViewById(R.id.tv_order_status);
        layoutRefresh = findViewById(R.id.layout_refresh);
        layoutRefresh.setColorSchemeResources(R.color.colorAccent);
        // A swipe reloads page 1 of whichever tab is selected at that moment.
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer(LoadingMode.REFRESH);
            }
        });
        rvOrderList = findViewById(R.id.rv_order_list);
        fabFilter = findViewById(R.id.fab_filter);
        ivOrderSearch = findViewById(R.id.iv_order_search);
        etSearch = findViewById(R.id.et_search);
        tabLayoutOrderFilter = findViewById(R.id.tab_layout_order_filter);
    }

    private void setData() {
        rvOrderList.setLayoutManager(new LinearLayoutManager(this));
        // Clearing first keeps tab positions aligned with the list indexes used everywhere else.
        tabLayoutOrderFilter.removeAllTabs();
        // TabLayout selects the first tab added, so tab 0 is drawn highlighted and the others
        // grey.
        for (int i = 0; i < orderTypeList.size(); i++) {
            ordersList.add(null);
            tabLayoutOrderFilter.addTab(tabLayoutOrderFilter.newTab());
            TabLayout.Tab tab = tabLayoutOrderFilter.getTabAt(i);
            if (tab != null) tab.setCustomView(getTabView(i == 0, orderTypeTextList.get(i)));
        }
        tabLayoutOrderFilter.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Colours the chosen tab's label and greys the rest; a tab with no adapter yet is
                // fetched from page 1 with the loading dialog, and a loaded tab gets its kept
                // adapter back with the pages it already has.
                for (int i = 0; i < tabLayoutOrderFilter.getTabCount(); i++) {
                    TabLayout.Tab _tab = tabLayoutOrderFilter.getTabAt(i);
                    if (_tab != null) {
                        ((TextView) _tab.getCustomView().findViewById(R.id.tv_order_filter)).setTextColor(getColor(i == tab.getPosition() ? R.color.primary_400 : R.color.gray));
                        selectedTab = tab.getPosition();
                        if (adapterList.get(selectedTab) == null) {
                            getDataFromServer(LoadingMode.FIRST_LOAD);
                        } else {
                            rvOrderList.setAdapter(adapterList.get(selectedTab));
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The listener is attached after the tabs exist, so the automatic selection of tab 0 fires
        // no callback; this call loads it, since selectedTab is still 0.
        getDataFromServer(LoadingMode.FIRST_LOAD);
        ivBack.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action filters. Returning false for other actions lets the
                // editor handle them by default. A tab not loaded yet has no adapter; its load
                // applies the search text when it arrives.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (adapterList.get(selectedTab) != null) adapterList.get(selectedTab).filter(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * FIRST_LOAD and REFRESH ask for page 1, and LOAD_MORE asks for the tab's stored page plus
     * one. The new page is stored before the request and restored on failure. For example, a tab
     * at page 2 loading more requests page 3, and a failure sets it back to 2.
     */
    private void getDataFromServer(LoadingMode mode) {
        // Captured so that a tab switch during the request cannot send the result into another
        // tab's slots.
        final int requestTab = selectedTab;
        final int previousPage = currentPageList.get(requestTab);
        switch (mode) {
            case FIRST_LOAD:
                MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
                page = 1;
                break;
            case REFRESH:
                page = 1;
                break;
            case LOAD_MORE:
                page = previousPage + 1;
                break;
        }
        currentPageList.set(requestTab, page);
        // Requests 10 orders per page for the tab's order-type code.
        MobileGatewayOrderService.getInstance().getOrderListByOrderType(page, 10, orderTypeList.get(requestTab), new Callback<OrderList>() {
            @Override
            public void onSuccess(OrderList result) {
                // The adapter is looked up through the tab that sent the request; a tab not loaded
                // yet gets its adapter whatever the mode.
                switch (adapterList.get(requestTab) == null ? LoadingMode.FIRST_LOAD : mode) {
                    case FIRST_LOAD:
                        MOVIMemberApp.getInstance().hideLoadingDialog();
                        // When issue is set and the order has loan id 0 or is pending or canceled,
                        // the issue list opens with the order and category 3 (request code 10).
                        // Otherwise the full order is fetched by its increment id and the detail
                        // screen opens (request code 9).
                        MoviOrderAdapter.MoviOrderAdapterListener listener = new MoviOrderAdapter.MoviOrderAdapterListener() {
                            @Override
                            public void onClickViewDetail(Order order) {
                                Bundle bundle = new Bundle();
                                if (issue && (order.getLoanId() == 0 || order.getStatus() == Status.pending || order.getStatus() == Status.canceled)) {
                                    bundle.putSerializable("Order", order);
                                    bundle.putInt("CategoryId", 3);
                                    MOVIMemberApp.getInstance().startActivityForResult(ListIssueActivity.class, bundle, 10);
                                } else {
                                    MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
                                    // The same bundle is filled inside the callback; on failure
                                    // only the dialog is hidden and nothing opens.
                                    MobileGatewayOrderService.getInstance().getOrderDetailByOrderNumber(order.getIncrementId(), new Callback<Order>() {
                                        @Override
                                        public void onSuccess(Order result) {
                                            MOVIMemberApp.getInstance().hideLoadingDialog();
                                            bundle.putSerializable("Order", result);
                                            MOVIMemberApp.getInstance().startActivityForResult(MoviOrderDetailActivity.class, bundle, 9);
                                        }

                                        @Override
                                        public void onFailed(Throwable e) {
                                            MOVIMemberApp.getInstance().hideLoadingDialog();
                                        }
                                    });
                                }

                            }
                        };
                        adapter = new MoviOrderAdapter(MoviMyOrdersActivity.this, result.getOrders(), listener);
                        // Reaching the list end loads the next page of whichever tab is selected
                        // at that time.
                        adapter.setOnLoadMoreListener(new ArrayRecyclerAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                getDataFromServer(LoadingMode.LOAD_MORE);
                            }
                        });
                        adapterList.set(requestTab, adapter);
                        // If the user has moved to another tab, the adapter is kept and shown when
                        // its tab is chosen again.
                        if (requestTab == selectedTab) rvOrderList.setAdapter(adapter);
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        // A refresh replaces the adapter's contents with page 1.
                        adapterList.get(requestTab).refresh(result.getOrders());
                        break;
                    case LOAD_MORE:
                        // The loading state ends first, then the new page is added after the rows
                        // already shown.
                        adapterList.get(requestTab).stopLoadMore();
                        adapterList.get(requestTab).addAll(result.getOrders());
                        break;
                }
                // Runs after every load so the current search text is applied to the new contents.
                adapterList.get(requestTab).filter(etSearch.getText().toString());
                // Load-more stays on until the server marks a page as the last one.
                adapterList.get(requestTab).setLoadMoreEnable(!result.isLastPage());
                layoutRefresh.setRefreshing(false);
            }

            @Override
            public void onFailed(Throwable e) {
                // Only FIRST_LOAD showed the dialog. Restoring the page makes the next load-more
                // ask for the same page again.
                if (mode == LoadingMode.FIRST_LOAD) MOVIMemberApp.getInstance().hideLoadingDialog();
                layoutRefresh.setRefreshing(false);
                currentPageList.set(requestTab, previousPage);
                // Only a load-more left the adapter waiting in its loading state, so only then is
                // it stopped and marked as failed.
                if (mode == LoadingMode.LOAD_MORE) {
                    adapterList.get(requestTab).stopLoadMore();
                    adapterList.get(requestTab).loadMoreError();
                }
            }
        });
    }

    private void loadOrdersBySelectedTab(Integer requestTab) {
        requestTab = requestTab != null ? requestTab : selectedTab;
        Integer page = currentPageList.get(requestTab);
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        Integer finalRequestTab = requestTab;
        MobileGatewayOrderService.getInstance().getOrderListByOrderType(page, 10, orderTypeList.get(requestTab), new Callback<OrderList>() {
            @Override
            public void onSuccess(OrderList result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (adapter != null) adapter.stopLoadMore();
                OrderList previousOrderList = ordersList.get(finalRequestTab);
                if (previousOrderList != null) {
                    // Lấy danh sách trước đó, thêm danh sách mới và cập nhật trạng thái trang cuối
                    previousOrderList.getOrders().addAll(result.getOrders());
                    previousOrderList.setLastPage(result.isLastPage());
                    result = previousOrderList;
                }
                ordersList.set(finalRequestTab, result);
                if (tabLayoutOrderFilter.getTabAt(0) != null) {
                    ((TextView)tabLayoutOrderFilter.getTabAt(finalRequestTab).getCustomView().findViewById(R.id.tv_order_filter)).setText(orderTypeTextList.get(finalRequestTab) + String.valueOf(result.getTotal()));
                }
                if (finalRequestTab == selectedTab) {
                    bindOrderList();
                }
                adapter.filter(etSearch.getText().toString());
                layoutRefresh.setRefreshing(false);
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    public void bindOrderList() {
        OrderList listOrder = ordersList.get(selectedTab);
        MoviOrderAdapter.MoviOrderAdapterListener listener = new MoviOrderAdapter.MoviOrderAdapterListener() {
            @Override
            public void onClickViewDetail(Order order) {
                Bundle bundle = new Bundle();
                if (issue && (order.getLoanId() == 0 || order.getStatus() == Status.pending || order.getStatus() == Status.canceled)) {
                    bundle.putSerializable("Order", order);
                    bundle.putInt("CategoryId", 3);
                    MOVIMemberApp.getInstance().startActivityForResult(ListIssueActivity.class, bundle, 10);
                } else {
                    MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
                    MobileGatewayOrderService.getInstance().getOrderDetailByOrderNumber(order.getIncrementId(), new Callback<Order>() {
                        @Override
                        public void onSuccess(Order result) {
                            MOVIMemberApp.getInstance().hideLoadingDialog();
                            bundle.putSerializable("Order", result);
                            MOVIMemberApp.getInstance().startActivityForResult(MoviOrderDetailActivity.class, bundle, 9);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            MOVIMemberApp.getInstance().hideLoadingDialog();
                        }
                    });
                }

            }
        };
        if (adapter == null) {
            adapter = new MoviOrderAdapter(MoviMyOrdersActivity.this, listOrder.getOrders(), listener);
            rvOrderList.setAdapter(adapter);
            adapter.setOnLoadMoreListener(new ArrayRecyclerAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    getDataFromServer(LoadingMode.LOAD_MORE);
                }
            });
        }
        adapter.setLoadMoreEnable(!listOrder.isLastPage());
    }

    /**
     * Inflated without a parent so TabLayout can host it as the custom view; the colours match the
     * ones onTabSelected applies.
     */
    public View getTabView(boolean isSelected, String tabTitle) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.item_indicator_my_order_filter, null, false);
        TextView textInfo = tabView.findViewById(R.id.tv_order_filter);
        if (tabTitle != null) {
            textInfo.setText(tabTitle);
        }
        if (isSelected) {
            textInfo.setTextColor(getColor(R.color.primary_400));
        } else {
            textInfo.setTextColor(getColor(R.color.gray));
        }
        return tabView;
    }

    @Override
    public void onClick(View v) {
        // Registered in setData with this activity as the listener; the back icon closes the
        // screen.
        if (v == ivBack) {
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "MoviMyOrdersScreen";
    }
}
