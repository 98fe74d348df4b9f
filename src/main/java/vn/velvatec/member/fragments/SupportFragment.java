/*
 * Shows support entry points for one order: a sale-order issue row and an installment issue row.
 * The installment row is visible only when the order has a loan and is neither pending nor
 * canceled. Tapping a row opens the issue list with the order and a category id. The order can be
 * replaced by an OrderDetailRefreshEvent, and it is carried across recreation in the saved state.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.OrderDetailRefreshEvent;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.ui.ListIssueActivity;

public class SupportFragment extends BaseFragment implements View.OnClickListener {
    private View layoutSaleOrderIssue;
    private View layoutInstallmentIssue;

    private Order order;

    /**
     * The order is set directly on the field rather than in arguments. onSaveInstanceState and
     * onCreate carry it across recreation.
     */
    public static SupportFragment newInstance(Order order) {
        SupportFragment fragment = new SupportFragment();
        fragment.order = order;
        return fragment;
    }

    /**
     * Delivered on the main thread, so setData can change view visibility directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderDetailRefreshEvent event) {
        order = event.getOrder();
        setData();
    }

    private void setData() {
        // For example, an order with loan id 0 hides the row whatever its status, and an order
        // with a loan hides it only when it is pending or canceled.
        if(order.getLoanId() == 0 || order.getStatus() == Status.pending || order.getStatus() == Status.canceled)
            layoutInstallmentIssue.setVisibility(View.GONE);
        else
            layoutInstallmentIssue.setVisibility(View.VISIBLE);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);

        // Views are looked up and bound only when the base class returned no existing root. A
        // reused root skips both steps.
        if(root == null) {
            root = inflater.inflate(R.layout.fragment_support, container, false);
            findViews();
            setData();
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("Order", order);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the order saved in onSaveInstanceState, replacing any value set by newInstance.
        if (savedInstanceState != null)
            order = (Order) savedInstanceState.getSerializable("Order");
    }

    private void findViews() {
        layoutSaleOrderIssue = findViewById(R.id.layout_sale_order_issue);
        layoutInstallmentIssue = findViewById(R.id.layout_installment_issue);

        layoutSaleOrderIssue.setOnClickListener(this);
        layoutInstallmentIssue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Order", order);

        // Category 2 is for installment issues and 3 for sale-order issues. Request code 10
        // identifies the result from the issue list.
        if (view == layoutInstallmentIssue) {
            bundle.putInt("CategoryId", 2);
        } else if (view == layoutSaleOrderIssue) {
            bundle.putInt("CategoryId", 3);
        }

        MOVIMemberApp.getInstance().startActivityForResult(ListIssueActivity.class, bundle, 10);
    }

}
