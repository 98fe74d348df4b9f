package vn.velvatec.member.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.AnnouncementFragment;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.fragments.ChangeAddressRequestFragment;
import vn.velvatec.member.fragments.ContentOfWeekFragment;
import vn.velvatec.member.fragments.CreditInformationFragment;
import vn.velvatec.member.fragments.DashboardFragment;
import vn.velvatec.member.fragments.MenuSupportFragment;
import vn.velvatec.member.fragments.PlaceOrderAirTicketFragment;
import vn.velvatec.member.fragments.SettingsFragment;
import vn.velvatec.member.fragments.UserInfoFragment;
import vn.velvatec.member.fragments.onboarding.OnBoardingFragment1;
import vn.velvatec.member.fragments.onboarding.OnBoardingFragment2;
import vn.velvatec.member.fragments.onboarding.OnBoardingFragment3;
import vn.velvatec.member.fragments.onboarding.OnBoardingFragment4;

/**
 * Signed-in shell of the iCare flow. The content area shows the dashboard or the page picked in
 * the left menu (UserInfoFragment), and the app tour (OnBoardingFragment1-4) is laid over it.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    private static final int ON_BOARDING_PAGES = 4;

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private View layoutOnBoarding;
    /**
     * Index of the tour page shown, or -1 while the tour is hidden.
     */
    private int onBoardingPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MOVIMemberApp.getInstance().setCurrentActivity(this);

        // The shell needs a signed-in user; without one the signed-out landing opens instead.
        if (MOVIMemberApp.getInstance().getCurrentUser() == null) {
            Log.d(TAG, "No signed-in user");
            MOVIMemberApp.getInstance().startActivity(WelcomeActivity.class);
            finish();
            return;
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        layoutOnBoarding = findViewById(R.id.layout_on_boarding);

        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_left_menu, R.string.close_left_menu);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The title follows the content page once its view exists (some pages need to be
        // attached to read their title).
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment fragment,
                                              @NonNull View view, Bundle savedInstanceState) {
                if (fragment.getId() == R.id.layout_container && fragment instanceof BaseFragment) {
                    toolbar.setTitle(((BaseFragment) fragment).getTitle());
                }
            }
        }, false);

        ICareMember iCareMember = (ICareMember) getIntent().getSerializableExtra("ICareMember");
        if (iCareMember != null) {
            MOVIMemberApp.getInstance().setICareMember(iCareMember);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_left_menu, new UserInfoFragment())
                    .commit();

            // The KYC screen hands its member over after it has been shown; every other start is
            // an app entry, where an incomplete KYC opens that screen.
            DashboardFragment dashboardFragment = DashboardFragment.newInstance();
            Bundle arguments = new Bundle();
            arguments.putBoolean("ShowWhenOpenApp", iCareMember == null);
            dashboardFragment.setArguments(arguments);
            showFragment(dashboardFragment);

            // "DemoGraphic" comes from the first-login survey: the new member gets the app tour.
            if (getIntent().getBooleanExtra("DemoGraphic", false)) {
                showOnBoarding();
            }
            handleIntent(getIntent());
        } else {
            onBoardingPage = savedInstanceState.getInt("OnBoardingPage", -1);
            layoutOnBoarding.setVisibility(onBoardingPage >= 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Screens that go home with CLEAR_TOP|SINGLE_TOP land here: the dashboard is shown again and
     * the new intent's action or link is handled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        drawerLayout.closeDrawer(GravityCompat.START);
        if (!(getCurrentFragment() instanceof DashboardFragment)) {
            showFragment(DashboardFragment.newInstance());
        }
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("OnBoardingPage", onBoardingPage);
    }

    /**
     * "Actions" comes from the air-ticket success screen. A dynamic link comes as the intent data,
     * or was parked on the app while nobody was signed in; it is used once.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getStringExtra("Actions");
        if (action != null) {
            switch (action) {
                case "ViewOrderHistory":
                    MOVIMemberApp.getInstance().startActivity(MyOrderActivity.class);
                    break;
                case "ViewProduct":
                    MOVIMemberApp.getInstance().startActivity(SearchProductActivity.class);
                    break;
            }
        }

        Uri deepLink = intent.getData();
        if (deepLink == null) {
            deepLink = MOVIMemberApp.getInstance().getLoginForDynamicLink();
        }
        MOVIMemberApp.getInstance().setLoginForDynamicLink(null);
        if (deepLink != null) {
            handleDeepLink(deepLink);
        }
    }

    /**
     * The link's "action" parameter picks the screen, with the actions the promotion links use. A
     * product opens only when it belongs to the current store.
     */
    private void handleDeepLink(Uri deepLink) {
        Log.d(TAG, "handleDeepLink: " + deepLink);
        String action = deepLink.getQueryParameter("action");
        if (action == null) {
            return;
        }
        Bundle bundle = new Bundle();
        try {
            switch (action) {
                case "topup":
                    bundle.putBoolean("TopupType", true);
                    MOVIMemberApp.getInstance().startActivity(SmartShoppingActivity.class, bundle);
                    break;
                case "cash_advance":
                    bundle.putBoolean("CashAdvance", true);
                    MOVIMemberApp.getInstance().startActivity(SmartShoppingActivity.class, bundle);
                    break;
                case "product_explorer":
                    long storeId = Long.parseLong(deepLink.getQueryParameter("store_id"));
                    if (storeId == MOVIMemberApp.getInstance().getStoreId()) {
                        bundle.putLong("ProductId", Long.parseLong(deepLink.getQueryParameter("product_id")));
                        MOVIMemberApp.getInstance().startActivity(ProductDetailActivity.class, bundle);
                    }
                    break;
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "handleDeepLink: " + e.getMessage());
        }
    }

    /**
     * Replaces the content without a back-stack entry; back returns to the dashboard instead. The
     * change is applied at once, so getCurrentFragment answers with the new page right after.
     */
    private void showFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container, fragment)
                .commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    /**
     * A left-menu entry either swaps the content or opens its own screen. The menu closes first.
     */
    public void onLeftMenuClick(int viewId) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (viewId == R.id.layout_home) {
            if (!(getCurrentFragment() instanceof DashboardFragment)) {
                showFragment(DashboardFragment.newInstance());
            }
        } else if (viewId == R.id.layout_my_account) {
            MOVIMemberApp.getInstance().startActivity(MyInstallmentActivity.class);
        } else if (viewId == R.id.layout_credit_information) {
            showFragment(CreditInformationFragment.newInstance());
        } else if (viewId == R.id.layout_place_order_air_ticket) {
            showFragment(PlaceOrderAirTicketFragment.newInstance());
        } else if (viewId == R.id.layout_change_address_request) {
            showFragment(ChangeAddressRequestFragment.newInstance());
        } else if (viewId == R.id.layout_update_customer_info) {
            MOVIMemberApp.getInstance().startActivity(UpdateInformationRequestListActivity.class);
        } else if (viewId == R.id.layout_content_of_week) {
            showFragment(ContentOfWeekFragment.newInstance());
        } else if (viewId == R.id.layout_announcement) {
            showFragment(AnnouncementFragment.newInstance());
        } else if (viewId == R.id.layout_settings) {
            showFragment(SettingsFragment.newInstance());
        } else if (viewId == R.id.layout_support) {
            showFragment(MenuSupportFragment.newInstance());
        } else if (viewId == R.id.layout_sign_out) {
            showDialog(getString(R.string.message), getString(R.string.confirm_logout),
                    getString(R.string.no), null,
                    getString(R.string.yes), (dialog, which) -> MOVIMemberApp.getInstance().signOut());
        }
    }

    /**
     * Starts the tour on the dashboard, which the tour pages point at.
     */
    public void showOnBoarding() {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (!(getCurrentFragment() instanceof DashboardFragment)) {
            showFragment(DashboardFragment.newInstance());
        }
        onBoardingPage = 0;
        layoutOnBoarding.setVisibility(View.VISIBLE);
        showOnBoardingPage();
    }

    /**
     * Moves to the next tour page; past the last one the tour ends.
     */
    public void nextOnBoarding() {
        if (onBoardingPage < 0) {
            return;
        }
        onBoardingPage++;
        if (onBoardingPage >= ON_BOARDING_PAGES) {
            skipOnBoarding();
        } else {
            showOnBoardingPage();
        }
    }

    public void skipOnBoarding() {
        onBoardingPage = -1;
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.layout_on_boarding);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commit();
        }
        layoutOnBoarding.setVisibility(View.GONE);
    }

    private void showOnBoardingPage() {
        Fragment page;
        switch (onBoardingPage) {
            case 0:
                page = new OnBoardingFragment1();
                break;
            case 1:
                page = new OnBoardingFragment2();
                break;
            case 2:
                page = new OnBoardingFragment3();
                break;
            default:
                page = new OnBoardingFragment4();
                break;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_on_boarding, page)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens opened through MOVIMemberApp answer to this activity; the content fragment
        // handles them (the dashboard passes them on to its page).
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back ends the tour, closes the menu, or returns to the dashboard; on the dashboard it does
     * nothing, as on the other signed-in screens.
     */
    @Override
    public void onBackPressed() {
        if (onBoardingPage >= 0) {
            skipOnBoarding();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (!(getCurrentFragment() instanceof DashboardFragment)) {
            showFragment(DashboardFragment.newInstance());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        return "MainScreen";
    }
}
