/*
 * Provides one RegisterProductFragment page per RegisterProduct and builds custom tab views titled
 * with each product's package name. The constructor calls setup once to collect the titles, and
 * getTabView reads them by position. The titles therefore reflect the product list as it was at
 * construction. The first tab starts in the primary color and the rest in gray.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.R;
import vn.velvatec.member.fragments.RegisterProductFragment;
import vn.velvatec.member.models.mobilegateway.RegisterProduct;

public class ChooseProductToRegisterViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<String> tabTitles = new ArrayList<>();
    private final Context context;
    private final List<RegisterProduct> registerProducts;

    public ChooseProductToRegisterViewPagerAdapter(FragmentManager fm, int behavior, Context context, List<RegisterProduct> registerProducts) {
        super(fm, behavior);
        this.context = context;
        this.registerProducts = registerProducts;
        setup();
    }
    @Override
    public Fragment getItem(int position) {
        // A new fragment is created for each requested position; FragmentStatePagerAdapter saves
        // and restores page state as pages leave and return.
        return RegisterProductFragment.newInstance(registerProducts.get(position));
    }

    @Override
    public int getCount() {
        return registerProducts.size();
    }

    // Load list of tab titles.
    void setup() {
        // Each package name is also written to the debug log under the tag devtag.
        for (RegisterProduct registerProduct : registerProducts) {
            Log.d("devtag", "setup: "+ registerProduct.getPackageName());
            tabTitles.add(registerProduct.getPackageName());
        }
    }

    /**
     * get custom tab view
     */
    public View getTabView(int position) {
        View tab = LayoutInflater.from(context).inflate(R.layout.item_register_product_tab, null, false);
        TextView tvTitle = tab.findViewById(R.id.tv_register_product_title);
        tvTitle.setText(tabTitles.get(position));
        // Position 0 gets the primary color when created and every other tab gets gray; this
        // method does not change colors later.
        if (position == 0) {
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.primary_400));
        } else {
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.gray));
        }
        return tab;
    }

    /**
     * Ignores any exception thrown while finishing the update.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
        }
    }
}
