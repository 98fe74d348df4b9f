/*
 * Shows a prepared list of installment orders, or a warning panel when that list is empty.
 * newInstance keeps the orders and the activity listener in fields and gives the fragment an empty
 * arguments bundle. setData builds the list each time the view state is restored. Tapping an order
 * tells the activity listener that loading has finished, then opens the order detail screen for
 * that order.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviOrderAdapter;
import vn.velvatec.member.ui.MoviInstallmentPaymentActivity;
import vn.velvatec.member.ui.MoviOrderDetailActivity;

public class MoviInstallmentOrderListFragment extends BaseFragment {

    private RecyclerView rvInstallmentOrderList;
    private MoviOrderAdapter adapter;
    private List<Order> installmentOrders = new ArrayList<>();
    private ConstraintLayout layoutWarning;
    private MoviInstallmentPaymentActivity.MoviInstallmentPaymentActivityListener moviInstallmentPaymentActivityListener;

    private boolean isViewingDetail = false;

    public MoviInstallmentOrderListFragment() {

    }

    public static MoviInstallmentOrderListFragment newInstance(List<Order> installmentOrders,
                                                               MoviInstallmentPaymentActivity.MoviInstallmentPaymentActivityListener moviInstallmentPaymentActivityListener) {
        MoviInstallmentOrderListFragment fragment = new MoviInstallmentOrderListFragment();
        // The empty bundle only makes getArguments non-null so that setData goes on; the orders
        // and listener live in fields, not in the bundle.
        fragment.setArguments(new Bundle());

        fragment.installmentOrders = installmentOrders;
        fragment.moviInstallmentPaymentActivityListener = moviInstallmentPaymentActivityListener;
        return fragment;
    }

    @Override
    protected void initViews() {
        findViews();

    }

    private void findViews() {
        this.rvInstallmentOrderList = findViewById(R.id.rv_installment_order_list);
        this.layoutWarning = findViewById(R.id.layout_warning);

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_movi_installment_order_list;
    }

    /**
     * setData runs on every view-state restore, so each restore builds a new layout manager and
     * adapter from the current field list.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    /**
     * Empty override: super is not called and nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {

    }

    public void setData() {
        // A fragment made with the bare constructor has no arguments, so setup is skipped and the
        // views stay as the layout inflates them.
        if (getArguments() == null)
            return;

        // An empty list hides the recycler and shows the warning panel instead.
        if (this.installmentOrders.size() > 0) {
            this.rvInstallmentOrderList.setVisibility(View.VISIBLE);
            this.layoutWarning.setVisibility(View.GONE);
            this.rvInstallmentOrderList.setLayoutManager(new LinearLayoutManager(getContext()));

            // On a tap the activity listener hears onFinishGetData first; then the detail screen
            // starts with the tapped order under key "Order" and request code 9, the same key and
            // code MoviOrderListFragment uses.
            MoviOrderAdapter.MoviOrderAdapterListener listener = (item) -> {
                if (moviInstallmentPaymentActivityListener != null) {
                    moviInstallmentPaymentActivityListener.onFinishGetData();
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("Order", item);
                MOVIMemberApp.getInstance().startActivityForResult(MoviOrderDetailActivity.class, bundle, 9);
            };
            adapter = new MoviOrderAdapter(getContext(), this.installmentOrders, listener, MoviOrderAdapter.MOVI_INSTALLMENT_ORDERLIST_ITEM);
            this.rvInstallmentOrderList.setAdapter(adapter);
        } else {
            this.rvInstallmentOrderList.setVisibility(View.GONE);
            this.layoutWarning.setVisibility(View.VISIBLE);
        }
    }
}
