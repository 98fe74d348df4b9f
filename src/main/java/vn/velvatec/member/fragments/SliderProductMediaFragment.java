/*
 * Shows one product media image in a slider and reports taps on it to a listener. newInstance
 * stores the ProductMedia in the arguments and hands the listener to the constructor; initViews
 * binds the views, and each onViewStateRestored calls setData to read the media back, load the
 * image and set the click handler. The listener is held only in the field, so an instance made
 * with the no-arg constructor ignores taps.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.imageview.ShapeableImageView;

import vn.velvatec.core.models.mobilegateway.ProductMedia;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class SliderProductMediaFragment extends BaseFragment {
    /**
     * Arguments key shared by newInstance and setData.
     */
    private static final String SLIDER_ITEM = "SliderProductImage";

    private ProductMedia productMedia;
    private View layoutContainer;
    private ShapeableImageView ivProductImage;
    private SliderProductImageFragmentListener listener;


    public SliderProductMediaFragment() {
    }

    public SliderProductMediaFragment(SliderProductImageFragmentListener listener) {
        this.listener = listener;
    }

    public static SliderProductMediaFragment newInstance(ProductMedia productMedia,
                                                         SliderProductImageFragmentListener listener) {
        SliderProductMediaFragment fragment = new SliderProductMediaFragment(listener);
        Bundle args = new Bundle();
        args.putSerializable(SLIDER_ITEM, productMedia);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        layoutContainer = findViewById(R.id.layout_container);
        ivProductImage = findViewById(R.id.iv_product_image);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    /**
     * Stops quietly when the arguments or the media are missing; media without a URL falls back to
     * a bundled drawable.
     */
    public void setData() {
        if (getArguments() == null) return;
        productMedia = (ProductMedia) getArguments().getSerializable(SLIDER_ITEM);
        if (productMedia == null) return;
        if (productMedia.getUrl() != null) {
            AppUtils.displayImage(getContext(), ivProductImage, productMedia.getUrl());
        } else {
            AppUtils.displayImage(getContext(), ivProductImage, R.drawable.tv_samsung);
        }
        // Each call replaces the previous click handler, so repeated restores leave a single
        // handler on the container.
        layoutContainer.setOnClickListener(view -> {
            if (listener != null) {
                listener.onViewClick(productMedia);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_slider_product_image;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    public interface SliderProductImageFragmentListener {
        void onViewClick(ProductMedia productMedia);
    }
}
