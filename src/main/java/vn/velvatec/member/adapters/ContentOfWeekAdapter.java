/*
 * Lists weekly content cards with a title, an image, optional expiry text and a play badge, and
 * opens the card's first media link on tap. onBindItemViewHolder picks the target screen from that
 * media item's type. External video goes to the YouTube player screen and any other type goes to
 * the in-app web screen; both receive the link and the title as extras. Cards with no media or an
 * empty link get no badge and no click action.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ContentOfWeekModel;
import vn.velvatec.member.ui.WebActivity;
import vn.velvatec.member.ui.YoutubePlayerActivity;
import vn.velvatec.member.utils.AppUtils;

public class ContentOfWeekAdapter extends ArrayRecyclerAdapter<ContentOfWeekModel, ContentOfWeekAdapter.ViewHolder> {

    public ContentOfWeekAdapter(Context context, List<ContentOfWeekModel> items) {
        super(context, items);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_content_of_week));
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_content_of_weef_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final ContentOfWeekModel item = getItem(position);
        holder.tvTitle.setText(item.getName());
        // The description view is hidden on every card; only the title is shown.
        holder.tvDescription.setVisibility(View.GONE);

        // A zero or negative expiry hides the date. A positive value goes to the relative-time
        // helper as it is, without the division by 1000 the comment adapters apply.
        if (item.getExpiredDate() > 0) {
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(getContext().getString(R.string.format_expire,
                    Utils.convertToRelativeTimeSpan(item.getExpiredDate())));
        } else {
            holder.tvDate.setVisibility(View.GONE);
        }

        AppUtils.displayImage(getContext(), holder.ivMedia, item.getImage());

        if(Utils.isNotEmpty(item.getMediaContent())){

            // Only the first media item is used; any others in the list are ignored.
            ContentOfWeekModel.MediaItem mediaItem = item.getMediaContent().get(0);
            String link = mediaItem.getMediaUrl();

            if(Utils.isNotEmpty(link)){

                holder.ivPlay.setVisibility(View.VISIBLE);

                // External videos open in the YouTube player, anything else in the web view
                if(mediaItem.getMediaType().equalsIgnoreCase("external-video")){
                    holder.ivPlay.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), YoutubePlayerActivity.class);
                            intent.putExtra("Url", link);
                            intent.putExtra("Title", item.getName());
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's
                            // context is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                    });
                }else{
                    holder.ivPlay.setImageResource(R.drawable.ic_m_icon_25_32dp);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), WebActivity.class);
                            intent.putExtra("Title", item.getName());
                            intent.putExtra("Url", link);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                    });
                }

            }else{
                // Holders are reused, so without this a card with an empty link could still open
                // the link bound earlier to the same holder.
                holder.ivPlay.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
            }

        }else{
            holder.ivPlay.setVisibility(View.GONE);
            // The listener is also cleared when there is no media content at all.
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Holds the five views a card binds; the layout must contain all their ids.
     */
    class ViewHolder extends CoreViewHolder {
        private ImageView ivMedia;
        private TextView tvTitle;
        private TextView tvDescription;
        private TextView tvDate;
        private ImageView ivPlay;

        public ViewHolder(View itemView) {
            super(itemView);
            ivMedia = itemView.findViewById(R.id.iv_media);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvDate = itemView.findViewById(R.id.tv_date);
            ivPlay = itemView.findViewById(R.id.iv_play);
        }
    }
}
