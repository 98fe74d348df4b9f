/*
 * Shows one image from a URL in a zoomable PhotoView, loaded through AppUtils.displayImage. The
 * URL is handed over in newInstance, saved in the instance state, and read back in onCreate when
 * the fragment is recreated.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.github.chrisbanes.photoview.PhotoView;

import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class PhotoViewerFragment extends BaseFragment {

    private String photoUrl;

    public static PhotoViewerFragment newInstance(String photoUrl) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        // The URL is kept only in a field, so onSaveInstanceState and onCreate carry it across
        // recreation under the "PhotoUrl" key.
        fragment.photoUrl = photoUrl;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("PhotoUrl", photoUrl);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUrl = savedInstanceState.getString("PhotoUrl");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        // The image is loaded only when the view is first built; a view reused from the base class
        // keeps the image it already shows.
        if (root == null) {
            root = inflater.inflate(R.layout.item_photo_viewer, container, false);
            PhotoView ivPhoto = root.findViewById(R.id.iv_photo);
            AppUtils.displayImage(getContext(), ivPhoto, photoUrl);
        }
        return root;
    }
}
