/*
 * Shows where an order goes (a pickup care center or a delivery address) together with a status
 * timeline fetched from the server for that order. onCreateView inflates the layout, binds views
 * and calls loadDataFromServer, whose callback tidies the fetched entries into timeLines and then
 * calls setData to render them. An OrderDetailRefreshEvent swaps in a new order and repeats the
 * fetch. Canceled, delivery_failed and returned orders render one row per fetched entry, while
 * other orders render the five fixed steps in statuses, each matched to a fetched entry for its
 * date and icon. The order field must be set, through newInstance or restored state, before any
 * fetch.
 */
package vn.velvatec.member.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.OrderDetailRefreshEvent;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.models.Timeline;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class ShipmentFragment extends BaseFragment {

    private Order order;
    private TextView tvAddress;
    private TextView tvShippingType;
    private TextView tvFullName;
    private TextView tvPhone;
    private TextView tvSocialId;
    private LinearLayout layoutTimeline;
    private TextView tvEstimateTime;

    /**
     * Replaced by each successful fetch; until one succeeds it is empty, so every step renders as
     * not reached.
     */
    List<Timeline> timeLines = new ArrayList<>();
    /**
     * Fixed step order for non-terminal orders; in setData's step branch, row i shows
     * statuses.get(i).
     */
    List<Status> statuses = Arrays.asList(
            Status.pending,
            Status.confirmed,
            Status.ready_to_ship,
            Status.shipped,
            Status.delivered);

    /**
     * The order goes straight into the field rather than the arguments; onSaveInstanceState and
     * onCreate carry it across recreation under the key "Order".
     */
    public static ShipmentFragment newInstance(Order order) {
        ShipmentFragment fragment = new ShipmentFragment();
        fragment.order = order;
        return fragment;
    }

    /**
     * Runs on the main thread because the reload ends by updating views; the event's order
     * replaces the current one before the timeline is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderDetailRefreshEvent event) {
        this.order = event.getOrder();
        loadDataFromServer();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only when the base class returns no view is the layout inflated, bound and loaded; a
        // returned view is reused as is, without a new fetch.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_shipment, container, false);
            findViews();
            loadDataFromServer();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("Order", order);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the order saved under the same key; without saved state the one set by
            // newInstance stays.
            order = (Order) savedInstanceState.getSerializable("Order");
        }
    }

    private void loadDataFromServer() {
        showProgress();
        // Both callbacks end with showContent and setData, so the screen leaves the progress state
        // whether or not the timeline arrives.
        MagentoService.getInstance().getOrderTimeline(order.getId(), new Callback<List<Timeline>>() {
            @Override
            public void onSuccess(List<Timeline> result) {
                timeLines = result;
                // hasShipped is set once a ready_to_ship entry has been seen. A shipped entry with
                // none before it gets a ready_to_ship entry with the same date inserted at its
                // index, e.g. [pending, confirmed, shipped] becomes [pending, confirmed,
                // ready_to_ship, shipped]; the break stops after one insertion, so the shifted
                // shipped entry is not revisited.
                boolean hasShipped = false;
                for (int i = 0; i < timeLines.size(); i++) {
                    Timeline timeline = timeLines.get(i);
                    if (timeline.getStatus() == Status.ready_to_ship) {
                        hasShipped = true;
                    }
                    if (timeline.getStatus().equals(Status.shipped) && !hasShipped) {
                        Timeline newTimeline = new Timeline(Status.ready_to_ship, timeline.getDate());
                        timeLines.add(i, newTimeline);
                        break;
                    }
                }

                // Drops entries whose status is not the confirmed constant but whose name equals
                // confirmed's name ignoring case; i-- makes the loop recheck the entry that shifts
                // into slot i, e.g. removing index 2 of four moves the old index 3 to 2.
                for (int i = 0; i < timeLines.size(); i++) {
                    Timeline timeline = timeLines.get(i);
                    if (timeline.getStatus() != Status.confirmed &&
                            timeline.getStatus().getName().equalsIgnoreCase(Status.confirmed.getName())) {
                        timeLines.remove(i);
                        i--;
                    }
                }
                showContent();
                setData();
            }

            @Override
            public void onFailed(Throwable e) {
                // timeLines keeps its previous contents here, initially empty, so the address
                // still shows and steps render without dates.
                showContent();
                setData();
            }
        });
    }

    private void setData() {
        // A care center takes precedence and marks the order as pickup; shipping info is used only
        // without one, and if both are null the address views keep their earlier text.
        if (order.getICareCenter() != null) {
            ICareCenterModel iCareCenterModel = order.getICareCenter();
            tvShippingType.setText(R.string.title_pick_up_location);
            tvFullName.setText(iCareCenterModel.getFullName());
            tvAddress.setText(iCareCenterModel.getAddress());
            tvPhone.setText(getContext().getString(R.string.format_phone, iCareCenterModel.getTelephone()));
            tvSocialId.setVisibility(View.GONE);
        } else {
            ShippingInfo shippingInfo = order.getShippingInfo();
            if (shippingInfo != null) {
                tvShippingType.setText(R.string.title_delivery_to);
                tvFullName.setText(shippingInfo.getFullName());
                tvAddress.setText(shippingInfo.getAddress());
                tvPhone.setText(getContext().getString(R.string.format_phone, shippingInfo.getTelephone()));
                // The social id row appears only when the shipping info carries a non-empty value.
                if (Utils.isNotEmpty(shippingInfo.getSocialId())) {
                    tvSocialId.setVisibility(View.VISIBLE);
                    tvSocialId.setText(getContext().getString(R.string.format_social_id, shippingInfo.getSocialId()));
                } else {
                    tvSocialId.setVisibility(View.GONE);
                }
            }
        }

        // Cleared first so a refresh replaces the rows instead of appending to them.
        layoutTimeline.removeAllViews();
        // Terminal orders show the fetched history as is, each row passed its own entry.
        if (order.getStatus() == Status.canceled || order.getStatus() == Status.delivery_failed || order.getStatus() == Status.returned) {
            for (int i = 0; i < timeLines.size(); i++) {
                layoutTimeline.addView(createTimelineView(i, timeLines.get(i)));
            }
            // Failure reasons come from the last entry only and are joined with ", ", e.g. [A, B]
            // gives "A, B"; an empty list adds no reason row.
            if (order.getStatus() == Status.delivery_failed && !timeLines.isEmpty()) {
                List<String> failedReasons = timeLines.get(timeLines.size() - 1).getFailedReasons();
                if (Utils.isNotEmpty(failedReasons)) {
                    StringBuilder sbReason = new StringBuilder();
                    for (int i = 0; i < failedReasons.size(); i++) {
                        sbReason.append(failedReasons.get(i));
                        if (i < failedReasons.size() - 1) {
                            sbReason.append(", ");
                        }
                    }

                    layoutTimeline.addView(createReasonView(sbReason.toString()));
                }
            }
        } else {
            // Passing null makes createTimelineView look up the fetched entry matching
            // statuses.get(i).
            for (int i = 0; i < statuses.size(); i++) {
                layoutTimeline.addView(createTimelineView(i, null));
            }
            // Shown only for a non-empty estimate, as the day name followed by the date rewritten
            // from yyyy-MM-dd to dd/MM/yyyy.
            if (order.getEstimatedDeliveryTime() != null && !order.getEstimatedDeliveryTime().isEmpty()) {
                tvEstimateTime.setVisibility(View.VISIBLE);
                tvEstimateTime.setText(
                        getContext()
                                .getString(R.string.pg_estimate_time, AppUtils.getDayName(Utils.getDateFromDateTimeString(order.getEstimatedDeliveryTime()), getContext())
                                        + ", " + Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", order.getEstimatedDeliveryTime())));
            }
        }
    }

    /**
     * Builds the single row listing the delivery failure reasons, added after the timeline rows.
     */
    private View createReasonView(String reason) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_shipment_timeline_reason, null, false);
        TextView tvReason = root.findViewById(R.id.tv_reason);
        tvReason.setText(reason);
        return root;
    }

    /**
     * index counts through statuses when timeline is null and through timeLines otherwise; that
     * choice decides which row counts as last.
     */
    private View createTimelineView(int index, @Nullable Timeline timeline) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.item_shipment_timeline, null, false);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(getContext(), 40)));

        TextView tvStatus = root.findViewById(R.id.tv_status);
        View dividerTop = root.findViewById(R.id.divider_top);
        View dividerBottom = root.findViewById(R.id.divider_bottom);
        TextView tvDate = root.findViewById(R.id.tv_date);
        ImageView ivStatus = root.findViewById(R.id.iv_status);
        // For the first five indexes this takes the fixed step even when an entry is passed, but
        // currentStatus below prefers the entry's own status, so showStatus only sets the label
        // and lookup for step rows.
        Status showStatus = index < statuses.size() ? statuses.get(index) : timeLines.get(index).getStatus();

        // The first row hides its upper connector and the last hides its lower one; the last index
        // is statuses.size() - 1 (4) for step rows and timeLines.size() - 1 for entry rows.
        if (index == 0) {
            dividerTop.setVisibility(View.INVISIBLE);
        }
        if (index == (timeline == null ? statuses.size() : timeLines.size()) - 1) {
            dividerBottom.setVisibility(View.INVISIBLE);
        }

        Status currentStatus = timeline == null ? showStatus : timeline.getStatus();
        // Pickup orders relabel shipped as ready to pick up and delivered as picked up; other
        // statuses, and all statuses of delivery orders, show the status name.
        if (order.getICareCenter() != null) {
            String statusName;
            if (currentStatus == Status.shipped) {
                statusName = getContext().getString(R.string.ready_to_pickup);
            } else if (currentStatus == Status.delivered) {
                statusName = getContext().getString(R.string.picked_up);
            } else {
                statusName = currentStatus.getName();
            }

            tvStatus.setText(statusName);
        } else {
            tvStatus.setText(currentStatus.getName());
        }

        // Step rows take the first fetched entry with the same status; with none the row is drawn
        // as not reached.
        if (timeline == null) {
            for (int i = 0; i < timeLines.size(); i++) {
                if (timeLines.get(i).getStatus() == showStatus) {
                    timeline = timeLines.get(i);
                    break;
                }
            }
        }

        if (timeline != null) {
            // The entry's date is read as a Long and shown as a time span relative to now.
            tvDate.setText(Utils.convertToRelativeTimeSpan(Long.valueOf(timeline.getDate())));

            int colorAccent = getContext().getResources().getColor(R.color.colorAccent);
            // The row of the newest fetched entry gets a black lower connector leading into steps
            // not yet reached; earlier reached rows are joined in the accent colour.
            if (timeLines.indexOf(timeline) == timeLines.size() - 1) {
                dividerBottom.setBackgroundColor(Color.BLACK);
            } else {
                dividerBottom.setBackgroundColor(colorAccent);
            }
            dividerTop.setBackgroundColor(colorAccent);
            // Failure-type entries are drawn in red with a cross; any other reached status gets a
            // tick.
            if (timeline.getStatus() == Status.delivery_failed ||
                    timeline.getStatus() == Status.canceled ||
                    timeline.getStatus() == Status.returned) {
                tvStatus.setTextColor(Color.RED);
                ivStatus.setBackgroundResource(R.drawable.bg_timeline_primary);
                ivStatus.setImageResource(R.drawable.ic_clear_black_24dp);
            } else {
                ivStatus.setBackgroundResource(R.drawable.bg_timeline_black_blue);
                ivStatus.setImageResource(R.drawable.ic_done_black_24dp);
            }
        } else {
            // A step with no fetched entry shows a dash, black connectors and an empty icon.
            tvDate.setText("-");
            dividerTop.setBackgroundColor(Color.BLACK);
            dividerBottom.setBackgroundColor(Color.BLACK);
            ivStatus.setBackgroundResource(R.drawable.bg_timeline_black);
            ivStatus.setImageBitmap(null);
        }

        return root;
    }

    /**
     * Called right after inflation in onCreateView and before the first fetch, so setData finds
     * its views bound.
     */
    private void findViews() {
        tvAddress = findViewById(R.id.tv_address);
        tvShippingType = findViewById(R.id.tv_shipping_type);
        tvFullName = findViewById(R.id.tv_full_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvSocialId = findViewById(R.id.tv_social_id);
        layoutTimeline = findViewById(R.id.layout_timeline);
        tvEstimateTime = findViewById(R.id.tv_estimate_time);

        // Long-press offers copy or call only for pickup orders; for delivery orders it returns
        // false, leaving the press unconsumed.
        tvPhone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (order.getICareCenter() != null) {
                    ICareCenterModel iCareCenterModel = order.getICareCenter();
                    String[] options = new String[]{
                            getContext().getString(R.string.copy_phone_number),
                            getContext().getString(R.string.place_a_phone_call)
                    };
                    String phone = iCareCenterModel.getTelephone();
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.options)
                            .setItems(options, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index into options: 0 copies the number and
                                    // confirms with a snack bar, 1 hands the tel: URI to
                                    // ACTION_VIEW.
                                    switch (which) {
                                        case 0:
                                            MOVIMemberApp.getInstance().copyText(phone);
                                            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.phone_number_copied));
                                            break;
                                        case 1:
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("tel:" + phone));
                                            startActivity(intent);
                                            break;
                                    }
                                }
                            })
                            .show();
                    return true;
                }
                return false;
            }
        });
    }
}
