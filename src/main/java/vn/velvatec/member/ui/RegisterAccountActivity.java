/*
 * Runs a four-step account registration: social ID capture, face detection, an information form,
 * then OTP verification ending on a result page. Each step is a fragment appended to the fragments
 * list and shown by a replace that goes on the back stack. The back stack count, mirrored into
 * currentPosition, indexes both that list and the step indicator drawn by three adapters. Camera
 * screens report back through onActivityResult, which submits their data to MobileGatewayService;
 * successful OCR, face and form submits store the returned OnboardStepData and call
 * setupNextFragment. With draft data the two capture steps are skipped, and the activity ends by
 * handing identity, company, transaction id, a type string and any new password back to its
 * caller.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.core.models.mobilegateway.response.MobileGatewayResponse;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ContentEKYCStepAdapter;
import vn.velvatec.member.adapters.TopEKYCStepAdapter;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.ViewDocumentDialog;
import vn.velvatec.member.fragments.registeraccount.BaseRegisterAccountFragment;
import vn.velvatec.member.fragments.registeraccount.CaptureSocialIdInstructionFragment;
import vn.velvatec.member.fragments.registeraccount.EKYCInformationFragment;
import vn.velvatec.member.fragments.registeraccount.FaceDetectionInstructionFragment;
import vn.velvatec.member.fragments.registeraccount.OTPFragment;
import vn.velvatec.member.fragments.registeraccount.OnboardResultFragment;
import vn.velvatec.member.models.Action;
import vn.velvatec.member.models.EKYCStep;
import vn.velvatec.member.models.mobilegateway.OnboardField;
import vn.velvatec.member.models.mobilegateway.RegisterProduct;
import vn.velvatec.member.models.mobilegateway.response.CheckTokenResponse;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.OnboardUtils;
import vn.velvatec.member.views.ButtonView;

/**
 * Click handling is funnelled into one onClick: the help layout registers the activity itself, and
 * each ButtonView gets a lambda that forwards the view.
 */
public class RegisterAccountActivity extends BaseActivity {
    private final String TAG = RegisterAccountActivity.class.getSimpleName();

    private CoordinatorLayout layoutContent;
    private View layoutNeedHelp;
    private RecyclerView rvTop;
    private RecyclerView rvContent;
    private RecyclerView rvTopIcon;
    private CollapsingToolbarLayout ctl;
    private CollapsingToolbarLayout ctlTabLayout;
    private NestedScrollView nsvContent;
    private TextView tvExperienceProduct;
    private ButtonView bvStart;
    private ButtonView bvResendOTP;
    private ButtonView bvEnd;

    private TopEKYCStepAdapter topEKYCStepAdapter;
    private ContentEKYCStepAdapter contentEKYCAdapter;
    private TopEKYCStepAdapter topIconEKYCStepAdapter;
    /**
     * These three drawable lists and the content list each hold four entries in step order 0 to 3,
     * and setupStatus indexes them by step, so they must keep TOTAL_STEP entries.
     */
    private List<Integer> onProgressDrawable;
    private List<Integer> completedDrawable;
    private List<Integer> notCompleteDrawable;
    private List<String> content;

    private ButtonView bvExperienceShopping;
    private ButtonView bvViewPersonalDocument;

    private View layoutBottomAction;
    private View layoutOTPBottomAction;
    private View layoutOnboardResultBottomAction;

    private View layoutSuccess;
    private View layoutError;

    private ButtonView bvRetry;

