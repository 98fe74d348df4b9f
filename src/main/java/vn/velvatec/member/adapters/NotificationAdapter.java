/*
 * Shows push notifications with their message, a relative time, and an icon chosen by message type
 * and, for orders, by order status. Unread items get a tinted background. Tapping an unread item
 * marks it read in DatabaseService and in memory, rebinds the row, and posts a
 * NotificationCountEvent with the count PreferenceService holds. Every tap, read or not, then goes
 * to the current activity's handleNotification. Both constructors turn off load-more and set the
 * same empty-list message.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.NotificationCountEvent;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.PreferenceService;

public class NotificationAdapter extends ArrayRecyclerAdapter<PushNotification, NotificationAdapter.ViewHolder> {

    public NotificationAdapter(Context context) {
        super(context);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_notifications));
    }

    public NotificationAdapter(Context context, List<PushNotification> data) {
        super(context, data);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_notifications));
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, final int position) {
        final PushNotification notification = getItem(position);

        holder.tvNotification.setText(notification.getMessageHtml());
        // The stored time goes through Long.valueOf and is shown as a span relative to now.
        holder.tvTime.setText(Utils.convertToRelativeTimeSpan(Long.valueOf(notification.getTime())));

        // Calling equalsIgnoreCase on the literal means a null message type falls through to the
        // final else instead of throwing.
        if ("ORDER".equalsIgnoreCase(notification.getMessageType())) {
            Status status = Status.parse(notification.getStatus());
            switch (status) {
                // These four in-progress statuses share one icon, tint and background.
                case processing:
                case confirmed:
                case packed:
                case invoiced:
                    holder.ivNotification.setImageResource(R.drawable.ic_m_icon_07_24dp);
                    holder.ivNotification.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlueSuperLight));
                    holder.ivNotification.setBackgroundResource(R.drawable.bg_order_status_black_blue_super_light);
                    break;
                case shipped:
                    holder.ivNotification.setImageResource(R.drawable.ic_m_icon_35_24dp);
                    holder.ivNotification.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary));
                    holder.ivNotification.setBackgroundResource(R.drawable.bg_order_status_primary);
                    break;
                case delivered:
                    holder.ivNotification.setImageResource(R.drawable.ic_m_icon_59_24dp);
                    holder.ivNotification.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlue));
                    holder.ivNotification.setBackgroundResource(R.drawable.bg_order_status_black_blue);
                    break;
                case delivery_failed:
                    holder.ivNotification.setImageResource(R.drawable.ic_m_icon_62_24dp);
                    holder.ivNotification.setColorFilter(getContext().getResources().getColor(R.color.colorPrimarySuperLight));
                    holder.ivNotification.setBackgroundResource(R.drawable.bg_order_status_primary_super_light);
                    break;
                case canceled:
                    holder.ivNotification.setImageResource(R.drawable.ic_m_icon_56_24dp);
                    holder.ivNotification.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlueSuperLight));
                    holder.ivNotification.setBackgroundResource(R.drawable.bg_order_status_black_blue_super_light);
                    break;
                // Any order status not listed above gets this fallback look.
                default:
                    holder.ivNotification.setImageResource(R.drawable.ic_m_icon_60_24dp);
                    holder.ivNotification.setColorFilter(getContext().getResources().getColor(R.color.colorPrimarySuperLight));
                    holder.ivNotification.setBackgroundResource(R.drawable.bg_order_status_primary_super_light);
                    break;
            }
        } else if ("REPAYMENT".equalsIgnoreCase(notification.getMessageType())) {
            holder.ivNotification.setImageResource(R.drawable.ic_m_icon_10_24dp);
            holder.ivNotification.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary));
            // Clearing the background drops any order-status background left on a recycled view.
            holder.ivNotification.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.ivNotification.setImageResource(R.drawable.ic_m_icon_11_24dp);
            // Clearing the filter removes a tint set by an earlier bind of this recycled view.
            holder.ivNotification.setColorFilter(null);
            holder.ivNotification.setBackgroundColor(Color.TRANSPARENT);
        }

        // Both branches set the background because rows are recycled and would otherwise keep the
        // previous item's read state.
        if (notification.isRead()) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimarySuperSuperLightWhiteShade));
        }

        // The listener captures the notification and position from this bind, and
        // notifyItemChanged uses that position to redraw the row with the read background.
        holder.itemView.setOnClickListener(v -> {
            if (!notification.isRead()) {
                // The stored flag is set before the in-memory one, so the rebind and the database
                // agree.
                DatabaseService.getInstance().setNotificationRead(notification.getId());
                notification.setRead(true);
                notifyItemChanged(position);
                // The posted count is whatever PreferenceService returns right after the database
                // update.
                int notificationCount = PreferenceService.getInstance(getContext()).getNotificationCount();
                EventBus.getDefault().post(new NotificationCountEvent(notificationCount));
            }
            // This runs on every tap and relies on getCurrentActivity() returning a non-null
            // activity.
            MOVIMemberApp.getInstance().getCurrentActivity().handleNotification(notification);
        });
    }

    public class ViewHolder extends CoreViewHolder {
        private ImageView ivNotification;
        private TextView tvNotification;
        private TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            ivNotification = itemView.findViewById(R.id.iv_notification);
            tvNotification = itemView.findViewById(R.id.tv_rework_tip);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
