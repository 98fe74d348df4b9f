package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.parceler.Parcels;

import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.fragments.SavingAllTransactionsFragment;
import vn.velvatec.member.fragments.SavingOverallFragment;

/**
 * The client's savings account in two tabs: the balance (SavingOverallFragment) and the
 * transactions (SavingAllTransactionsFragment). The filter picks a date range for the
 * transactions (request 19, "From"/"To").
 */
public class SavingAccountActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View btnFilter;
    private Client client;
    private long from, to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving_account);
        setTitle(R.string.saving_account);

        client = Parcels.unwrap(getIntent().getParcelableExtra("Client"));
        if (savedInstanceState != null) {
            from = savedInstanceState.getLong("From", 0);
            to = savedInstanceState.getLong("To", 0);
        }

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        btnFilter = findViewById(R.id.btn_filter);
        btnFilter.setOnClickListener(this);

        viewPager.setAdapter(new SavingAccountPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("From", from);
        outState.putLong("To", to);
    }

    @Override
    public void onClick(View v) {
        if (v == btnFilter) {
            Bundle bundle = new Bundle();
            bundle.putLong("From", from);
            bundle.putLong("To", to);
            MOVIMemberApp.getInstance().startActivityForResult(DateRangePickerActivity.class, bundle, 19);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 19 && data != null) {
            from = data.getLongExtra("From", 0);
            to = data.getLongExtra("To", 0);
            // The transactions tab filters its list on request 19.
            viewPager.setCurrentItem(1);
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return "SavingAccountScreen";
    }

    private class SavingAccountPagerAdapter extends FragmentPagerAdapter {
        private final BaseFragment[] data;
        private final String[] tabTitles;

        private SavingAccountPagerAdapter(FragmentManager fm) {
            super(fm);
            data = new BaseFragment[]{
                    SavingOverallFragment.newInstance(client),
                    SavingAllTransactionsFragment.newInstance(client)};
            tabTitles = new String[]{getString(R.string.overall), getString(R.string.all_transactions)};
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
