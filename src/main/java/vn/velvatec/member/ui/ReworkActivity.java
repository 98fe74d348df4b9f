/*
 * Runs a multi-step rework form in which each step is a ReworkStepFragment placed in
 * layout_container, with a row of step dots and Previous/Next buttons. Start-up data comes from
 * the intent, or from saved state after recreation, and setupData turns it into an
 * EKYCOnboardBody, the fragment list and the indicator. A step passed in is shown at once, while
 * the other steps are fetched from the server one request at a time. Next validates the current
 * step locally and then on the server, and moving past the last fragment packs every collected
 * step and the onboard body into JSON for the OTP screen. Results then flow back through request
 * codes 76 and 84 until directToHomePage finishes the activity with RESULT_OK, and fragments call
 * the public helpers here for bank lists, address matching and document capture.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.AddressInformation;
import vn.velvatec.core.models.mobilegateway.BankInformation;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ReworkStepIndicatorAdapter;
import vn.velvatec.member.dialogs.ReworkInstructionDialog;
import vn.velvatec.member.dialogs.SelectAddressInformationDialog;
import vn.velvatec.member.dialogs.SelectBankDialog;
import vn.velvatec.member.fragments.rework.ReworkStepFragment;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.mobilegateway.OnboardField;
import vn.velvatec.member.models.mobilegateway.ReworkReason;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.OnboardUtils;
import vn.velvatec.member.utils.ReworkUtils;
import vn.velvatec.member.views.ButtonView;

/**
 * Passes itself as the click listener for the header views in setupData, so onClick tells views
 * apart by reference and routes each one.
 */
public class ReworkActivity extends BaseActivity {

    private final String TAG = "RegisterAccountActivity";

    private ImageView          ivBack;
    private View               layoutNeedHelp;
    private ImageView          ivNeedHelp;
    private TextView           tvHeaderTitle;
    private RecyclerView       rvSteps;
    private ButtonView         bvPrevious;
    private ButtonView         bvNext;

