/*
 * Hosts two tabs in a ViewPager: a form list first and a ticket list second. It opens on the last
 * tab when the Ticket extra is true. Every activity result is forwarded to the fragment on the
 * current tab, and then the form list at position 0 is refreshed. Fragments are reached through
 * the adapter's instantiateItem, so the instance the pager holds is the one returned.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.fragments.UpdateInformationFormListFragment;
import vn.velvatec.member.fragments.UpdateInformationTicketListFragment;

public class UpdateInformationRequestListActivity extends BaseActivity {
    private UpdateInformationPagerAdapter adapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean isTicket = false;
    private ICareMember iCareMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_information_request_list);
        setTitle(getString(R.string.update_customer_info));
        findViews();

        isTicket = getIntent().getBooleanExtra("Ticket", false);

        // Without a current iCare member, MainActivity is brought to the front with clear-top and
        // single-top flags. This method still goes on to set up the tabs.
        iCareMember = MOVIMemberApp.getInstance().getICareMember();
        if (iCareMember == null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        adapter = new UpdateInformationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        if (isTicket) {
            // With two pages, getCount() - 1 is 1, the ticket tab.
            viewPager.setCurrentItem(adapter.getCount() - 1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    private void findViews() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = page(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // The refresh runs after every result, whatever its request or result code.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The cast holds because position 0 of this adapter is the form list fragment.
        UpdateInformationFormListFragment fragment = (UpdateInformationFormListFragment) page(0);
        fragment.onRefresh();
    }

    /**
     * Calling instantiateItem between startUpdate and finishUpdate returns the fragment the
     * fragment manager already has for that position when one exists. Otherwise it adds the one
     * from getItem.
     */
    private Fragment page(int position) {
        adapter.startUpdate(viewPager);
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
        adapter.finishUpdate(viewPager);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "UpdateInformationScreen";
    }

    private class UpdateInformationPagerAdapter extends FragmentPagerAdapter {
        private BaseFragment[] data;
        /**
         * Titles are indexed by position like data, so both arrays must keep the same length and
         * order.
         */
        private String[] tabTitles = { "Phiếu cập nhật thông tin", "Yêu cầu cập nhật thông tin" };

        private UpdateInformationPagerAdapter(FragmentManager fm) {
            super(fm);
            // Both fragments are created once, with the adapter, and getItem hands out these same
            // instances.
            data = new BaseFragment[2];
            data[0] = UpdateInformationFormListFragment.newInstance();
            data[1] = UpdateInformationTicketListFragment.newInstance();
        }

        @Override
        public Fragment getItem(int position) {
            return data[position];
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
