/*
 * Shows a first-launch carousel of startup screens, or sends a returning user on to HomeActivity.
 * After the permission check it calls the mobile gateway. On success it reads the carousel
 * interval and screen list from preferences and binds them to a ViewPager2 whose pages are
 * mirrored by custom TabLayout tabs. A Handler advances the pager every cyclingInterval until the
 * last page, and a touch on a page cancels that cycling through StartupListener. The experience
 * button clears the first-launch flag and opens account creation, while the remaining helpers
 * assemble OCR and eKYC request payloads and log them as JSON.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vn.velvatec.core.models.magento.BackCheckingResult;
import vn.velvatec.core.models.magento.FrontCheckingResult;
import vn.velvatec.core.models.magento.NID;
import vn.velvatec.core.models.magento.PermanentAddress;
import vn.velvatec.core.models.mobilegateway.ExtraData;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.StartupAdapter;
import vn.velvatec.member.adapters.StartupViewPagerAdapter;
import vn.velvatec.member.models.FPTResponse;
import vn.velvatec.member.models.startup.Startup;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.OnboardUtils;
import vn.velvatec.member.views.ButtonView;

public class StartupActivity extends BaseActivity {
    private static final String TAG = StartupActivity.class.getSimpleName();
    /**
     * Default time in milliseconds between carousel pages, used when the stored interval is not
     * positive.
     */
    public static final long TRANSITION_DURATION = 5000L;
    private StartupViewPagerAdapter pagerAdapter;
    private View layoutStartup;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ButtonView bvExperienceNow;
    private FragmentManager fm;
    private StartupListener startupListener;
    private StartupAdapter.StartupAdapterListener startupAdapterListener;
    private List<Startup> startups;
    private ActivityResultContracts.RequestMultiplePermissions pushNotificationMultiplePermissionsContract;
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    /**
     * The array is empty, so hasPermissions returns true and askPermissions never launches the
     * request.
     */
    final String[] PERMISSIONS = new String[]{};
    private int currentPosition = 0;
    /**
     * Stays zero until getMobileParams succeeds; that callback sets it before calling setData.
     */
    private long cyclingInterval = 0L;
    /**
     * Index that the latest automatic step moved to. The runnable compares it with the list size
     * to decide whether to stop.
     */
    private int nextStartupPosition = 0;

    private final Handler handler = new Handler();
    /**
     * Advances one page and then reposts itself. The finally block decides on the next step even
     * if advancing throws. With 3 screens the steps move to 1 and then 2, and at 2 (size minus 1)
     * cycling stops.
     */
    private final Runnable nextStartupRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                nextStartupScreen();
            } finally {
                if (nextStartupPosition >= startups.size()-1) {
                    handler.removeCallbacks(nextStartupRunnable);
                } else {
                    handler.postDelayed(nextStartupRunnable, cyclingInterval);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The carousel is for the first launch; a returning user goes on to the home shell.
        if (!PreferenceService.getInstance(this).isFirstTimeOpenApp()) {
            startActivity(new Intent(this, HomeActivity.class));
            // finish and return keep the layout, permission setup and server call from running for
            // a returning user.
            finish();
            return;
        }
        setContentView(R.layout.activity_startup);
        findViews();
        setup();
        loadDataFromServer();
    }

    private void findViews() {
        layoutStartup = findViewById(R.id.layout_startup);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        bvExperienceNow = findViewById(R.id.bv_experience_shopping);
    }

    private void setup() {
        pushNotificationMultiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // Any denied permission shows a notifications message; fully granted results need no
        // handling.
        multiplePermissionLauncher = registerForActivityResult(pushNotificationMultiplePermissionsContract, isGrantedList -> {
            if (isGrantedList.containsValue(false)) {
                AppUtils.showMessage(getString(R.string.notifications), "");
            }
        });
        askPermissions(multiplePermissionLauncher);
        fm = getSupportFragmentManager();
        // The adapter receives this listener, and its onItemTouch removes the pending
        // auto-advance. Only setData posts the runnable again, so a touch ends the cycling.
        startupListener = this::cancelAutoScrollStartup;
        bvExperienceNow.setOnClickListener(() -> onClick(bvExperienceNow));
    }

    /**
     * startups is still null when onCreate calls this, so that call always goes to the server.
     */
    private void loadDataFromServer() {
        if (startups == null || startups.isEmpty()) {
            getMobileParams();
        } else {
            setData(startups);
        }
    }

    protected void setData(List<Startup> startupList) {
        pagerAdapter = new StartupViewPagerAdapter(this, this, startupList, startupListener);
        viewPager.setAdapter(pagerAdapter);

        // Adds one tab per screen. Only the first tab starts in the selected style, matching the
        // pager's initial page 0.
        for (Startup startup : startupList) {
            tabLayout.addTab(tabLayout.newTab());
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                boolean isSelected = (i == 0);
                tab.setCustomView(pagerAdapter.getTabView(isSelected));
            }
        }

        // Tab taps drive the pager, and the page callback below restyles the tabs, so swipes and
        // taps stay in sync.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));

                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        boolean isTab = (i == position);
                        View tabView = tab.getCustomView();

                        if (tabView != null) {
                            pagerAdapter.setTabView(StartupActivity.this, tabView, isTab);
                        }
                    }
                }
            }
        });
        // The first automatic advance is posted one cyclingInterval after the data is bound.
        handler.postDelayed(nextStartupRunnable, cyclingInterval);
    }

    private void nextStartupScreen() {
        // The next index is computed from the current page. On the last page it equals the screen
        // count, one past the last tab.
        nextStartupPosition = viewPager.getCurrentItem() + 1;
        viewPager.setCurrentItem(nextStartupPosition);

        TabLayout.Tab tab = tabLayout.getTabAt(nextStartupPosition);
        tabLayout.selectTab(tab);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabSelected = tabLayout.getTabAt(i);
            if (tabSelected != null) {
                // When the index is past the last tab, every tab gets the selected style;
                // otherwise only the tab at the new index does. For example, with 3 tabs and index
                // 3, all three are styled as selected.
                boolean isTab = (nextStartupPosition >= tabLayout.getTabCount()) || (i == nextStartupPosition);
                View tabView = tabSelected.getCustomView();
                if (tabView != null) {
                    pagerAdapter.setTabView(StartupActivity.this, tabView, isTab);
                }
            }
        }
    }

    private void getMobileParams() {
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                // Uses the stored interval when it is positive and TRANSITION_DURATION otherwise.
                // Both the interval and the screen list are read from preferences after the call
                // succeeds, not from the result object.
                cyclingInterval = MOVIMemberApp.getInstance().getCyclingIntervalFromPreferenceService() > 0 ? MOVIMemberApp.getInstance().getCyclingIntervalFromPreferenceService() : TRANSITION_DURATION;
                List<Startup> startupsReceived = MOVIMemberApp.getInstance().getScreenListFromPreferenceService();

                if (startupsReceived != null && !startupsReceived.isEmpty()) {
                    startups = startupsReceived;
                    setData(startups);
                } else {
                    // A missing or empty list shows a generic error and leaves the pager unbound,
                    // so no cycling starts.
                    AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                AppUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    private void cancelAutoScrollStartup() {
        handler.removeCallbacks(nextStartupRunnable);
    }

    @Override
    public void onClick(View view) {
        if (view == bvExperienceNow) {
            // The flag is cleared before leaving, so the next onCreate of this activity goes
            // straight to HomeActivity.
            PreferenceService.getInstance(this).setFirstTimeOpenApp(false);
            MOVIMemberApp.getInstance().startActivity(CreateAccountActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is passed on to the superclass only when currentPosition is above 1; otherwise the
        // press is ignored.
        if (currentPosition > 1) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Removing the pending step stops the runnable from touching the pager after the activity
        // is destroyed.
        handler.removeCallbacks(nextStartupRunnable);
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "SplashScreen";
    }

    public void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {
        if (!hasPermissions(PERMISSIONS)) {
            multiplePermissionLauncher.launch(PERMISSIONS);
        }
    }

    /**
     * A null array yields false. An empty array yields true because there is nothing to check.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
            return true;
        }
        return false;
    }

    public interface StartupListener {
        void onItemTouch();
    }

    /**
     * Builds a fixed NID record with its address and front and back checking results. The record
     * is serialised with Constants.GSON, reparsed into a JsonObject, and returned as a JSON string
     * wrapped in an FPTResponse with code 200 and message "Success".
     */
    private String getOCRData() {
        PermanentAddress permanentAddress = new PermanentAddress("Hồ Chí Minh",
                "Bình Thạnh",
                "25",
                "1 Đường Mẫu");

        ArrayList<String> reason = new ArrayList<>(Arrays.asList("0", "0", "0", "0"));
        FrontCheckingResult frontCheckingResult = new FrontCheckingResult("0", "0", "0", reason,
                "0", "0", "0", "0", "0", "0", "0");

        BackCheckingResult backCheckingResult = new BackCheckingResult("0");


        NID nid = new NID("000000000001",
                "TRẦN VĂN MẪU",
                "01/01/2000",
                "XÃ MẪU, HUYỆN MẪU, TỈNH MẪU",
                "XÃ MẪU, HUYỆN MẪU, TỈNH MẪU",
                "KINH",
                "Không",
                "NỐT RUỒI",
                "01/01/2022",
                "HÀ NỘI",
                "cccd_chip_mt",
                "",
                "0",
                "VIỆT NAM",
                "",
                "NAM",
                permanentAddress,
                "0", "0", "0",
                "0", "0", "0",
                "0", "0", "0",
                "0", "0", "0",
                frontCheckingResult,
                backCheckingResult, "0");

        JsonObject jsonObject = JsonParser.parseString(Constants.GSON.toJson(nid)).getAsJsonObject();

        FPTResponse<JsonObject> response = new FPTResponse<>(200, "Success", jsonObject, null);

        Constants.GSON.toJson(response, new TypeToken<FPTResponse<JsonObject>>() {
        }.getType());
        return Constants.GSON.toJson(response, new TypeToken<FPTResponse<JsonObject>>() {
        }.getType());
    }

    /**
     * Builds a single SOCIAL_ID document from fixed id, URL and trailing values.
     */
    public UploadDocument createUploadDocument() {
        List<vn.velvatec.core.models.mobilegateway.ExtraData> extraData = Collections.singletonList(new vn.velvatec.core.models.mobilegateway.ExtraData("SOCIAL_ID"));
        return new UploadDocument(87696L, "https:\\/\\/storage.example\\/documents\\/sample.jpeg", extraData, -1);
    }

    /**
     * Returns two separate UploadDocument instances built from the same values.
     */
    public List<UploadDocument> createListUploadDocument() {
        UploadDocument firstDocument = createUploadDocument();
        UploadDocument secondDocument = createUploadDocument();

        List<UploadDocument> documentList = new ArrayList<>();
        documentList.add(firstDocument);
        documentList.add(secondDocument);
        return documentList;
    }

    /**
     * Passes the OCR response string, the document list and a single document to OnboardUtils,
     * then logs the resulting JSON at debug level under TAG.
     */
    void createOCRRequest() {
        JsonObject object = OnboardUtils.createOCRRequest(getOCRData(), createListUploadDocument(), createUploadDocument(),
                "221345678444|221345678|",
                "221356789021",
                "098765432", "123456");

        String jsonString = Constants.GSON.toJson(object);
        Log.d(TAG, jsonString);
    }

    /**
     * Builds the eKYC request through OnboardUtils from fixed values and the same documents, then
     * logs it as JSON at debug level.
     */
    void createEKYCRequest() {
        JsonObject object = OnboardUtils.createEKYCRequest(98, 8705L, createUploadDocument(), createListUploadDocument(),
                "000000000002",
                "0900000000", "123456");

        String jsonString = Constants.GSON.toJson(object);
        Log.d(TAG, jsonString);
    }
}
