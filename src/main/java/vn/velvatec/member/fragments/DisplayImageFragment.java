/*
 * Shows one image, given either as a URL string or as an int, each factory storing just one of the
 * two argument keys. setData runs from onViewStateRestored, reads the image view bound in
 * initViews, and tries the URL first, then the int.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.widget.ImageView;

import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class DisplayImageFragment extends BaseFragment {

    private static final String IMAGE_URL = "ImageUrl";
    private static final String IMAGE_LINK = "ImageLink";

    private ImageView imgDisplay;

    private String imageUrl;
    private int imageLink;

    public static DisplayImageFragment newInstance(String imageUrl) {
        DisplayImageFragment fragment = new DisplayImageFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable but read back with getString, which returns the same String.
        args.putSerializable(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public static DisplayImageFragment newInstance(int imageLink) {
        DisplayImageFragment fragment = new DisplayImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(IMAGE_LINK, imageLink);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    public void setData() {
        if (getArguments() == null) {
            return;
        }
        imageUrl = getArguments().getString(IMAGE_URL);
        // A missing int reads back as 0, which means no image; a URL that is null or empty falls
        // through to the int, and when neither is set nothing is displayed.
        imageLink = getArguments().getInt(IMAGE_LINK, 0);

        if (imageUrl != null && !imageUrl.isEmpty()) {
            AppUtils.displayImage(getContext(), imgDisplay, imageUrl);
        } else if (imageLink != 0) {
            AppUtils.displayImage(getContext(), imgDisplay, imageLink);
        }
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        imgDisplay = findViewById(R.id.img_display);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_display_image;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