    private final int E_KYC_INFORMATION_STEP = 2;
    /**
     * Length of the step indicator; it must equal the size of the lists built in setupData or
     * setupStatus reads past their end.
     */
    private final int TOTAL_STEP = 4;
    /**
     * Requested below API 33; from that level PERMISSIONS_11 asks for READ_MEDIA_IMAGES in place
     * of the storage pair.
     */
    final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    final String[] PERMISSIONS_11 = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES
    };
    /**
     * Registered once in setupData during onCreate; askPermissions receives it from onClick and
     * getMultiplePermissionLauncher exposes it.
     */
    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
    private String socialId;
    /**
     * Set by the capture and face camera results (requests 78 and 79) and passed on to the face
     * camera launch.
     */
    private String transactionCode;
    /**
     * Only set through setOnboardTransactionId; checkTokenResetPass and directToSetPassword send
     * it, and a non-empty value with no signed-in account makes the view-document button offer
     * setting a password.
     */
    private String onboardTransactionId;
    private Action action;
    /**
     * Portrait and biometrics photos plus the recognition result come from request 79 and are read
     * only by submitFaceDetection.
     */
    private UploadDocument personalPortraitPhoto;
    private ArrayList<UploadDocument> biometricsPhotos = new ArrayList<>();
    private int faceRecognitionResult;
    private CompanyLite company;

    private String phoneNumber;

    private final int FRONT_SOCIAL_ID_PHOTO_URL = 0;
    /**
     * The document field being captured, shared by askPermissions, the permission callback and
     * results 80 and 81.
     */
    private String fieldKey;
    private FullScreenPreviewPhotoActivity.Type fullScreenPreviewPhotoType;
    private String transactionId;
    private RegisterProduct registerProduct;
    /**
     * Picks the success or error layout when an OnboardResultFragment is reached; validateOTP sets
     * SUCCESS on a 00 reply.
     */
    private OnboardResultFragment.Type onboardResultType;
    /**
     * Latest step description from the server; the tranCode of its first action is where the next
     * OCR or face submit is sent.
     */
    private OnboardStepData currentOnboardStepData;
    /**
     * currentOTP, submitTranCode and otpFieldKey are filled through their setters and read
     * together by validateOTP.
     */
    private String currentOTP;
    private String submitTranCode;
    private String otpFieldKey;
    /**
     * One entry per currentStep name, kept in first-seen order by addOnboardStepData;
     * getOnboardStepData indexes it and setBottomAction treats entry 0 as the first step.
     */
    private List<OnboardStepData> onboardStepData = new ArrayList<>();
    /**
     * Step fragments in display order; an entry appears only when setupNextFragment replaces the
     * container with fragments.get(currentPosition).
     */
    protected List<BaseRegisterAccountFragment> fragments = new ArrayList<>();
    private FragmentManager fm = getSupportFragmentManager();
    /**
     * Overwritten by the back stack listener with the entry count, which grows by one per
     * addFragment, so it indexes the fragment to show next.
     */
    protected int currentPosition = 0;
    private List<EKYCStep> EKYCStepList = new ArrayList<>();
    /**
     * Replaced by the request 78 result; entry 0 must exist before the face camera launch and
     * submitFaceDetection.
     */
    private ArrayList<UploadDocument> socialIdPhotoUrls = new ArrayList<>();
    private UploadDocument socialIdQRCodePhotoUrl;
    private String socialIdQRCode;
    private String ocrString;
    private ArrayList<UploadDocument> documentPhotos = new ArrayList<>();
    /**
     * True while the information form still has sub-steps, so setupNextFragment lets the form
     * advance itself; cleared when a form submit returns an OTP field.
     */
    private boolean isOnEKYCInformationStep = false;

    private ViewDocumentDialog.ViewDocumentDialogListener viewDocumentDialogListener;
    /**
     * maxFiles, documentPosition, documentType and documentName are stored by askPermissions so
     * the permission callback can rebuild the document capture bundle.
     */
    private int maxFiles = 1;
    private int documentPosition;
    private String documentType, documentName;
    /**
     * Defaults to true when the extra is missing; true means the capture and face steps are never
     * added and the indicator is shifted by two.
     */
    private boolean isUseDraftData = true;
    private boolean isSkipAskingChooseSocialId = false;
    private String password;
    private String typeForm;
    private ActionDialog.ActionDialogListener setPasswordActionDialogListener;

    @Override
    public String getScreenName() {
        return "RegisterAccountScreen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account_clone);
        // A fresh launch reads the intent, a recreation reads the saved bundle; both use the same
        // keys as onSaveInstanceState, so a key renamed in one place must change in all three.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            phoneNumber = getIntent().getStringExtra("Phone");
            company = (CompanyLite) getIntent().getSerializableExtra("Company");
            registerProduct = (RegisterProduct) getIntent().getSerializableExtra("RegisterProduct");
            typeForm = getIntent().getStringExtra("typeForm");
            isUseDraftData = getIntent().getBooleanExtra("IsUseDraftData", true);
            currentOnboardStepData = getIntent().getParcelableExtra("OnboardStepData");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            phoneNumber = savedInstanceState.getString("Phone");
            company = (CompanyLite) savedInstanceState.getSerializable("Company");
            registerProduct = (RegisterProduct) savedInstanceState.getSerializable("RegisterProduct");
            typeForm = savedInstanceState.getString("typeForm");
            isUseDraftData = savedInstanceState.getBoolean("IsUseDraftData", true);
            currentOnboardStepData = savedInstanceState.getParcelable("OnboardStepData");
        }
        // findViews must come first, since setupData attaches adapters and listeners to those
        // views and ends by showing the first step.
        findViews();
        setupData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the launch values are saved; photos, transaction codes, OTP data and the document
        // parameters gathered during the steps start from their defaults after recreation.
        super.onSaveInstanceState(outState);
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
        outState.putSerializable("Company", company);
        outState.putSerializable("RegisterProduct", registerProduct);
        outState.putString("typeForm", typeForm);
        outState.putBoolean("IsUseDraftData", isUseDraftData);
        outState.putParcelable("OnboardStepData", currentOnboardStepData);
    }

    private void findViews() {
        layoutContent = findViewById(R.id.layout_content);
        layoutNeedHelp = findViewById(R.id.layout_need_help);
        rvTop = findViewById(R.id.rv_top);
        rvContent = findViewById(R.id.rv_content);
        rvTopIcon = findViewById(R.id.rv_top_icon);
        ctl = findViewById(R.id.collapsing_toolbar_layout);
        ctlTabLayout = findViewById(R.id.collapsing_toolbar_tab_layout);
        nsvContent = findViewById(R.id.nested_scroll_view);
        tvExperienceProduct = findViewById(R.id.tv_experience_product);
        bvStart = findViewById(R.id.bv_start);
        bvEnd = findViewById(R.id.bv_end);
        bvResendOTP = findViewById(R.id.bv_resend_otp);
        bvExperienceShopping = findViewById(R.id.bv_experience_shopping);
        bvViewPersonalDocument = findViewById(R.id.bv_view_personal_document);
        bvRetry = findViewById(R.id.bv_retry);
        layoutBottomAction = findViewById(R.id.layout_bottom_action);
        layoutOTPBottomAction = findViewById(R.id.layout_otp_bottom_action);
        layoutOnboardResultBottomAction = findViewById(R.id.layout_onboard_result_bottom_action);
        layoutSuccess = findViewById(R.id.layout_success);
        layoutError = findViewById(R.id.layout_error);
    }

    /**
     * The adapters are created before initFragments runs because setupNextFragment updates all
     * three of them when it shows the first step.
     */
    private void setupData() {
        notCompleteDrawable = Arrays.asList(R.drawable.ic_capture_social_id_photo_not_complete, R.drawable.ic_face_detection_not_complete, R.drawable.ic_confirm_information_not_complete, R.drawable.ic_verify_otp_and_complete_not_complete);
        onProgressDrawable = Arrays.asList(R.drawable.img_capture_social_id_photo_on_progress, R.drawable.img_face_detection_on_progress, R.drawable.img_confirm_information_on_progress, R.drawable.img_verify_otp_and_complete_on_progress);
        completedDrawable = Arrays.asList(R.drawable.ic_capture_social_id_photo_completed, R.drawable.ic_face_detection_completed, R.drawable.ic_confirm_information_completed, R.drawable.ic_verify_otp_and_complete_completed);
        content = Arrays.asList(getString(R.string.capture_social_id), getString(R.string.validate_face), getString(R.string.confirm_information), getString(R.string.verify_otp_and_complete));

        rvTop.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvContent.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvTopIcon.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Three calls build three separate lists so no adapter shares a list with another; without
        // draft data and at position 0, step 0 is ON_PROGRESS and steps 1 to 3 NOT_COMPLETE.
        List<EKYCStep> topSteps = setupStatus(currentPosition);
        List<EKYCStep> contentSteps = setupStatus(currentPosition);
        List<EKYCStep> topIconSteps = setupStatus(currentPosition);
        topEKYCStepAdapter = new TopEKYCStepAdapter(this, topSteps);
        contentEKYCAdapter = new ContentEKYCStepAdapter(this, contentSteps);
        topIconEKYCStepAdapter = new TopEKYCStepAdapter(this, topIconSteps);

        rvTop.setAdapter(topEKYCStepAdapter);
        rvContent.setAdapter(contentEKYCAdapter);
        rvTopIcon.setAdapter(topIconEKYCStepAdapter);

        initFragments();
        // Built and registered here, inside onCreate, because registerForActivityResult may not be
        // called once the activity has started.
        multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        // Any denied permission shows a message only. When all are granted, the camera for the
        // current step opens with request code 78, 79 or 80, matching onActivityResult. The
        // document branch sends the position, field key, document type, name and max files stored
        // by askPermissions.
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, map -> {
            // containsValue(false) is true when at least one requested permission was refused, so
            // every permission in the set must be granted to open a camera.
            if (map.containsValue(false)) {
                AppUtils.showMessage(getString(R.string.notifications), "Need to update content!!!!");
            } else {
                BaseRegisterAccountFragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof CaptureSocialIdInstructionFragment) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SocialId", socialId);
                    bundle.putString("typeForm", typeForm);
                    bundle.putString("Phone", phoneNumber);
                    MOVIMemberApp.getInstance().startActivityForResult(CaptureSocialIdCameraActivity.class, bundle, 78);
                } else if (currentFragment instanceof FaceDetectionInstructionFragment) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TransactionCode", transactionCode);
                    bundle.putSerializable("Actions", action);
                    // Reads the first social ID photo saved from request 78, so the face camera
                    // can only open after a capture returned photos.
                    bundle.putString("MultiCapture", socialIdPhotoUrls.get(0).getAssetUrl());
                    bundle.putString("typeForm", typeForm);
                    bundle.putString("SocialId", socialId);
                    bundle.putString("Phone", phoneNumber);
                    MOVIMemberApp.getInstance().startActivityForResult(FaceDetectionCameraActivity.class, bundle, 79);
                } else if (currentFragment instanceof EKYCInformationFragment) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Position", documentPosition);
                    bundle.putString("FieldKey", fieldKey);
                    bundle.putString("documentType", documentType);
                    bundle.putString("documentName", documentName);
                    bundle.putInt("maxFiles", maxFiles);
                    bundle.putString("typeForm", typeForm);
                    MOVIMemberApp.getInstance().startActivityForResult(CaptureDocumentPhotoActivity.class, bundle, 80);
                }
            }
        });

        // The three click paths all end in onClick, which compares the view against each field to
        // pick the action.
        layoutNeedHelp.setOnClickListener(this);
        bvStart.setOnClickListener(() -> onClick(bvStart));
        bvEnd.setOnClickListener(() -> onClick(bvEnd));
        bvResendOTP.setOnClickListener(() -> onClick(bvResendOTP));
        bvExperienceShopping.setOnClickListener(() -> onClick(bvExperienceShopping));
        bvViewPersonalDocument.setOnClickListener(() -> onClick(bvViewPersonalDocument));
        bvRetry.setOnClickListener(() -> onClick(bvRetry));

        nsvContent.getViewTreeObserver().addOnScrollChangedListener(() -> {
            Rect scrollBounds = new Rect();
            nsvContent.getHitRect(scrollBounds);
            // getLocalVisibleRect is true while part of the collapsing toolbar is on screen, which
            // hides the tab bar; once the toolbar scrolls out the tab bar is shown. The visibility
            // checks skip calls that would change nothing.
            if (ctl.getLocalVisibleRect(scrollBounds)) {
                if (ctlTabLayout.getVisibility() == View.VISIBLE) {
                    ctlTabLayout.setVisibility(View.GONE);
                }
            } else {
                if (ctlTabLayout.getVisibility() == View.GONE) {
                    ctlTabLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only the positive button reacts, by checking the reset token; the negative button just
        // lets the dialog close.
        setPasswordActionDialogListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                checkTokenResetPass();
            }

            @Override
            public void onNegativeButtonClick() {
            }
        };
    }

    private void initFragments() {
        // addFragment adds one entry per step and onBackPressed never pops, so this count equals
        // the number of steps shown so far.
        fm.addOnBackStackChangedListener(() -> currentPosition = fm.getBackStackEntryCount());

        // Without draft data the list starts with the capture and face steps; with draft data it
        // starts empty and setupNextFragment adds the form as entry 0.
        if (!isUseDraftData) {
            fragments.add(CaptureSocialIdInstructionFragment.newInstance(socialId, phoneNumber));
            fragments.add(FaceDetectionInstructionFragment.newInstance(socialId, phoneNumber));
        }
        setupNextFragment();
    }

    /**
     * Picks the submit for the fragment now in the container; the last branch casts without
     * checking and assumes any other fragment is the OTPFragment, where the resend OTP button
     * calls this.
     */
    public void validateDataByServer() {
        BaseRegisterAccountFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof CaptureSocialIdInstructionFragment) {
            submitOCR();
        } else if (currentFragment instanceof FaceDetectionInstructionFragment) {
            submitFaceDetection();
        } else if (currentFragment instanceof EKYCInformationFragment) {
            if (((EKYCInformationFragment) currentFragment).validateData()) {
                submitEKYCInformation();
            }
        } else {
            ((OTPFragment) currentFragment).requestOtp();
        }
    }

    /**
     * Sends OCR text, social ID photos, QR photo and value with identity and the company customer
     * id to the current step's first action; success replaces currentOnboardStepData and
     * setupNextFragment moves on to the face step.
     */
    private void submitOCR() {
        if (currentOnboardStepData != null && currentOnboardStepData.getActions() != null && currentOnboardStepData.getActions().get(0) != null) {
            String traCode = currentOnboardStepData.getActions().get(0).getTranCode();
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
            JsonObject data = OnboardUtils.createOCRRequest(ocrString, socialIdPhotoUrls, socialIdQRCodePhotoUrl, socialIdQRCode, socialId, phoneNumber, company.getNetSuiteCustomerId());
            MobileGatewayService.getInstance().submitOnboardStepData(data, traCode, new Callback<OnboardStepData>() {
                @Override
                public void onSuccess(OnboardStepData result) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    currentOnboardStepData = result;
                    setupNextFragment();
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    e.printStackTrace();
                    // The cause message carries a result code: 402 hands the message and step data
                    // to the capture fragment for per-field errors and disables the end button, 99
                    // shows the message and enables it, and any other code or a missing cause
                    // shows the message and disables it.
                    if (e.getCause() != null && e.getCause().getMessage() != null) {
                        switch (e.getCause().getMessage()) {
                            case "402":
                                ((CaptureSocialIdInstructionFragment) getCurrentFragment()).showErrorsFromServer(e.getMessage(), currentOnboardStepData);
                                bvEnd.setEnable(false);
                                break;
                            case "99":
                                AppUtils.showErrorMessage(e.getMessage());
                                bvEnd.setEnable(true);
                                break;
                            default:
                                AppUtils.showErrorMessage(e.getMessage());
                                bvEnd.setEnable(false);
                        }
                    } else {
                        AppUtils.showErrorMessage(e.getMessage());
                        bvEnd.setEnable(false);
                    }
                }
            });
        } else {
            // Without step data holding a first action there is no tranCode to submit to.
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
        }
    }

    /**
     * Same shape as submitOCR, sending the face result, the id of the first social ID photo and
     * the request 79 photos; success leads setupNextFragment to add the form after the face step.
     */
    private void submitFaceDetection() {
        if (currentOnboardStepData != null && currentOnboardStepData.getActions() != null && currentOnboardStepData.getActions().get(0) != null) {
            String traCode = currentOnboardStepData.getActions().get(0).getTranCode();
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
            JsonObject data = OnboardUtils.createEKYCRequest(faceRecognitionResult, socialIdPhotoUrls.get(0).getId(), personalPortraitPhoto, biometricsPhotos, socialId, phoneNumber, company.getNetSuiteCustomerId());
            MobileGatewayService.getInstance().submitOnboardStepData(data, traCode, new Callback<OnboardStepData>() {
                @Override
                public void onSuccess(OnboardStepData result) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    currentOnboardStepData = result;
                    setupNextFragment();
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    e.printStackTrace();
                    // Result codes are handled as in submitOCR, with 402 errors shown by the face
                    // fragment.
                    if (e.getCause() != null && e.getCause().getMessage() != null) {
                        switch (e.getCause().getMessage()) {
                            case "402":
                                ((FaceDetectionInstructionFragment) getCurrentFragment()).showErrorsFromServer(e.getMessage(), currentOnboardStepData);
                                bvEnd.setEnable(false);
                                break;
                            case "99":
                                AppUtils.showErrorMessage(e.getMessage());
                                bvEnd.setEnable(true);
                                break;
                            default:
                                AppUtils.showErrorMessage(e.getMessage());
                                bvEnd.setEnable(false);
                        }
                    } else {
                        AppUtils.showErrorMessage(e.getMessage());
                        bvEnd.setEnable(false);
                    }
                }
            });
        } else {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
        }
    }

    private void submitEKYCInformation() {
        // Body and step data come from the form fragment itself, not from currentOnboardStepData,
        // and the submit goes to that step's first action.
        BaseRegisterAccountFragment currentFragment = getCurrentFragment();
        EKYCOnboardBody ekycOnboardBody = ((EKYCInformationFragment) currentFragment).getEKYCOnboardBody();
        OnboardStepData onboardStepData = ((EKYCInformationFragment) currentFragment).getOnboardStepData();
        if (ekycOnboardBody == null || onboardStepData == null) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
        } else if (onboardStepData.getActions() != null && onboardStepData.getActions().get(0) != null) {
            String traCode = onboardStepData.getActions().get(0).getTranCode();
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
            JsonObject data = ekycOnboardBody.getData();
            MobileGatewayService.getInstance().submitOnboardStepData(data, traCode, new Callback<OnboardStepData>() {
                @Override
                public void onSuccess(OnboardStepData result) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    currentOnboardStepData = result;
                    // Stored or replaced by step name, so getOnboardStepData and setBottomAction
                    // can return to it later.
                    addOnboardStepData(result);
                    // A returned field keyed OTP, compared ignoring case, ends the form; with
                    // none, isOnEKYCInformationStep stays true and setupNextFragment lets the form
                    // show its next sub-step.
                    if (currentOnboardStepData.getFields() != null) {
                        for (OnboardField onboardField : currentOnboardStepData.getFields()) {
                            if (onboardField.getFieldKey().equalsIgnoreCase("OTP")) {
                                isOnEKYCInformationStep = false;
                                break;
                            }
                        }
                    }
                    setupNextFragment();
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    e.printStackTrace();
                    if (e.getCause() != null && e.getCause().getMessage() != null) {
                        switch (e.getCause().getMessage()) {
                            // Only 402 goes to the form for per-field errors and returns early;
                            // every other failure falls through to a plain message, and the end
                            // button is left unchanged.
                            case "402":
                                ((EKYCInformationFragment) currentFragment).showErrorsFromServer(e.getMessage());
                                return;
                        }
                    }
                    AppUtils.showErrorMessage(e.getMessage());
                }
            });
        } else {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
        }
    }

    /**
     * Checks onboardTransactionId: a valid token with expiredTime above 600 goes straight to
     * directToSetPassword, otherwise a new OTP flow starts. With expiredTime 600 the user is
     * revalidated; with 601 they go to the password screen.
     */
    private void checkTokenResetPass() {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayService.getInstance().checkTokenResetPass(onboardTransactionId, new Callback<CheckTokenResponse>() {
            @Override
            public void onSuccess(CheckTokenResponse result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (!result.isValid() || result.getExpiredTime() <= 600) {
                    customerResetPassValidate();
                } else {
                    directToSetPassword();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                e.printStackTrace();
                // A failed check is handled the same as an expired token.
                customerResetPassValidate();
            }
        });

    }

    private void customerResetPassValidate() {
        // Uses entry 0 of the app's register history; an empty history or a null entry 0 shows a
        // generic error and makes no request.
        List<RegisterHistory> registerHistory = MOVIMemberApp.getInstance().getRegisterHistory();
        if (!registerHistory.isEmpty() && registerHistory.get(0) != null) {
            RegisterHistory firstRegisterHistory = registerHistory.get(0);
            // These locals shadow the fields, so the values stored in the history entry, not the
            // activity's own, go to the server and the OTP screen.
            String socialId = firstRegisterHistory.getSocialId();
            String phoneNumber = firstRegisterHistory.getPhoneNumber();
            String birthDate = firstRegisterHistory.getDateOfBirth();
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
            MobileGatewayService.getInstance().customerResetPassValidate(socialId, phoneNumber, birthDate, new Callback<ResetPassValidateResponse>() {
                @Override
                public void onSuccess(ResetPassValidateResponse result) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    // The OTP screen gets the transaction id and OTP from this reply, and its OK
                    // result returns as request 76.
                    Bundle bundle = new Bundle();
                    bundle.putString("SocialId", socialId);
                    bundle.putString("Phone", phoneNumber);
                    bundle.putString("Type", "RESET_PASS");
                    bundle.putSerializable("SetPasswordType", ResetPasswordActivity.Type.VIEW_DOCUMENT);
                    bundle.putBoolean("IsResend", true);
                    bundle.putString("TransactionId", result.getTransactionId());
                    bundle.putString("OTP", result.getOpt());
                    MOVIMemberApp.getInstance().startActivityForResult(AuthorizeByOTPActivity.class, bundle, 76);
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    AppUtils.showErrorMessage(e.getMessage());
                }
            });
        } else {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
        }
    }

    /**
     * Starts from a body of identity, company customer id and device id, adds currentOTP under
     * otpFieldKey and submits it to submitTranCode, so all three must be set through their setters
     * first.
     */
    public void validateOTP() {
        String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
        EKYCOnboardBody ekycOnboardBody = new EKYCOnboardBody(
                socialId,
                phoneNumber,
                company.getNetSuiteCustomerId(),
                deviceId
        );
        JsonObject data = ekycOnboardBody.getData();
        data.addProperty(otpFieldKey, currentOTP);
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().submitOnboardOTP(data, submitTranCode, new Callback<MobileGatewayResponse<Object>>() {
            @Override
            public void onSuccess(MobileGatewayResponse<Object> result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // 00 counts as success, 88 shows the server messages, and any other code is
                // ignored with no message.
                switch (result.getErrorCode()) {
                    case "00":
                        try {
                            // The untyped data is serialised and parsed again to get a JsonObject;
                            // missing keys give empty strings, and transactionId keeps its
                            // previous value when transaction_id is absent.
                            String resultData = Constants.GSON.toJson(result.getData());
                            JsonObject jsonObject = Constants.GSON.fromJson(resultData, new TypeToken<JsonObject>() {
                            }.getType());
                            if (jsonObject.has("transaction_id")) {
                                transactionId = jsonObject.get("transaction_id").getAsString();
                            }
                            String formId = jsonObject.has("formId") ? jsonObject.get("formId").getAsString() : "";
                            String formType = jsonObject.has("formType") ? jsonObject.get("formType").getAsString() : "";
                            String dateOfBirth = jsonObject.has("birth_date") ? jsonObject.get("birth_date").getAsString() : "";
                            String customerId = jsonObject.has("customer_id") ? jsonObject.get("customer_id").getAsString() : "";
                            RegisterHistory registerHistory = new RegisterHistory(socialId, phoneNumber, company, dateOfBirth, transactionId, formId, formType, customerId);
                            // The history entry is stored before push registration. If anything in
                            // this block throws, the exception is logged and a generic error is
                            // shown, and the remaining steps, including registration, are skipped.
                            MOVIMemberApp.getInstance().addRegisterHistory(registerHistory);
                            onboardResultType = OnboardResultFragment.Type.SUCCESS;
                            registerPushNotification(customerId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
                        }
                        break;
                    case "88":
                        AppUtils.showErrorMessage(result.getMessages());
                        break;
                    default:
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                e.printStackTrace();
                AppUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    /**
     * Registers the customer for push messages and appends an OnboardResultFragment built from the
     * current result type, whether the call succeeds or fails; here the fragment is only added to
     * the list.
     */
    public void registerPushNotification(String customerId) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().pushNotificationRegister(customerId, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                fragments.add(OnboardResultFragment.newInstance(socialId, phoneNumber, company, onboardResultType));
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                e.printStackTrace();
                fragments.add(OnboardResultFragment.newInstance(socialId, phoneNumber, company, onboardResultType));
            }
        });
    }

    /**
     * Appends the fragment for the step after the one in the container, shows
     * fragments.get(currentPosition) and refreshes the indicator, then sets up the bottom buttons
     * for the fragment at that position.
     */
    public void setupNextFragment() {
        BaseRegisterAccountFragment currentFragment = getCurrentFragment();
        // An empty container with draft data, or a finished face step, leads to the form; its step
        // data is stored first so the form can look it up by position.
        if ((currentFragment == null && isUseDraftData) || currentFragment instanceof FaceDetectionInstructionFragment) {
            isOnEKYCInformationStep = true;
            addOnboardStepData(currentOnboardStepData);
            fragments.add(EKYCInformationFragment.newInstance(socialId, phoneNumber, company, currentOnboardStepData));
        } else if (currentFragment instanceof EKYCInformationFragment && !isOnEKYCInformationStep) {
            fragments.add(OTPFragment.newInstance(socialId, phoneNumber, company, currentOnboardStepData));
        } else if (currentFragment instanceof OTPFragment) {
            fragments.add(OnboardResultFragment.newInstance(socialId, phoneNumber, company, onboardResultType));
        }

        // While the form has sub-steps it advances itself and nothing goes on the back stack, so
        // currentPosition and the indicator stay on the form step.
        if (currentFragment instanceof EKYCInformationFragment && isOnEKYCInformationStep) {
            ((EKYCInformationFragment) currentFragment).setupNextFragment();
        } else {
            // currentPosition was set when the previous commit ran, so it indexes the entry just
            // appended: without draft data it is 1 after capture, 2 after face and 3 after the
            // form.
            addFragment(fragments.get(currentPosition));
            List<EKYCStep> list = setupStatus(currentPosition);
            topEKYCStepAdapter.updateData(list);
            contentEKYCAdapter.updateData(list);
            topIconEKYCStepAdapter.updateData(list);
        }

        // Clamped to the last entry so the lookup stays inside the list when no fragment was
        // appended.
        int fragmentIndex = Math.min(currentPosition, fragments.size() - 1);
        BaseRegisterAccountFragment fragment = fragments.get(fragmentIndex);
        if (fragment instanceof CaptureSocialIdInstructionFragment) {
            bvEnd.setContentText(getString(R.string.start_capture));
        } else if (fragment instanceof FaceDetectionInstructionFragment) {
            // The face step opens with the end button disabled; setEndEnable turns it back on.
            bvEnd.setEnable(false);
            bvEnd.setContentText(getString(R.string.start_face_detection));
        } else if (fragment instanceof OTPFragment) {
            layoutBottomAction.setVisibility(View.GONE);
            layoutOTPBottomAction.setVisibility(View.VISIBLE);
            layoutOnboardResultBottomAction.setVisibility(View.GONE);
            bvResendOTP.setEnable(false);
        } else if (fragment instanceof OnboardResultFragment) {
            // onboardResultType must be set before a result fragment reaches this switch, since
            // switching on a null enum throws; only SUCCESS and ERROR change the layouts.
            switch (onboardResultType) {
                case SUCCESS:
                    layoutBottomAction.setVisibility(View.GONE);
                    layoutOTPBottomAction.setVisibility(View.GONE);
                    layoutOnboardResultBottomAction.setVisibility(View.VISIBLE);
                    layoutSuccess.setVisibility(View.VISIBLE);
                    layoutError.setVisibility(View.GONE);
                    break;
                case ERROR:
                    layoutBottomAction.setVisibility(View.GONE);
                    layoutOTPBottomAction.setVisibility(View.GONE);
                    layoutOnboardResultBottomAction.setVisibility(View.VISIBLE);
                    layoutSuccess.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                    break;
            }

        }
    }

    public BaseRegisterAccountFragment getCurrentFragment() {
        // Returns the fragment in layout_container, or null before the first commit has run; the
        // cast assumes only BaseRegisterAccountFragment subclasses are placed there.
        return (BaseRegisterAccountFragment) fm.findFragmentById(R.id.layout_container);
    }

    public void addFragment(BaseRegisterAccountFragment fragment) {
        // commit is asynchronous, so getCurrentFragment and currentPosition reflect this fragment
        // only after the transaction executes.
        fm.beginTransaction().replace(R.id.layout_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Steps below the position are COMPLETED, the one at it ON_PROGRESS and the rest NOT_COMPLETE.
     * With draft data, position 1 becomes 3: steps 0 to 2 completed and the OTP step in progress;
     * 4 or more marks every step completed. The shift changes only the parameter, not the field.
     */
    private List<EKYCStep> setupStatus(int currentPosition) {
        // Draft data starts past the capture and face detection steps
        if (isUseDraftData) {
            currentPosition += 2;
        }
        List<EKYCStep> list = new ArrayList<>();
        for (int i = 0; i < TOTAL_STEP; i++) {
            if (i < currentPosition) {
                EKYCStep step = new EKYCStep(completedDrawable.get(i), content.get(i), EKYCStep.type.COMPLETED);
                list.add(step);
            } else if (i == currentPosition) {
                EKYCStep step = new EKYCStep(onProgressDrawable.get(i), content.get(i), EKYCStep.type.ON_PROGRESS);
                list.add(step);
            } else {
                EKYCStep step = new EKYCStep(notCompleteDrawable.get(i), content.get(i), EKYCStep.type.NOT_COMPLETE);
                list.add(step);
            }
        }
        return list;
    }

    public void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher, int position, String fieldKey, String documentType, String documentName, boolean libraryEnable, int maxFiles) {
        // The document parameters are stored before any prompt, because after a system permission
        // dialog the launcher callback rebuilds the capture bundle from these fields.
        this.documentType = documentType; this.documentName = documentName;
        this.fieldKey = fieldKey; this.maxFiles = maxFiles; this.documentPosition = position;
        boolean havePermissions;
        // TIRAMISU is API 33; the same level test chooses both the set that is checked and the set
        // that is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            havePermissions = hasPermissions(PERMISSIONS_11);
        } else {
            havePermissions = hasPermissions(PERMISSIONS);
        }
        // Missing permissions launch the whole set through the given launcher; once granted, its
        // callback opens the same camera screens with the same request codes as the branches
        // below.
        if (!havePermissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                multiplePermissionLauncher.launch(PERMISSIONS_11);
            } else {
                multiplePermissionLauncher.launch(PERMISSIONS);
            }
        } else {
            if (getCurrentFragment() instanceof CaptureSocialIdInstructionFragment) {
                Bundle bundle = new Bundle();
                bundle.putString("SocialId", socialId);
                bundle.putString("Phone", phoneNumber);
                MOVIMemberApp.getInstance().startActivityForResult(CaptureSocialIdCameraActivity.class, bundle, 78);
            } else if (getCurrentFragment() instanceof FaceDetectionInstructionFragment) {
                Bundle bundle = new Bundle();
                bundle.putString("TransactionCode", transactionCode);
                bundle.putSerializable("Actions", action);
                bundle.putString("MultiCapture", socialIdPhotoUrls.get(0).getAssetUrl());
                bundle.putString("typeForm", typeForm);
                bundle.putString("SocialId", socialId);
                bundle.putString("Phone", phoneNumber);
                MOVIMemberApp.getInstance().startActivityForResult(FaceDetectionCameraActivity.class, bundle, 79);
            } else {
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
    }

    /**
     * Returns false at the first permission not granted; an empty array gives true and a null
     * array gives false.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Shows an information dialog with one agree button and no listener.
        if (view == layoutNeedHelp) {
            ActionDialog.newInstance(
                            this,
                            R.drawable.img_error_notification_action_dialog,
                            getString(R.string.notifications),
                            null,
                            HtmlCompat.fromHtml(getString(R.string.notification_onboard_need_help), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.agree),
                            0,
                            null,
                            0,
                            null,
                            ActionDialog.Type.NORMAL)
                    .show(getSupportFragmentManager(), "dialog");
        } else if (view == bvStart) {
            BaseRegisterAccountFragment currentFragment = getCurrentFragment();
            // Back navigation exists only inside the form; on other steps this button does
            // nothing.
            if (currentFragment instanceof EKYCInformationFragment) {
                ((EKYCInformationFragment) currentFragment).backPreviousFragment();
            }
        } else if (view == bvEnd) {
            BaseRegisterAccountFragment currentFragment = getCurrentFragment();
            // Both capture steps call askPermissions with zero and null document data; these are
            // stored but the camera branches never read them.
            if (currentFragment instanceof CaptureSocialIdInstructionFragment || currentFragment instanceof FaceDetectionInstructionFragment) {
                askPermissions(multiplePermissionLauncher, 0, null, null, null, false, 0);
            } else if (currentFragment instanceof EKYCInformationFragment) {
                // The form submits only when currentOnboardStepData has a first action, on top of
                // the check on the form's own step data in submitEKYCInformation.
                if (currentOnboardStepData != null && currentOnboardStepData.getActions() != null && currentOnboardStepData.getActions().get(0) != null) {
                    validateDataByServer();
                } else {
                    AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
                }
            }
        } else if (view == bvResendOTP) {
            // On the OTP step this resolves to requestOtp on the OTPFragment.
            validateDataByServer();
        } else if (view == bvExperienceShopping) {
            directToHomePage("success");
        } else if (view == bvViewPersonalDocument) {
            // With no signed-in account and a non-empty onboarding transaction id, the user is
            // first asked to set a password; agreeing runs checkTokenResetPass. Otherwise the
            // activity returns view_document at once.
            if (MOVIMemberApp.getInstance().getCurrentAccount() == null &&
                    onboardTransactionId != null && !onboardTransactionId.isEmpty()) {
                ActionDialog.newInstance(
                                this,
                                R.drawable.img_error_notification_action_dialog,
                                getString(R.string.announment),
                                null,
                                HtmlCompat.fromHtml(getString(R.string.notification_to_set_password), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                getString(R.string.agree),
                                0,
                                getString(R.string.skip_and_remind_later),
                                0,
                                setPasswordActionDialogListener,
                                ActionDialog.Type.CONFIRM_SELECT_COMPANY)
                        .show(getSupportFragmentManager(), "dialog");
            } else {
                directToHomePage("view_document");
            }
        } else if (view == bvRetry) {
            // Retry resends the OTP with the key, value and tranCode already stored.
            validateOTP();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 76 comes from the OTP reset flow and 77 from the set-password screen; both
                // return to the caller with the new password and view_document.
                case 76:
                case 77:
                    password = data.getStringExtra("Password");
                    new Handler().postDelayed(() -> directToHomePage("view_document"), 200);
                    break;
                case 78:
                    transactionCode = data.getStringExtra("TransactionCode");
                    socialIdPhotoUrls = (ArrayList<UploadDocument>) data.getSerializableExtra("SocialIdPhoto");
                    socialIdQRCodePhotoUrl = (UploadDocument) data.getSerializableExtra("QRCCodePhoto");
                    ocrString = data.getStringExtra("OCRResult");
                    socialIdQRCode = data.getStringExtra("QRCode");
                    // At least one social ID photo is needed to submit OCR; an empty or missing
                    // list ends the activity with fail.
                    if (socialIdPhotoUrls != null && !socialIdPhotoUrls.isEmpty()) {
                        new Handler().postDelayed(this::validateDataByServer, 200);
                    } else {
                        new Handler().postDelayed(() -> directToHomePage("fail"), 200);
                    }
                    break;
                case 79:
                    transactionCode = data.getStringExtra("TransactionCode");
                    personalPortraitPhoto = (UploadDocument) data.getSerializableExtra("PersonalPhotoUrl");
                    biometricsPhotos = (ArrayList<UploadDocument>) data.getSerializableExtra("BiometricsPhotoUrl");
                    faceRecognitionResult = data.getIntExtra("BiometricsResult", 0);

                    // Only the portrait photo decides between submitting the face step and ending
                    // with fail; biometrics photos may be null here.
                    if (personalPortraitPhoto != null) {
                        new Handler().postDelayed(this::validateDataByServer, 200);
                    } else {
                        new Handler().postDelayed(() -> directToHomePage("fail"), 200);
                    }
                    break;
                case 80:
                    fieldKey = data.getStringExtra("FieldKey");
                    documentPhotos = (ArrayList<UploadDocument>) data.getSerializableExtra("Document Url");
                    // Documents reach the form only if it is still in the container and at least
                    // one photo came back; the false flag marks them as fresh captures, not
                    // preview results.
                    new Handler().postDelayed(() -> {
                                if (documentPhotos != null && !documentPhotos.isEmpty()) {
                                    BaseRegisterAccountFragment currentFragment = getCurrentFragment();
                                    if (currentFragment instanceof EKYCInformationFragment) {
                                        ((EKYCInformationFragment) currentFragment).addDocuments(fieldKey, documentPhotos, false);
                                    }
                                }
                            }
                            , 200);
                    break;
                case 81:
                    fieldKey = data.getStringExtra("FieldKey");
                    documentPhotos = (ArrayList<UploadDocument>) data.getSerializableExtra("Document Url");
                    fullScreenPreviewPhotoType = (FullScreenPreviewPhotoActivity.Type) data.getSerializableExtra("Type");
                    // Only a FULL_FEATURE preview returns its documents to the form, with the flag
                    // true; the Type extra must be present, since equals is called on it directly.
                    if (fullScreenPreviewPhotoType.equals(FullScreenPreviewPhotoActivity.Type.FULL_FEATURE)) {
                        new Handler().postDelayed(() -> {
                            BaseRegisterAccountFragment currentFragment = getCurrentFragment();
                            if (currentFragment instanceof EKYCInformationFragment) {
                                ((EKYCInformationFragment) currentFragment).addDocuments(fieldKey, documentPhotos, true);
                            }
                        }, 200);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean isPointerCapture) {
        super.onPointerCaptureChanged(isPointerCapture);
    }

    /**
     * The capture and face results also write this field, so a value set here is replaced by the
     * next camera result.
     */
    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void setStartEnable(boolean isEnable) {
        bvStart.setEnable(isEnable);
    }

    /**
     * setupNextFragment and the submit failures also change bvEnd, so a value set here lasts only
     * until the next of those runs.
     */
    public void setEndEnable(boolean isEnable) {
        bvEnd.setEnable(isEnable);
    }

    public void setResendOTPEnable(boolean isEnable) {
        bvResendOTP.setEnable(isEnable);
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        // Replaces the social ID used by every later submit, camera launch and the result returned
        // to the caller.
        Log.d("devlog", "RegisterAccountActivity setSocialId: " + socialId);
        this.socialId = socialId;
    }

    /**
     * Returns the launcher registered in setupData, for calling askPermissions from outside this
     * class.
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

    public OnboardResultFragment.Type getOnboardResultType() {
        return onboardResultType;
    }

    public void setOnboardResultType(OnboardResultFragment.Type onboardResultType) {
        this.onboardResultType = onboardResultType;
    }

    /**
     * Replaces in place the entry whose currentStep matches ignoring case, or appends. Storing A,
     * then B, then a new A leaves [new A, B]. The argument and every stored entry need a non-null
     * currentStep.
     */
    public void addOnboardStepData(OnboardStepData onboardStepData) {
        for (OnboardStepData iterator : this.onboardStepData) {
            if (iterator.getCurrentStep().equalsIgnoreCase(onboardStepData.getCurrentStep())) {
                this.onboardStepData.set(this.onboardStepData.indexOf(iterator), onboardStepData);
                return;
            }
        }
        this.onboardStepData.add(onboardStepData);
    }

    /**
     * Positions outside the list, including negatives or any position when it is empty, fall back
     * to currentOnboardStepData.
     */
    public OnboardStepData getOnboardStepData(int currentPosition) {
        if (currentPosition >= 0 && currentPosition < onboardStepData.size()) {
            return onboardStepData.get(currentPosition);
        } else {
            return currentOnboardStepData;
        }
    }

    /**
     * Labels the end button with the step's first action, hides the back button when the step has
     * the same name as stored entry 0, and always sets the end arrow icon; a non-null argument
     * needs at least one stored entry.
     */
    public void setBottomAction(OnboardStepData selectOnboardStepData) {
        if (selectOnboardStepData != null) {
            if (selectOnboardStepData.getActions() != null && selectOnboardStepData.getActions().get(0) != null) {
                bvEnd.setContentText(selectOnboardStepData.getActions().get(0).getDisplayName());
            }
            if (onboardStepData.get(0).getStepName().equalsIgnoreCase(selectOnboardStepData.getStepName())) {
                bvStart.setVisibility(View.GONE);
            } else {
                bvStart.setVisibility(View.VISIBLE);
            }
        }
        bvEnd.setEndIconVisible(View.VISIBLE);
        bvEnd.setEndIconDrawable(R.drawable.ic_arrow_left_new);
    }

    /**
     * Opens the password screen for onboardTransactionId; its OK result returns as request 77.
     */
    public void directToSetPassword() {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", socialId);
        bundle.putString("TransactionId", onboardTransactionId);
        bundle.putString("Title", getString(R.string.set_password));
        bundle.putSerializable("Type", ResetPasswordActivity.Type.VIEW_DOCUMENT);
        MOVIMemberApp.getInstance().startActivityForResult(ResetPasswordActivity.class, bundle, 77);
    }

    /**
     * Ends the activity with RESULT_OK; the shown callers pass success, view_document or fail, and
     * password stays null unless a 76 or 77 result set it.
     */
    public void directToHomePage(String type) {
        Intent intent = new Intent();
        intent.putExtra("SocialId", socialId);
        intent.putExtra("Phone", phoneNumber);
        intent.putExtra("Company", company);
        intent.putExtra("TransactionId", onboardTransactionId);
        intent.putExtra("Type", type);
        intent.putExtra("Password", password);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Empty, so the system back button neither pops a step nor closes the activity; bvStart is the
     * way back inside the form.
     */
    @Override
    public void onBackPressed() {
    }

    public boolean isUseDraftData() {
        return isUseDraftData;
    }

    /**
     * Changing this after onCreate does not rebuild the fragments list; it only affects later
     * setupNextFragment and setupStatus calls.
     */
    public void setUseDraftData(boolean useDraftData) {
        isUseDraftData = useDraftData;
    }

    public boolean isSkipAskingChooseSocialId() {
        return isSkipAskingChooseSocialId;
    }

    public void setSkipAskingChooseSocialId(boolean skipAskingChooseSocialId) {
        isSkipAskingChooseSocialId = skipAskingChooseSocialId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOnboardTransactionId() {
        return onboardTransactionId;
    }

    /**
     * Setting this to a non-empty value changes what the view-document button does when no account
     * is signed in.
     */
    public void setOnboardTransactionId(String onboardTransactionId) {
        this.onboardTransactionId = onboardTransactionId;
    }

    public OnboardStepData getCurrentOnboardStepData() {
        return currentOnboardStepData;
    }

    public void setCurrentOnboardStepData(OnboardStepData currentOnboardStepData) {
        this.currentOnboardStepData = currentOnboardStepData;
    }

    public String getCurrentOTP() {
        return currentOTP;
    }

    public void setCurrentOTP(String currentOTP) {
        this.currentOTP = currentOTP;
    }

    public String getSubmitTranCode() {
        return submitTranCode;
    }

    public void setSubmitTranCode(String submitTranCode) {
        this.submitTranCode = submitTranCode;
    }

    public String getOtpFieldKey() {
        return otpFieldKey;
    }

    public void setOtpFieldKey(String otpFieldKey) {
        this.otpFieldKey = otpFieldKey;
    }

    /**
     * Lets the OTP bottom bar be toggled outside setupNextFragment, which shows it when the OTP
     * step appears.
     */
    public void setLayoutOTPBottomActionVisible(int visible) {
        layoutOTPBottomAction.setVisibility(visible);
    }

}
