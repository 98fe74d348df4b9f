/*
 * Renders a conversation as a list of messages laid out differently for staff and customers. Each
 * row shows optional text, the sender name, a relative time and an optional first attachment that
 * opens a photo viewer. getItemViewType picks the layout per message and onCreateItemViewHolder
 * inflates the matching file. Both layouts are read by one holder class, so they must share the
 * same view ids.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.PhotoViewerDialog;
import vn.velvatec.member.models.MessageModel;

public class MessageAdapter extends ArrayRecyclerAdapter<MessageModel, MessageAdapter.CommentHolder> {

    /**
     * View types that getItemViewType returns and onCreateItemViewHolder maps to the staff and
     * customer layouts.
     */
    private static final int TYPE_STAFF = 1;
    private static final int TYPE_CUSTOMER = 2;

    public MessageAdapter(Context c, List<MessageModel> data) {
        super(c, data);
    }

    @Override
    public int getItemViewType(int position) {
        if (Utils.isNotEmpty(getData())) {

            // Messages flagged as staff get the staff layout; every other message gets the
            // customer layout.
            if (getItem(position).isStaff()) {
                return TYPE_STAFF;
            } else {
                return TYPE_CUSTOMER;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public CommentHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_STAFF: {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_comment_staff, parent, false);
                return new CommentHolder(view);
            }

            case TYPE_CUSTOMER: {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_comment_customer, parent, false);
                return new CommentHolder(view);
            }

            default:
                return null;
        }
    }


    @Override
    public void onBindItemViewHolder(CommentHolder holder, int position) {
        MessageModel message = getItem(position);

        // The text view is hidden when the message is null, empty or only whitespace, such as "
        // "; otherwise the message is parsed as HTML.
        if (!TextUtils.isEmpty(message.getMessage()) && (message.getMessage().trim().length() != 0)) {
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.tvMessage.setText(Utils.parseHtml(message.getMessage()));
        } else {
            holder.tvMessage.setVisibility(View.GONE);
        }

        holder.tvName.setText(message.getReplierName());
        // The create time is shown as a relative span rather than as an absolute time.
        holder.tvTime.setText(Utils.convertToRelativeTimeSpan(message.getCreateTime()));

        // Visibility is set in both branches because holders are recycled between messages with
        // and without attachments.
        if (Utils.isEmpty(message.getAttachments())) {
            holder.ivMedia.setVisibility(View.GONE);
        } else {
            holder.ivMedia.setVisibility(View.VISIBLE);
            // Only the first attachment is loaded into the thumbnail, but a tap opens the viewer
            // over all attachments, starting at index 0.
            String mMedia = message.getAttachments().get(0);
            Glide.with(getContext()).load(mMedia).into(holder.ivMedia);
            holder.ivMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoViewerDialog.newInstance(message.getAttachments(), 0)
                            .show(MOVIMemberApp.getInstance().getCurrentActivity().getSupportFragmentManager(), "dialog");
                }
            });
        }


    }

    /**
     * A single holder serves both layouts, looking up the same four view ids in each.
     */
    class CommentHolder extends CoreViewHolder {

        private TextView tvMessage;
        private ImageView ivMedia;
        private TextView tvTime;
        private TextView tvName;

        CommentHolder(View itemView) {
            super(itemView);
            tvMessage = findViewById(R.id.tv_message);
            ivMedia = findViewById(R.id.iv_media);
            tvTime = findViewById(R.id.tv_time);
            tvName = findViewById(R.id.tv_name);
        }
    }
}
