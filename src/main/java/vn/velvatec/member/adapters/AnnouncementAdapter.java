/*
 * Lists member announcements with their title and creation date, styling each card by whether this
 * member has read it. Tapping a card opens the detail screen with that announcement.
 * updateReadOrUnread lets a caller change the read flag of one loaded item by its ID and redraw
 * only that row. An empty list shows its own message and icon.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.b2b.Announcement;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.AnnouncementDetailActivity;

public class AnnouncementAdapter extends ArrayRecyclerAdapter<Announcement, AnnouncementAdapter.ViewHolder> {

    public AnnouncementAdapter(Context context, List<Announcement> data) {
        super(context, data);
        setEmpty(context.getString(R.string.empty_announcements), R.drawable.ic_m_icon_27_64dp);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_announcement, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Scans the loaded items in order and stops at the first one with a matching ID; if no item
     * has that ID, nothing changes. The item is changed in place, so the new flag also holds for
     * every later bind.
     */
    public void updateReadOrUnread(long announcementId, boolean readOrUnread) {
        for (int i = 0; i < getCount(); i++) {
            Announcement item = getItem(i);
            if (item.getId() == announcementId) {
                item.setHasReadByThisMember(readOrUnread);
                notifyItemChanged(i);

                break;
            }
        }
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {

        final Announcement item = getItem(position);

        holder.tvAnnouncementName.setText(item.getTitle());
        holder.tvCreatedDate.setText(getContext().getString(R.string.format_created_date,
                Utils.formatDate(item.getCreatedAt().getTime())));

        // The cast needs the root view of item_announcement to be a CardView; any other view type
        // would throw ClassCastException here.
        CardView itemView = (CardView) holder.itemView;
        // Both branches set the icon and the background, so a recycled card never keeps the look
        // of an earlier row. Read items get an open envelope on white, and unread items get a
        // closed envelope on grey.
        if (item.isHasReadByThisMember()) {
            holder.ivAnnouncement.setImageResource(R.drawable.ic_email_open_outline_black_24dp);
            itemView.setCardBackgroundColor(Color.WHITE);
        } else {
            holder.ivAnnouncement.setImageResource(R.drawable.ic_email_outline_black_24dp);
            itemView.setCardBackgroundColor(getContext().getResources().getColor(R.color.colorGrey));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The whole Announcement is put into the bundle as a Serializable under the
                // "Announcement" key.
                bundle.putSerializable("Announcement", item);
                MOVIMemberApp.getInstance().startActivity(AnnouncementDetailActivity.class, bundle);
            }
        });
    }

    public class ViewHolder extends CoreViewHolder {
        private ImageView ivAnnouncement;
        private TextView tvAnnouncementName, tvCreatedDate;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAnnouncement = findViewById(R.id.iv_announcement);
            tvAnnouncementName = findViewById(R.id.tv_announcement_name);
            tvCreatedDate = findViewById(R.id.tv_created_date);
        }
    }
}
