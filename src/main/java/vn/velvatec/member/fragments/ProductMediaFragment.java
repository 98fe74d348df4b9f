/*
 * Shows one product media item as an image, with a play icon over any item whose type is not
 * "image". Tapping an image opens a photo viewer over all the image items in the list, starting at
 * this one; tapping any other type starts the video player activity with the item's URL.
 * newInstance sets media and the full list data; both are stored as parcelables in the saved-state
 * bundle and restored in onCreate.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.PhotoViewerDialog;
import vn.velvatec.member.models.ProductMedia;
import vn.velvatec.member.ui.YoutubePlayerActivity;
import vn.velvatec.member.utils.AppUtils;

public class ProductMediaFragment extends BaseFragment {

    private ImageView ivMedia, ivPLay;
    private ProductMedia media;
    /**
     * The full media list of the product, used so the photo viewer can page through every image
     * and not just this item.
     */
    private ArrayList<ProductMedia> data;

    public static ProductMediaFragment newInstance(ArrayList<ProductMedia> data, ProductMedia media) {
        ProductMediaFragment instance = new ProductMediaFragment();
        instance.media = media;
        instance.data = data;
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("Media", media);
        outState.putParcelableArrayList("Data", data);
    }

    @Override
    protected int getContentView() {
        return R.layout.item_product_media;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            media = savedInstanceState.getParcelable("Media");
            // Restores the same keys written in onSaveInstanceState; on first creation the values
            // from newInstance are kept.
            data = savedInstanceState.getParcelableArrayList("Data");
        }
    }

    @Override
    protected void initViews() {
        findViews();
        setData();
    }

    private void findViews() {
        ivMedia = findViewById(R.id.iv_media);
        ivPLay = findViewById(R.id.iv_play);
    }

    private void setData() {
        AppUtils.displayImage(getContext(), ivMedia, media.getUrl());

        // The type check ignores case, and any value other than "image" is treated as playable
        // video.
        if (media.getMediaType().equalsIgnoreCase("image")) {
            ivPLay.setVisibility(View.GONE);
        } else {
            ivPLay.setVisibility(View.VISIBLE);
        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (media.getMediaType().equalsIgnoreCase("image")) {
                    List<String> images = new ArrayList<>();
                    int position = 0;
                    // The viewer position counts only image items. For example, with data [video,
                    // imgA, imgB] and this item imgB, images becomes [A, B] and position becomes
                    // 1. Items are matched by value id, and if none matches the viewer opens at 0.
                    for (int i = 0; i < data.size(); i++) {
                        ProductMedia productMedia = data.get(i);
                        if (productMedia.getMediaType().equalsIgnoreCase("image")) {
                            images.add(productMedia.getUrl());
                            if (productMedia.getValueId() == media.getValueId()) {
                                position = images.size() - 1;
                            }
                        }
                    }
                    PhotoViewerDialog viewerDialog = PhotoViewerDialog.newInstance(images, position);
                    viewerDialog.show(getFragmentManager(), "dialog");
                } else {
                    Bundle b = new Bundle();
                    // The player activity receives the media URL under the "Url" key.
                    b.putString("Url", media.getUrl());
                    MOVIMemberApp.getInstance().startActivity(YoutubePlayerActivity.class, b);
                }
            }
        });
    }
}
