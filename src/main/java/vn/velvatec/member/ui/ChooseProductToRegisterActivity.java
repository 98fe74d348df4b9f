/*
 * Lets the user pick one registration package, submits it, opens the eKYC information screen and
 * passes that screen's OK result back to the caller. onCreate reads the social id, phone, company,
 * package response and draft flag from the intent, or from the saved bundle on recreation. If no
 * package response is present, it fetches one from the mobile gateway. setData keeps only the
 * packs whose code is in the allowed list, shows them as tabs over a ViewPager, and tracks the
 * current page as the selection. The register button calls submitPacked, which needs a company
 * and, on success, starts the next screen with request code 33.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ChooseProductToRegisterViewPagerAdapter;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.models.mobilegateway.RegisterProduct;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.mobilegateway.response.RegisterProductResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

public class ChooseProductToRegisterActivity extends BaseActivity {
    private View layoutNeedHelp;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ButtonView bvRegister;

    private String socialId;
    private String phoneNumber;
    private CompanyLite company;
    private RegisterProductResponse registerProductResponse;
    /**
     * Filled by setData in the server's pack order, and used as the adapter's page list.
     * onPageSelected reads it by page position, so page i and index i refer to the same package.
     */
    private List<RegisterProduct> allowedRegisterProducts = new ArrayList<>();
    /**
     * Passed to submitPackage and forwarded to the next screen. It is true when neither the intent
     * extra nor the saved key is present.
     */
    private boolean isUseDraftData = false;
    /**
     * Set to the first allowed package once setData reaches the pager setup, then to the package
     * of each selected page; null before that.
     */
    private RegisterProduct selectedRegisterProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_product_to_register);

        // A fresh launch reads the intent; a recreated activity reads the same keys from the saved
        // bundle.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            phoneNumber = getIntent().getStringExtra("Phone");
            company = (CompanyLite) getIntent().getSerializableExtra("Company");
            registerProductResponse = (RegisterProductResponse) getIntent().getSerializableExtra("RegisterProduct");
            isUseDraftData = getIntent().getBooleanExtra("IsUseDraftData", true);

        } else {
            socialId = savedInstanceState.getString("SocialId");
            phoneNumber = savedInstanceState.getString("Phone");
            company = (CompanyLite) savedInstanceState.getSerializable("Company");
            registerProductResponse = (RegisterProductResponse) savedInstanceState.getSerializable("RegisterProduct");
            isUseDraftData = savedInstanceState.getBoolean("IsUseDraftData", true);
        }


        findViews();
        // A response passed in skips the network call; otherwise getDataFromServer loads it and
        // calls setData on success.
        if (registerProductResponse != null)
            setData(registerProductResponse);
        else
            getDataFromServer();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Assigns the same fields onCreate's saved-state branch already set, from the same bundle.
        socialId = savedInstanceState.getString("SocialId");
        phoneNumber = savedInstanceState.getString("Phone");
        company = (CompanyLite) savedInstanceState.getSerializable("Company");
        registerProductResponse = (RegisterProductResponse) savedInstanceState.getSerializable("RegisterProduct");
        isUseDraftData = savedInstanceState.getBoolean("IsUseDraftData", true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only these four keys are written. On recreation RegisterProduct reads back as null, so
        // onCreate takes the getDataFromServer path.
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
        outState.putSerializable("Company", company);
        outState.putBoolean("IsUseDraftData", isUseDraftData);
    }

    private void findViews() {
        layoutNeedHelp = findViewById(R.id.layout_need_help);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        bvRegister = findViewById(R.id.bv_register);

        // Clicks go to this activity's onClick, which opens the need-help dialog.
        layoutNeedHelp.setOnClickListener(this);
    }

    private void getDataFromServer() {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));

        // Without a company, the account id sent is the empty string instead of the customer id.
        String accountId = company != null ? String.valueOf(company.getNetSuiteCustomerId()) : "";
        MobileGatewayService.getInstance().getRegisterProduct(accountId, phoneNumber, socialId, new Callback<RegisterProductResponse>() {
            @Override
            public void onSuccess(RegisterProductResponse result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // Kept in the field so that submitPacked can read the response's form type later.
                registerProductResponse = result;
                setData(result);
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // On failure only the error message is shown; no tabs are built.
                AppUtils.showErrorMessage(error.getMessage());
            }
        });
    }

    private void setData(RegisterProductResponse registerProductResponse) {
        // all register products
        List<RegisterProduct> registerProducts = registerProductResponse.getPacks();
        // A missing pack list shows a generic error. A missing allow list below returns silently
        // and leaves the pager without an adapter.
        if (registerProducts == null) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
            return;
        }

        // package codes allowed to register
        List<String> allowRegisterProducts = registerProductResponse.getPacksAllow();
        if (allowRegisterProducts == null) {
            return;
        }

        // Keeps the server's pack order and compares codes case-insensitively. For example, packs
        // [A, B, C] with allow list [c, a] give [A, C]. A code listed twice in the allow list adds
        // its pack twice.
        for (RegisterProduct registerProduct : registerProducts) {
            for (String allowRegisterProduct : allowRegisterProducts) {
                if (allowRegisterProduct.equalsIgnoreCase(registerProduct.getPackageCode())) {
                    this.allowedRegisterProducts.add(registerProduct);
                }
            }
        }

        // No pack matched any allowed code, so there is nothing to offer.
        if (allowedRegisterProducts.size() == 0) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
            return;
        }

        // setup viewpager
        ChooseProductToRegisterViewPagerAdapter adapter = new ChooseProductToRegisterViewPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, this, allowedRegisterProducts);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The page-change listener is added only after this, so the first product is set here as
        // the default selection.
        selectedRegisterProduct = allowedRegisterProducts.get(0);

        // setup tab layout
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(i));
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Colors the selected tab's title primary_400 and every other tab's title gray.
                // The selection itself comes from position, not from the loop index.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        selectedRegisterProduct = allowedRegisterProducts.get(position);

                        View customView = tab.getCustomView();
                        if (customView != null) {
                            TextView titleRegisterProduct = customView.findViewById(R.id.tv_register_product_title);

                            if (i == position) {
                                titleRegisterProduct.setTextColor(ContextCompat.getColor(ChooseProductToRegisterActivity.this, R.color.primary_400));
                            } else {
                                titleRegisterProduct.setTextColor(ContextCompat.getColor(ChooseProductToRegisterActivity.this, R.color.gray));
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // ButtonView's click callback is routed into onClick with bvRegister, so that it reaches
        // submitPacked.
        bvRegister.setOnClickListener(() -> ChooseProductToRegisterActivity.this.onClick(bvRegister));
    }

    private void submitPacked() {
        // The company's customer id is part of the request, so without a company nothing is sent.
        if (company == null) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
            return;
        }
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        // Sends the package code of the currently selected page.
        MobileGatewayService.getInstance().submitPackage(company.getNetSuiteCustomerId(), phoneNumber, socialId, isUseDraftData, selectedRegisterProduct.getPackageCode(), new Callback<OnboardStepData>() {
            @Override
            public void onSuccess(OnboardStepData result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                // Forwards the same identity keys plus the chosen package, the response's form
                // type and the returned onboarding step data.
                Bundle bundle = new Bundle();
                bundle.putString("SocialId", socialId);
                bundle.putString("Phone", phoneNumber);
                bundle.putSerializable("Company", company);
                bundle.putSerializable("RegisterProduct", selectedRegisterProduct);
                bundle.putString("typeForm", registerProductResponse.getTypeForm());
                bundle.putBoolean("IsUseDraftData", isUseDraftData);
                bundle.putParcelable("OnboardStepData", result);

                // Request code 33 is the one that onActivityResult checks.
                MOVIMemberApp.getInstance().startActivityForResult(EKYCInformationActivity.class, bundle, 33);
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(error.getMessage());
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 33 closes this screen. It posts setResult and finish with
        // the child's data on a Handler 100 ms later; any other result leaves the user here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 33) {
                new Handler().postDelayed(() -> {
                    setResult(RESULT_OK, data);
                    finish();
                }, 100);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == layoutNeedHelp) {
            // One-button dialog with the need-help text rendered from HTML in legacy mode.
            ActionDialog dialog = ActionDialog.newInstance(this, R.drawable.img_error_notification_action_dialog, getString(R.string.notifications), null, HtmlCompat.fromHtml(getString(R.string.notification_onboard_need_help), HtmlCompat.FROM_HTML_MODE_LEGACY), getString(R.string.agree), 0, null, 0, null, ActionDialog.Type.NORMAL);
            dialog.show(getSupportFragmentManager(), "dialog");
        } else if (v == bvRegister) {
            submitPacked();
        }
    }

    @Override
    public String getScreenName() {
        return "ChooseProductToRegisterScreen";
    }

    /**
     * Consumes the back press without calling super, so back never closes this screen.
     */
    @Override
    public void onBackPressed() {
        
    }
}
