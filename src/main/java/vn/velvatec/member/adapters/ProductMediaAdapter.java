/*
 * Feeds a fragment pager with one ProductMediaFragment per media entry; each page gets a new copy
 * of the whole list along with the entry at its own position, and the page count follows the list
 * size.
 */
package vn.velvatec.member.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.fragments.ProductMediaFragment;
import vn.velvatec.member.models.ProductMedia;

public class ProductMediaAdapter extends FragmentPagerAdapter {

    private List<ProductMedia> data;

    public ProductMediaAdapter(FragmentManager fm, List<ProductMedia> items) {
        super(fm);
        this.data = items;
    }

    @Override
    public Fragment getItem(int position) {
        return ProductMediaFragment.newInstance(new ArrayList<>(data), data.get(position));
    }

    @Override
    public int getCount() {
        return data.size();
    }

}
