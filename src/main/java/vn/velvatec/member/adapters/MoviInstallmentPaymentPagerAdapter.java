/*
 * Supplies a two-page pager for installment payments. Page 0 is the installment order list and
 * page 1 is the payment history. Both pages get the same order list and activity listener. The
 * adapter also builds and recolours the tab views, showing a selected tab in the primary colour
 * and an unselected one in gray.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.MoviInstallmentOrderListFragment;
import vn.velvatec.member.fragments.MoviInstallmentPaymentHistoryFragment;
import vn.velvatec.member.ui.MoviInstallmentPaymentActivity;

public class MoviInstallmentPaymentPagerAdapter extends FragmentStateAdapter {

    private final Context context;
    /**
     * Passed on to each page when the fragment is created. Pages that already exist keep whatever
     * they were given.
     */
    private List<Order> installmentOrders;

    private MoviInstallmentPaymentActivity.MoviInstallmentPaymentActivityListener moviInstallmentPaymentActivityListener;

    public MoviInstallmentPaymentPagerAdapter(FragmentActivity fa, Context context, List<Order> installmentOrders, MoviInstallmentPaymentActivity.MoviInstallmentPaymentActivityListener moviInstallmentPaymentActivityListener) {
        super(fa);
        this.context = context;
        this.installmentOrders = installmentOrders;
        this.moviInstallmentPaymentActivityListener = moviInstallmentPaymentActivityListener;
    }

    @Override
    public Fragment createFragment(int position) {
        // Because getItemCount returns 2, only positions 0 and 1 are requested. The default case
        // repeats page 0.
        switch (position) {
            case 0:
                return MoviInstallmentOrderListFragment.newInstance(installmentOrders, moviInstallmentPaymentActivityListener);
            case 1:
                return MoviInstallmentPaymentHistoryFragment.newInstance(installmentOrders, moviInstallmentPaymentActivityListener);
            default:
                return MoviInstallmentOrderListFragment.newInstance(installmentOrders, moviInstallmentPaymentActivityListener);
        }

    }

    @Override
    public int getItemCount() {
        return 2;
    }

    public View getTabView(boolean isSelected, String name) {
        // Inflated with a null parent, so the tab view starts detached and the tab container adds
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_indicator_my_order_filter, null, false);

        TextView tvOrderFilter = view.findViewById(R.id.tv_order_filter);

        // With a null name the layout's own text is kept, and it is not centred.
        if (name != null) {
            tvOrderFilter.setText(name);
            tvOrderFilter.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        if (isSelected) {
            tvOrderFilter.setTextColor(context.getColor(R.color.primary_400));
        } else {
            tvOrderFilter.setTextColor(context.getColor(R.color.gray));
        }
        return view;
    }

    /**
     * Recolours a tab view made by getTabView. It needs a view that contains tv_order_filter, and
     * it uses the context passed in rather than the stored one.
     */
    public void setTabView(Context context, View view, boolean isSelected) {
        TextView tvOrderFilter = view.findViewById(R.id.tv_order_filter);


        if (isSelected) {
            tvOrderFilter.setTextColor(context.getColor(R.color.primary_400));
        } else {
            tvOrderFilter.setTextColor(context.getColor(R.color.gray));
        }
    }
}
