/*
 * Drives a multi-step onboarding flow. Each step is a fragment pushed onto the back stack, and a
 * horizontal timeline shows each step's status. The starting B2BOnboard arrives through the Intent
 * or the saved state and fills the first slot. Fragments send each step's input through
 * validateDataByServer; getFlexibleData posts it to the "process-trans" integration and reads the
 * reply. The reply either becomes the next step's fragment or a result fragment, through
 * setupNextFragment. The fragments, statusSteps and currentPosition are shared state, and the back
 * stack listener keeps currentPosition in step with them. Camera and storage permissions are
 * requested when the activity is created.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.RegistrationForm;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.CustomerResponse;
import vn.velvatec.core.models.b2b.http.FlexibleOnboardBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.TimelineAdapter;
import vn.velvatec.member.events.RegistrationFormEvent;
import vn.velvatec.member.fragments.flexibleonboard.BaseFlexibleOnboardFragment;
import vn.velvatec.member.fragments.flexibleonboard.FlexibleOnboardFragment;
import vn.velvatec.member.fragments.flexibleonboard.FlexibleOnboardResultFragment;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.onboard.B2BOnboard;
import vn.velvatec.member.models.onboard.B2BOnboardGroup;
import vn.velvatec.member.models.onboard.B2BOnboardGroupField;
import vn.velvatec.member.models.response.B2BOnboardBaseResponse;
import vn.velvatec.member.models.response.DataResponse;
import vn.velvatec.member.services.ClosingService;
import vn.velvatec.member.services.FirebaseAnalyticsService;
import vn.velvatec.member.services.FirebaseFirestoreService;
import vn.velvatec.member.services.GoogleAnalyticsService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.Constants;

/**
 * Implements onClick, and passes itself as the back image's click listener, so it acts as a
 * View.OnClickListener through BaseActivity.
 */
