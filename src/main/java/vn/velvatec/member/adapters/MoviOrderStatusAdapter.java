/*
 * Shows an order's status history as a vertical timeline, one row per status entry. Binding marks
 * the first row with the indicator icon and every other row with a tick. It hides the dashed
 * connecting line on the last row and formats the update time. bindOrderStatus then maps the
 * status code string to a localized label, falling back to an unknown label.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.OrderStatusItem;
import vn.velvatec.member.R;

public class MoviOrderStatusAdapter extends ArrayRecyclerAdapter<OrderStatusItem, MoviOrderStatusAdapter.ViewHolder> {
    public MoviOrderStatusAdapter(Context context, List<OrderStatusItem> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.movi_item_order_status, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        OrderStatusItem orderStatusItem = getItem(position);

        // Position 0 is the top of the timeline and gets the indicator icon, while every other
        // position gets the tick. Both branches set the image because a holder may last have shown
        // a different position.
        if (position == 0) {
            holder.ivStatus.setImageResource(R.drawable.ic_logo_indicator);
        } else {
            holder.ivStatus.setImageResource(R.drawable.ic_movi_tick_circle);
        }

        // Hide line vertical
        if (position >= getItemCount() - 1) {
            // The line joins a row to the one below it, so the last row has none. With three
            // items, getItemCount() - 1 is 2, so only position 2 hides it. The else branch
            // restores the line on a holder that was last used for the final row.
            holder.vDashedLineVertical.setVisibility(View.GONE);
        } else {
            holder.vDashedLineVertical.setVisibility(View.VISIBLE);
        }

        // The pattern gives day, month and four-digit year, then hours on a 24-hour clock and
        // minutes.
        holder.tvUpdatedAt.setText(orderStatusItem.getDisplayDate("dd/MM/yyyy HH:mm"));
        bindOrderStatus(holder, orderStatusItem);
    }

    /**
     * Matches the status code exactly and case-sensitively against twelve known codes, and any
     * other code gets the unknown label. For example, "Shipped" with a capital S does not match
     * "shipped". A null status throws NullPointerException, because a switch on a String calls
     * hashCode on it.
     */
    public void bindOrderStatus(ViewHolder viewHolder, OrderStatusItem orderStatusItem) {
        switch (orderStatusItem.getStatus()) {
            case "complete":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_complete));
                break;
            case "returned":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_returned));
                break;
            case "delivered":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_delivered));
                break;
            case "delivery_failed":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_delivery_failed));
                break;
            case "shipped":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_shipped));
                break;
            case "ready_to_ship":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_ready_to_ship));
                break;
            case "invoiced":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_invoiced));
                break;
            case "packed":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_packed));
                break;
            case "processing":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_processing));
                break;
            case "confirmed":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_confirmed));
                break;
            case "pending":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_pending));
                break;
            case "canceled":
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_canceled));
                break;
            default:
                viewHolder.tvStatus.setText(getContext().getString(R.string.order_status_unknown));
                break;
        }
    }

    public class ViewHolder extends CoreViewHolder {
        private ImageView ivStatus;
        private TextView tvUpdatedAt;
        private TextView tvStatus;
        private View vDashedLineVertical;
        private TextView tvOrderNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            ivStatus = itemView.findViewById(R.id.iv_status);
            tvUpdatedAt = itemView.findViewById(R.id.tv_updated_at);
            tvStatus = itemView.findViewById(R.id.tv_status);
            vDashedLineVertical = itemView.findViewById(R.id.v_dashed_line_vertical);
        }
    }
}
