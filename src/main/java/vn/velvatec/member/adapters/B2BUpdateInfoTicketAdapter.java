/*
 * Lists info-update request tickets, each with a title, an ID, a display status and its latest
 * timestamp, without load-more. Tapping a ticket opens the request screen in edit mode, with the
 * ticket serialized to JSON. Binding is handed to onBindTicketViewHolder, which sets the texts and
 * the tap handler together.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.b2b.UpdateInfoRequestModel;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.CreateUpdateInfoRequestActivity;

public class B2BUpdateInfoTicketAdapter extends ArrayRecyclerAdapter<UpdateInfoRequestModel, B2BUpdateInfoTicketAdapter.ViewHolder> {

    public B2BUpdateInfoTicketAdapter(Context context, List<UpdateInfoRequestModel> data) {
        super(context, data);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_tickets));
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_change_address_ticket, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final ViewHolder holder, int position) {
        onBindTicketViewHolder(holder, getItem(position));
    }

    private void onBindTicketViewHolder(ViewHolder holder, final UpdateInfoRequestModel item) {
        // A name that fails Utils.isNotEmpty is shown as blank text.
        holder.tvTicketTitle.setText(Utils.isNotEmpty(item.getName()) ? item.getName() : "");
        holder.tvTicketId.setText("Ticket : " + item.getId());

        // Maps state codes to fixed English labels. "awaiting_more_info" is shown as "Returned",
        // and any state not listed falls back to "Pending", the same label as "pending" itself.
        switch (item.getState()) {
            case "pending":
                holder.tvStatus.setText("Pending");
                break;
            case "in_progress":
                holder.tvStatus.setText("In progress");
                break;
            case "checking":
                holder.tvStatus.setText("Checking");
                break;
            case "approved":
                holder.tvStatus.setText("Approved");
                break;
            case "rejected":
                holder.tvStatus.setText("Rejected");
                break;
            case "awaiting_more_info":
                holder.tvStatus.setText("Returned");
                break;
            default:
                holder.tvStatus.setText("Pending");
                break;
        }

        // Shows the update time when there is one, otherwise the creation time. A ticket with only
        // createdAt set therefore shows its creation date.
        String time = Utils.formatDate((item.getUpdateAt() == null ? item.getCreatedAt() : item.getUpdateAt()).getTime());
        holder.tvTime.setText(time);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // "New" set to false marks an existing ticket. The ticket travels as a Gson JSON
                // string under "Ticket", and the screen is started for a result with request code
                // 10.
                bundle.putBoolean("New", false);
                bundle.putString("Ticket", new Gson().toJson(item));
                MOVIMemberApp.getInstance().startActivityForResult(CreateUpdateInfoRequestActivity.class, bundle, 10);
            }
        });
    }

    class ViewHolder extends CoreViewHolder {

        private TextView tvTicketId, tvStatus, tvTicketTitle, tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvTicketId = findViewById(R.id.tv_ticket_id);
            tvStatus = findViewById(R.id.tv_status);
            tvTicketTitle = findViewById(R.id.tv_ticket_title);
            tvTime = findViewById(R.id.tv_time);
        }
    }
}
