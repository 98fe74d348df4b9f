/*
 * Feeds home-screen banner slides into a pager, one SliderItemFragment per slide, and styles the
 * indicator views for the current page. Each fragment gets its slide and the shared listener, so
 * events from any slide reach the one listener given here. The two constructors differ only in how
 * the fragments are hosted: by an activity, or by an explicit fragment manager and lifecycle.
 * getTabView inflates a new indicator and setTabView updates an existing one, each leaving exactly
 * one of its two images visible.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.SliderItem;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.SliderItemFragment;

public class HomeTopBannerViewPagerAdapter extends FragmentStateAdapter {

    /**
     * The empty list is replaced by the caller's list in both constructors.
     */
    private List<SliderItem> sliderItems = new ArrayList<>();
    private SliderItemFragment.SliderItemFragmentListener listener;
    private final Context context;
    public HomeTopBannerViewPagerAdapter(@NonNull FragmentActivity fa, Context context, List<SliderItem> sliderItems, SliderItemFragment.SliderItemFragmentListener listener) {
        super(fa);
        this.context = context;
        this.sliderItems = sliderItems;
        this.listener = listener;
    }

    /**
     * Hosts the slide fragments in the given fragment manager, tied to the given lifecycle,
     * instead of an activity's.
     */
    public HomeTopBannerViewPagerAdapter(@NonNull FragmentManager fa, Lifecycle lifeCycle, Context context, List<SliderItem> sliderItems, SliderItemFragment.SliderItemFragmentListener listener) {
        super(fa, lifeCycle);
        this.context = context;
        this.sliderItems = sliderItems;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The same listener instance is handed to every slide fragment.
        return SliderItemFragment.newInstance(sliderItems.get(position), listener);
    }

    public View getTabView(boolean isSelectedPage) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_indicator, null,false);
        ImageView imgIndicatorActive = view.findViewById(R.id.img_indicator_active);
        ImageView imgIndicatorInactive = view.findViewById(R.id.img_indicator_inactive);
        if (isSelectedPage) {
            imgIndicatorActive.setVisibility(View.VISIBLE);
            imgIndicatorInactive.setVisibility(View.GONE);
        }else {
            imgIndicatorActive.setVisibility(View.GONE);
            imgIndicatorInactive.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Restyles an indicator from getTabView in place; for example, true shows img_indicator_active
     * and hides img_indicator_inactive.
     */
    public void setTabView(Context context, View view, boolean isSelectedPage) {
        ImageView imgIndicatorActive = view.findViewById(R.id.img_indicator_active);
        ImageView imgIndicatorInactive = view.findViewById(R.id.img_indicator_inactive);
        if (isSelectedPage) {
            imgIndicatorActive.setVisibility(View.VISIBLE);
            imgIndicatorInactive.setVisibility(View.GONE);
        }else {
            imgIndicatorActive.setVisibility(View.GONE);
            imgIndicatorInactive.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return sliderItems.size();
    }
}
