/*
 * Shows an uploaded document's image full screen. The UploadDocument travels as a Serializable
 * argument, and setData, run from onViewStateRestored, loads its asset URL into the image view
 * bound in initViews through AppUtils.displayImage.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class FullScreenPreviewPhotoFragment extends BaseFragment {

    private View layoutContainer;
    private ImageView ivPhoto;

    private static final String UPLOAD_DOCUMENT = "UploadDocument";

    private UploadDocument uploadDocument;

    public static FullScreenPreviewPhotoFragment newInstance(UploadDocument uploadDocument) {
        FullScreenPreviewPhotoFragment fragment = new FullScreenPreviewPhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable(UPLOAD_DOCUMENT, uploadDocument);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        layoutContainer = findViewById(R.id.layout_container);
        ivPhoto = findViewById(R.id.iv_photo);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    /**
     * Returns without touching the view when there are no arguments or the document is missing, so
     * the image view keeps whatever the layout shows.
     */
    public void setData() {
        if (getArguments() == null) {
            return;
        }
        uploadDocument = (UploadDocument) getArguments().getSerializable(UPLOAD_DOCUMENT);
        if (uploadDocument == null) {
            return;
        }
        AppUtils.displayImage(getContext(), ivPhoto, uploadDocument.getAssetUrl());
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_full_screen_preview_photo;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
