/*
 * Lists orders, each row showing the first sale item, the formatted grand total, the status name
 * with a status icon, and a relative update time. Tapping a row opens either the issue list or the
 * order detail screen, depending on issue mode and the order's loan and status. Rows are filtered
 * by keyword: "all" keeps everything, "less" drops canceled orders more than a week old, and
 * "date" keeps orders created inside the range given to setupDateFilter. That range must be set
 * before the "date" filter runs, and filter(int) maps a selector index onto these keywords.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.ui.OrderDetailActivity;
import vn.velvatec.member.utils.AppUtils;

public class OrderAdapter extends ArrayRecyclerAdapter<Order, OrderAdapter.ViewHolder> {
    /**
     * Inclusive bounds for the "date" filter; both stay null until setupDateFilter is called.
     */
    private Calendar fromDateCalender;
    private Calendar toDateCalender;
    /**
     * Read when a row is tapped, not when it is bound, so changing it also affects rows already on
     * screen.
     */
    private boolean issue;

    public OrderAdapter(Context context, List<Order> data) {
        super(context, data);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_order));
        setFilter(true);
    }

    public void setIssue(boolean issue) {
        this.issue = issue;
    }

    public class ViewHolder extends CoreViewHolder {
        private ImageView ivProduct, ivStatus;
        private TextView tvProductName;
        private TextView tvPrice;
        private TextView tvStatus;
        private TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ivProduct = itemView.findViewById(R.id.iv_product);
            tvProductName = itemView.findViewById(R.id.tv_product_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            ivStatus = itemView.findViewById(R.id.iv_status);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final Order item = getItem(position);
        // Image and name come from the first sale item only; with no sale items these two views
        // are cleared.
        if (Utils.isNotEmpty(item.getSaleItems())) {
            Product product = item.getSaleItems().get(0);
            AppUtils.displayImage(getContext(), holder.ivProduct, product.getImage());
            holder.tvProductName.setText(product.getName());
        } else {
            holder.ivProduct.setImageDrawable(null);
            holder.tvProductName.setText("");
        }

        holder.tvPrice.setText(AppUtils.formatCurrency(item.getGrandTotal(), getContext()));
        holder.tvStatus.setText(item.getStatus().getName());
        holder.tvTime.setText(Utils.convertToRelativeTimeSpan(item.getUpdatedAt()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // In issue mode, an order with no loan (id 0), or one that is pending or canceled,
                // goes to the issue list with the whole order and category 3 under request code
                // 10. Every other tap opens the detail screen by order id and increment id under
                // request code 9, passing the issue flag on.
                if (issue && (item.getLoanId() == 0 || item.getStatus() == Status.pending || item.getStatus() == Status.canceled)) {
                    bundle.putSerializable("Order", item);
                    bundle.putInt("CategoryId", 3);
                    MOVIMemberApp.getInstance().startActivityForResult(ListIssueActivity.class, bundle, 10);
                } else {
                    bundle.putLong("OrderId", item.getId());
                    bundle.putString("IncrementId", item.getIncrementId());
                    bundle.putBoolean("Issue", issue);
                    MOVIMemberApp.getInstance().startActivityForResult(OrderDetailActivity.class, bundle, 9);
                }
            }
        });

        // Statuses are grouped onto four icon and tint pairs; any status not listed here gets the
        // default pair.
        switch (item.getStatus()) {
            case New:
            case pending:
                holder.ivStatus.setImageResource(R.drawable.ic_m_icon_39);
                holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorPrimarySuperLight));
                break;
            case confirmed:
            case processing:
            case invoiced:
            case packed:
                holder.ivStatus.setImageResource(R.drawable.ic_m_icon_40);
                holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary));
                break;
            case canceled:
            case delivery_failed:
            case returned:
                holder.ivStatus.setImageResource(R.drawable.ic_m_icon_55);
                holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlueSuperLight));
                break;
            default:
                holder.ivStatus.setImageResource(R.drawable.ic_m_icon_38);
                holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlue));
                break;
        }
    }

    @Override
    protected boolean compareFilter(Order item, String filter) {
        boolean match = true;
        // Order timestamps are in seconds. Example: now at 1,000,000 s gives weekAgo 395,200, so a
        // canceled order created at 395,200 gives a difference of 0 and is hidden, while one
        // created at 395,201 stays. An unknown keyword leaves match true.
        switch (filter) {
            case "less":
                // hide canceled orders created more than a week ago
                long weekAgo = (System.currentTimeMillis() / 1000) - (7 * 24 * 3600);
                match = !(item.getStatus() == Status.canceled && item.getCreatedAt() - weekAgo <= 0);
                break;
            case "all":
                match = true;
                break;
            case "date":
                // Seconds are converted to milliseconds to compare with the Calendar bounds, and
                // both ends count as inside.
                long orderDate = item.getCreatedAt() * 1000;
                match = orderDate >= fromDateCalender.getTimeInMillis() && orderDate <= toDateCalender.getTimeInMillis();
                break;
        }
        return match;
    }

    @Override
    protected boolean compareFilter(Order item, ArrayList<String> filters) {
        // Every keyword must match for the order to stay. The loop returns false at the first
        // miss, and an empty list keeps the order.
        for (String filter : filters) {
            boolean match = true;
            switch (filter) {
                case "less":
                    // hide canceled orders created more than a week ago
                    long weekAgo = (System.currentTimeMillis() / 1000) - (7 * 24 * 3600);
                    match = !(item.getStatus() == Status.canceled && item.getCreatedAt() - weekAgo <= 0);
                    break;
                case "all":
                    match = true;
                    break;
                case "date":
                    long orderDate = item.getCreatedAt() * 1000;
                    match = orderDate >= fromDateCalender.getTimeInMillis() && orderDate <= toDateCalender.getTimeInMillis();
                    break;
            }
            if (!match) return false;
        }
        return true;
    }

    public void filter(int position) {
        // Indexes 0, 1 and 2 map to all, less and date; any other index makes no filter call.
        switch (position) {
            case 0:
                filter("all");
                break;
            case 1:
                filter("less");
                break;
            case 2:
                filter("date");
                break;
        }
    }

    /**
     * Stores the Calendar objects themselves, so later changes to them move the range without
     * another call.
     */
    public void setupDateFilter(Calendar fromDate, Calendar toDate) {
        this.fromDateCalender = fromDate;
        this.toDateCalender = toDate;
    }
}
