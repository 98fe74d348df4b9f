/*
 * Shows push notifications newest-style as rows with a message, a relative time, an icon for the
 * message type and an unread dot. Load-more is turned off, and a text is set for an empty list.
 * Tapping a row marks the notification read, redraws that row so the dot hides, and then passes
 * the notification to the listener.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.PushNotification;

public class MoviNotificationAdapter extends ArrayRecyclerAdapter<PushNotification, MoviNotificationAdapter.ViewHolder> {

    MoviNotificationAdapterListener listener;

    public MoviNotificationAdapter(Context context, List<PushNotification> data, MoviNotificationAdapterListener listener) {
        super(context, data);
        // The list is shown in full, without paging. When there are no items, the empty text below
        // is displayed.
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_notifications));
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_movi_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        PushNotification item = getItem(position);
        holder.tvNotification.setText(item.getMessageHtml());
        // The time is shown relative to now, so it is only as fresh as the last bind.
        holder.tvTime.setText(Utils.convertToRelativeTimeSpan(item.getTime()));


        // The type match ignores case. Putting the constant first means a null type does not throw
        // and falls through to the default receipt icon.
        if ("ORDER".equalsIgnoreCase(item.getMessageType())) {
            holder.ivNotification.setImageResource(R.drawable.ic_shopping_cart_italic);
        } else if ("REPAYMENT".equalsIgnoreCase(item.getMessageType())) {
            holder.ivNotification.setImageResource(R.drawable.ic_dollar_circle);
        } else {
            holder.ivNotification.setImageResource(R.drawable.ic_receipt_item);
        }

        if (item.isRead()) {
            holder.ivNotificationStatus.setVisibility(View.GONE);
        } else {
            holder.ivNotificationStatus.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(view -> {
            // The read flag is set before the row is refreshed and before the listener runs. That
            // way the rebind hides the dot, and the listener sees the item already marked read.
            item.setRead(true);
            notifyItemChanged(position);
            // The listener is called without a null check, so one must be supplied.
            listener.onItemClick(item);
        });
    }

    public class ViewHolder extends CoreViewHolder {
        private final TextView tvTime;
        private final ImageView ivNotificationStatus;
        private final ImageView ivNotification;
        private final TextView tvNotification;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivNotificationStatus = findViewById(R.id.iv_notification_status);
            ivNotification = itemView.findViewById(R.id.iv_notification);
            tvNotification = itemView.findViewById(R.id.tv_notification);
        }
    }

    public interface MoviNotificationAdapterListener {

        void onItemClick(PushNotification item);
    }
}
