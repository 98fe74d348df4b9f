/*
 * Shows one slide's image from a SliderItem and reports taps on it to a listener. newInstance
 * stores the item in the arguments and passes the listener through the constructor; initViews
 * binds the views, and each onViewStateRestored calls setData, which reads the item back from the
 * arguments, loads its image and sets the click handler. The listener lives only in the field, so
 * an instance built with the no-arg constructor ignores taps.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.imageview.ShapeableImageView;

import vn.velvatec.core.models.mobilegateway.SliderItem;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class SliderItemFragment extends BaseFragment {
    /**
     * Arguments key under which newInstance stores the item and setData reads it.
     */
    private static final String SLIDER_ITEM = "SliderMobile";

    private SliderItem sliderItem;
    private View layoutContainer;
    private ShapeableImageView ivPhoto;
    private SliderItemFragmentListener listener;


    public SliderItemFragment() {
    }

    public SliderItemFragment(SliderItemFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    public static SliderItemFragment newInstance(SliderItem model, SliderItemFragmentListener listener) {
        SliderItemFragment fragment = new SliderItemFragment(listener);
        Bundle args = new Bundle();
        args.putSerializable(SLIDER_ITEM, model);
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
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    /**
     * Reads the item anew from the arguments on each call and stops quietly when the arguments or
     * the item are missing.
     */
    public void setData() {
        if (getArguments() == null) return;
        sliderItem = (SliderItem) getArguments().getSerializable(SLIDER_ITEM);
        if (sliderItem == null) return;
        AppUtils.displayImage(getContext(), ivPhoto, sliderItem.getImageVi());
        layoutContainer.setOnClickListener(view -> {
            if (listener != null) {
                listener.onViewClick(sliderItem);
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_slider_mobile;
    }

    public interface SliderItemFragmentListener {
        void onViewClick(SliderItem sliderItem);
    }
}
