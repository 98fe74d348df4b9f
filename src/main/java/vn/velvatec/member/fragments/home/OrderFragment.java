/*
 * Shows the user's installment orders as one ViewPager2 page per order type, with a TabLayout row
 * kept in step with the pager in both directions. setData builds everything: the tabs, a new pager
 * adapter, the tab and page listeners, and the search box handler. It runs on every view-state
 * restore and again from showOrderDetail. The child list pages report back through
 * OrderFragmentListener, which drives the top progress bar and clears the selected order. Search
 * text is sent only to the page currently shown, found by its fragment tag.
 */
package vn.velvatec.member.fragments.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviOrderListPagerAdapter;
import vn.velvatec.member.fragments.MoviOrderListFragment;
import vn.velvatec.member.ui.HomeActivity;

public class OrderFragment extends BaseHomeFragment {

    private ImageView ivBack;
    private TextView tvTitle;
    private LinearProgressIndicator lpiTop;
    private TabLayout tabLayoutOrderFilter;
    private ViewPager2 vpOrderList;
    private EditText etSearch;

    private MoviOrderListPagerAdapter pagerAdapter;
    private int selectedTab = 0;
    /**
     * Order type codes in tab order; index i here and in orderTypeTextList describe the same tab.
     */
    private List<Integer> orderTypeList;
    private List<String> orderTypeTextList;
    private OrderFragmentListener orderFragmentListener;
    /**
     * Passed to each newly built pager adapter; showOrderDetail sets it and onOrderDirect clears
     * it.
     */
    private Order selectedOrder;
    /**
     * Kept so the next setData call can unregister this exact instance before adding a new one.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    public interface OrderFragmentListener {
        void onOrderDirect();
        void onBeginGetData();
        void onFinishGetData();
    }

    public static OrderFragment newInstance() {
        OrderFragment fragment = new OrderFragment();
        // Supply params input
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab order is 0, 1, 3, 2, so position 2 shows type 3 and position 3 shows type 2; the
        // label list below must follow the same order.
        orderTypeList = Arrays.asList(0, 1, 3, 2);
        orderTypeTextList = Arrays.asList(getString(R.string.all_order), getString(R.string.bnpl_order), getString(R.string.fnpl_order), getString(R.string.cash_advance_order));
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_movi_my_orders;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Each restore rebuilds the tabs, the adapter and the listeners, with the loading
        // indicator shown.
        setData(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        lpiTop = findViewById(R.id.lpi_top);
        tabLayoutOrderFilter = findViewById(R.id.tab_layout_order_filter);
        vpOrderList = findViewById(R.id.vp_order_list);
        etSearch = findViewById(R.id.et_search);
        // The limit equals the number of types (4), so all order pages stay alive while the user
        // switches tabs.
        vpOrderList.setOffscreenPageLimit(orderTypeList.size());
    }

    private void setData(boolean isShowLoading) {
        ivBack.setVisibility(View.GONE);
        tvTitle.setText(R.string.my_installment_orders);

        // Clearing the order both here and in HomeActivity means a later rebuild does not pass the
        // old order back to the adapter.
        orderFragmentListener = new OrderFragmentListener() {
            @Override
            public void onOrderDirect() {
                selectedOrder = null;
                HomeActivity activity = (HomeActivity) getActivity();
                if (activity != null) {
                    activity.setOrder(null);
                }
            }

            @Override
            public void onBeginGetData() {
                setProgress(View.VISIBLE);
            }

            @Override
            public void onFinishGetData() {
                setProgress(View.GONE);
            }
        };

        // Old tabs are removed first so repeated setData calls don't pile up tabs. Their custom
        // views are set below, once the adapter that builds them exists.
        tabLayoutOrderFilter.removeAllTabs();
        for (int i = 0; i < orderTypeList.size(); i++) {
            tabLayoutOrderFilter.addTab(tabLayoutOrderFilter.newTab());
        }

        pagerAdapter = new MoviOrderListPagerAdapter(getChildFragmentManager(), getLifecycle(), getActivity(),
                orderTypeList, orderTypeTextList, selectedOrder, isShowLoading,
                orderFragmentListener);

        vpOrderList.setAdapter(pagerAdapter);

        for (int i = 0; i < tabLayoutOrderFilter.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayoutOrderFilter.getTabAt(i);
            if (tab != null) {
                // Only tab 0 gets the selected style at first; later restyling happens in
                // onPageSelected.
                tab.setCustomView(pagerAdapter.getTabView(i == 0, orderTypeTextList.get(i)));
            }
        }
        // Without removing the previous listener, every setData call would add one more that also
        // moves the pager.
        if (tabSelectedListener != null) {
            tabLayoutOrderFilter.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab to page; the page callback selects the tab back, and a repeated selection
                // goes to onTabReselected, which does nothing, so the two never loop.
                vpOrderList.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayoutOrderFilter.addOnTabSelectedListener(tabSelectedListener);

        if (pageChangeCallback != null) {
            vpOrderList.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Page to tab: the tab at position gets the selected look and every other tab gets
                // the unselected look.
                tabLayoutOrderFilter.selectTab(tabLayoutOrderFilter.getTabAt(position));
                for (int i = 0; i < tabLayoutOrderFilter.getTabCount(); i++) {
                    TabLayout.Tab tab1 = tabLayoutOrderFilter.getTabAt(i);
                    if (tab1 != null) {
                        boolean isSelected = i == position;
                        View customView = tab1.getCustomView();
                        if (customView != null) {
                            pagerAdapter.setTabView(getContext(), customView, isSelected);
                        }
                    }
                    // Empties the search box and sends the empty keyword to the current page, so a
                    // filter typed on one page does not stay on the next.
                    etSearch.setText("");
                    MoviOrderListFragment fragment = getCurrentOrderListFragment();
                    if (fragment != null) {
                        fragment.setKeyword(etSearch.getText().toString());
                    }
                }
            }
        };
        vpOrderList.registerOnPageChangeCallback(pageChangeCallback);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action applies the keyword and consumes the event;
                // any other action returns false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MoviOrderListFragment fragment = getCurrentOrderListFragment();
                    if (fragment != null) {
                        fragment.setKeyword(etSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The count is appended straight after the label with no separator: index 1 with count 5 gives
     * the second label followed by "5".
     */
    public void setTabLayoutOrderFilterText(int index, long orderCount) {
        TabLayout.Tab tab = tabLayoutOrderFilter.getTabAt(index);
        if (tab != null) {
            View customView = tab.getCustomView();
            pagerAdapter.setTabText(getContext(), customView, orderTypeTextList.get(index) + orderCount);
        }
    }

    public void setProgress(int visibility) {
        lpiTop.setVisibility(visibility);
    }

    /**
     * Uses the "f" + itemId tag that FragmentStateAdapter gives its fragments; returns null if
     * that page is not created yet or is not a MoviOrderListFragment.
     */
    private MoviOrderListFragment getCurrentOrderListFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + pagerAdapter.getItemId(vpOrderList.getCurrentItem()));
        return fragment instanceof MoviOrderListFragment ? (MoviOrderListFragment) fragment : null;
    }

    @Override
    public void showOrderDetail(Order movi_order) {
        // Stores the order, then rebuilds the pager without the loading indicator so the new
        // adapter receives it.
        selectedOrder = movi_order;
        setData(false);
    }
}
