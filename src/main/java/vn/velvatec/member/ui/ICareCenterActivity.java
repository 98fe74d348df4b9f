/*
 * Lets the user pick an ICare center from a list tab or a map tab and returns the choice to the
 * caller. Centers come from the DatabaseService cache or, failing that, from MagentoService. In
 * picker mode, or with no customer, the tapped center is returned as is. Otherwise MagentoService
 * first computes an order summary for delivery to that center's address, and both are returned
 * with RESULT_OK.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.ICareCenterListFragment;
import vn.velvatec.member.fragments.ICareCenterMapFragment;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class ICareCenterActivity extends BaseActivity {

    private ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * Center to preselect in both tabs; may be null.
     */
    private ICareCenterModel selected;

    private UserModel customer;

    private Product product;

    private double savingAmount;

    private ShippingInfo shipping;

    private boolean isAcceptInsuranceFee;

    /**
     * When true, actionCalculate returns the tapped center without pricing.
     */
    private boolean picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icare_center);
        setTitle(R.string.select_icare_center);
        selected = (ICareCenterModel) getIntent().getSerializableExtra("IcareCenter");
        customer = (UserModel) getIntent().getSerializableExtra("Customer");
        product = (Product) getIntent().getSerializableExtra("Product");
        savingAmount = getIntent().getDoubleExtra("SavingAmount", 0);
        shipping = (ShippingInfo) getIntent().getSerializableExtra("ShippingInfo");
        picker = getIntent().getBooleanExtra("Picker", false);
        isAcceptInsuranceFee = getIntent().getBooleanExtra("AcceptInsuranceFee", false);

        findViews();
        List<ICareCenterModel> data = DatabaseService.getInstance().getICareCenters();
        // The cache is used only when a customer is present; without one the list is fetched from
        // the server.
        if (Utils.isNotEmpty(data) && customer != null) {
            setData(data);
        }
        else {
            loadDataFromServer(LoadingMode.FIRST_LOAD);
        }
    }

    @Override
    public String getScreenName() {
        return "iCareCenterScreen";
    }

    private void findViews() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
    }

    private void setData(List<ICareCenterModel> data) {
        viewPager.setAdapter(new ICareCenterPagerAdapter(getSupportFragmentManager(), data, selected));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the map tab; instantiateItem returns the fragment the adapter already
                // holds for that page, so the GPS check runs on the existing map fragment.
                if (position == 1) {
                    ((ICareCenterMapFragment)((ICareCenterPagerAdapter) viewPager.getAdapter()).instantiateItem(viewPager, position)).checkGPSAvailable();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Only FIRST_LOAD drives the progress, content and error views; any other mode fetches but
     * ignores both outcomes. Retry repeats a full FIRST_LOAD.
     */
    protected void loadDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }
        MagentoService.getInstance().getListICareCenter(new Callback<List<ICareCenterModel>>() {
            @Override
            public void onSuccess(List<ICareCenterModel> result) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        setData(result);
                        break;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * The center's address id is sent as the delivery address together with the product, customer,
     * shipping, saving amount and insurance choice from the intent. On failure a snackbar shows
     * the error and the screen stays open so another center can be tried.
     */
    public void actionCalculate(final ICareCenterModel iCareCenter) {
        if (picker || customer == null) {
            Intent intent = new Intent();
            intent.putExtra("IcareCenter", iCareCenter);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().calculate(product, customer, shipping, iCareCenter.getAddressId(), savingAmount, null, true, 0L, isAcceptInsuranceFee, new Callback<OrderSummary>() {
            @Override
            public void onSuccess(OrderSummary result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("OrderSummary", result);
                intent.putExtra("IcareCenter", iCareCenter);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    /**
     * Two fixed pages, 0 for the list and 1 for the map, both built up front from the same data
     * and preselected center. getCount follows titles, so titles and fragments must keep the same
     * length.
     */
    private class ICareCenterPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = new String[] { getString(R.string.list), getString(R.string.map) };

        private List<Fragment> fragments = new ArrayList<>();

        ICareCenterPagerAdapter(FragmentManager fm, List<ICareCenterModel> data, ICareCenterModel selected) {
            super(fm);
            fragments.add(ICareCenterListFragment.newInstance(data, selected));
            fragments.add(ICareCenterMapFragment.newInstance(data, selected));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
