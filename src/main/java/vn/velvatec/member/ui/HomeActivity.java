/*
 * Hosts the member app's five-tab home screen and follows up on the member's onboarding form from
 * it. On create it restores the launch extras, builds the tab fragments, wires the dialog
 * listeners, then checks the stored form's status, replays a tapped notification and runs the
 * launch action. checkFormStatus reads the first stored register history (or fetches the member
 * profile to create one), asks the gateway for the form state and shows a rework, reject or
 * congratulation dialog, all guarded by the shared isPopupShowing flag. Rework dialogs lead to the
 * rework or OTP screens, whose results return through onActivityResult, re-check the form and may
 * log the customer in to show the form. Fields such as reworkResponse, onboardStepData,
 * registerHistory, socialId and password carry state between these asynchronous callbacks.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.database.repository.NotificationRepository;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.OnboardCongratulationDialog;
import vn.velvatec.member.dialogs.RejectFormInstructionDialog;
import vn.velvatec.member.dialogs.ReworkCannotContactInstructionDialog;
import vn.velvatec.member.dialogs.ReworkInstructionDialog;
import vn.velvatec.member.events.ClearNotificationHomeScreenEvent;
import vn.velvatec.member.events.ReworkHomeScreenEvent;
import vn.velvatec.member.fragments.home.AccountFragment;
import vn.velvatec.member.fragments.home.BaseHomeFragment;
import vn.velvatec.member.fragments.home.FavoriteFragment;
import vn.velvatec.member.fragments.home.HomeFragment;
import vn.velvatec.member.fragments.home.OrderFragment;
import vn.velvatec.member.fragments.home.PromotionFragment;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.models.mobilegateway.RejectedData;
import vn.velvatec.member.models.mobilegateway.RejectedReason;
import vn.velvatec.member.models.mobilegateway.ReworkField;
import vn.velvatec.member.models.mobilegateway.ReworkReason;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.mobilegateway.response.FormStatusResponse;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.ReworkUtils;

/**
 * Screen with bottom navigation over a single fragment container; besides switching tabs it reacts
 * to form-status results, EventBus events and results of the onboarding screens it starts.
 */
public class HomeActivity extends BaseActivity {
    private final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Empty list: hasPermissions loops zero times and returns true, so askPermissions does not
     * call the launcher while this stays empty.
     */
    final String[] PERMISSIONS = new String[] {
    };
    /**
     * Id of the notification that opened the screen; 0 means none, and getData only looks it up
     * when it is non-zero.
     */
    private long notificationId;
    /**
     * Order shown by showOrderDetail when the launch type is VIEW_ORDER; it can also be replaced
     * through setOrder.
     */
    private Order order;

    /**
     * Launches the system request only when at least one listed permission is not yet granted.
     */
    public void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {
        if (!hasPermissions(PERMISSIONS)) {
            multiplePermissionLauncher.launch(PERMISSIONS);
        }
    }

    /**
     * Returns false for a null array, true for an empty one, and false as soon as any listed
     * permission is not granted.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission: permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * No line in this class assigns this contract or the launcher below; askPermissions only uses
     * the launcher when a permission is missing.
     */
    private ActivityResultContracts.RequestMultiplePermissions pushNotificationMultiplePermissionsContract;
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;


    /**
     * Indexes into fragments; they must match the order in which initFragments adds the five
     * fragments.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_PROMOTION = 1;
    public static final int PAGE_ORDER = 2;
    public static final int PAGE_FAVORITE = 3;
    public static final int PAGE_ACCOUNT = 4;
    /**
     * Action carried in the "Type" extra and run by handleType once the screen is set up.
     */
    public enum Type {
        SHOW_MOVI_FORM, VIEW_PRODUCT, VIEW_ORDER,
    }

    /**
     * Tells the getMemberProfile callback whether to show the approval popup or to create a
     * register history and re-check the form.
     */
    public enum FormFlow {
        APPROVED_FORM, CHECK_FORM,
    }

    /**
     * Empty here; onCreate calls it before setContentView.
     */
    public void setSystemBar() {
    }

    /**
     * Restored from the intent or the saved state in onCreate; null means no launch action.
     */
    private Type type;
    private Product product;
    /**
     * First entry of the app's register history, set by checkFormStatus and read by the rework,
     * OTP and result navigation.
     */
    private RegisterHistory registerHistory;
    /**
     * Logged-in customer; several branches skip login or logout steps when it is null.
     */
    private CustomerLoginResponse account;
    /**
     * While true, showPopUp does nothing, so a notification being replayed is not covered by the
     * fragment's popup.
     */
    private boolean handleNotification;
    /**
     * Social id and password come back from the rework and result screens and feed verifyCustomer
     * and customerLogin.
     */
    private String socialId;
    /**
     * Last rework data parsed from a form status; the rework dialogs, the OTP body and the rework
     * screen read it.
     */
    private ReworkResponse reworkResponse;
    /**
     * Step data fetched by submitOnboardStepData; directToRework does nothing while it is null.
     */
    private OnboardStepData onboardStepData;
    private String password;
    private NotificationRepository notificationRepository;
    private MemberProfile memberProfile;
    private List<CompanyLite> searchCompanies;
    private CompanyLite selectedCompany;

    private BottomNavigationView bottomNavigationView;
    private FragmentManager fm;
    /**
     * Holds one fragment per tab in PAGE_ order; tab switches replace the container with one of
     * these instances.
     */
    protected List<BaseHomeFragment> fragments = new ArrayList<>();

