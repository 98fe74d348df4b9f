/*
 * Lists fields that need rework using two row layouts chosen by the number of messages. A field
 * with at most one message uses the single-reason layout, which shows that message as its
 * description. A field with more messages uses the multi-reason layout with a nested list built
 * with ReworkFieldReasonAdapter. Filtering is turned on in the constructor.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.ReworkField;

public class ReworkFieldAdapter extends ArrayRecyclerAdapter<ReworkField, ReworkFieldAdapter.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType; they are instance fields, so each adapter holds
     * its own copy.
     */
    public final int SINGLE_REASON = 1;
    public final int MULTI_REASON = 2;

    public ReworkFieldAdapter(Context context, List<ReworkField> data) {
        super(context, data);
        setFilter(true);
    }

    @Override
    public int getItemViewType(int position) {
        ReworkField item = getItem(position);
        // A null item, null messages, or 0 or 1 message all give SINGLE_REASON, while 3 messages
        // give MULTI_REASON.
        return item == null || item.getMessages() == null || item.getMessages().size() <= 1
                ? SINGLE_REASON : MULTI_REASON;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Any type other than MULTI_REASON gets the single-reason layout, so SINGLE_REASON and any
        // other value share it.
        View convertView = viewType != MULTI_REASON
                ? getInflater().inflate(R.layout.item_rework_field_single_reason, parent, false)
                : getInflater().inflate(R.layout.item_rework_field_multi_reason, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        ReworkField item = getItem(position);

        holder.tvTitle.setText(item.getFieldName());

        // With no messages, the title is set and the description is cleared.
        if (item.getMessages() != null && item.getMessages().size() > 0) {
            // The view type is recomputed from the position, so the branch matches the layout this
            // holder was created with.
            if (getItemViewType(position) != MULTI_REASON) {
                holder.tvDescription.setText(item.getMessages().get(0));
            } else {
                // A new nested adapter and layout manager are set on every bind, with one row for
                // each message.
                ReworkFieldReasonAdapter fieldReasonAdapter = new ReworkFieldReasonAdapter(getContext(), item.getMessages());
                holder.rvReason.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                holder.rvReason.setAdapter(fieldReasonAdapter);
            }
        } else {
            // With no messages the view type is SINGLE_REASON, so only the description needs
            // clearing to drop text left by a recycled row.
            holder.tvDescription.setText(null);
        }
    }

    public class ViewHolder extends CoreViewHolder {

        private final TextView tvTitle;
        private final TextView tvDescription;
        private final RecyclerView rvReason;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = findViewById(R.id.tv_title);
            tvDescription = findViewById(R.id.tv_description);
            rvReason = findViewById(R.id.rv_reason);
        }
    }
}
