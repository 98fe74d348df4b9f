/*
 * Renders comments on a B2B request with the same split as the plain comment list. A row whose
 * requestor is the signed-in user or the app's iCare member gets the customer layout; every other
 * row gets the staff layout. The view type chosen in getItemViewType decides which layout
 * onCreateItemViewHolder inflates. onBindItemViewHolder then writes the message, author and time
 * into the shared holder. The author shown is always the requestor user name.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.b2b.CommentB2BRequest;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class CommentB2BRequestAdapter extends ArrayRecyclerAdapter<CommentB2BRequest, CommentB2BRequestAdapter.CommentHolder> {

    private static final int TYPE_STAFF = 1;
    private static final int TYPE_CUSTOMER = 2;

    public CommentB2BRequestAdapter(Context context, List<CommentB2BRequest> comments) {
        super(context, comments);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.you_have_no_messages));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 from the base adapter is the only case that is split; other types come back as
        // the base adapter gave them.
        int type = super.getItemViewType(position);
        if (type == 0) {
            CommentB2BRequest comment = getItem(position);
            ICareMember iCareMember = MOVIMemberApp.getInstance().getICareMember();
            // Staff means the requestor id differs from the current user's id and also from the
            // member's id, or there is no member. With user 5 and no member, requestor 5 is
            // customer and anything else is staff.
            if (comment.getRequestorId().longValue() != MOVIMemberApp.getInstance().getCurrentUser().getId() && (iCareMember == null || comment.getRequestorId().longValue() != iCareMember.getId())) {
                return TYPE_STAFF;
            } else {
                return TYPE_CUSTOMER;
            }
        } else {
            return type;
        }
    }

    @Override
    public CommentHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_STAFF:
                view = getInflater().inflate(R.layout.item_comment_staff, parent, false);
                return new CommentHolder(view);
            case TYPE_CUSTOMER:
                view = getInflater().inflate(R.layout.item_comment_customer, parent, false);
                return new CommentHolder(view);
        }
        return null;
    }

    @Override
    public void onBindItemViewHolder(CommentHolder holder, int position) {
        CommentB2BRequest comment = getItem(position);
        // Null, empty and blank messages all hide the text view instead of showing an empty
        // bubble.
        if (!TextUtils.isEmpty(comment.getMessage()) && comment.getMessage().trim().length() != 0) {
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.tvMessage.setText(Utils.parseHtml(comment.getMessage()));
        } else {
            holder.tvMessage.setVisibility(View.GONE);
        }
        holder.tvName.setText(comment.getRequestorUserName());
        // The timestamp is divided by 1000, dropping any remainder, before the relative-time
        // helper formats it.
        holder.tvTime.setText(Utils.convertToRelativeTimeSpan(comment.getCreatedAt().getTime() / 1000));

        // The media image is hidden on every row; nothing here fills it.
        holder.ivMedia.setVisibility(View.GONE);
    }

    /**
     * Shared by both layouts, so each layout needs the message, media, time and name ids.
     */
    class CommentHolder extends CoreViewHolder {

        private TextView tvMessage;
        private ImageView ivMedia;
        private TextView tvTime;
        private TextView tvName;

        public CommentHolder(View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tv_message);
            ivMedia = itemView.findViewById(R.id.iv_media);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