    /**
     * Index of the tab last selected through the setup methods; starts at PAGE_HOME, so the home
     * fragment is shown first.
     */
    private int currentPosition = 0;
    /**
     * True while the last status check found the form awaiting more info; exposed to fragments
     * through the getter.
     */
    private boolean isHaveReworkForm = false;
    /**
     * Chooses the dialog in showReworkPopup: "REWORK_NORMAL" or "REWORK_CANNOT_CONTACT"; the empty
     * default matches neither.
     */
    private String reworkType = "";
    private String reworkRemainTimeString = "";
    /**
     * Set while a form dialog is open and cleared by its listener, so a repeated status check does
     * not stack dialogs.
     */
    private boolean isPopupShowing = false;

    /**
     * Built once in setupData and handed to the dialogs shown by showReworkPopup.
     */
    private ReworkInstructionDialog.ReworkInstructionDialogListener reworkInstructionDialogListener;
    private ReworkCannotContactInstructionDialog.ReworkCannotContactInstructionDialogListener reworkCannotContactInstructionDialogListener;
    private ActionDialog.ActionDialogListener verifyCustomerListener;
    private ActionDialog.ActionDialogListener moveToLoginActionDialogListener;

    /**
     * Handed to the notification repository and cleared in onStop.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBar();
        setContentView(R.layout.activity_home);

        // A fresh launch reads the intent extras; a recreated activity reads the same keys from
        // the saved state.
        if (savedInstanceState == null) {
            type = (Type) getIntent().getSerializableExtra("Type");
            product = (Product) getIntent().getSerializableExtra("Product");
            // Defaults to 0L when the extra is absent, which getData treats as no notification.
            notificationId = getIntent().getLongExtra("NotificationId", 0L);
            order = (Order) getIntent().getSerializableExtra("Order");
        } else {
            type = (Type) savedInstanceState.getSerializable("Type");
            product = (Product) savedInstanceState.getSerializable("Product");
            notificationId = savedInstanceState.getLong("NotificationId");
            order = (Order) savedInstanceState.getSerializable("Order");
        }

        // Read before setupData so the dialog listeners and handleType see the current account.
        account = MOVIMemberApp.getInstance().getAccount();

        findViews();
        setupData();

        // Runs last because checkFormStatus, the notification lookup and handleType need the
        // fragments, the repository and the listeners set up above.
        getData();
    }

    private void findViews() {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
    }

    /**
     * Order matters: the fragments must exist before the navigation listener can switch to them.
     */
    private void setupData() {
        askPermissions(multiplePermissionLauncher);

        initFragments();

        // The repository shares this screen's disposable container, so onStop clears its pending
        // work too.
        notificationRepository = NotificationRepository.instance(
                compositeDisposable,
                MoviDatabaseService.getInstance(this).notificationDao()
        );

        // Each handled tab id updates currentPosition and swaps the fragment; any other id,
        // including the promotion tab, returns false and the selection is not applied.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.page_home) {
                setupPageHome();
                return true;
            } else if (item.getItemId() == R.id.page_order) {
                setupOrder();
                return true;
            } else if (item.getItemId() == R.id.page_favorite) {
                setupFavorite();
                return true;
            } else if (item.getItemId() == R.id.page_account) {
                setupAccount();
                return true;
            }

