/*
 * Shows product media thumbnails and adds a play icon to non-image items. Tapping an image opens a
 * photo viewer over every image in the list, starting at the tapped one. Tapping any other item
 * starts the video player screen with that item's URL. Clicks resolve the current activity through
 * the app singleton and do nothing when none is available.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.PhotoViewerDialog;
import vn.velvatec.member.models.ProductMedia;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.YoutubePlayerActivity;
import vn.velvatec.member.utils.AppUtils;

public class MediaAdapter extends ArrayRecyclerAdapter<ProductMedia, MediaAdapter.ViewHolder> {

    public MediaAdapter(Context context, List<ProductMedia> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_product_media, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final ProductMedia media = getItem(position);

        AppUtils.displayImage(getContext(), holder.ivMedia, media.getUrl());
        // Any media type other than "image", compared ignoring case, is treated as playable and
        // shows the play icon.
        if (media.getMediaType().equalsIgnoreCase("image")) {
            holder.ivPlay.setVisibility(View.GONE);
        } else {
            holder.ivPlay.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                // The photo viewer needs the activity's fragment manager, so the tap is ignored
                // when there is no current activity.
                if (activity == null) {
                    return;
                }
                if (media.getMediaType().equalsIgnoreCase("image")) {
                    List<String> urls = new ArrayList<>();
                    // Builds a list of image URLs only and finds the tapped item's index within
                    // it, because positions in the full list also count videos. For example, with
                    // media [image A, video, image B], tapping B gives urls [A, B] and position 1.
                    int position = 0;
                    for (int i = 0; i < getData().size(); i++) {
                        ProductMedia pm = getData().get(i);
                        if (pm.getMediaType().equalsIgnoreCase("image")) {
                            urls.add(pm.getUrl());
                            // Matching is by valueId. If nothing matches, position stays 0; if ids
                            // repeat, the last match wins.
                            if (pm.getValueId() == media.getValueId()) {
                                position = urls.size() - 1;
                            }
                        }
                    }

                    PhotoViewerDialog photoViewerDialog =
                            PhotoViewerDialog.newInstance(urls, position);
                    photoViewerDialog.show(activity.getSupportFragmentManager(), "dialog");
                } else {
                    Bundle b = new Bundle();
                    // The non-image URL is passed unchanged under the key "Url".
                    b.putString("Url", media.getUrl());
                    MOVIMemberApp.getInstance().startActivity(YoutubePlayerActivity.class, b);
                }
            }
        });
    }

    public class ViewHolder extends CoreViewHolder {

        private ImageView ivMedia;
        private ImageView ivPlay;

        public ViewHolder(View itemView) {
            super(itemView);

            ivMedia = findViewById(R.id.iv_media);
            ivPlay = findViewById(R.id.iv_play);

        }
    }

}
