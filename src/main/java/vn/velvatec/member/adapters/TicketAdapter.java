/*
 * Lists support tickets with title, masked id, status text and last-change time. Paging is turned
 * off, and a "no tickets" text is set for an empty list. Tapping a ticket opens its detail screen
 * with only the ticket id in the bundle, started for a result.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.ui.DetailTicketActivity;

public class TicketAdapter extends ArrayRecyclerAdapter<TicketModel, TicketAdapter.ViewHolder> {

  public TicketAdapter(Context context, List<TicketModel> data) {
    super(context, data);
    // The base adapter's load-more paging is disabled, so the list shows only the data it was
    // given.
    setLoadMoreEnable(false);
    setEmptyText(context.getString(R.string.no_tickets));
  }

  @Override
  public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
    View view = getInflater().inflate(R.layout.item_ticket, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindItemViewHolder(final ViewHolder holder, int position) {
    // Binding is delegated so the row setup only needs the ticket, not its position.
    onBindTicketViewHolder(holder, getItem(position));
  }

  private void onBindTicketViewHolder(ViewHolder holder, final TicketModel ticket) {
    holder.tvTicketTitle.setText(ticket.getTitle());
    holder.tvTicketId.setText(ticket.getMaskId());
    // The default label sits in front of case 1 and falls into it, so any status other than 2 or 3
    // shows as open: status 7 is shown as "open".
    switch (ticket.getStatusId()) {
      default:
      case 1:
        holder.tvStatus.setText(R.string.status_open);
        break;
      case 2:
        holder.tvStatus.setText(R.string.status_inprogress);
        break;
      case 3:
        holder.tvStatus.setText(R.string.status_closed);
        break;
    }

    // An update time of 0 means the ticket never changed, so the create time is shown instead.
    Long updateTime = ticket.getUpdateTime() == 0 ? ticket.getCreateTime() : ticket.getUpdateTime();
    // The stored time is multiplied by 1000 before formatting, so 1,600,000,000 is passed as
    // 1,600,000,000,000.
    holder.tvTime.setText(Utils.formatDateTime(updateTime * 1000));

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Bundle bundle = new Bundle();
        // Only the id is passed under "TicketId", and the screen is started for a result with
        // request code 10.
        bundle.putLong("TicketId", ticket.getTicketId());
        MOVIMemberApp.getInstance().startActivityForResult(DetailTicketActivity.class, bundle, 10);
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
