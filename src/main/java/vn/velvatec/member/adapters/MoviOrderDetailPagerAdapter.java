/*
 * Supplies the three pages of an order detail screen in a fixed order: details, repayment schedule
 * and rating. The order and the loan go to the first two pages, and the order alone goes to the
 * rating page. It also builds the tab label views and recolours them when they are selected or
 * deselected.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.MoviOrderDetailFragment;
import vn.velvatec.member.fragments.MoviOrderRatingFragment;
import vn.velvatec.member.fragments.MoviOrderRepaymentScheduleFragment;
import vn.velvatec.member.ui.MoviOrderDetailActivity;

public class MoviOrderDetailPagerAdapter extends FragmentStateAdapter {

    private final Context context;
    private Order order;
    /**
     * Stays null when the four-argument constructor is used, and is passed to the fragments as
     * null.
     */
    private Loan loan;
    private MoviOrderDetailActivity.MoviOrderDetailActivityListener moviOrderDetailActivityListener;

    public MoviOrderDetailPagerAdapter(FragmentActivity fragmentActivity, Context context, Order order, MoviOrderDetailActivity.MoviOrderDetailActivityListener moviOrderDetailActivityListener) {
        super(fragmentActivity);
        this.context = context;
        this.order = order;
        this.moviOrderDetailActivityListener = moviOrderDetailActivityListener;
    }

    public MoviOrderDetailPagerAdapter(FragmentActivity fragmentActivity, Context context, Order order, Loan loan, MoviOrderDetailActivity.MoviOrderDetailActivityListener moviOrderDetailActivityListener) {
        super(fragmentActivity);
        this.context = context;
        this.order = order;
        this.loan = loan;
        this.moviOrderDetailActivityListener = moviOrderDetailActivityListener;
    }

    @Override
    public Fragment createFragment(int position) {
        // Positions outside 0–2 fall back to the detail page, though getItemCount never reports
        // more than three pages.
        switch (position) {
            case 0:
                return MoviOrderDetailFragment.newInstance(order, loan);
            case 1:
                return MoviOrderRepaymentScheduleFragment.newInstance(order, loan);
            case 2:
                return MoviOrderRatingFragment.newInstance(order);
            default:
                return MoviOrderDetailFragment.newInstance(order, loan);
        }
    }

    @Override
    public int getItemCount() {
        // Must match the number of cases in createFragment; raising it alone would only add more
        // detail pages.
        return 3;
    }

    public View getTabView(boolean isSelected, String text) {
        // Inflated with no parent, so the caller attaches the view. When text is null, the
        // layout's own text and alignment are kept.
        View v = LayoutInflater.from(context).inflate(R.layout.item_indicator_my_order_filter, null, false);
        TextView textView = v.findViewById(R.id.tv_order_filter);
        if (text != null) {
            textView.setText(text);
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
     * Recolours a tab view made by getTabView, using the given context rather than the stored one;
     * the label text is left unchanged.
     */
    public void setTabView(Context context, View view, boolean isSelected) {
        TextView textView = view.findViewById(R.id.tv_order_filter);
        if (isSelected) {
            textView.setTextColor(context.getColor(R.color.primary_400));
        } else {
            textView.setTextColor(context.getColor(R.color.gray));
        }
    }
}