    /**
     * Permission set checked and requested below API 33 (TIRAMISU): camera plus external storage
     * read and write.
     */
    final String[] PERMISSIONS    = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Permission set for API 33 and up, where READ_MEDIA_IMAGES replaces the storage permissions.
     */
    final String[] PERMISSIONS_11 = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};

    /**
     * Variables to handle permission
     */
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    /**
     * Registered in onCreate; its callback builds the capture bundle from the fields stored by
     * askPermissions, so those fields must be set before launch.
     */
    private ActivityResultLauncher<String[]>                   multiplePermissionLauncher;

    /**
     * Onboarding data variables
     */
    private String                   socialId;
    private String                   phoneNumber;
    private String                   password;
    /**
     * Written by setFieldKey and by the 80 and 81 results, and read by the permission callback
     * when it opens capture.
     */
    private String                   fieldKey;
    /**
     * Indexed by currentPosition: the passed-in step, if any, is at index 0, and fetched steps
     * follow in stepCodes order.
     */
    protected List<ReworkStepFragment> fragments    = new ArrayList<>();
    /**
     * Reassigned in setupData after the layout is set; every later use goes through that value.
     */
    private   FragmentManager      fm         = getSupportFragmentManager();
    /**
     * Holds at most one entry per getCurrentStep value (see addOnboardStepData), and requestOTP
     * sends the whole list.
     */
    private   List<OnboardStepData> onboardStepDataList = new ArrayList<>();
    /**
     * Step codes of the reasons that still need fetching, filled by initFragments and walked by
     * getOnboardStepData.
     */
    private   List<String>         stepCodes       = new ArrayList<>();
    /**
     * Step handed over through the intent or saved state; it may be null. Whether it is null
     * decides which reason each fetched fragment gets, and getOnboardStepData(int) returns it for
     * out-of-range positions.
     */
    private   OnboardStepData      onboardStepData;
    private   String               typeForm;
    /**
     * Defaults to 1. The permission callback reads this field, while askPermissions uses its own
     * maxFiles argument when permissions are already granted.
     */
    private   int                  maxFiles        = 1;
    /**
     * Set by askPermissions so the permission callback can rebuild the same capture bundle after
     * the user answers the prompt.
     */
    private   int                  documentPosition;
    private   String               documentType, documentName;


    /**
     * Variables to handle photos after capturing
     */
    private ArrayList<UploadDocument>                    documentPhotos = new ArrayList<>();
    /**
     * Set from the 81 result; only FULL_FEATURE leads to documents being added to the current
     * fragment.
     */
    private FullScreenPreviewPhotoActivity.Type          fullScreenPreviewPhotoType;

    /**
     * Dialogs listeners
     */
    private ReworkInstructionDialog.ReworkInstructionDialogListener  reworkInstructionDialogListener;

    /**
     * Cached lists of data items
     */
    private List<BankModel>     bankModelsB2B;
    /**
     * The two bank caches are keyed by tranCode. GET_LIST_BANK fills the B2B list and any other
     * code passed to getBanks fills this one, and both lists start with the discard entry.
     */
    private List<BankModel>     bankModelsMagento;
    /**
     * Read by validateAddressInformation and showSelectAddressDialog; when null or empty, those
     * methods fetch provinces or open the dialog without a list.
     */
    private List<SelectItem>    provinces;

    /**
     * Onboard data management
     */
    private EKYCOnboardBody ekycOnboardBody;
    /**
     * Its reasons list sets how many indicator dots appear and which reason each step fragment
     * receives.
     */
    private ReworkResponse           reworkResponse;
    private CompanyLite company;

    /**
     * Variables to manage steps indicator
     */
    private              ReworkStepIndicatorAdapter stepIndicatorAdapter;
    /**
     * Index into fragments. It reaches -1 when going back from the first step, which finishes the
     * activity, and fragments.size() when moving past the last step, which starts the OTP request.
     */
    protected        int    currentPosition     = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rework);

        // A fresh start reads the intent and recreation reads the same keys written by
        // onSaveInstanceState.
        if (savedInstanceState == null) {

            socialId = getIntent().getStringExtra("SocialId");
            phoneNumber = getIntent().getStringExtra("Phone");
            company = (CompanyLite) getIntent().getSerializableExtra("Company");
            reworkResponse = (ReworkResponse) getIntent().getSerializableExtra("ReworkResponse");
            onboardStepData = getIntent().getParcelableExtra("OnboardStepData");

        } else {

            socialId = savedInstanceState.getString("SocialId");
            phoneNumber = savedInstanceState.getString("Phone");
            company = (CompanyLite) savedInstanceState.getSerializable("Company");
            reworkResponse = (ReworkResponse) savedInstanceState.getSerializable("ReworkResponse");
            onboardStepData = savedInstanceState.getParcelable("OnboardStepData");
        }

        // Must come before setupData, which attaches listeners and the adapter to these views.
        findViews();


        setupData();

        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // The callback map pairs each requested permission with whether it was granted; any single
        // denial stops capture from opening.
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, isGranted -> {
            if (isGranted.containsValue(false)) {
                AppUtils.showMessage(getString(R.string.notifications), "Need to update content!!!!");
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("Position", documentPosition);
                bundle.putString("FieldKey", fieldKey);
                bundle.putString("documentType", documentType);
                bundle.putString("documentName", documentName);
                bundle.putInt("maxFiles", maxFiles);
                bundle.putString("typeForm", typeForm);
                // Request code 80 brings the captured documents back to the case 80 branch of
                // onActivityResult.
                MOVIMemberApp.getInstance().startActivityForResult(CaptureDocumentPhotoActivity.class, bundle, 80);
            }
        });
    }

    /**
     * Only these five values survive recreation. After it, setupData builds a new onboard body,
     * fetches the steps again and starts from currentPosition 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
        outState.putSerializable("Company", company);
        outState.putSerializable("ReworkResponse", reworkResponse);
        outState.putParcelable("OnboardStepData", onboardStepData);
    }

    private void findViews() {

        ivBack = findViewById(R.id.iv_back);
        layoutNeedHelp = findViewById(R.id.layout_need_help);
        ivNeedHelp = findViewById(R.id.iv_need_help);
        tvHeaderTitle = findViewById(R.id.tv_header_title);
        rvSteps = findViewById(R.id.rv_steps);
        bvPrevious = findViewById(R.id.bv_previous);
        bvNext = findViewById(R.id.bv_next);
    }

    /**
     * Needs reworkResponse and company to be non-null; with no rework response it shows an error
     * and returns before any fragments, indicator or listeners exist.
     */
    private void setupData() {

        if (reworkResponse == null) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
            return;
        }

        // Keeps a body that setEKYCOnboardBody may already have supplied; otherwise one is built
        // from the identity values, the device id and the rework form id and type.
        if (ekycOnboardBody == null) {
            String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
            ekycOnboardBody = new EKYCOnboardBody(socialId, phoneNumber, company.getNetSuiteCustomerId(), deviceId,
                    reworkResponse.isRework(), reworkResponse.getFormReworkId(), reworkResponse.getFormReworkType());
        }

        fm = getSupportFragmentManager();
        initFragments();

        // currentPosition is still 0 here, so the first dot is active and Previous is hidden.
        List<ReworkStepIndicatorAdapter.Type> stepIndicatorTypes = setupStepIndicator();

        stepIndicatorAdapter = new ReworkStepIndicatorAdapter(this, stepIndicatorTypes);
        rvSteps.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSteps.setAdapter(stepIndicatorAdapter);

        ivBack.setOnClickListener(this);
        layoutNeedHelp.setOnClickListener(this);
        ivNeedHelp.setOnClickListener(this);
        // ButtonView takes a no-argument listener, so each lambda forwards the button itself to
        // onClick, which dispatches by reference.
        bvPrevious.setOnClickListener(() -> this.onClick(bvPrevious));
        bvNext.setOnClickListener(() -> this.onClick(bvNext));

        reworkInstructionDialogListener = new ReworkInstructionDialog.ReworkInstructionDialogListener() {
            @Override
            public void onButtonClick() {

            }
        };

    }

    /**
     * Shows the passed step at once with reason 0, then starts fetching the others; fetched
     * fragments are only appended and are shown later by moveNextFragment.
     */
    private void initFragments() {

        fm.addOnBackStackChangedListener(() -> {

        });

        if (onboardStepData != null) {

            addOnboardStepData(onboardStepData);
            // Needs at least one reason whenever step data is passed in, since reason 0 is read
            // here.
            fragments.add(ReworkStepFragment.newInstance(socialId, phoneNumber, company, onboardStepData, reworkResponse.getReasons().get(0)));
            replaceFragment(fragments.get(currentPosition));
        }

        // Steps other than the one already loaded are fetched from the server
        for (ReworkReason reworkReason : reworkResponse.getReasons()) {
            // A reason is skipped when it has no step code or when its step name matches the
            // passed step's name, ignoring case. For example, reasons A (code a) and B (code b)
            // with a passed step named A leave stepCodes as [b].
            if (reworkReason.getStepCode() != null && (onboardStepData == null || !onboardStepData.getStepName().equalsIgnoreCase(reworkReason.getStepName()))) {

                stepCodes.add(reworkReason.getStepCode());
            }
        }

        if (stepCodes.size() > 0) {
            // Starts the chain at position 0, which also opens the loading dialog.
            getOnboardStepData(socialId, phoneNumber, company.getNetSuiteCustomerId(), stepCodes, 0);
        }
    }


    /**
     * Returns whatever is in layout_container, which is null until something has been placed
     * there; callers check for that.
     */
    public ReworkStepFragment getCurrentFragment() {

        return (ReworkStepFragment) fm.findFragmentById(R.id.layout_container);
    }

    /**
     * Each step is added to the back stack, but navigation here follows currentPosition rather
     * than popping that stack.
     */
    public void replaceFragment(ReworkStepFragment fragment) {

        fm.beginTransaction()
                .replace(R.id.layout_container, fragment)
                .addToBackStack(null)
                .commit();
    }


    /**
     * Stores the document type, name and position first, so a permission prompt can finish the
     * same request in the launcher callback. Capture then opens either through that callback or
     * directly below when everything is already granted.
     */
    public void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher, int position, String fieldKey, String documentType, String documentName, boolean libraryEnable, int maxFiles) {
        this.documentType = documentType; this.documentName = documentName; this.documentPosition = position;


        // Picks the permission set by API level. For example, on API 33 and up only CAMERA and
        // READ_MEDIA_IMAGES are checked and requested.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasPermissions(PERMISSIONS_11)) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !hasPermissions(PERMISSIONS))) {
            // No explanation needed, we can request the permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                multiplePermissionLauncher.launch(PERMISSIONS_11);

            } else {
                multiplePermissionLauncher.launch(PERMISSIONS);

            }
        } else {

            // Permission has already been granted
            if (libraryEnable) {


                Bundle bundle = new Bundle();
                bundle.putInt("Position", position);
                bundle.putString("FieldKey", fieldKey);
                bundle.putString("documentType", documentType);
                bundle.putString("documentName", documentName);
                bundle.putInt("maxFiles", maxFiles);
                bundle.putString("typeForm", typeForm);

                MOVIMemberApp.getInstance().startActivityForResult(CaptureDocumentPhotoActivity.class, bundle, 80);


            } else {

                Bundle bundle = new Bundle();
                bundle.putInt("Position", position);
                bundle.putString("FieldKey", fieldKey);
                bundle.putString("documentType", documentType);
                bundle.putString("documentName", documentName);
                bundle.putInt("maxFiles", maxFiles);
                bundle.putString("typeForm", typeForm);

                MOVIMemberApp.getInstance().startActivityForResult(CaptureDocumentPhotoActivity.class, bundle, 80);
            }
        }
    }

    /**
     * Returns true only when every listed permission is granted: the first denied one returns
     * false, a null array gives false and an empty array gives true.
     */
    private boolean hasPermissions(String[] permissions) {

        if (permissions != null) {

            for (String permission : permissions)
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;

            return true;

        } else
            return false;
    }

    /**
     * Decrements before checking, so going back from position 0 gives -1 and finishes the activity
     * instead of reading the list.
     */
    public void backPreviousFragment() {

        currentPosition -= 1;

        if (currentPosition >= 0) {

            replaceFragment(fragments.get(currentPosition));

            List<ReworkStepIndicatorAdapter.Type> stepIndicatorTypes = setupStepIndicator();
            stepIndicatorAdapter.updateData(stepIndicatorTypes);

        } else {
            finish();
        }
    }

    /**
     * Increments before checking. For example, with two fragments, Next on position 1 gives 2,
     * which equals the size, so requestOTP runs instead of a replace.
     */
    public void moveNextFragment() {

        currentPosition += 1;

        if (currentPosition < fragments.size()) {

            replaceFragment(fragments.get(currentPosition));

            List<ReworkStepIndicatorAdapter.Type> stepIndicatorTypes = setupStepIndicator();
            stepIndicatorAdapter.updateData(stepIndicatorTypes);

        } else {

            requestOTP();
        }
    }

    /**
     * Also hides Previous on the first step. It builds one dot per reason, not per fragment; for
     * example, three reasons at position 1 give INACTIVE, ACTIVE, INACTIVE.
     */
    public List<ReworkStepIndicatorAdapter.Type> setupStepIndicator() {

        Log.d("ReworkLog", "currentPosition - " + currentPosition);

        if (currentPosition == 0) {
            bvPrevious.setVisibility(View.GONE);
        } else {
            bvPrevious.setVisibility(View.VISIBLE);
        }

        List<ReworkStepIndicatorAdapter.Type> stepIndicatorTypes = new ArrayList<>();

        for (int i = 0; i < reworkResponse.getReasons().size(); i++) {

            if (i == currentPosition) {
                stepIndicatorTypes.add(ReworkStepIndicatorAdapter.Type.ACTIVE);
            } else {
                stepIndicatorTypes.add(ReworkStepIndicatorAdapter.Type.INACTIVE);
            }
        }

        return stepIndicatorTypes;
    }

    /**
     * Returns the launcher registered in onCreate, whose callback holds capture until the
     * permissions are answered.
     */
    public ActivityResultLauncher<String[]> getMultiplePermissionLauncher() {

        return multiplePermissionLauncher;
    }

    public int getMaxFiles() {

        return maxFiles;
    }

    public void setMaxFiles(int maxFiles) {

        this.maxFiles = maxFiles;
    }
    public String getFieldKey() {

        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {

        this.fieldKey = fieldKey;
    }

    /**
     * Loads the remaining steps one request at a time: each success appends a fragment and then
     * requests the next code, so fragments stay in stepCodes order. The loading dialog opens only
     * for position 0 and closes after the last code or on the first failure. A failure stops the
     * chain, so later steps are never loaded. The fragment for stepCodes[k] is paired with reason
     * k + 1 when a step is passed in the intent, because reason 0 goes to it, and with reason k
     * otherwise. For example, with a passed step and two codes,
     * request 0 gets reason 1, request 1 gets reason 2, and then the dialog closes.
     */
    private void getOnboardStepData(String socialId, String phoneNumber, String netSuitCustomerId, List<String> tranCodes, int fragmentPosition) {

        if (fragmentPosition == 0) {

            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        }

        // Every step request uses the same body built from the identity and rework form values;
        // only the tranCode taken from tranCodes changes between calls.
        JsonObject requestObj = ReworkUtils.createSubmitOnboardStepDataRequest(socialId, phoneNumber, netSuitCustomerId, reworkResponse.getFormReworkId(), reworkResponse.getFormReworkType());

        MobileGatewayService.getInstance().submitOnboardStepData(requestObj, tranCodes.get(fragmentPosition), new Callback<OnboardStepData>() {
            @Override
            public void onSuccess(OnboardStepData onboardStepData) {

                addOnboardStepData(onboardStepData);

                fragments.add(ReworkStepFragment.newInstance(socialId, phoneNumber, company, onboardStepData, reworkResponse.getReasons().get(ReworkActivity.this.onboardStepData == null ? fragmentPosition : fragmentPosition + 1)));

                if (fragmentPosition < tranCodes.size() - 1) {

                    getOnboardStepData(socialId, phoneNumber, netSuitCustomerId, tranCodes, (fragmentPosition + 1));

                } else {

                    MOVIMemberApp.getInstance().hideLoadingDialog();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(throwable.getMessage());
            }
        });
    }

    /**
     * A cache hit only opens the dialog when isShowDialog is true and never calls the network; a
     * miss goes to getBanks. The code is compared ignoring case, and codes other than the two
     * checked here always miss.
     */
    public void getListBank(String tranCode, String tag, BankModel bankModel, String bankBranchName, boolean isShowDialog, SelectBankDialog.SelectBankDialogListener selectBankDialogListener) {

        if ((tranCode.equalsIgnoreCase("GET_LIST_BANK") && bankModelsB2B != null) || (tranCode.equalsIgnoreCase("GET_LIST_BANK_CASH") && bankModelsMagento != null)) {

            if (isShowDialog) {

                List<BankModel> bankModels = tranCode.equalsIgnoreCase("GET_LIST_BANK") ? bankModelsB2B : bankModelsMagento;
                // The dialog is shown on the app's current activity, taken from the application
                // object rather than from this instance.
                final BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                SelectBankDialog.newInstance(activity, tag, bankModel, bankModels, bankBranchName, selectBankDialogListener).show(activity.getSupportFragmentManager(), "dialog");
            }

        } else {

            getBanks(tranCode, tag, bankModel, bankBranchName, isShowDialog, selectBankDialogListener);
        }
    }

    /**
     * Does nothing until the matching cache is loaded. It takes the first bank whose name matches
     * ignoring case and adds it to the onboard body with the given branch, account and field key;
     * when no name matches, nothing is added.
     */
    public void setBankFromCache(String tranCode, String bankName, String bankBranchName, String bankAccountNumber, String fieldKey) {

        if ((tranCode.equalsIgnoreCase("GET_LIST_BANK") && bankModelsB2B != null) || (tranCode.equalsIgnoreCase("GET_LIST_BANK_CASH") && bankModelsMagento != null)) {

            List<BankModel> bankModels = tranCode.equalsIgnoreCase("GET_LIST_BANK") ? bankModelsB2B : bankModelsMagento;

            for (BankModel bankModelSource : bankModels) {

                if (bankModelSource.getBankName().equalsIgnoreCase(bankName)) {

                    BankInformation bankInformation = new BankInformation(bankModelSource.getBankName(), bankModelSource.getBankCode(), bankBranchName, bankAccountNumber, fieldKey);
                    ekycOnboardBody.addBank(bankInformation);
                    break;
                }
            }
        }
    }

    /**
     * Matches the given address against master data one level at a time: province, then district
     * via searchDistrict, then ward via searchWard. The callback gets a new AddressInformation
     * filled up to the last level that matched; for example, a known province with an unknown
     * district returns only province and province type. With cached provinces and isAutoSelect
     * false, nothing happens and the callback is not called.
     */
    public void validateAddressInformation(boolean isAutoBasic, boolean isAutoSelect, String keyCode, AddressInformation addressInformation, Callback<AddressInformation> simpleCallback) {

        if (provinces != null && !provinces.isEmpty()) {

            if (isAutoSelect) {

                AddressInformation newAddressInformation = new AddressInformation();
                SelectItem selectItem = OnboardUtils.getSelectItemByText(provinces, addressInformation.getProvince());

                if(selectItem != null) {

                    newAddressInformation.setProvince(selectItem.getText());
                    newAddressInformation.setProvinceType(selectItem.getTypeName());

                    searchDistrict(isAutoBasic, addressInformation, newAddressInformation, simpleCallback);

                } else {

                    if(simpleCallback != null) {

                        simpleCallback.onSuccess(newAddressInformation);
                    }
                }
            }

        } else {

            getProvinces(isAutoBasic, isAutoSelect, addressInformation, simpleCallback);
        }
    }

    /**
     * Passes the cached provinces when there are any; otherwise it uses the dialog variant that
     * takes no list.
     */
    public void showSelectAddressDialog(String keyCode, AddressInformation addressInformation, SelectAddressInformationDialog.SelectAddressDialogListener listener) {

        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();

        if (provinces != null && !provinces.isEmpty()) {

            SelectAddressInformationDialog.newInstance(activity, addressInformation, provinces, listener).show(activity.getSupportFragmentManager(), "dialog");

        } else {

            SelectAddressInformationDialog.newInstance(activity, addressInformation, listener).show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * The loading dialog opens only when isShowDialog is true, but both callbacks hide it either
     * way. Errors are shown only when isShowDialog is true, and on failure the cache stays as it
     * was.
     */
    public void getBanks(String tranCode, String tag, BankModel bankModel, String bankBranchName, boolean isShowDialog, SelectBankDialog.SelectBankDialogListener selectBankDialogListener) {

        if (isShowDialog) {

            MOVIMemberApp.getInstance().showLoadingDialog();
        }

        MobileGatewayService.getInstance().getListBank(tranCode, new Callback<List<BankModel>>() {
            @Override
            public void onSuccess(List<BankModel> bankModels) {

                MOVIMemberApp.getInstance().hideLoadingDialog();

                // Inserts a discard entry at index 0 of the returned list itself, so every cached
                // list and every dialog list starts with it.
                bankModels.add(0, new BankModel(getString(R.string.discard)));

                if (tranCode.equalsIgnoreCase("GET_LIST_BANK")) {
                    bankModelsB2B = bankModels;
                } else {
                    bankModelsMagento = bankModels;
                }

                if (isShowDialog) {
                    final BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    SelectBankDialog.newInstance(activity, tag, bankModel, bankModels, bankBranchName, selectBankDialogListener).show(activity.getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

                MOVIMemberApp.getInstance().hideLoadingDialog();

                if (isShowDialog) {

                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Uses the fetched provinces only for this match; the provinces field is left as it was. With
     * isAutoSelect false the result is ignored, and on failure the callback is never called, with
     * an error shown only when isAutoBasic is true.
     */
    public void getProvinces(boolean isAutoBasic, boolean isAutoSelect, AddressInformation addressInformation, final Callback<AddressInformation> simpleCallback) {

        MobileGatewayService.getInstance().getProvinces(new Callback<List<SelectItem>>() {
            @Override
            public void onSuccess(List<SelectItem> selectItems) {

                if (isAutoSelect) {

                    AddressInformation newAddressInformation = new AddressInformation();
                    final SelectItem selectItem = OnboardUtils.getSelectItemByText(selectItems, addressInformation.getProvince());

                    if(selectItem != null) {

                        newAddressInformation.setProvince(selectItem.getText());
                        newAddressInformation.setProvinceType(selectItem.getTypeName());

                        searchDistrict(isAutoBasic, addressInformation, newAddressInformation, simpleCallback);

                    } else {

                        if(simpleCallback != null) {

                            simpleCallback.onSuccess(newAddressInformation);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

                if (isAutoBasic) {

                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Searches districts by the province text the caller gave, not by the matched province name. A
     * district match continues to searchWard; no match ends the chain by returning what has been
     * filled so far.
     */
    public void searchDistrict(boolean isAutoBasic, AddressInformation addressInformation, AddressInformation newAddressInformation, final Callback<AddressInformation> simpleCallback) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("provinceName", addressInformation.getProvince());

        MobileGatewayService.getInstance().searchMasterData(jsonObject, new Callback<List<SelectItem>>() {
            @Override
            public void onSuccess(List<SelectItem> selectItems) {

                SelectItem selectItem = OnboardUtils.getSelectItemByText(selectItems, addressInformation.getDistrict());

                if(selectItem != null) {

                    newAddressInformation.setDistrict(selectItem.getText());
                    newAddressInformation.setDistrictType(selectItem.getTypeName());
                    searchWard(isAutoBasic, addressInformation, newAddressInformation, simpleCallback);

                } else {

                    if(simpleCallback != null) {

                        simpleCallback.onSuccess(newAddressInformation);
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

                if (isAutoBasic) {

                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Searches wards by the caller's province and district text. The callback runs whether or not
     * a ward matched, and the street is copied only on a match; for example, an unknown ward
     * returns province and district but no street.
     */
    public void searchWard(boolean isAutoBasic, AddressInformation addressInformation, AddressInformation newAddressInformation, final Callback<AddressInformation> simpleCallback) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("provinceName", addressInformation.getProvince());
        jsonObject.addProperty("cityName", addressInformation.getDistrict());

        MobileGatewayService.getInstance().searchMasterData(jsonObject, new Callback<List<SelectItem>>() {
            @Override
            public void onSuccess(List<SelectItem> wardList) {

                SelectItem selectItem = OnboardUtils.getSelectItemByText(wardList, addressInformation.getWard());

                if (selectItem != null) {

                    newAddressInformation.setWard(selectItem.getText());
                    newAddressInformation.setWardType(selectItem.getTypeName());
                    newAddressInformation.setStreet(addressInformation.getStreet());
                }

                if(simpleCallback != null) {

                    simpleCallback.onSuccess(newAddressInformation);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {

                if (isAutoBasic) {

                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Sends the current step's fields together with the onboard body under the step's tranCode.
     * Success only hides the loading dialog and advances, and the returned step data is not used.
     */
    private void validateByServer(String socialId, String phoneNumber, String netSuitCustomerId, List<OnboardField> fields, String tranCode) {

        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));

        JsonObject requestObj = ReworkUtils.getValidateData(socialId, phoneNumber, netSuitCustomerId, reworkResponse.getFormReworkId(), reworkResponse.getFormReworkType(), fields, ekycOnboardBody);

        MobileGatewayService.getInstance().submitOnboardStepData(requestObj, tranCode, new Callback<OnboardStepData>() {
            @Override
            public void onSuccess(OnboardStepData onboardStepData) {

                MOVIMemberApp.getInstance().hideLoadingDialog();

                moveNextFragment();
            }

            @Override
            public void onFailed(Throwable throwable) {

                MOVIMemberApp.getInstance().hideLoadingDialog();
                throwable.printStackTrace();

                // Cause "402" carries field errors to be shown on the current step
                if(throwable.getCause() != null && throwable.getCause().getMessage() != null && throwable.getCause().getMessage().equalsIgnoreCase("402")) {

                    getCurrentFragment().showErrorsFromServer(throwable.getMessage());

                } else {

                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Returns false when no fragment is in the container, so Next then does nothing.
     */
    public boolean isValidated() {

        ReworkStepFragment fragment = getCurrentFragment();

        if(fragment != null) {

            return fragment.isValidated();

        } else {

            return false;
        }
    }

    /**
     * Builds the submit payload from every collected step and the onboard body, serializes it with
     * Constants.GSON, and hands it to the OTP screen along with the start-up values; the answer
     * comes back under request code 76.
     */
    private void requestOTP() {

        Bundle bundle = new Bundle();
        bundle.putString("SocialId", socialId);
        bundle.putString("Phone", phoneNumber);
        bundle.putSerializable("Company", company);
        bundle.putSerializable("ReworkResponse", reworkResponse);
        bundle.putParcelable("OnboardStepData", onboardStepData);

        JsonObject jsonObject = ReworkUtils.getSubmitData(socialId, phoneNumber, company.getNetSuiteCustomerId(), reworkResponse.getFormReworkId(), reworkResponse.getFormReworkType(), onboardStepDataList, ekycOnboardBody);

        String onboardDataString = Constants.GSON.toJson(jsonObject);
        bundle.putString("OnboardData", onboardDataString);

        Log.d("ReworkLog", "onboardDataString: " + onboardDataString);

        MOVIMemberApp.getInstance().startActivityForResult(OnboardOTPActivity.class, bundle, 76);
    }


    /**
     * Back and Previous behave the same way. Next checks local validation first, then needs the
     * fragment's step data to have at least one action, and uses the first action's tranCode for
     * server validation.
     */
    @Override
    public void onClick(View v) {

        if (v == ivBack) {
            backPreviousFragment();
        } else if (v == layoutNeedHelp || v == ivNeedHelp) {

            ReworkInstructionDialog.newInstance(this, reworkResponse, reworkInstructionDialogListener)
                    .show(getSupportFragmentManager(), "dialog");

        } else if (v == bvPrevious) {

            backPreviousFragment();

        } else if (v == bvNext) {

            if (isValidated()) {

                ReworkStepFragment fragment = getCurrentFragment();

                if(fragment != null) {

                    OnboardStepData onboardStepData = fragment.getOnboardStepData();

                    if (onboardStepData != null && onboardStepData.getActions() != null && !onboardStepData.getActions().isEmpty()) {

                        validateByServer(socialId, phoneNumber, company.getNetSuiteCustomerId(), onboardStepData.getFields(), onboardStepData.getActions().get(0).getTranCode());

                    } else {

                        AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
                    }

                } else {

                    AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
                }
            }
        }
    }

    /**
     * Only RESULT_OK results are handled: 76 from the OTP screen, 84 from the result screen, 80
     * from capture and 81 from the full-screen preview. Each follow-up step is posted 200 ms later
     * on a Handler for the calling thread's looper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 76:

                    final String transactionId = data.getStringExtra("TransactionId");
                    final OnboardResultActivity.Type type = (OnboardResultActivity.Type) data.getSerializableExtra("Type");
                    final String errorMessage = data.getStringExtra("ErrorMessage");
                    final String request = data.getStringExtra("Request");
                    // Retry defaults to true when the extra is missing. True opens the result
                    // screen under code 84, and false finishes at once with a null type.
                    final boolean retry = data.getBooleanExtra("Retry", true);

                    new Handler().postDelayed(() -> {
                        if (retry) {
                            Bundle bundle = new Bundle();
                            bundle.putString("SocialId", socialId);
                            bundle.putString("Phone", phoneNumber);
                            bundle.putSerializable("Company", company);
                            bundle.putString("TransactionId", transactionId);
                            bundle.putSerializable("Type", type);
                            bundle.putString("ErrorMessage", errorMessage);
                            bundle.putSerializable("ReworkResponse", reworkResponse);
                            bundle.putString("Request", request);

                            MOVIMemberApp.getInstance().startActivityForResult(OnboardResultActivity.class, bundle, 84);

                        } else {
                            directToHomePage(null);
                        }
                    }, 200);
                    break;

                case 84:

                    String resultType = data.getStringExtra("Type");

                    Log.d("ReworkLog", "ReworkActivity onActivityResult type - " + resultType);

                    // Kept so that directToHomePage can return it to the caller.
                    password = data.getStringExtra("Password");
                    String resultTransactionId = data.getStringExtra("TransactionId");
                    String resultErrorMessage = data.getStringExtra("ErrorMessage");

                    // Only success, view_document and fail finish the activity; any other type
                    // leaves the user on the current step.
                    if (resultType != null && !resultType.isEmpty()) {

                        switch (resultType) {

                            case "success":
                            case "view_document":
                            case "fail":
                                new Handler().postDelayed(() -> directToHomePage(resultType), 200);
                                break;
                        }
                    }
                    break;

                case 80:

                    fieldKey = data.getStringExtra("FieldKey");
                    // Replaces the fields shared with the 81 branch; the captured list is added to
                    // the current fragment with the flag false.
                    documentPhotos = (ArrayList<UploadDocument>) data.getSerializableExtra("Document Url");

                    new Handler().postDelayed(() -> {
                        if (documentPhotos != null && !documentPhotos.isEmpty()) {
                            ReworkStepFragment fragment = getCurrentFragment();

                            if(fragment != null) {

                                fragment.addDocuments(fieldKey, documentPhotos, false);
                            }
                        }
                    }, 200);
                    break;

                case 81:

                    fieldKey = data.getStringExtra("FieldKey");
                    documentPhotos = (ArrayList<UploadDocument>) data.getSerializableExtra("Document Url");
                    fullScreenPreviewPhotoType = (FullScreenPreviewPhotoActivity.Type) data.getSerializableExtra("Type");

                    // Documents from the preview are passed on only for the FULL_FEATURE type,
                    // with the flag true; other types leave the fragment unchanged.
                    if (fullScreenPreviewPhotoType != null && fullScreenPreviewPhotoType.equals(FullScreenPreviewPhotoActivity.Type.FULL_FEATURE)) {

                        new Handler().postDelayed(() -> {
                            ReworkStepFragment fragment = getCurrentFragment();

                            if(fragment != null) {

                                fragment.addDocuments(fieldKey, documentPhotos, true);
                            }
                        }, 200);

                    }
                    break;
            }
        }
    }

    public EKYCOnboardBody getEKYCOnboardBody() {

        return ekycOnboardBody;
    }

    public void setEKYCOnboardBody(EKYCOnboardBody ekycOnboardBody) {

        this.ekycOnboardBody = ekycOnboardBody;
    }

    /**
     * Positions outside the list, including negative ones, return the passed-in step, which may be
     * null. The list keeps first-insertion order, which matches fragment order when every step has
     * a distinct getCurrentStep.
     */
    public OnboardStepData getOnboardStepData(int position) {

        if (position >= 0 && position < onboardStepDataList.size()) {

            return onboardStepDataList.get(position);

        } else {
            return onboardStepData;
        }
    }

    /**
     * Steps are matched by getCurrentStep ignoring case, and a match is replaced in place so its
     * index does not move. For example, adding s2 to [S1, S2] gives [S1, s2], while adding S3
     * appends it.
     */
    public void addOnboardStepData(OnboardStepData onboardStepData) {

        for (OnboardStepData existingStepData : onboardStepDataList) {

            if (existingStepData.getCurrentStep().equalsIgnoreCase(onboardStepData.getCurrentStep())) {

                onboardStepDataList.set(onboardStepDataList.indexOf(existingStepData), onboardStepData);
                return;
            }
        }

        onboardStepDataList.add(onboardStepData);
    }

    public void setErrorMessage(String errorMessage) {

    }

    /**
     * Returns the identity values, the password from the 84 result (null if none arrived) and the
     * type (null when retry was off) to the caller, then finishes.
     */
    public void directToHomePage(String type) {

        final Intent intent = new Intent();
        intent.putExtra("SocialId", socialId);
        intent.putExtra("Phone", phoneNumber);
        intent.putExtra("Company", company);
        intent.putExtra("Password", password);
        intent.putExtra("Type", type);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The empty body makes the system back key do nothing; the flow is left through Back or
     * Previous from the first step, or through directToHomePage.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public String getScreenName() {

        return "ReworkActivity";
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

}
