/*
 * Shows change-address tickets as rows with a title, ticket id, status label and date, and opens a
 * ticket's details screen on tap. Binding hands each item to onBindTicketViewHolder, which also
 * attaches the click handler. The ticket goes to CreateChangeAddressDetailsActivity as a Gson JSON
 * string, with New set to false and request code 10.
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
import vn.velvatec.core.models.b2b.ChangeAddressRequestModel;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.CreateChangeAddressDetailsActivity;

public class ChangeAddressTicketAdapter extends ArrayRecyclerAdapter<ChangeAddressRequestModel, ChangeAddressTicketAdapter.ViewHolder> {
    public ChangeAddressTicketAdapter(Context context, List<ChangeAddressRequestModel> data) {
        super(context, data);
        // Paging is turned off and an empty-state text is set, so an empty list shows the no
        // tickets message.
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_tickets));
    }


    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_change_address_ticket, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        onBindTicketViewHolder(holder, getItem(position));
    }

    private void onBindTicketViewHolder(ViewHolder holder, final ChangeAddressRequestModel item) {
        holder.tvTicketTitle.setText(item.getName());
        holder.tvTicketId.setText("Ticket : " + item.getId());
        // Maps server state codes to English labels. awaiting_more_info is shown as Returned, and
        // pending or any unknown code shows Pending. The state must be non-null, since a String
        // switch dereferences it.
        switch (item.getState()) {
            case "rejected":

                holder.tvStatus.setText("Rejected");
                break;
            case "in_progress":
                holder.tvStatus.setText("In progress");
                break;
            case "checking":
                holder.tvStatus.setText("Checking");
                break;
            case "awaiting_more_info":
                holder.tvStatus.setText("Returned");
                break;
            case "approved":
                holder.tvStatus.setText("Approved");
                break;
            case "pending":
            default:

                holder.tvStatus.setText("Pending");
                break;
        }
        String time;
        // Shows the update time when present, otherwise the creation time, which must then be
        // non-null.
        if (item.getUpdateAt() == null) {
            time = Utils.formatDate(item.getCreatedAt().getTime());
        } else {
            time = Utils.formatDate(item.getUpdateAt().getTime());
        }
        holder.tvTime.setText(time);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("New", false);
                // The whole model is serialized with a new Gson instance, so the details screen
                // gets every field of the ticket.
                bundle.putString("Ticket", new Gson().toJson(item));
                MOVIMemberApp.getInstance().startActivityForResult(CreateChangeAddressDetailsActivity.class, bundle, 10);
            }
        });
    }

    class ViewHolder extends CoreViewHolder {
        /**
         * Field initializers run right after super(itemView) returns, so these lookups happen once
         * the holder has its item view.
         */
        private TextView tvTicketId = findViewById(R.id.tv_ticket_id);
        private TextView tvStatus = findViewById(R.id.tv_status);
        private TextView tvTicketTitle = findViewById(R.id.tv_ticket_title);
        private TextView tvTime = findViewById(R.id.tv_time);

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
