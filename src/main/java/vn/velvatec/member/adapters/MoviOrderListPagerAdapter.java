/*
 * Creates one order-list page for each entry in orderTypeList. Each page is a
 * MoviOrderListFragment given the entry, its position, and the selected order, loading flag and
 * listener from the second constructor. It also builds and updates the tab label views, colouring
 * the selected tab differently from the rest.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.MoviOrderListFragment;
import vn.velvatec.member.fragments.home.OrderFragment;

public class MoviOrderListPagerAdapter extends FragmentStateAdapter {

    private final Context context;
    private List<Integer> orderTypeList;
    private List<String> orderTypeTextList;

    // OrderFragment
    private boolean isShowLoading;
    /**
     * Null, along with the listener, and isShowLoading false, when the first constructor is used;
     * these values are passed to every page as they are.
     */
    private Order selectedOrder;
    private OrderFragment.OrderFragmentListener orderFragmentListener;

    public MoviOrderListPagerAdapter(FragmentActivity fragmentActivity, Context context, List<Integer> orderTypeList, List<String> orderTypeTextList) {
        super(fragmentActivity);
        this.context = context;
        this.orderTypeList = orderTypeList;
        this.orderTypeTextList = orderTypeTextList;
    }

    /**
     * Ties the pages to the given fragment manager and lifecycle instead of an activity, so the
     * pager can live inside a fragment.
     */
    public MoviOrderListPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, Context context, List<Integer> orderTypeList, List<String> orderTypeTextList, Order selectedOrder, boolean isShowLoading, OrderFragment.OrderFragmentListener _listener) {
        super(fragmentManager, lifecycle);
        this.context = context;
        this.orderTypeList = orderTypeList;
        this.orderTypeTextList = orderTypeTextList;
        this.selectedOrder = selectedOrder;
        this.isShowLoading = isShowLoading;
        this.orderFragmentListener = _listener;
    }

    @Override
    public Fragment createFragment(int position) {
        // The position indexes orderTypeList directly, which is safe because getItemCount returns
        // that list's size.
        return MoviOrderListFragment.newInstance(orderTypeList.get(position), position, selectedOrder, isShowLoading, orderFragmentListener);
    }

    @Override
    public int getItemCount() {
        return orderTypeList.size();
    }

    public View getTabView(boolean isSelected, String text) {
        // Unlike the detail pager, the text is always set, so a null text shows an empty label and
        // keeps the layout's alignment.
        View v = LayoutInflater.from(context).inflate(R.layout.item_indicator_my_order_filter, null, false);
        TextView textView = v.findViewById(R.id.tv_order_filter);
        textView.setText(text);
        if (text != null) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        if (isSelected) {
            textView.setTextColor(context.getColor(R.color.primary_400));
        } else {
            textView.setTextColor(context.getColor(R.color.gray));
        }
        return v;
    }

    /**
     * Recolours an existing tab view using the given context; the label text is left unchanged.
     */
    public void setTabView(Context context, View view, boolean isSelected) {
        TextView textView = view.findViewById(R.id.tv_order_filter);
        if (isSelected) {
            textView.setTextColor(context.getColor(R.color.primary_400));
        } else {
            textView.setTextColor(context.getColor(R.color.gray));
        }
    }

    /**
     * Replaces the label of a tab view that has already been built, for example one made by
     * getTabView.
     */
    public void setTabText(Context context, View view, String text) {
        TextView textView = view.findViewById(R.id.tv_order_filter);
        textView.setText(text);
    }
}
