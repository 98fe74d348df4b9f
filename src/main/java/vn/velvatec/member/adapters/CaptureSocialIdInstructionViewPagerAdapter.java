/*
 * Feeds a two-page ViewPager2 with image fragments and builds or updates the small dot views that
 * mark the active page. Pages come from URL strings when any are given, otherwise from the integer
 * image list. getTabView creates a new indicator view, and setTabView switches one that already
 * exists.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.R;
import vn.velvatec.member.fragments.DisplayImageFragment;

public class CaptureSocialIdInstructionViewPagerAdapter extends FragmentStateAdapter {
    /**
     * Stays an empty list when the first constructor is used, which makes createFragment fall back
     * to imageLinks.
     */
    private List<String> imageUrls = new ArrayList<>();
    private List<Integer> imageLinks = new ArrayList<>();
    private final Context context;

    /**
     * Page count reported to ViewPager2. Only positions 0 and 1 are requested, so whichever list
     * is used needs at least two entries.
     */
    private static int NUMBER_ITEMS = 2;

    public CaptureSocialIdInstructionViewPagerAdapter(@NonNull FragmentActivity fragmentActivity, Context context, List<Integer> imageLinks) {
        super(fragmentActivity);

        this.context = context;
        this.imageLinks = imageLinks;
    }

    public CaptureSocialIdInstructionViewPagerAdapter(@NonNull FragmentActivity fragmentActivity, Context context, List<String> imageUrls, List<Integer> imageLinks) {
        super(fragmentActivity);

        this.context = context;
        this.imageUrls = imageUrls;
        this.imageLinks = imageLinks;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // A null or empty URL list selects the integer list. A non-empty URL list wins even when
        // imageLinks is also set.
        if (imageUrls == null || imageUrls.isEmpty()) {
            return DisplayImageFragment.newInstance(imageLinks.get(position));
        }
        return DisplayImageFragment.newInstance(imageUrls.get(position));
    }

    public View getTabView(boolean active) {
        // Inflated with no parent and left unattached, so the caller must add the returned view
        // itself.
        View customTab = LayoutInflater.from(context).inflate(R.layout.item_indicator, null, false);
        ImageView activeIndicator = customTab.findViewById(R.id.img_indicator_active);
        ImageView inActiveIndicator = customTab.findViewById(R.id.img_indicator_inactive);
        if (active) {
            activeIndicator.setVisibility(View.VISIBLE);
            inActiveIndicator.setVisibility(View.GONE);
        } else {
            activeIndicator.setVisibility(View.GONE);
            inActiveIndicator.setVisibility(View.VISIBLE);
        }
        return customTab;
    }

    /**
     * Applies the same toggle as getTabView to a view it returned earlier, leaving exactly one of
     * the two indicators visible.
     */
    public void setTabView(Context context, View view, boolean active) {
        ImageView activeIndicator = view.findViewById(R.id.img_indicator_active);
        ImageView inActiveIndicator = view.findViewById(R.id.img_indicator_inactive);
        if (active) {
            activeIndicator.setVisibility(View.VISIBLE);
            inActiveIndicator.setVisibility(View.GONE);
        } else {
            activeIndicator.setVisibility(View.GONE);
            inActiveIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return NUMBER_ITEMS;
    }
}