public class FlexibleOnboardActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    private Company company;
    private ICareMember iCareMember;
    private RegistrationForm registrationForm;
    private RegistrationForm rejectRegistrationForm;

    private FlexibleOnboardBody flexibleOnboardBody;
    private B2BOnboard currentB2BOnboard;
    private String socialId;
    private String phoneNumber;

    private RecyclerView rvTimeline;
    private TimelineAdapter timelineAdapter;
    private View layoutFlexibleOnboardNavigation;
    private ImageView imgBack;
    private TextView tvStepTitle;
    /**
     * Requested together at creation, and re-requested as a whole when any one is denied but may
     * still be asked for.
     */
    final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};


    /**
     * One slot per step, sized from getTotalStep. Index 0 is filled at start and the others stay
     * null until the server returns that step. The fragment on screen sits at index
     * currentPosition - 1.
     */
    protected List<BaseFlexibleOnboardFragment> fragments = new ArrayList<>();
    /**
     * Holds "Active", "Inactive" or "Complete" for each slot in fragments, with the same size and
     * order, and feeds TimelineAdapter.
     */
    private List<String> statusSteps = new ArrayList<>();
    /**
     * Holds at most one entry per getCurrentStep value, in the order each step was first seen.
     */
    private List<B2BOnboard> b2BOnboards = new ArrayList<>();
    /**
     * Taken while fields are initialised, and used for every transaction and for the back stack
     * listener.
     */
    private FragmentManager fm = getSupportFragmentManager();
    /**
     * Equals the back stack entry count, kept current by the listener in initFragments. The next
     * step is written into this index.
     */
    protected int currentPosition = 0;
    private B2BOnboardBaseResponse b2BOnboardBaseResponse;
    private boolean isPotential = false;
    /**
     * When false, any draft data the server returns is dropped before the next step's fragment is
     * built.
     */
    private boolean isUseDraftData;
    /**
     * Chooses which pair of success analytics events is sent when onboarding finishes.
     */
    private String startTransactionCode = "";

    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flexible_onboard);
        MOVIMemberApp.getInstance().setCurrentActivity(this);
        startService(new Intent(this, ClosingService.class));

        // A fresh start reads Intent extras, while recreation reads the bundle written by
        // onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            phoneNumber = getIntent().getStringExtra("Phone");
            currentB2BOnboard = getIntent().getParcelableExtra("B2BOnboard");
            isPotential = getIntent().getBooleanExtra("IsPotential", false);
            isUseDraftData = getIntent().getBooleanExtra("IsUseDraftData", false);
            startTransactionCode = getIntent().getStringExtra("TransactionCode");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            phoneNumber = savedInstanceState.getString("Phone");
            currentB2BOnboard = savedInstanceState.getParcelable("B2BOnboard");
            isPotential = savedInstanceState.getBoolean("IsPotential", false);
            isUseDraftData = savedInstanceState.getBoolean("IsUseDraftData", false);
            startTransactionCode = savedInstanceState.getString("TransactionCode");
        }

        // Views must be bound first, because setData builds the timeline in rvTimeline and refers
        // to it.
        findViews();
        // On this path iCareMember and company have not been assigned yet, so setData receives
        // null for both.
        setupData();

        // Registered in onCreate, before the activity starts. The callback refers to the launcher
        // field so that it can launch it again.
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        multiplePermissionLauncher  = registerForActivityResult(multiplePermissionsContract, isGranted -> {
            // Ask again while a denied permission can still be requested
            for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
                // Re-asks only when the rationale may still be shown. A permission denied for good
                // returns false here, so the loop ends without another request.
                if (!entry.getValue() && ActivityCompat.shouldShowRequestPermissionRationale(this, entry.getKey())) {
                    multiplePermissionLauncher.launch(PERMISSIONS);
                    return;
                }
            }
        });

        // Launches the request only if at least one permission in PERMISSIONS is missing.
        askPermissions(multiplePermissionLauncher);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same keys again after the framework restores state, so these fields match the
        // bundle.
        super.onRestoreInstanceState(savedInstanceState);
        socialId = savedInstanceState.getString("SocialId");
        phoneNumber = savedInstanceState.getString("Phone");
        currentB2BOnboard = savedInstanceState.getParcelable("B2BOnboard");
        isUseDraftData = savedInstanceState.getBoolean("IsUseDraftData");
        startTransactionCode = savedInstanceState.getString("TransactionCode");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate and onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
        outState.putParcelable("B2BOnboard", currentB2BOnboard);
        outState.putBoolean("IsUseDraftData", isUseDraftData);
        outState.putString("TransactionCode", startTransactionCode);
    }

    @Override
    public String getScreenName() {
        return "FlexibleOnboardScreen";
    }

    /**
     * FIND VIEWS
     */
    private void findViews() {
        layoutFlexibleOnboardNavigation = findViewById(R.id.layout_flexible_onboard_navigation);
        imgBack = findViewById(R.id.img_back);
        tvStepTitle = findViewById(R.id.tv_screen_title);

        rvTimeline = findViewById(R.id.rv_timeline);
        // onClick reacts to this view only.
        imgBack.setOnClickListener(this);
    }

    /**
     * REQUEST DATA
     */
    private void setupData() {
        PreferenceService preferenceService = PreferenceService.getInstance(this);
        // Fetches the country list only when none is stored; the null callback means the result is
        // not handled here.
        if (!preferenceService.hasCountry()) {
            MagentoService.getInstance().getListCountry(null);
        }
        setData(iCareMember, company, currentB2BOnboard);
    }

    private void loadICareMemberFromServer() {
        // With no member loaded there are no ids to query, so nothing happens.
        if (iCareMember == null) {
            return;
        }

        showProgress();
        ApiService.getB2BApi().getICareMember(
                iCareMember.getOrganizationId(), iCareMember.getCustomerId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(B2BResponse::getData)
                .subscribe(iCareMember -> {

                    this.iCareMember = iCareMember;
                    // Approval value 2 posts RegistrationFormEvent and closes the screen. Values 1
                    // and 0 first load the matching form and then the company. Any other value
                    // loads the company directly.
                    if (iCareMember.getICareFormApproved() == 2) {
                        EventBus.getDefault().post(new RegistrationFormEvent());
                        finish();
                    } else if (iCareMember.getICareFormApproved() == 1) {
                        loadRegistrationForm();
                    } else if (iCareMember.getICareFormApproved() == 0) {
                        loadRejectedRegistrationForm();
                    }
                    else {
                        loadCompanyDetailFromServer(iCareMember.getOrganizationId());
                    }
                }, e -> showError(e.getMessage(), getString(R.string.retry), v -> {
                    loadICareMemberFromServer();
                }));
    }

    private void loadRejectedRegistrationForm() {
        // Continues to the company request even when this call fails, leaving
        // rejectRegistrationForm unchanged.
        ApiService.getB2BApi().getRejectRegistrationForm(iCareMember.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(B2BResponse::getData)
                .subscribe(rejectRegistrationForm -> {
                    this.rejectRegistrationForm = rejectRegistrationForm;
                    loadCompanyDetailFromServer(iCareMember.getOrganizationId());

                }, e -> {
                    loadCompanyDetailFromServer(iCareMember.getOrganizationId());
                });
    }

    private void loadRegistrationForm() {
        // Continues to the company request even when this call fails, leaving registrationForm
        // unchanged.
        ApiService.getB2BApi().getRegistrationForm(iCareMember.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(B2BResponse::getData)
                .subscribe(registrationForm -> {
                    this.registrationForm = registrationForm;
                    loadCompanyDetailFromServer(iCareMember.getOrganizationId());

                }, e -> {
                    loadCompanyDetailFromServer(iCareMember.getOrganizationId());
                });
    }

    private void loadCompanyDetailFromServer(final long organizationId) {
        showProgress();
        ApiService.getB2BApi().getCompanyDetailByOrgId(organizationId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(CustomerResponse::getCompany)
                .map(company -> {
                    // An inactive company is turned into an error, so it reaches the error handler
                    // and shows a retry instead of the content.
                    if (!company.isActive()) {
                        throw new RuntimeException("Customer is disable");
                    }
                    return company;
                })
                .subscribe(company -> {
                    showContent();
                    this.company = company;

                }, e -> showError(e.getMessage(), getString(R.string.retry), v -> {
                    loadCompanyDetailFromServer(organizationId);
                }));
    }

    /**
     * Sends one step's data and acts on the reply. A next step or a member result pushes a
     * fragment, then onSuccess(null) is called. Codes 104 and 107 push a result fragment without
     * calling the callback. Anything else reaches onFailed.
     */
    private void getFlexibleData(String socialId, String phoneNumber,  String tranCode, JsonObject requestData, Callback callback) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.loading));
        String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
        // A stored language code of "vi", in any letter case, is sent as "vn"; every other code is
        // sent as "en".
        String language = PreferenceService.getInstance(this).getLanguageCode().equalsIgnoreCase("vi") ? "vn" : "en";


        // Adds the fields to the caller's own requestData object, so the copy logged below
        // includes them.
        requestData.addProperty("deviceId", deviceId);
        requestData.addProperty("customerId", "");
        requestData.addProperty("userId", "");
        requestData.addProperty("socialId", socialId);
        requestData.addProperty("phoneNumber", phoneNumber);
        requestData.addProperty("tranCode", tranCode);
        requestData.addProperty("language", language);
        // Needs a selected store; its id is sent as a string.
        requestData.addProperty("storeId", String.valueOf(PreferenceService.getInstance().getSelectedStore().getId()));

        MagentoService.getInstance().integration("b2b", "process-trans", requestData, new Callback<JsonObject>(){
            @Override
            public void onSuccess(JsonObject data) {
                // Logs the request and response to Firestore. Any error is swallowed so that
                // logging never stops the flow.
                try {                                           
                    String request = Constants.GSON.toJson(requestData, new TypeToken<JsonObject>(){}.getType());
                    String response = Constants.GSON.toJson(data, new TypeToken<JsonObject>(){}.getType());
                    FirebaseFirestoreService.getInstance().addAirTicketMOVIMemberToFirebaseFirestore(FlexibleOnboardActivity.this, socialId, request, response);
                } catch (Exception e){
                    // Do nothing
                }

                // Hidden before any parsing, so the dialog closes on every path of onSuccess.
                MOVIMemberApp.getInstance().hideProgressDialog();
                try {
                    B2BOnboardBaseResponse baseResponse = Constants.GSON.fromJson(data, new TypeToken<B2BOnboardBaseResponse>(){}.getType());

                    if (baseResponse != null) {
                        switch (baseResponse.getErrorCode()){
                            // Data holds either the next onboard step or the onboarded member
                            case "00":
                            case "100":
                            case "101":
                            case "102":
                            case "103":
                            case "105":
                            case "106":
                            case "108":
                            case "11":
                                // Re-serialised so the same payload can be tried against several
                                // target types.
                                Object dataStatus = baseResponse.getData();
                                String dataJson = Constants.GSON.toJson(dataStatus);

                                boolean isNull = false;
                                // Parsing as JsonNull returns normally when the payload is JSON
                                // null, and throws for an object. That gives isNull true for null
                                // data and false otherwise.
                                try {
                                    JsonNull dataNull = Constants.GSON.fromJson(dataJson, new TypeToken<JsonNull>(){}.getType());
                                    isNull = true;
                                } catch (Exception e){
                                    isNull = false;
                                }

                                if (!isNull) {
                                    try {
                                        // A non-empty flow code marks the payload as the next
                                        // step; otherwise it is read as a member.
                                        B2BOnboard b2BOnboard = Constants.GSON.fromJson(dataJson, new TypeToken<B2BOnboard>(){}.getType());
                                        if (b2BOnboard != null &&  b2BOnboard.getFlowCode() != null && !b2BOnboard.getFlowCode().isEmpty()){

                                            Object draftData = b2BOnboard.getDraftData();
                                            String draftDataJson = Constants.GSON.toJson(draftData);
                                            boolean isData = true;
                                            // The same null test is applied to the draft data: a
                                            // thrown exception means draft data is present.
                                            try {
                                                JsonNull draftDataNull = Constants.GSON.fromJson(draftDataJson, new TypeToken<JsonNull>(){}.getType());
                                                isData = false;
                                            } catch (Exception e){
                                                isData = true;
                                            }

                                            // Draft data is kept only when the activity was
                                            // started with IsUseDraftData set to true.
                                            if (isData){
                                                if (!isUseDraftData){
                                                    b2BOnboard.setDraftData(null);
                                                }
                                            }

                                            // Stored before the fragment is built, so
                                            // getCurrentB2BOnboard and getB2BOnboard already
                                            // return it when setupNextFragment runs.
                                            setCurrentB2BOnboard(b2BOnboard);
                                            addB2BOnboard(b2BOnboard);

                                            setupNextFragment(b2BOnboard, null, null, null, null);

                                        } else {
                                            try {
                                                // A payload with no flow code is read as the
                                                // onboarded member and leads to the result screen.
                                                ICareMember iCareMember = Constants.GSON.fromJson(dataJson, new TypeToken<ICareMember>(){}.getType());
                                                if (iCareMember != null) {

                                                    // Success events are sent only in the production
                                                    // environment. VJA_PRE_ONBOARD_CHECKING selects one
                                                    // pair of events, and every other start code selects
                                                    // the general pair.
                                                    if (PreferenceService.getInstance().getEnvironment() == BuildVersion.PRODUCTION) {
                                                        switch (startTransactionCode){
                                                            case "VJA_PRE_ONBOARD_CHECKING":
                                                                GoogleAnalyticsService.getInstance().trackingVietjetAirOnboardSuccess(iCareMember.getSocialId());
                                                                FirebaseAnalyticsService.getInstance(FlexibleOnboardActivity.this).trackingVietjetAirOnBoardSuccess(iCareMember.getSocialId());
                                                                break;
                                                            default:

                                                                GoogleAnalyticsService.getInstance().trackingOnboardSuccess(iCareMember.getSocialId());
                                                                FirebaseAnalyticsService.getInstance(FlexibleOnboardActivity.this).trackingOnBoardSuccess(iCareMember.getSocialId());
                                                                break;
                                                        }
                                                    }

                                                    // The result screen gets the member, the reply code,
                                                    // the title taken from the notification info, and
                                                    // errorDesc as the message.
                                                    setupNextFragment(null,
                                                            iCareMember,
                                                            baseResponse.getErrorCode(),
                                                            getMessageTitle(baseResponse.getData()),
                                                            baseResponse.getErrorDesc());
                                                }

                                            } catch (Exception e2) {
                                                // A parse failure is reported with a generic
                                                // message, and return skips the onSuccess call
                                                // below.
                                                callback.onFailed(new Exception(getString(R.string.error_something_went_wrong)));
                                                return;
                                            }
                                        }

                                    } catch (Exception e1){
                                        callback.onFailed(new Exception(getString(R.string.error_something_went_wrong)));
                                        return;
                                    }

                                }

                                // Also reached when the data is null; in that case no screen
                                // changes, but the caller still receives success.
                                callback.onSuccess(null);
                                break;

                            // Go straight to the result screen
                            case "104":
                            case "107":
                                setupNextFragment(null,
                                        null,
                                        baseResponse.getErrorCode(),
                                        getMessageTitle(baseResponse.getData()),
                                        baseResponse.getErrorDesc());
                                break;

                            default:
                                // For any other code, the server's errorDesc becomes the failure
                                // message.
                                callback.onFailed(new Exception(baseResponse.getErrorDesc()));
                                break;
                        }
                    } else {
                        // A reply that parses to null is reported with the generic error text.
                        callback.onFailed(new Exception(getString(R.string.error_something_went_wrong)));
                    }

                } catch (Exception e) {
                    // Any exception left uncaught above, including one from setupNextFragment, is
                    // passed to the caller unchanged.
                    callback.onFailed(e);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                try {
                    // On a transport failure the request is logged with the error message in place
                    // of a response, and logging errors are ignored.
                    String request = Constants.GSON.toJson(requestData, new TypeToken<JsonObject>(){}.getType());
                    FirebaseFirestoreService.getInstance().addAirTicketMOVIMemberToFirebaseFirestore(FlexibleOnboardActivity.this, socialId, request, e.getMessage());
                } catch (Exception e1){ }
                callback.onFailed(e);
            }
        });
    }

    /**
     * PROCESS DATA
     */
    public void addB2BOnboard(B2BOnboard newB2BOnboard) {
        // Matches on step number. For example, with steps [1, 2] stored, a new step 2 replaces
        // index 1, while a new step 3 is appended at index 2.
        for (int i = 0; i < b2BOnboards.size(); i++) {
            B2BOnboard b2BOnboard = b2BOnboards.get(i);
            if (newB2BOnboard.getCurrentStep() == b2BOnboard.getCurrentStep()) {
                b2BOnboards.set(i, newB2BOnboard);
                return;
            }
        }

        b2BOnboards.add(newB2BOnboard);
    }

    /**
     * SETUP DATA
     */
    protected void setData(ICareMember iCareMember, Company company, B2BOnboard b2BOnboard) {

        // A fresh body with upload type 1 is created on each call.
        flexibleOnboardBody = new FlexibleOnboardBody();
        flexibleOnboardBody.setUploadType(1);
        addB2BOnboard(b2BOnboard);

        initFragments(b2BOnboard);
        initStepView();
    }

    /**
     * INIT FRAGMENT LIST AND ADD INITIAL FRAGMENT
     */
    private void initFragments(B2BOnboard b2BOnboard) {

        // After every push or pop, currentPosition becomes the entry count, and the title comes
        // from the fragment at count - 1 when that slot is filled.
        fm.addOnBackStackChangedListener(() -> {
            currentPosition = fm.getBackStackEntryCount();
            if (currentPosition - 1 < fragments.size() && fragments.get(currentPosition - 1) != null) {
                setTitle(fragments.get(currentPosition - 1).getTitle());
            }
        });

        // For example, a totalStep of 4 gives [first fragment, null, null, null]; later steps are
        // filled in by setupNextFragment.
        for (int i = 0; i < b2BOnboard.getTotalStep(); i++) {
            if (i == 0) {
                fragments.add(FlexibleOnboardFragment.newInstance(socialId, phoneNumber, b2BOnboard));

            } else {
                fragments.add(null);
            }
        }
        // After recreation the fragment manager restores its own back stack, so the first fragment
        // is not added twice and currentPosition takes the restored count.
        if (fm.getBackStackEntryCount() == 0) {
            fm.beginTransaction().add(R.id.layout_container, fragments.get(0)).addToBackStack(null).commit();
        } else {
            currentPosition = fm.getBackStackEntryCount();
        }
    }

    /**
     * Only hides the keyboard and the progress dialog; the move to a new step happens in
     * setupNextFragment.
     */
    public void nextFragment() {
        MOVIMemberApp.getInstance().hideSoftKeyboard();
        MOVIMemberApp.getInstance().hideProgressDialog();
    }

    public void validateDataByServer(String tranCode, JsonObject requestData, Callback callback) {
        getFlexibleData(socialId, phoneNumber, tranCode, requestData, callback);
    }

    /**
     * Requires 1 <= currentPosition < fragments.size(). Example with totalStep 3: at
     * currentPosition 1, slot 1 is filled and statuses become [Complete, Active, Inactive]. At
     * currentPosition 2, the last index, they become all Complete and the home-up arrow is turned
     * off.
     */
    public void setupNextFragment(B2BOnboard b2BOnboard,
                                  ICareMember iCareMember,
                                  String errorCode,
                                  String messageTitle,
                                  String message) {

        if (b2BOnboard != null) {
            fragments.set(currentPosition, FlexibleOnboardFragment.newInstance(socialId, phoneNumber, b2BOnboard));
            // The navigation layout shows only on form steps and is hidden on the result screen.
            layoutFlexibleOnboardNavigation.setVisibility(View.VISIBLE);

        } else {
            fragments.set(currentPosition, FlexibleOnboardResultFragment.newInstance(iCareMember, errorCode, messageTitle, message));
            layoutFlexibleOnboardNavigation.setVisibility(View.GONE);
        }
        // Pushes a back stack entry, and the listener then moves currentPosition forward by one.
        addFragment(fragments.get(currentPosition));

        statusSteps.set(currentPosition - 1, "Complete");
        statusSteps.set(currentPosition, "Active");

        if (currentPosition == fragments.size() - 1) {
            statusSteps.set(currentPosition, "Complete");
        } else {
            statusSteps.set(currentPosition, "Active");
        }

        setupStepView();

        if (currentPosition == fragments.size() - 1 && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Casts whatever fragment is in the container; returns null when the container is empty.
     */
    public BaseFlexibleOnboardFragment getCurrentFragment() {
        return (BaseFlexibleOnboardFragment) fm.findFragmentById(R.id.layout_container);
    }

    /**
     * Uses replace plus addToBackStack, so a back press returns to the previous step.
     */
    public void addFragment(BaseFlexibleOnboardFragment currentFragment) {
        fm.beginTransaction().replace(R.id.layout_container, currentFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Marks the first step Active and every other step Inactive, giving a list the same size as
     * fragments.
     */
    private void initStepView() {
        for (int i = 0; i < fragments.size(); i++) {
            if (i == 0) {
                statusSteps.add("Active");
            } else {
                statusSteps.add("Inactive");
            }
        }
        timelineAdapter = new TimelineAdapter(this, statusSteps);
        rvTimeline.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvTimeline.setAdapter(timelineAdapter);
        setupStepView();
    }

    /**
     * Passes in the current statuses, then swaps in the same adapter so the timeline is bound
     * again.
     */
    private void setupStepView() {
        timelineAdapter.setData(statusSteps);
        rvTimeline.swapAdapter(timelineAdapter, false);
    }

    public FlexibleOnboardBody getFlexibleOnboardBody() {
        return flexibleOnboardBody;
    }

    /**
     * The argument is a position in b2BOnboards, not a step number.
     */
    public B2BOnboard getB2BOnboard(int currentPosition) {
        return b2BOnboards.get(currentPosition);
    }

    public void setCurrentB2BOnboard(B2BOnboard currentB2BOnboard) {
        this.currentB2BOnboard = currentB2BOnboard;
    }


    public B2BOnboard getCurrentB2BOnboard() {
        return currentB2BOnboard;
    }

    public void setFragmentStepTitle(String stepTitle) {
        tvStepTitle.setText(stepTitle);
    }

    public boolean isHaveSocialDocOCRBiometrics() {

        for (B2BOnboardGroup group : currentB2BOnboard.getGroups()) {
            for (B2BOnboardGroupField field : group.getFields()) {
                field.getFieldType().equalsIgnoreCase("SOCIAL_DOC_OCR");
            }
        }
        return false;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public boolean isUseDraftData(){
        return this.isUseDraftData;
    }

    /**
     * Returns the notification error title from the data. It returns "" when the data is null,
     * does not parse as DataResponse, or lacks the title.
     */
    private String getMessageTitle(Object data){
        String dataJson = Constants.GSON.toJson(data);
        boolean isNull = false;
        try {
            JsonNull dataNull = Constants.GSON.fromJson(dataJson, new TypeToken<JsonNull>(){}.getType());
            isNull = true;
        } catch (Exception e){
            isNull = false;
        }

        if (!isNull){
            try {
                DataResponse dataResponse = Constants.GSON.fromJson(dataJson, new TypeToken<DataResponse>(){}.getType());
                if (dataResponse != null){
                    if (dataResponse.getNotificationInfo() != null){
                        if (dataResponse.getNotificationInfo().getErrorTitleMessage() != null){
                            return dataResponse.getNotificationInfo().getErrorTitleMessage();
                        }
                    }
                }
            } catch (Exception e){

            }
        }

        return "";

    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled; it behaves like a system back press.
        if (v == imgBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to whichever step fragment is currently in the container.
        if (getCurrentFragment() != null){
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The step's input is saved before leaving, whether the step is popped or the activity
        // finishes.
        if (getCurrentFragment() != null){
            getCurrentFragment().saveData();
        }

        // Steps back inside the flow. Example: at currentPosition 3 (index 2 shown),
        // statusSteps[1] becomes Active and [2] Inactive, and the pop sets currentPosition to 2.
        // At the first screen, or when the last slot is shown, the code falls through to closing
        // instead.
        if (currentPosition > 1 && currentPosition != fragments.size()) {
            statusSteps.set(currentPosition - 2, "Active");
            statusSteps.set(currentPosition - 1, "Inactive");
            setupStepView();
            super.onBackPressed();

        } else {

            // When the loaded member has approval value 0, back is ignored on the first or final
            // screen.
            if (iCareMember != null && iCareMember.getICareFormApproved() == 0) {
                return;
            }

            if (currentPosition == fragments.size()) {
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {
        // Launches the request only when at least one permission is missing.
        if (!hasPermissions(PERMISSIONS)) {
            multiplePermissionLauncher.launch(PERMISSIONS);
        }
    }

    private boolean hasPermissions(String[] PERMISSIONS) {
        // A null array counts as not granted. The loop returns false at the first permission not
        // yet granted.
        if (PERMISSIONS != null){
            for (String permission: PERMISSIONS){
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
