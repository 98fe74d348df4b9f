/*
 * Shows a tabbed pager whose pages depend on the signed-in user and on client parameters read from
 * preferences. onCreate picks at most one Topup for the user, switches between a "coming soon"
 * text and the tabs, then builds SmartShoppingPagerAdapter. The adapter reads the chosen topup
 * field in its constructor, so the selection must finish before the adapter is created. The cash
 * advance page is always first, and a prepaid topup page is added only when a topup was chosen.
 * Activity results are passed on to whichever page is showing.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.Topup;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.fragments.CashAdvanceFragment;
import vn.velvatec.member.fragments.PrepaidTopupFragment;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.GoogleAnalyticsService;
import vn.velvatec.member.services.PreferenceService;

public class SmartShoppingActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SmartShoppingPagerAdapter adapter;
    private boolean isCashAdvance;
    private UserModel currentUser;
    private TextView tvComingSoon;
    /**
     * Stays null unless the matching loop in onCreate assigns it. A null value hides the tabs for
     * a signed-in user and keeps the adapter to a single page.
     */
    private Topup topup = null;
    private boolean isTopUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_shopping);
        // When false, the pager opens on its last page instead of the cash advance page.
        isCashAdvance = getIntent().getBooleanExtra("CashAdvance", false);
        isTopUp = getIntent().getBooleanExtra("TopupType", false);

        ClientParams clientParams = PreferenceService.getInstance(this).getClientParams();

        currentUser = MOVIMemberApp.getInstance().getCurrentUser();

        findViews();

        if (currentUser != null) {
            setTitle(R.string.smart_shopping);

            // Only the first topup matching the user's country is considered
            if (clientParams != null && Utils.isNotEmpty(clientParams.getTopups())) {
                for (Topup topup : clientParams.getTopups()) {
                    // The country match ignores case. The loop breaks at the first country match
                    // even when that topup's organization list leaves the user out, so later
                    // topups for the same country are never tried and topup stays null.
                    if (topup.getCountry().equalsIgnoreCase(currentUser.getCountryCode())) {
                        // An empty organization list means the topup applies to every organization
                        // in that country.
                        if (Utils.isNotEmpty(topup.getLimitOrg())) {
                            if (topup.getLimitOrg().contains(currentUser.getOrganizationId())) {
                                this.topup = topup;
                            }
                        } else {
                            this.topup = topup;
                        }
                        break;
                    }
                }
            }

            if (topup == null) {
                tvComingSoon.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            } else {
                tvComingSoon.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);

                adapter = new SmartShoppingPagerAdapter(getSupportFragmentManager());

                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                if (!isCashAdvance) {
                    // With a topup there are two pages, so getCount() - 1 is 1 and the topup tab
                    // opens first.
                    viewPager.setCurrentItem(adapter.getCount() - 1);
                }
            }
        } else {
            // With no signed-in user, findViews has already hidden the tab strip and the coming
            // soon text. topup is still null here, so the adapter holds only the cash advance
            // page.
            setTitle(R.string.cash_advance);

            adapter = new SmartShoppingPagerAdapter(getSupportFragmentManager());

            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            if (!isCashAdvance) {
                // Here getCount() is 1, so the target index is 0 and the pager stays on cash
                // advance.
                viewPager.setCurrentItem(adapter.getCount() - 1);
            }
        }
    }

    private void findViews() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        tvComingSoon = findViewById(R.id.tv_coming_soon);

        // currentUser must be set before this runs, which is why onCreate reads it before calling
        // findViews.
        if (currentUser == null) {
            tabLayout.setVisibility(View.GONE);
            tvComingSoon.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page index 0 is tracked. Selecting index 1 sends no event.
                if (position == 0) {
                    GoogleAnalyticsService.getInstance().trackingCashAdvance();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Creates every fragment once in its constructor and keeps them in two parallel lists, so
     * index i of data and index i of titles always belong to the same tab.
     */
    private class SmartShoppingPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> data;
        private List<String> titles;

        private SmartShoppingPagerAdapter(FragmentManager fm) {
            super(fm);
            data = new ArrayList<>();
            titles = new ArrayList<>();

            data.add(CashAdvanceFragment.newInstance());
            titles.add(getString(R.string.consumer_finnace));

            if (topup != null) {
                data.add(PrepaidTopupFragment.newInstance(topup));
                titles.add(getString(R.string.pre_paid_topup));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getItem returns the stored fragment instance, so the result reaches the same fragment
        // the pager shows at the current index.
        Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getScreenName() {
        return "SmartShoppingScreen";
    }
}