            return false;
        });

        // Runs when the normal rework dialog closes: clears the popup flag, then opens the rework
        // screen, fetching the step data first if it is still missing.
        reworkInstructionDialogListener = () -> {
            synchronized (HomeActivity.class) {
                isPopupShowing = false;
            }
            String phone = "";
            String organizationId = "";
            boolean isSubmitOnboardSuccess = false;

            // Only a non-empty reasons list with a non-null first entry supplies the phone,
            // organization and step code needed for the fetch.
            if (reworkResponse.getReasons() != null && !reworkResponse.getReasons().isEmpty() &&
                reworkResponse.getReasons().get(0) != null) {
                isSubmitOnboardSuccess = true;
                phone = reworkResponse.getPhone();
                organizationId = reworkResponse.getOrganizationId();
            }

            // Without step data directToRework would return at once, so the data is fetched with
            // isMoveToRework true and the success callback opens the rework screen.
            if (onboardStepData == null) {
                if (isSubmitOnboardSuccess) {
                    submitOnboardStepData(
                        socialId,
                        phone,
                        organizationId,
                        reworkResponse.getReasons().get(0).getStepCode(),
                                true
                    );
                } else {
                    AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
                }

                // Stops here in both branches; the rework screen opens from the fetch callback or
                // not at all.
                return;
            }

            directToRework();
        };

        // Runs when the cannot-contact dialog closes and sends the customer to OTP verification
        // instead of the rework screen.
        reworkCannotContactInstructionDialogListener = () -> {
            synchronized (HomeActivity.class) {
                isPopupShowing = false;
            }

            directToRequestOTP();
        };

        // Both buttons do nothing.
        verifyCustomerListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {

            }

            @Override
            public void onNegativeButtonClick() {

            }
        };
    }

    /**
     * Called once from onCreate after the views and listeners are ready.
     */
    private void getData() {
        checkFormStatus(true);

        // Skipped while a form dialog is open; handleNotification is set first so showPopUp stays
        // quiet while the notification is processed.
        if (!isPopupShowing && notificationId != 0L) {
            synchronized (HomeActivity.class) {
                handleNotification = true;
            }

            // Looks the id up among locally stored notifications rather than in the intent.
            getNotificationsLocal();
        }

        // Runs after the async calls above are started, without waiting for their results.
        handleType();
    }

    /**
     * Another screen can post this event to trigger a fresh status check with popups on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReworkHomeScreenEvent(ReworkHomeScreenEvent event) {
        Log.d("thien", "Trigger onReworkHomeScreenEvent");
        checkFormStatus(true);
    }

    /**
     * Delegates to whichever tab fragment is in the container; nothing happens if the container is
     * empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearNotificationHomeScreenEvent(ClearNotificationHomeScreenEvent event) {
        Log.d("thien", "Trigger onClearNotificationHomeScreenEvent");
        BaseHomeFragment fragment = getCurrentFragment();

        if (fragment != null) {
            fragment.clearPushNotification();
        }
    }

    /**
     * Each setup method below sets currentPosition first, so getCurrentPosition matches the tab
     * being shown.
     */
    private void setupPageHome() {
        currentPosition = PAGE_HOME;
        replaceFragment(fragments.get(PAGE_HOME));
    }

    private void setupPagePromotion() {
        currentPosition = PAGE_PROMOTION;
        replaceFragment(fragments.get(PAGE_PROMOTION));
    }

    private void setupOrder() {
        currentPosition = PAGE_ORDER;
        replaceFragment(fragments.get(PAGE_ORDER));
    }

    private void setupFavorite() {
        currentPosition = PAGE_FAVORITE;
        replaceFragment(fragments.get(PAGE_FAVORITE));
    }

    private void setupAccount() {
        currentPosition = PAGE_ACCOUNT;
        replaceFragment(fragments.get(PAGE_ACCOUNT));
    }

    /**
     * Creates a new instance of every tab fragment; fragments is appended to, so calling this
     * twice would shift the indexes the PAGE_ constants rely on.
     */
    private void initFragments() {
        fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(() -> {
        });

        HomeFragment homeFragment = HomeFragment.newInstance();
        PromotionFragment promotionFragment = PromotionFragment.newInstance();
        OrderFragment orderFragment = OrderFragment.newInstance();
        FavoriteFragment favoriteFragment = FavoriteFragment.newInstance();
        AccountFragment accountFragment = AccountFragment.newInstance();

        fragments.add(homeFragment);
        fragments.add(promotionFragment);
        fragments.add(orderFragment);
        fragments.add(favoriteFragment);
        fragments.add(accountFragment);

        // currentPosition is 0 at this point, so the home fragment is shown.
        replaceFragment(fragments.get(currentPosition));
    }

    /**
     * Whatever sits in the container is cast to BaseHomeFragment; null is returned when nothing
     * has been committed yet.
     */
    public BaseHomeFragment getCurrentFragment() {
        return (BaseHomeFragment) fm.findFragmentById(R.id.layout_container);
    }

    /**
     * Each switch is added to the back stack, so pressing back walks through previously shown
     * tabs; commit is asynchronous.
     */
    public void replaceFragment(BaseHomeFragment fragment) {
        fm.beginTransaction().replace(R.id.layout_container, fragment).addToBackStack(null).commit();
    }

    /**
     * A null type means a plain launch with nothing extra to do.
     */
    private void handleType() {
        if (type == null) {
            return;
        }

        switch (type) {
            case SHOW_MOVI_FORM:
                // The form is shown only to a logged-in customer; otherwise nothing happens.
                if (account != null) {
                    showMOVIForm();
                }
                break;
            case VIEW_PRODUCT:
                directToViewProductDetail();
                break;
            case VIEW_ORDER:
                showOrderDetail();
                break;
        }
    }

    /**
     * Public entry point for fragments, always asking for popups.
     */
    public void checkFormStatusRealTime() {
        checkFormStatus(true);
    }

    /**
     * Passes the remaining-attempt text when rework data exists, or an empty string otherwise.
     */
    public void showReworkNotification(boolean isShow) {
        BaseHomeFragment fragment = getCurrentFragment();

        if (fragment != null) {
            fragment.setReworkNotification(isShow, reworkResponse != null ?
                    reworkResponse.getRemainingAttemptString() : "");
        }
    }

    /**
     * Selects the account tab, then waits 100 ms so the asynchronous fragment commit has placed
     * the account fragment before it is asked to show the form.
     */
    private void showMOVIForm() {
        bottomNavigationView.setSelectedItemId(R.id.page_account);
        setupAccount();

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            BaseHomeFragment fragment = getCurrentFragment();

            if (fragment != null) {
                fragment.showMOVIForm();
            }
        }, 100);
    }

    /**
     * Scans the stored notifications for the one whose id equals notificationId and handles only
     * the first match; failures are only logged.
     */
    private void getNotificationsLocal() {
        notificationRepository.getNotifications(new Callback<List<PushNotification>>() {
            @Override
            public void onSuccess(List<PushNotification> result) {
                for (PushNotification pushNotification: result) {
                    if (pushNotification.getId() == notificationId) {
                        handleNotification(pushNotification);
                        break;
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same pattern as showMOVIForm on the order tab: switch first, then after 100 ms pass order to
     * the fragment now in the container.
     */
    private void showOrderDetail() {
        bottomNavigationView.setSelectedItemId(R.id.page_order);
        setupOrder();

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            BaseHomeFragment fragment = getCurrentFragment();

            if (fragment != null) {
                fragment.showOrderDetail(order);
            }
        }, 100);
    }

    /**
     * isHaveReworkForm is cleared even when another dialog blocks this one.
     */
    private void showApprovePopup() {
        isHaveReworkForm = false;

        if (isPopupShowing) {
            return;
        }

        synchronized (HomeActivity.class) {
            isPopupShowing = true;
        }

        // The dialog listener clears the popup flag when the congratulation dialog is dismissed.
        OnboardCongratulationDialog onboardCongratulationDialog = OnboardCongratulationDialog.newInstance(
                this,
                () -> {
                    synchronized (HomeActivity.class) {
                        isPopupShowing = false;
                    }
                }
        );
        onboardCongratulationDialog.show(getSupportFragmentManager(), "dialog");

        // Copies every field but puts null in the form id slot; the next checkFormStatus then
        // finds no form id and returns without calling the gateway, so the approval popup is not
        // repeated.
        RegisterHistory newRegisterHistory = new RegisterHistory(
                registerHistory.getSocialId(),
                registerHistory.getPhoneNumber(),
                registerHistory.getOrganization(),
                registerHistory.getDateOfBirth(),
                registerHistory.getTransactionId(),
                null,
                registerHistory.getFormType(),
                registerHistory.getCustomerId()
        );
        // The old entry is removed before the copy is added; the copy becomes the entry
        // checkFormStatus reads.
        MOVIMemberApp.getInstance().removeRegisterHistory(registerHistory);
        MOVIMemberApp.getInstance().addRegisterHistory(newRegisterHistory);
    }

    /**
     * Lets the current fragment show its own popup only when no form dialog is open and no
     * notification is being handled.
     */
    public void showPopUp() {
        if (!isPopupShowing && !handleNotification){
            BaseHomeFragment fragment = getCurrentFragment();

            if (fragment != null) {
                fragment.showPopUp();
            }
        }
    }

    /**
     * Fetches the step data for a rework step; isMoveToRework decides whether success opens the
     * rework screen and whether failure shows an error.
     */
    private void submitOnboardStepData(
        String socialId,
        String phone,
        String organizationId,
        String stepCode,
        boolean isMoveToRework) {
        // The request also carries the rework form id and type from reworkResponse, which must be
        // set before this is called.
        JsonObject data = ReworkUtils.createSubmitOnboardStepDataRequest(
            socialId,
            phone,
            organizationId,
            reworkResponse.getFormReworkId(),
            reworkResponse.getFormReworkType());
        MobileGatewayService.getInstance().submitOnboardStepData(
            data,
            stepCode,
            new Callback<OnboardStepData>() {
                @Override
                public void onSuccess(OnboardStepData result) {
                    // Stored even when not moving on, so a later dialog close can call
                    // directToRework without fetching again.
                    onboardStepData = result;

                    if (isMoveToRework) {
                        directToRework();
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    // With isMoveToRework false the call is a background prefetch and a failure is
                    // silent.
                    if (isMoveToRework) {
                        AppUtils.showErrorMessage(e.getMessage());
                    }
                }
            }
        );
    }

    /**
     * Checks the state of the first stored form and updates the rework banner, dialogs and stored
     * history to match; isShowPopUp only controls the rework dialog.
     */
    public void checkFormStatus(boolean isShowPopUp) {
        List<RegisterHistory> registerHistoryList = MOVIMemberApp.getInstance().getRegisterHistory();

        // With no usable history entry, the member profile is fetched; the CHECK_FORM flow stores
        // an entry and calls this method again after 100 ms.
        if (registerHistoryList.isEmpty() || registerHistoryList.get(0) == null) {
            getMemberProfile(FormFlow.CHECK_FORM);
        } else {
            // An entry without a form id, such as the one stored by showApprovePopup, ends the
            // check with no request.
            if (registerHistoryList.get(0).getFormId() == null || registerHistoryList.get(0).getFormId().isEmpty()) {
                return;
            }

            // Kept in the field because the callbacks and navigation methods below read it later.
            registerHistory = registerHistoryList.get(0);

            String formId = registerHistory.getFormId();
            String formType = registerHistory.getFormType();

            MobileGatewayService.getInstance().checkFormStatus(
                formId,
                    formType,
                new Callback<FormStatusResponse>() {
                    @Override
                    public void onSuccess(FormStatusResponse result) {
                        // The gateway state selects the branch; states not listed fall to the
                        // default, which only hides the rework banner.
                        switch (result.getState()) {
                            // The form needs more information from the customer: the rework data
                            // decides between the normal rework path and the cannot-contact path.
                            case "awaiting_more_info": {
                                isHaveReworkForm = true;

                                if (result.getDataRework() != null) {
                                    try {
                                        // The rework data is serialized and parsed again with Gson
                                        // to get a typed ReworkResponse; any parse failure is
                                        // caught and only logged.
                                        String resultJson = Constants.GSON.toJson(result.getDataRework());
                                        ReworkResponse reworkResponse = Constants.GSON.fromJson(resultJson, new TypeToken<ReworkResponse>() {}.getType());

                                        if (reworkResponse != null) {
                                            HomeActivity.this.reworkResponse = reworkResponse;
                                            reworkRemainTimeString = reworkResponse.getRemainingAttemptString();

                                            String phone = "";
                                            String organizationId = "";

                                            // Normal rework needs a non-empty reasons list with a
                                            // non-null first entry; its step code drives the
                                            // step-data prefetch.
                                            if (reworkResponse.getReasons() != null && !reworkResponse.getReasons().isEmpty() &&
                                             reworkResponse.getReasons().get(0) != null) {
                                                phone = reworkResponse.getPhone();
                                                organizationId = reworkResponse.getOrganizationId();

                                                // Only the organization id is known here, so the
                                                // company is built with 0L and an empty string for
                                                // its other two values and stored on the history
                                                // entry.
                                                CompanyLite companyLite = new CompanyLite(
                                                    0L,
                                                    "",
                                                    reworkResponse.getOrganizationId()
                                                );
                                                registerHistory.setOrganization(companyLite);
                                                // Prefetch with isMoveToRework false so the step
                                                // data is ready when the rework dialog closes.
                                                submitOnboardStepData(
                                                    registerHistory.getSocialId(),
                                                    phone,
                                                    organizationId,
                                                    reworkResponse.getReasons().get(0).getStepCode(),
                                                    false
                                                );

                                                reworkType = "REWORK_NORMAL";
                                                showReworkNotification(true);
                                                Log.d("thien", "Trigger AWAITING_MORE_INFO 1");

                                                if (isShowPopUp) {
                                                    showReworkPopup();
                                                }

                                                // Returning skips the break below; both rework paths
                                                // end here once a dialog type is chosen.
                                                return;
                                            } else if (reworkResponse.isConfirmPhoneUsing()) {
                                                reworkType = "REWORK_CANNOT_CONTACT";
                                                showReworkNotification(true);

                                                if (isShowPopUp) {
                                                    showReworkPopup();
                                                }

                                                return;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reached when the rework data is missing, fails to parse or
                                // matches neither path; isHaveReworkForm stays true but no banner
                                // or dialog is shown.
                                break;
                            }
                            // Rejection clears the rework flag and banner before any dialog is
                            // considered.
                            case "rejected":
                                isHaveReworkForm = false;
                                showReworkNotification(false);

                                if (result.getDataRejected() != null) {
                                    try {
                                        String resultJson = Constants.GSON.toJson(result.getDataRejected());
                                        RejectedData rejectedData = Constants.GSON.fromJson(resultJson, new TypeToken<RejectedData>() {}.getType());

                                        if (rejectedData != null) {
                                            // Only the two reject types below show a dialog; any
                                            // other value leaves the screen unchanged.
                                            switch (rejectedData.getRejectType()) {
                                                // A whole-form rejection shows the instruction
                                                // dialog unless another dialog is already open.
                                                case "REJECT_FORM":
                                                    if (isPopupShowing) {
                                                        return;
                                                    }

                                                    synchronized (HomeActivity.class) {
                                                        isPopupShowing = true;
                                                    }

                                                    RejectFormInstructionDialog.newInstance(
                                                        HomeActivity.this,
                                                        result,
                                                        () -> {
                                                            synchronized (HomeActivity.class) {
                                                                isPopupShowing = false;
                                                            }

                                                            // On dismiss the stored form is dropped and a
                                                            // logged-in customer is logged out, so the rejected
                                                            // form is not checked again.
                                                            MOVIMemberApp.getInstance().removeRegisterHistory(registerHistory);
                                                            if (account != null) {
                                                                MOVIMemberApp.getInstance().logout();
                                                            }
                                                        }
                                                    ).show(getSupportFragmentManager(), "dialog");
                                                    break;
                                                // A customer rejection shows a generic action dialog
                                                // with a single agree button and does the same
                                                // cleanup on the positive click.
                                                case "REJECT_CUSTOMER":
                                                    if (isPopupShowing) {
                                                        return;
                                                    }

                                                    synchronized (HomeActivity.class) {
                                                        isPopupShowing = true;
                                                    }

                                                    ActionDialog.ActionDialogListener actionDialogListener = new ActionDialog.ActionDialogListener() {

                                                        @Override
                                                        public void onPositiveButtonClick() {
                                                            synchronized (HomeActivity.class) {
                                                                isPopupShowing = false;
                                                            }

                                                            MOVIMemberApp.getInstance().removeRegisterHistory(registerHistory);
                                                            if (account != null) {
                                                                MOVIMemberApp.getInstance().logout();
                                                            }

                                                        }

                                                        @Override
                                                        public void onNegativeButtonClick() {

                                                        }
                                                    };

                                                    // Arguments give the banner image, title, HTML
                                                    // message and agree label; the nulls and zeros leave
                                                    // the second button and other optional parts unset.
                                                    ActionDialog.newInstance(
                                                            HomeActivity.this,
                                                            R.drawable.ic_rejected_customer_top_banner,
                                                            HomeActivity.this.getString(R.string.form_has_been_rejected),
                                                            null,
                                                            HtmlCompat.fromHtml(HomeActivity.this.getString(R.string.form_has_been_rejected_notification), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                                            HomeActivity.this.getString(R.string.agree),
                                                            0,
                                                            null,
                                                            0,
                                                            actionDialogListener,
                                                            ActionDialog.Type.NORMAL
                                                    ).show(getSupportFragmentManager(), "dialog");
                                                    break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            // Approval fetches the member profile; its callback shows the
                            // congratulation popup if the profile is active.
                            case "approved":
                                showReworkNotification(false);
                                getMemberProfile(FormFlow.APPROVED_FORM);
                                break;
                            default:
                                showReworkNotification(false);
                                break;
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        e.printStackTrace();
                    }
                }
            );
        }
    }

    /**
     * Asks the gateway for the customer's status by social id; only an active status with a stored
     * password continues to login.
     */
    private void verifyCustomer(String socialId) {
        MobileGatewayService.getInstance().verifyCustomer(
                socialId,
                new Callback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        // The Gson string is checked for content before the status field is read
                        // from the original object.
                        String resultJson = Constants.GSON.toJson(result);

                        if (resultJson != null && !resultJson.isEmpty()) {
                            try {
                                JsonElement status = result.get("status");

                                if (status != null) {
                                    switch (status.getAsString()) {
                                        case "active":
                                            // Without a password no login is attempted and nothing
                                            // else happens.
                                            if (password != null && !password.isEmpty()) {
                                                customerLogin(Type.SHOW_MOVI_FORM);
                                            }
                                            break;
                                        // An unregistered customer is accepted with no action.
                                        case "unregister":
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // A nested cause with a message is shown as a login error; otherwise the
                        // outer message is shown as a general error.
                        if (e.getCause() != null && e.getCause().getMessage() != null) {
                            AppUtils.showLoginError(e.getCause().getMessage());
                        } else {
                            AppUtils.showErrorMessage(e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Logs in with the socialId and password fields returned by the rework or result screens, then
     * runs the requested follow-up.
     */
    private void customerLogin(Type type) {
        MobileGatewayService.getInstance().customerLogin(
            socialId,
            password,
            new Callback<CustomerLoginResponse>() {
                @Override
                public void onSuccess(CustomerLoginResponse result) {
                    // The new account is kept here and in the app object, so later checks in this
                    // screen see the customer as logged in.
                    account = result;
                    MOVIMemberApp.getInstance().setAccount(account);

                    // Only SHOW_MOVI_FORM has a follow-up; other types just log in.
                    switch (type) {
                        case SHOW_MOVI_FORM:
                            showMOVIForm();
                            break;
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    if (e.getCause() != null && e.getCause().getMessage() != null) {
                        AppUtils.showLoginError(e.getCause().getMessage());
                    } else {
                        AppUtils.showErrorMessage(e.getMessage());
                    }
                }
            }
        );
    }

    /**
     * Does nothing without a current account; otherwise shows a loading dialog that both callback
     * paths hide before doing anything else.
     */
    private void getMemberProfile(FormFlow formFlow) {
        if (MOVIMemberApp.getInstance().getCurrentAccount() == null) {
            return;
        }

        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayMemberInfoService.getInstance().getMemberProfile(new Callback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // The profile is stored in the app object before the flow-specific handling.
                MOVIMemberApp.getInstance().setMemberProfile(result);

                switch (formFlow) {
                    case APPROVED_FORM:
                        // An inactive profile gets no congratulation popup, and the stored history
                        // entry keeps its form id.
                        if (result.isActive()) {
                            showApprovePopup();
                        }
                        break;
                    case CHECK_FORM:
                        // A profile without form info creates no history entry, which also ends
                        // the retry through checkFormStatus.
                        if (result.getFormInfo() != null) {
                            // Built from the profile with no organization and an empty transaction
                            // id; the form id and type are what checkFormStatus needs.
                            RegisterHistory newRegisterHistory = new RegisterHistory(
                                    result.getSocialId(),
                                    result.getPhone(),
                                    null,
                                    result.getBirthDate(),
                                    "",
                                    result.getFormInfo().getFormId(),
                                    result.getFormInfo().getFormType(),
                                    String.valueOf(result.getCustomerId())
                            );

                            MOVIMemberApp.getInstance().addRegisterHistory(newRegisterHistory);

                            // The 100 ms delay lets the new entry be read back; for example, with
                            // an empty history, checkFormStatus fetches the profile, stores form
                            // info, and this second call reaches the gateway.
                            Handler handler = new Handler();
                            handler.postDelayed(
                                () -> checkFormStatus(true),
                                100
                            );
                        }
                        break;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    /**
     * Shows the dialog picked by reworkType unless another dialog is already open; the flag is set
     * before the switch.
     */
    public void showReworkPopup() {
        Log.d("thien", "Trigger showReworkPopup isPopupShowing - " + isPopupShowing);
        if (isPopupShowing) {
            return;
        }

        synchronized (HomeActivity.class) {
            isPopupShowing = true;
        }

        switch (reworkType) {
            case "REWORK_NORMAL":
                ReworkInstructionDialog reworkInstructionDialog = ReworkInstructionDialog.newInstance(
                        this,
                        reworkResponse,
                        reworkInstructionDialogListener
                );
                reworkInstructionDialog.show(getSupportFragmentManager(), "dialog");
                break;
            case "REWORK_CANNOT_CONTACT":
                ReworkCannotContactInstructionDialog reworkCannotContactInstructionDialog = ReworkCannotContactInstructionDialog.newInstance(
                        this,
                        reworkCannotContactInstructionDialogListener
                );
                reworkCannotContactInstructionDialog.show(getSupportFragmentManager(), "dialog");
                break;
        }
    }

    /**
     * Opens the rework screen with request code 82 only when the history entry, the rework data
     * and the step data are all present.
     */
    public void directToRework() {
        if (registerHistory == null || reworkResponse == null || onboardStepData == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // The rework screen receives the identity, company, rework data and step data read from
        // the current fields.
        bundle.putString("SocialId", registerHistory.getSocialId());
        bundle.putString("Phone", registerHistory.getPhoneNumber());
        bundle.putSerializable("Company", registerHistory.getOrganization());
        bundle.putSerializable("ReworkResponse", reworkResponse);
        bundle.putParcelable("OnboardStepData", onboardStepData);
        MOVIMemberApp.getInstance().startActivityForResult(ReworkActivity.class, bundle, 82);
    }

    /**
     * Opens the OTP screen with request code 87, passing the same extras as the rework screen plus
     * the onboarding request as a JSON string.
     */
    private void directToRequestOTP() {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", registerHistory.getSocialId());
        bundle.putString("Phone", registerHistory.getPhoneNumber());
        bundle.putSerializable("Company", registerHistory.getOrganization());
        bundle.putSerializable("ReworkResponse", reworkResponse);
        bundle.putParcelable("OnboardStepData", onboardStepData);
        // The body pairs the stored identity with the rework form id and type and this device's
        // id.
        String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
        EKYCOnboardBody data = new EKYCOnboardBody (registerHistory.getSocialId(), registerHistory.getPhoneNumber(), reworkResponse.getOrganizationId(),
                deviceId, reworkResponse.isRework(), reworkResponse.getFormReworkId(), reworkResponse.getFormReworkType());
        JsonObject dataJson = data.getData();
        String dataString = Constants.GSON.toJson(dataJson);
        bundle.putString("OnboardData", dataString);
        MOVIMemberApp.getInstance().startActivityForResult(OnboardOTPActivity.class, bundle, 87);
    }

    /**
     * Opens product details for the launch product with request code 88; that code has no case in
     * onActivityResult.
     */
    private void directToViewProductDetail() {
        Bundle bundle = new Bundle();
        bundle.putLong("ProductId", product.getId());
        MOVIMemberApp.getInstance().startActivityForResult(MoviProductDetailActivity.class,
                bundle, 88);
    }

    /**
     * Starts login with the follow-up type and social id, then finishes this screen.
     */
    private void directToLogin(Type homeType, String socialId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("HomeType", homeType);
        bundle.putString("SocialId", socialId);
        MOVIMemberApp.getInstance().startActivity(LoginActivity.class, bundle);
        finish();
    }

    /**
     * Routes the results of the rework (82), OTP (87) and onboarding result (84) screens;
     * cancelled or failed results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Rework finished
            case 82:
                // The rework result is handled after 200 ms; the extras become the socialId and
                // password fields used by verifyCustomer and customerLogin.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    socialId = data.getStringExtra("SocialId");
                    String type = data.getStringExtra("Type");
                    password = data.getStringExtra("Password");
                    Log.d("thien", "HomeActivity onActivityResult type - " + type);
                    // Re-checks the form first so the banner and dialogs reflect the rework just
                    // submitted.
                    checkFormStatus(true);

                    if (type != null) {
                        switch (type) {
                            // To view the document, a logged-in customer sees the form at once;
                            // otherwise the customer is verified and logged in first.
                            case "view_document":
                                if (account != null) {
                                    showMOVIForm();
                                } else {
                                    verifyCustomer(socialId);
                                }
                                break;
                            case "fail":
                                break;
                            case "success":
                                break;
                        }
                    }
                }, 200);
                break;
            // Onboard OTP finished: show the onboard result screen
            case 87:
                // The extras are read now and captured by the delayed block, which opens the
                // result screen with request code 84 after 200 ms.
                String transactionId = data.getStringExtra("TransactionId");
                OnboardResultActivity.Type type = (OnboardResultActivity.Type)
                        data.getSerializableExtra("Type");
                String errorMessage = data.getStringExtra("ErrorMessage");
                Handler handler1 = new Handler();
                handler1.postDelayed(() -> {
                    Bundle bundle = new Bundle();
                    // registerHistory is read when the delayed block runs, not when the OTP result
                    // arrives.
                    bundle.putString("SocialId", registerHistory.getSocialId());
                    bundle.putString("Phone", registerHistory.getPhoneNumber());
                    bundle.putSerializable("Company", registerHistory.getOrganization());
                    bundle.putString("TransactionId", transactionId);
                    bundle.putSerializable("Type", type);
                    bundle.putString("ErrorMessage", errorMessage);
                    MOVIMemberApp.getInstance().startActivityForResult(OnboardResultActivity.class, bundle, 84);
                }, 200);
                break;
            // Onboard result screen closed
            case 84:
                // Unlike code 82, this result is handled at once, with no delay before the status
                // check.
                socialId = data.getStringExtra("SocialId");
                String resultType = data.getStringExtra("Type");
                String result_errorMessage = data.getStringExtra("ErrorMessage");
                password = data.getStringExtra("Password");
                checkFormStatus(true);

                if (resultType != null && !resultType.isEmpty()) {
                    switch (resultType) {
                        case "view_document":
                            // With a password, a missing account is verified after 200 ms while an
                            // existing one sees the form at once; without a password the customer
                            // goes to login.
                            if (password != null && !password.isEmpty()) {
                                if (account == null) {
                                    Handler handler2 = new Handler();
                                    handler2.postDelayed(() -> {
                                        verifyCustomer(socialId);
                                    }, 200);
                                } else {
                                    showMOVIForm();
                                }
                            } else {
                                // directToLogin finishes this activity, so nothing after it here
                                // updates the screen.
                                directToLogin(Type.SHOW_MOVI_FORM, socialId);
                            }
                            break;
                        case "fail":
                            break;
                        case "success":
                            break;
                    }
                }
                break;
        }
    }

    /**
     * clear disposes the pending subscriptions but keeps the container usable, so work started
     * after the screen returns can still be added.
     */
    @Override
    public void onStop() {
        super.onStop();

        compositeDisposable.clear();
    }

    // Runs the form status handling against built-in sample data.
    public void testFormStatusCheck() {
        // Builds a status result in the awaiting-more-info state whose rework data has one reason
        // with one field and whose rejected data uses REJECT_CUSTOMER.
        ReworkField reworkField = new ReworkField(
                "10",
                "issuancePlace",
                "Nơi cấp",
                Arrays.asList("Thông tin cá nhân chưa chính xác", "Thông tin cá nhân chưa chính xác")
        );

        ReworkReason reworkReason = new ReworkReason(
                "Thông tin cá nhân",
                "ONBOARD_BASIC_STEP1",
                Arrays.asList(reworkField)
        );

        ReworkResponse reworkResponse = new ReworkResponse(
                "1718532",
                "0900000000",
                true,
                "78407",
                "NAR",
                Arrays.asList(reworkReason),
                Arrays.asList("ONBOARD_BASIC_STEP1"),
                "ONBOARD_REWORK_SUBMIT_FINAL",
                true
                );

        RejectedReason rejectedReason = new RejectedReason(
                "Thiếu giấy tờ tùy thân theo quy định",
                Arrays.asList("Không rõ ràng, sắc nét", "Không cùng phông nền")
        );

        RejectedData rejectedData = new RejectedData(
                "REJECT_CUSTOMER",
                Arrays.asList(rejectedReason)
        );

        FormStatusResponse result = new FormStatusResponse(
                "78407",
                "NAR",
                "awaiting_more_info",
                reworkResponse,
                rejectedData
        );

        // Mirrors the checkFormStatus switch, but the rework path skips the step-data prefetch and
        // the popup is shown without any isShowPopUp check.
        switch (result.getState()) {
            case "awaiting_more_info": {
                isHaveReworkForm = true;

                if (result.getDataRework() != null) {
                    try {
                        String resultJson = Constants.GSON.toJson(result.getDataRework());
                        ReworkResponse parsedReworkResponse = Constants.GSON.fromJson(resultJson, new TypeToken<ReworkResponse>() {}.getType());

                        if (parsedReworkResponse != null) {
                            HomeActivity.this.reworkResponse = parsedReworkResponse;
                            reworkRemainTimeString = parsedReworkResponse.getRemainingAttemptString();

                            // The sample has one non-null reason, so this branch sets
                            // "REWORK_NORMAL" and opens the normal rework dialog.
                            if (parsedReworkResponse.getReasons() != null && !parsedReworkResponse.getReasons().isEmpty() &&
                                    parsedReworkResponse.getReasons().get(0) != null) {
                                reworkType = "REWORK_NORMAL";
                                showReworkNotification(true);
                                Log.d("thien", "Trigger AWAITING_MORE_INFO 1");

                                showReworkPopup();
                                return;
                            } else if (parsedReworkResponse.isConfirmPhoneUsing()) {
                                reworkType = "REWORK_CANNOT_CONTACT";
                                showReworkNotification(true);

                                showReworkPopup();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case "rejected":
                isHaveReworkForm = false;
                showReworkNotification(false);

                if (result.getDataRejected() != null) {
                    try {
                        String resultJson = Constants.GSON.toJson(result.getDataRejected());
                        RejectedData parsedRejectedData = Constants.GSON.fromJson(resultJson, new TypeToken<RejectedData>() {}.getType());

                        if (parsedRejectedData != null) {
                            switch (parsedRejectedData.getRejectType()) {
                                case "REJECT_FORM":
                                    if (isPopupShowing) {
                                        return;
                                    }

                                    synchronized (HomeActivity.class) {
                                        isPopupShowing = true;
                                    }

                                    RejectFormInstructionDialog.newInstance(
                                            this,
                                            result,
                                            () -> {
                                                synchronized (HomeActivity.class) {
                                                    isPopupShowing = false;
                                                }
                                            }
                                    ).show(getSupportFragmentManager(), "dialog");
                                    // Here the stored form is removed and the customer logged out
                                    // right after the dialog is shown, not when it is dismissed.
                                    MOVIMemberApp.getInstance().removeRegisterHistory(registerHistory);

                                    if (account != null) {
                                        MOVIMemberApp.getInstance().logout();
                                    }
                                    break;
                                case "REJECT_CUSTOMER":
                                    if (isPopupShowing) {
                                        return;
                                    }

                                    synchronized (HomeActivity.class) {
                                        isPopupShowing = true;
                                    }

                                    ActionDialog.ActionDialogListener actionDialogListener = new ActionDialog.ActionDialogListener() {

                                        // This listener only clears the popup flag; the cleanup
                                        // runs right after the dialog is shown, below.
                                        @Override
                                        public void onPositiveButtonClick() {
                                            synchronized (HomeActivity.class) {
                                                isPopupShowing = false;
                                            }
                                        }

                                        @Override
                                        public void onNegativeButtonClick() {

                                        }
                                    };

                                    ActionDialog.newInstance(
                                            HomeActivity.this,
                                            R.drawable.ic_rejected_customer_top_banner,
                                            HomeActivity.this.getString(R.string.form_has_been_rejected),
                                            null,
                                            HtmlCompat.fromHtml(HomeActivity.this.getString(R.string.form_has_been_rejected_notification), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                            HomeActivity.this.getString(R.string.agree),
                                            0,
                                            null,
                                            0,
                                            actionDialogListener,
                                            ActionDialog.Type.NORMAL
                                    ).show(getSupportFragmentManager(), "dialog");

                                    MOVIMemberApp.getInstance().removeRegisterHistory(registerHistory);
                                    if (account != null) {
                                        MOVIMemberApp.getInstance().logout();
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Approval goes through the same profile fetch as the live check.
            case "approved":
                showReworkNotification(false);
                getMemberProfile(FormFlow.APPROVED_FORM);
                break;
            default:
                showReworkNotification(false);
                break;
        }
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Lets fragments read the rework state set by the last status check.
     */
    public boolean isHaveReworkForm() {
        return isHaveReworkForm;
    }

    public void setHaveReworkForm(boolean haveReworkForm) {
        isHaveReworkForm = haveReworkForm;
    }

    /**
     * Remaining-attempt text taken from the last parsed rework data; empty until one is parsed.
     */
    public String getReworkRemainTimeString() {
        return reworkRemainTimeString;
    }

    public void setReworkRemainTimeString(String reworkRemainTimeString) {
        this.reworkRemainTimeString = reworkRemainTimeString;
    }

    /**
     * Exposes the container shared with the notification repository, so work added through it is
     * cleared in onStop too.
     */
    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /**
     * Index of the last tab chosen through a setup method, in PAGE_ numbering.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public boolean isPopupShowing() {
        return isPopupShowing;
    }

    /**
     * Writes the popup flag without the class lock used for the other writes in this class.
     */
    public void setPopupShowing(boolean popupShowing) {
        isPopupShowing = popupShowing;
    }

    public boolean isHandleNotification() {
        return handleNotification;
    }

    /**
     * Clearing this lets showPopUp run again once the notification has been handled.
     */
    public void setHandleNotification(boolean handleNotification) {
        this.handleNotification = handleNotification;
    }

    /**
     * The next VIEW_ORDER handling passes this order to the order fragment.
     */
    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Fixed name this screen reports through the base activity.
     */
    @Override
    public String getScreenName() {
        return "HomeScreen";
    }
}
