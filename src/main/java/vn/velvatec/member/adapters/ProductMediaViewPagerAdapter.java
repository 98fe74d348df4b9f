/*
 * Supplies a ViewPager2 with one SliderProductMediaFragment per media entry, handing every page
 * the same listener, and builds the dot indicator views for tabs. getTabView inflates a new
 * indicator while setTabView updates one already inflated, and both show exactly one of the active
 * and inactive images.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.ProductMedia;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.SliderProductMediaFragment;

public class ProductMediaViewPagerAdapter extends FragmentStateAdapter {

    /**
     * The empty list is replaced in the constructor, so the page count follows the list passed in.
     */
    private List<ProductMedia> productMediaList = new ArrayList<>();
    private final Context context;
    private SliderProductMediaFragment.SliderProductImageFragmentListener listener;

    public ProductMediaViewPagerAdapter(
            FragmentActivity fa,
            Context context,
            List<ProductMedia> productMediaList,
            SliderProductMediaFragment.SliderProductImageFragmentListener listener) {
        super(fa);
        this.context = context;
        this.productMediaList = productMediaList;
        this.listener = listener;
    }

    @Override
    public Fragment createFragment(int position) {
        // Each page is built from the media at its position; ViewPager2 asks for pages as it needs
        // them.
        return SliderProductMediaFragment.newInstance(productMediaList.get(position), listener);
    }

    public View getTabView(boolean activated) {
        // Inflated without a parent, so the caller must attach the returned view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_indicator, null, false);
        ImageView imgIndicatorActive = view.findViewById(R.id.img_indicator_active);
        ImageView imgIndicatorInactive = view.findViewById(R.id.img_indicator_inactive);
        if (activated) {
            imgIndicatorActive.setVisibility(View.VISIBLE);
            imgIndicatorInactive.setVisibility(View.GONE);
        } else {
            imgIndicatorActive.setVisibility(View.GONE);
            imgIndicatorInactive.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Expects a view made by getTabView, since it looks up the same two image ids; it lets an
     * existing indicator be switched without inflating again.
     */
    public void setTabView(Context context, View view, boolean activated) {
        ImageView imgIndicatorActive = view.findViewById(R.id.img_indicator_active);
        ImageView imgIndicatorInactive = view.findViewById(R.id.img_indicator_inactive);
        if (activated) {
            imgIndicatorActive.setVisibility(View.VISIBLE);
            imgIndicatorInactive.setVisibility(View.GONE);
        } else {
            imgIndicatorActive.setVisibility(View.GONE);
            imgIndicatorInactive.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return productMediaList.size();
    }
}
