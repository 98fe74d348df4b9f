/*
 * Drives one dynamic onboarding step whose fields come from a B2BOnboard description passed in the
 * arguments. setData splits its groups into two RecyclerView lists and wires a listener through
 * which field rows ask this fragment to capture ID photos, run biometrics, copy, validate or
 * submit data. Captures, scans and picker screens report back through onActivityResult by request
 * code, which uploads photos, writes results into the shared FlexibleOnboardBody and updates the
 * matching row found through the two adapters. ID photos flow from upload to OCR once both sides
 * exist, then to a social id comparison and an optional QR scan. Button fields run a chain of
 * actions that either submit the collected data for server validation or pass through an OTP
 * screen first, after isValidateFields has checked every field's rules.
 */
package vn.velvatec.member.fragments.flexibleonboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.ContactPerson;
import vn.velvatec.core.models.b2b.DocumentDescription;
import vn.velvatec.core.models.b2b.TextExtraction;
import vn.velvatec.core.models.b2b.http.FlexibleOnboardBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.models.magento.BackCheckingResult;
import vn.velvatec.core.models.magento.FrontCheckingResult;
import vn.velvatec.core.models.magento.NID;
import vn.velvatec.core.models.magento.PermanentAddress;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.FlexibleOnboardGroupAdapter;
import vn.velvatec.member.adapters.FlexibleOnboardGroupFieldAdapter;
import vn.velvatec.member.adapters.UploadDocumentPhotoAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.InformationViewerDialog;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.FPTResponse;
import vn.velvatec.member.models.onboard.B2BOnboard;
import vn.velvatec.member.models.onboard.B2BOnboardGroup;
import vn.velvatec.member.models.onboard.B2BOnboardGroupField;
import vn.velvatec.member.models.onboard.B2BOnboardGroupFieldAction;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.models.request.OCRRequest;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.ClosingService;
import vn.velvatec.member.services.FirebaseFirestoreService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BarcodeScanLivePreviewActivity;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.BiometricsDetectionCameraKitActivity;
import vn.velvatec.member.ui.BiometricsInstructionActivity;
import vn.velvatec.member.ui.FlexibleOnboardActivity;
import vn.velvatec.member.ui.NewAuthenticateActivity;
import vn.velvatec.member.ui.SocialDocOCRInstructionActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;

public class FlexibleOnboardFragment extends BaseFlexibleOnboardFragment {

    /**
     * Argument keys shared by newInstance, getTitle and setData; the three must agree or the step
     * opens with a null socialId, phone number or onboarding description.
     */
    private static final String SOCIAL_ID_KEY = "SocialId";
    private static final String PHONE_NUMBER_KEY = "PhoneNumber";
    private static final String B2B_ONBOARD_KEY = "B2BOnboard";
    /**
     * Length compared against the OCR-read social id and the active one: a 12-character id is one
     * of the two conditions that make checkSocialIdQRCode open the QR scanner, and the only case
     * in which fetchDataOffline fills the document type.
     */
    int NEW_SOCIAL_ID_LENGTH = 12;

    private String socialId;
    private String phoneNumber;
    private B2BOnboard b2BOnboard;
    /**
     * Social id read by OCR from the front photo, kept apart from socialId until the user accepts
     * it in the mismatch dialog, whose positive button copies it over.
     */
    private String extractSocialId;
    private long socialIdQRCodePhotoId;
    /**
     * Raw QR text from the scanner result (request 71), held until the QR photo upload succeeds
     * and uploadPhoto joins it with the new asset id in the body's QR extraction object; when it
     * is null an empty string is stored instead.
     */
    private String socialIdQRCodeData;

    private TextExtraction assetSocialIDQRExtractionArr;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewBottom;
    /**
     * Adapter for groups without a BUTTON field (the top list); most holder lookups by field type
     * go only through this one, so rows such as SOCIAL_DOC_OCR and EKYC are looked for in the top
     * list. It stays null when every group has a button field.
     */
    private FlexibleOnboardGroupAdapter flexibleOnboardGroupAdapter;
    /**
     * Adapter for groups that contain a BUTTON field; only getFieldViewHolder consults it, and
     * only after the top adapter misses.
     */
    private FlexibleOnboardGroupAdapter bottomFlexibleOnboardGroupAdapter;
    /**
     * OCR parse result, set by fetchData or fetchDataOffline together with ocrResponse and handed
     * to setupSocialOCRResult once the social id check passes or the user chooses to continue.
     */
    private NID nid;
    private InformationDialog.InformationDialogListener checkSocialIdNumberListener;
    private String ocrResponse;

    private List<DocumentDescription> socialDocOCRDocumentDescriptions;
    private DocumentDescription biometricsDocumentDescription;
    private FlexibleOnboardGroupFieldAdapter.FlexibleOnboardGroupFieldListener flexibleOnboardGroupFieldListener;

    /**
     * Request body obtained from the base class in setData; every capture, upload, selection and
     * submit step reads or writes it, and most methods here return without effect when it is null.
     */
    private FlexibleOnboardBody flexibleOnboardBody;
    /**
     * Stored by startCapture before the OCR instruction screen opens (request 62) and read back
     * when that screen returns: position picks the document description and the front or back
     * request code, isOnlyCapture picks camera-only capture versus the media dialog.
     */
    private Boolean isOnlyCapture;
    private int requestCode;
    private int position;

    private View layoutWaitingResultFromServer;
    private ProgressBar pbLoadingResult;
    private TextView tvLoadingContent;
    private TextView tvStepTitle;
    private String countryCode;
    private final Bundle firebaseParams = new Bundle();
    private List<City> listCity = new ArrayList<>();
    /**
     * Non-null once a transaction code has been fetched; getActionList and fetchData fetch one
     * while it is null and then call themselves again to take their other branch.
     */
    private String activeTransactionCode = null;
    /**
     * Saved when an OTP action interrupts the button chain, so the authentication result (request
     * 20) can resume at the following action.
     */
    private List<B2BOnboardGroupFieldAction> buttonActions;
    private int actionPosition = 0;
    /**
     * Last non-empty action list loaded by getActionList; startBiometrics passes it to the
     * biometrics camera and it is still null there if no list has been loaded.
     */
    private Actions actions;

    /**
     * Packs the step inputs into the arguments bundle; setData and getTitle read them back with
     * casts, so the types put here must stay String, String and B2BOnboard.
     */
    public static FlexibleOnboardFragment newInstance(String socialId, String phoneNumber, B2BOnboard b2BOnboard) {

        FlexibleOnboardFragment flexibleOnboardFragment = new FlexibleOnboardFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(SOCIAL_ID_KEY, socialId);
        bundle.putSerializable(PHONE_NUMBER_KEY, phoneNumber);
        bundle.putParcelable(B2B_ONBOARD_KEY, b2BOnboard);
        flexibleOnboardFragment.setArguments(bundle);

        return flexibleOnboardFragment;
    }

    /**
     * Starts ClosingService against the host activity only when one is attached, then caches the
     * app's country code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            getActivity().startService(new Intent(getActivity(), ClosingService.class));
        }
        countryCode = MOVIMemberApp.getInstance().getCountryCode();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_flexible_onboard;
    }

    @Override
    protected void initViews() {
        findViews();

    }

    /**
     * Looks up the step title, both field lists and the waiting overlay; each list gets its own
     * vertical LinearLayoutManager here, before setData assigns the adapters.
     */
    private void findViews() {
        // Top
        tvStepTitle = findViewById(R.id.tv_screen_title);
          // Middle
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewBottom = findViewById(R.id.recycler_view_bottom);
        recyclerViewBottom.setLayoutManager(new LinearLayoutManager(getContext()));
            // Popup loading

        layoutWaitingResultFromServer = findViewById(R.id.layout_waiting_result_from_server);
        pbLoadingResult = findViewById(R.id.pb_loading_result);
        tvLoadingContent = findViewById(R.id.tv_loading_content);
    }

    /**
     * Rebuilds the whole step from the arguments each time view state is restored, so field rows
     * come from the onboarding description and the draft rather than from saved instance state.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Copies current data into the body and logs the analytics event only when a body exists; the
     * base class continues in every case.
     */
    @Override
    protected void actionContinue() {
        if (flexibleOnboardBody != null) {
            getData(flexibleOnboardBody);
            updateDataToFirebase();
        }
        super.actionContinue();
    }

    /**
     * Reads the onboarding description from the arguments and caches it in b2BOnboard, so the
     * title is available even before setData runs; missing arguments or description give an empty
     * title.
     */
    @Override
    public String getTitle() {

        if (getArguments() != null) {
            b2BOnboard = (B2BOnboard) getArguments().get(B2B_ONBOARD_KEY);
            if (b2BOnboard != null) {
                return b2BOnboard.getStepName();
            }
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    /**
     * Order matters here: arguments and body are loaded first, the field listener is created next
     * because both adapter constructors take it, and only then are the adapters built and
     * attached.
     */
    public void setData() {
        if (getArguments() != null) {
            socialId = (String) getArguments().get(SOCIAL_ID_KEY);
            phoneNumber = (String) getArguments().get(PHONE_NUMBER_KEY);
            b2BOnboard = (B2BOnboard) getArguments().get(B2B_ONBOARD_KEY);
        }

        flexibleOnboardBody = getFlexibleOnboardBody();

        setFragmentStepTitle(b2BOnboard != null ? b2BOnboard.getStepName() : "");

        // Callback through which field rows ask the fragment to act; most methods only store state
        // or delegate to the private implementations further down.
        flexibleOnboardGroupFieldListener = new FlexibleOnboardGroupFieldAdapter.FlexibleOnboardGroupFieldListener() {

            @Override
            public void setupSocialDocOCRDocumentDescription(List<DocumentDescription> documentDescriptions) {
                socialDocOCRDocumentDescriptions = documentDescriptions;
            }

            @Override
            public void setupBiometricsDocumentDescription(DocumentDescription documentDescription) {
                biometricsDocumentDescription = documentDescription;
            }

            @Override
            public void startGetActionsList(FlexibleOnboardGroupFieldAdapter.ViewHolder holder) {
                getActionList(holder);
            }

            // Remembers which side to capture and how, then opens the OCR instruction screen; its
            // result (request 62) triggers the actual capture using these stored values.
            @Override
            public void startCapture(Boolean isOnlyCapture, int requestCode, int position) {
                FlexibleOnboardFragment.this.isOnlyCapture = isOnlyCapture;
                FlexibleOnboardFragment.this.requestCode = requestCode;
                FlexibleOnboardFragment.this.position = position;
                MOVIMemberApp.getInstance().startActivityForResult(SocialDocOCRInstructionActivity.class, 62);
            }

            @Override
            public void startBiometrics() {
                // Request 63 comes back to onActivityResult, which starts the biometrics camera
                // flow 200 ms later.
                MOVIMemberApp.getInstance().startActivityForResult(BiometricsInstructionActivity.class, 63);
            }

            // Validation runs while a progress dialog is shown; on success the chain starts at the
            // first action, on failure isValidateFields has already shown its error dialog.
            @Override
            public void startButtonActions(List<B2BOnboardGroupFieldAction> actions) {
                MOVIMemberApp.getInstance().showProgressDialog();
                if (isValidateFields()) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    startButtonAction(actions, 0);
                } else {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                }

            }

            // Toggles the EKYC row: 0 removes the blur and enables the biometrics button with the
            // active style, 1 blurs it and disables the button with the disabled style; other
            // values and a missing EKYC row change nothing.
            @Override
            public void setupBiometricsFunction(int action) {
                FlexibleOnboardGroupFieldAdapter.ViewHolder holder = flexibleOnboardGroupAdapter.getViewHolder("EKYC");
                if (holder != null) {
                    switch (action) {
                        case 0:
                            holder.viewBlur.setVisibility(View.GONE);
                            holder.btnBiometrics.setEnabled(true);
                            holder.btnBiometrics.setBackground(getContext().getDrawable(R.drawable.bg_button_simple_with_state));
                            holder.btnBiometrics.setTextColor(getContext().getResources().getColor(R.color.white));
                            break;
                        case 1:
                            holder.viewBlur.setVisibility(View.VISIBLE);
                            holder.btnBiometrics.setEnabled(false);
                            holder.btnBiometrics.setBackground(getContext().getDrawable(R.drawable.bg_disable_product_installment));
                            holder.btnBiometrics.setTextColor(getContext().getResources().getColor(R.color.color_black));
                            break;
                    }
                }
            }

            @Override
            public void copyData(String fromFieldType, String fromFieldKey, String toFieldType, String toFieldKey) {
                copyDataToField(fromFieldType, fromFieldKey, toFieldType, toFieldKey);
            }

            @Override
            public void setCurrentBiometricsPhoto(List<UploadBody> uploadBodyList) {
                setupCurrentBiometricsPhoto(uploadBodyList);
            }

            @Override
            public boolean validateDataFromField(String selectedFieldType, String selectedFieldKey, JsonObject validateJsonObject) {
                return validateDataFromFieldImpl(selectedFieldType, selectedFieldKey, validateJsonObject);
            }

            @Override
            public String getDataFromField(String selectedFieldType, String selectedFieldKey) {
                return getDataFromFieldImpl(selectedFieldType, selectedFieldKey);
            }
        };

        if (b2BOnboard != null) {
            // Index 0 holds the groups without a BUTTON field for the top list, index 1 those with
            // one for the bottom list.
            List<List<B2BOnboardGroup>> listGroup = classifyGroupByField(b2BOnboard);

            // The draft becomes a JsonObject by a round trip through JSON text. If parsing that
            // text as JsonNull completes without an exception, the draft counts as absent;
            // otherwise it is used only when isUseDraftData allows it and it parses as an object.
            // Any failure leaves draftJsonObject null and the adapters start without draft values.
            JsonObject draftJsonObject = null;
            Object draftObject = b2BOnboard.getDraftData();
            String draftJsonString = Constants.GSON.toJson( draftObject);

            boolean isNullJson = false;
            try {
                Constants.GSON.fromJson(draftJsonString, new TypeToken<JsonNull>(){}.getType());
                isNullJson = true;
            } catch (Exception e) {}

            if (!isNullJson) {
                if (isUseDraftData()) {
                    try {
                        draftJsonObject = Constants.GSON.fromJson(draftJsonString, new TypeToken<JsonObject>(){}.getType());
                    } catch (Exception ignored) {}
                }
            }

            // An adapter is created only for a non-empty list, so either list can end up without
            // one and its adapter field stays null.
            if (!listGroup.get(0).isEmpty()) {
                flexibleOnboardGroupAdapter= new FlexibleOnboardGroupAdapter(getContext(), listGroup.get(0), flexibleOnboardBody, draftJsonObject, flexibleOnboardGroupFieldListener);
                recyclerView.setAdapter(flexibleOnboardGroupAdapter);
            }

            if (!listGroup.get(1).isEmpty()) {
                bottomFlexibleOnboardGroupAdapter= new FlexibleOnboardGroupAdapter(getContext(), listGroup.get(1), flexibleOnboardBody, draftJsonObject, flexibleOnboardGroupFieldListener);
                recyclerViewBottom.setAdapter(bottomFlexibleOnboardGroupAdapter);
            }

        }

        // Handles the dialog shown when the OCR social id differs from the known one. Continue
        // adopts the OCR id, also in FlexibleOnboardActivity, records the OCR result and checks
        // whether a QR scan is needed. Re-capture resets the ID capture in the production
        // environment; in any other environment it proceeds like Continue but keeps the old
        // socialId.
        checkSocialIdNumberListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                socialId = extractSocialId;
                FragmentActivity activity = getActivity();
                if (activity instanceof FlexibleOnboardActivity) {
                    ((FlexibleOnboardActivity) activity).setSocialId(socialId);
                }
                setupSocialOCRResult(nid, ocrResponse);
                checkSocialIdQRCode(extractSocialId, nid.getLoaiCmtMatTruoc());
            }

            @Override
            public void onNegativeButtonClick() {
                if (PreferenceService.getInstance(getContext()).getEnvironment() == BuildVersion.PRODUCTION) {
                    reCaptureSocialIdPhoto();
                } else {
                    setupSocialOCRResult(nid, ocrResponse);
                    checkSocialIdQRCode(extractSocialId, nid.getLoaiCmtMatTruoc());
                }
            }
        };
    }

    /**
     * Keeps the original group order within each list. Example: groups A (INPUT_TEXT), B
     * (INPUT_TEXT, BUTTON) and C (no fields) give [[A, C], [B]]. The BUTTON match ignores case,
     * and the result always holds exactly two lists, either of which may be empty.
     */
    private List<List<B2BOnboardGroup>> classifyGroupByField(B2BOnboard b2BOnboard) {

        List<B2BOnboardGroup> listGroup = new ArrayList<>();
        List<B2BOnboardGroup> listGroupWithButtonField = new ArrayList<>();

        if (b2BOnboard.getGroups() != null) {
            for (B2BOnboardGroup group : b2BOnboard.getGroups()) {
                // Check if there is any field with type "BUTTON" in the group fields
                boolean hasButtonField = false;
                if (group.getFields() != null) {
                    for (B2BOnboardGroupField field: group.getFields()) {
                        if (field.getFieldType().equalsIgnoreCase("BUTTON")) {
                            hasButtonField = true;
                            break;
                        }
                    }
                }

                if (hasButtonField) {
                    // If group has button field, add it to the listGroupWithButtonField
                    listGroupWithButtonField.add(group);
                } else {
                    // If group does not have button field, add it to the listGroup
                    listGroup.add(group);
                }
            }
        }

        List<List<B2BOnboardGroup>> listOfListGroups = new ArrayList<>();
        listOfListGroups.add(listGroup);
        listOfListGroups.add(listGroupWithButtonField);

        return listOfListGroups;
    }

    private void setupFlexibleOnboardBody(NID nid) {
    }

    /**
     * Shows already uploaded ID photos in the SOCIAL_DOC_OCR row: position 0 goes to the front
     * image, any other position to the back. Badges appear and capture buttons hide only when no
     * entry is null; e.g. [front, null] gives count 1 against size 2 and leaves them as they are.
     */
    private void setupCurrentSocialDocOCR() {

        if (flexibleOnboardBody == null || b2BOnboard == null) {
            return;
        }

        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = flexibleOnboardGroupAdapter.getViewHolder("SOCIAL_DOC_OCR");
        List<UploadBody> socialUploadBodyList = flexibleOnboardBody.getSocialUploadBody();

        if (holder == null || socialUploadBodyList == null) {
            return;
        }

        int count = 0;
        for (UploadBody uploadBody: socialUploadBodyList) {
            if (uploadBody == null) {
                continue;
            }

            count++;
            int position = uploadBody.getPosition();
            String photoUrl = uploadBody.getAssetUrl();
            if (position == 0) {
                AppUtils.displayImage(getContext(), holder.imgCaptureFrontSocialIdPhoto, photoUrl);
            } else {
                AppUtils.displayImage(getContext(), holder.imgCaptureBackSocialIdPhoto, photoUrl);
            }
        }

        if (count == socialUploadBodyList.size()) {
            holder.imgFrontSocialIdPhotoVerified.setVisibility(View.VISIBLE);
            holder.imgBackSocialIdPhotoVerified.setVisibility(View.VISIBLE);
            holder.btnCaptureFrontSocialIdPhoto.setVisibility(View.GONE);
            holder.btnCaptureBackSocialIdPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the EKYC photo strip from a stored portrait and biometrics list, portrait first,
     * and does nothing unless both are present; getActionList runs it 200 ms after the action list
     * loads.
     */
    private void setupCurrentBiometrics() {
        if (flexibleOnboardBody == null || flexibleOnboardBody.getPersonalPortraitBody() == null || flexibleOnboardBody.getBiometricsBody() == null || b2BOnboard == null) {
            return;
        }

        List<UploadBody> uploadBodyList = new ArrayList<>();
        uploadBodyList.add(flexibleOnboardBody.getPersonalPortraitBody());
        uploadBodyList.addAll(flexibleOnboardBody.getBiometricsBody());

        setupCurrentBiometricsPhoto(uploadBodyList);
    }

    /**
     * Shared by the stored-data path and the adapter callback; a null or empty list leaves the
     * EKYC row untouched, and the photo adapter is built with request code 1005.
     */
    private void setupCurrentBiometricsPhoto(List<UploadBody> uploadBodyList) {
        if (uploadBodyList == null || uploadBodyList.isEmpty()) {
            return;
        }
        setupDocumentUpload("EKYC", 1005, biometricsDocumentDescription, uploadBodyList);
    }

    /**
     * Runs the button's actions in order, one per call. An action with a transaction code submits
     * the collected data and, on success, moves to the next index; the last index ends the chain.
     * One without a code but with the OTP flag saves the list and index and shows the OTP viewer
     * dialog, whose listener opens the authentication screen; its result (request 20) continues at
     * index + 1. An action with neither stops the chain.
     */
    private void startButtonAction(List<B2BOnboardGroupFieldAction> actions, int actionPosition) {
        B2BOnboardGroupFieldAction action = actions.get(actionPosition);
        if (action.getTranCode() != null &&  !action.getTranCode().isEmpty()) {
            getSubmitData(action.getTranCode(), new Callback() {
                @Override
                public void onSuccess(Object result) {
                    if (actionPosition < actions.size() - 1) {
                        startButtonAction(actions, actionPosition + 1);
                    }
                }

                // A failed submit stops the chain and shows the throwable's message in an error
                // dialog.
                @Override
                public void onFailed(Throwable throwable) {
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog alertDialog = InformationDialog.newInstance(activity, getString(R.string.error), throwable.getMessage(), 0);
                    alertDialog.show(activity.getSupportFragmentManager(), "dialog");
                }
            });
        } else if (action.getOtp()) {
            // The parameter shadows the field of the same name, so this.actionPosition is needed
            // to save the index for the OTP resume.
            buttonActions = actions;
            this.actionPosition = actionPosition;
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationViewerDialog.InformationViewerListener listener = this::authenticate;
            if (activity != null) {
                InformationViewerDialog.newInstance(
                            4,
                            listener, false
                        ).show(activity.getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Refreshes the body from every field before the server check, in group order. SOCIAL_DOC_OCR
     * and EKYC entries are rebuilt from the first matching field each time one is met. The type
     * match here is exact and case-sensitive, and SELECT fields are not read because
     * setupSelectField already writes their value when chosen. Without a body it fails at once
     * with the generic error.
     */
    private void getSubmitData(String tranCode, Callback callback) {
        if (flexibleOnboardBody == null) {
            callback.onFailed(new Exception(getString(R.string.error_something_went_wrong)));
            return;
        }

        // Collect field values into the body

        if (b2BOnboard != null && b2BOnboard.getGroups() != null) {
            for (B2BOnboardGroup b2BOnboardGroup: b2BOnboard.getGroups()) {
                if (b2BOnboardGroup.getFields() == null) {
                    continue;                }
                for (B2BOnboardGroupField b2BOnboardGroupField: b2BOnboardGroup.getFields()) {

                    switch (b2BOnboardGroupField.getFieldType()) {
                        case "SOCIAL_DOC_OCR":
                            createSocialDocOCRRequestData();
                            break;
                        case "EKYC":
                            createBiometricsRequestData();
                            break;
                        case "INPUT_TEXT":
                        case "INPUT_NUMBER":
                            createInputTextRequestData(b2BOnboardGroupField.getFieldType(), b2BOnboardGroupField.getFieldKey());
                            break;
                        case "CALENDAR":
                            createSelectRequestData(b2BOnboardGroupField.getFieldType(), b2BOnboardGroupField.getFieldKey());
                            break;
                        case "ADDRESS":
                            createAddressRequestData(b2BOnboardGroupField.getFieldType(), b2BOnboardGroupField.getFieldKey());
                            break;
                        case "CONTACT_INFO":
                            createContactRequestData(b2BOnboardGroupField.getFieldType(), b2BOnboardGroupField.getFieldKey());
                            break;
                    }
                }
            }
        }

        // validateDataByServer comes from the base class; it gets the action's transaction code
        // and the assembled body data and reports through the same callback the chain uses.
        validateDataByServer(tranCode, flexibleOnboardBody.getData(), callback);

    }

    /**
     * Launches the authentication screen with the phone number, the generated code and a template
     * code; its result returns as request 20 and resumes the button chain.
     */
    private void authenticate() {
        // Four-digit code in the range 1000..9998
        int authenticateCode = new SecureRandom().nextInt(8999) + 1000;

        Bundle bundle = new Bundle();
        bundle.putString("Phone", phoneNumber);
        bundle.putString("VerificationCode", Integer.toString(authenticateCode));
        bundle.putString("TemplateCode", "VJA_ONBOARD_OTP");

        MOVIMemberApp.getInstance().startActivityForResult(NewAuthenticateActivity.class, bundle, 20);
    }

    /**
     * Stores the trimmed text of the row's input under the field key; a field whose row is in
     * neither list is skipped, so any earlier value for that key stays in the body.
     */
    private void createInputTextRequestData(String fieldType, String fieldKey) {
        if (flexibleOnboardBody == null) {
            return;
        }

        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = getFieldViewHolder(fieldType, fieldKey);
        if (holder != null) {
            String fieldValue = holder.editContent.getText().toString().trim();
            flexibleOnboardBody.addProperty(fieldKey, fieldValue);
        }
    }

    /**
     * CALENDAR fields hold the picked value as display text, so the trimmed label text is what
     * gets stored.
     */
    private  void createSelectRequestData(String fieldType, String fieldKey) {

        if (flexibleOnboardBody == null) {
            return;
        }

        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = getFieldViewHolder(fieldType, fieldKey);

        if (holder != null) {
            String fieldValue = holder.tvSelectContent.getText().toString().trim();
            flexibleOnboardBody.addProperty(fieldKey, fieldValue);
        }
    }

    /**
     * Serializes the first stored address whose field key matches, ignoring case, into a JSON
     * object under the field key; when none matches nothing is added.
     */
    private void createAddressRequestData(String fieldType, String fieldKey) {

        if (flexibleOnboardBody == null) {
            return;
        }

        for (Address address: flexibleOnboardBody.getAddresses()) {
            if (address.getFieldKey().equalsIgnoreCase(fieldKey)) {
                JsonObject jsonElement = JsonParser.parseString(Constants.GSON.toJson(address)).getAsJsonObject();
                flexibleOnboardBody.addObject(fieldKey, jsonElement);
                return;
            }
        }
    }

    /**
     * Works like the address case for contacts: the first contact tagged with this field key is
     * written as a JSON object, otherwise nothing is added.
     */
    private void createContactRequestData(String fieldType, String fieldKey) {

        if (flexibleOnboardBody == null) {
            return;
        }

        for (ContactPerson contactPerson: flexibleOnboardBody.getContacts()) {
            if (contactPerson.getFieldKey().equalsIgnoreCase(fieldKey)) {
                JsonObject jsonElement = JsonParser.parseString(Constants.GSON.toJson(contactPerson)).getAsJsonObject();
                flexibleOnboardBody.addObject(fieldKey, jsonElement);
                return;
            }
        }
    }

    /**
     * Builds one object for the first SOCIAL_DOC_OCR field that has an attribute and stores it
     * under that field's key: socialDocument holds the uploaded side list, ocrResponse the parsed
     * OCR response, and assetSocialIDQRExtractionArr the QR extraction when present. Entries of
     * the attribute's mapColumn also copy OCR values into top-level body properties.
     */
    private void createSocialDocOCRRequestData() {

        if (flexibleOnboardBody == null) {
            return;
        }

        if (b2BOnboard.getGroups() == null) {
            return;
        }

        for (B2BOnboardGroup group: b2BOnboard.getGroups()) {

            if (group.getFields() == null) {
                continue;
            }

            for (B2BOnboardGroupField field: group.getFields()) {
                if (!field.getFieldType().equalsIgnoreCase("SOCIAL_DOC_OCR")) {
                    continue;
                }

                if (field.getAttribute() == null) {
                    continue;
                }

                JsonObject socialDocOCRJsonObject = new JsonObject();

                // socialDocument
                vn.velvatec.core.utils.AppUtils.addJsonArray(socialDocOCRJsonObject, "socialDocument", JsonParser.parseString(Constants.GSON.toJson(flexibleOnboardBody.getSocialUploadBody(), new TypeToken<ArrayList<UploadBody>>(){}.getType())).getAsJsonArray());

                // ocrResponse
                String ocrResponseString = flexibleOnboardBody.getOcrResponse();
                JsonObject ocrResponseJsonObject = (ocrResponseString != null && !ocrResponseString.isEmpty()) ? JsonParser.parseString(ocrResponseString).getAsJsonObject() : null;
                if (ocrResponseJsonObject != null) {
                    vn.velvatec.core.utils.AppUtils.addJsonObject(socialDocOCRJsonObject, "ocrResponse", ocrResponseJsonObject);
                    JsonElement dataJsonElement = ocrResponseJsonObject.get("data");
                    if (dataJsonElement != null) {
                        JsonObject dataJsonObject = dataJsonElement.getAsJsonObject();

                        // Map OCR data to field keys through the attribute's mapColumn
                        JsonObject attribute = field.getAttribute();
                        JsonObject mapColumnObject = null;
                        if (attribute != null) {
                            JsonElement mapColumnElement = attribute.get("mapColumn");
                            if (mapColumnElement != null) {
                                mapColumnObject = mapColumnElement.getAsJsonObject();
                            }
                        }

                        // Each mapColumn entry maps a body key to an OCR data key. A plain key is
                        // matched against the data keys ignoring case; e.g. mapColumn {"fullName":
                        // "name"} with data {"Name": "A"} adds fullName = "A", and no match adds
                        // nothing. A dotted key such as "address.city" is split into ["address",
                        // "city"], resolved through AppUtils.parseOCR starting at segment 0, and
                        // the result is stored under the body key.
                        if (mapColumnObject != null) {
                            String[] attributeFieldKeys = mapColumnObject.keySet().toArray(new String[]{});
                            String[] ocrResponseFieldKeys = dataJsonObject.keySet().toArray(new String[]{});

                            for (String attributeFieldKey: attributeFieldKeys) {
                                String ocrResponseFieldKey = mapColumnObject.get(attributeFieldKey).getAsString();
                                if (!ocrResponseFieldKey.contains(".")) {
                                    for (String ocrResponseFieldSubKey: ocrResponseFieldKeys) {
                                        if (ocrResponseFieldSubKey.equalsIgnoreCase(ocrResponseFieldKey)) {
                                            String attributeFieldValue = dataJsonObject.get(ocrResponseFieldSubKey).getAsString();
                                            flexibleOnboardBody.addProperty(attributeFieldKey, attributeFieldValue);
                                            break;
                                        }
                                    }
                                } else {
                                    // The dot is escaped because split takes a regular expression,
                                    // in which a bare dot would match every character.
                                    String[] ocrResponseFieldKeysPath = ocrResponseFieldKey.split("\\.");
                                    String attributeFieldValue = AppUtils.parseOCR(dataJsonObject, ocrResponseFieldKeys, ocrResponseFieldKeysPath, 0);
                                    flexibleOnboardBody.addProperty(attributeFieldKey, attributeFieldValue);
                                }
                            }
                        }

                    }
                }

                if (flexibleOnboardBody.getSocialIdQRCodeData() != null) {
                    vn.velvatec.core.utils.AppUtils.addJsonObject(socialDocOCRJsonObject, "assetSocialIDQRExtractionArr", flexibleOnboardBody.getSocialIdQRCodeData());
                }

                flexibleOnboardBody.addObject(field.getFieldKey(), socialDocOCRJsonObject);

                // Only the first qualifying field is written; any later SOCIAL_DOC_OCR field is
                // left out.
                return;

            }
        }
    }

    /**
     * Builds the EKYC object for the first EKYC field from the portrait, biometrics list and face
     * extraction value that the biometrics result stored in the body, each serialized and reparsed
     * as JSON.
     */
    private void createBiometricsRequestData() {

        if (flexibleOnboardBody == null) {
            return;
        }

        if (b2BOnboard.getGroups() == null) {
            return;
        }

        for (B2BOnboardGroup group: b2BOnboard.getGroups()) {

            if (group.getFields() == null) {
                continue;
            }

            for (B2BOnboardGroupField field: group.getFields()) {
                if (!field.getFieldType().equalsIgnoreCase("EKYC")) {
                    continue;
                }

                JsonObject biometricsJsonObject = new JsonObject();

                // portraitDocument
                vn.velvatec.core.utils.AppUtils.addJsonObject(biometricsJsonObject, "portraitDocument", JsonParser.parseString(Constants.GSON.toJson(flexibleOnboardBody.getPersonalPortraitBody())).getAsJsonObject());
                // biometricDocument
                vn.velvatec.core.utils.AppUtils.addJsonArray(biometricsJsonObject, "biometricDocument", JsonParser.parseString(Constants.GSON.toJson(flexibleOnboardBody.getBiometricsBody())).getAsJsonArray());
                // faceExtraction
                vn.velvatec.core.utils.AppUtils.addJsonObject(biometricsJsonObject, "faceExtraction", JsonParser.parseString(Constants.GSON.toJson(flexibleOnboardBody.getFaceExtraction())).getAsJsonObject());

                flexibleOnboardBody.addObject(field.getFieldKey(), biometricsJsonObject);

                return;
            }
        }

    }

    /**
     * Needs a transaction code first: with none cached it fetches one, stores it and calls itself
     * again. In that second pass the code sent with the action list request is read from
     * PreferenceService, not from the cached field. A non-empty action list replaces actions, and
     * in either case the stored biometrics photos are redrawn 200 ms later.
     */
    private void getActionList(FlexibleOnboardGroupFieldAdapter.ViewHolder holder) {
        if (activeTransactionCode == null) {
            MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.loading));
            MagentoService.getInstance().getTransactionCode(new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    activeTransactionCode = result;
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    getActionList(holder);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                }
            });
        }
        else {
            MOVIMemberApp.getInstance().showProgressDialog(getContext().getResources().getString(R.string.loading));
            String transactionCode = PreferenceService.getInstance(getContext()).getTransactionCode();
            MagentoService.getInstance().getActionList(transactionCode, new Callback<Actions>() {
                @Override
                public void onSuccess(Actions result) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    if (result != null && result.getHanhDong() != null && !result.getHanhDong().getNoiDungHanhDongs().isEmpty()) {
                        actions = result;
                    }
                    new Handler().postDelayed(()->{
                        setupCurrentBiometrics();
                    }, 200);
                }
                @Override
                public void onFailed(Throwable throwable) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog alertDialog = InformationDialog.newInstance(activity, getContext().getString(R.string.error), throwable.getMessage(), 0);
                    alertDialog.show(activity.getSupportFragmentManager(), "dialog");
                }
            });
        }
    }

    /**
     * Maps the request code to the upload type sent with the file: 1008 and 1009 give SOCIAL_ID,
     * 1001 PERSONAL_PORTRAIT, 1005 BIOMETRIC_IMAGES and 1013 SOCIAL_ID_QR_IMAGE; any other code,
     * 1010 included, sends an empty type. The file and its type are copied into a fresh
     * UploadBody.
     */
    private void uploadPhoto(UploadBody uploadBody, int requestCode) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.uploading));
        String socialIdUploadType = "";
        switch (requestCode) {
            case 1008:
            case 1009:
                socialIdUploadType = "SOCIAL_ID";
                break;

            case 1001:
                socialIdUploadType = "PERSONAL_PORTRAIT";
                break;
            case 1005:
                socialIdUploadType = "BIOMETRIC_IMAGES";
                break;
            case 1013:
                socialIdUploadType = "SOCIAL_ID_QR_IMAGE";
                break;
        }

        UploadBody newUploadBody = new UploadBody(uploadBody.getAssetFile(), socialIdUploadType, uploadBody.getType());
        B2BService.getInstance().uploadDocument(newUploadBody, new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                switch (requestCode) {
                    case 1008: {
                        if (flexibleOnboardBody != null) {
                            result.setPosition(0);
                            flexibleOnboardBody.setSocialUploadBody(result);
                            flexibleOnboardGroupAdapter.setPhotoToImageView(result);
                        }
                        fetchData();
                        break;
                    }
                    case 1009: {
                        if (flexibleOnboardBody != null) {
                            result.setPosition(1);
                            flexibleOnboardBody.setSocialUploadBody(result);
                            flexibleOnboardGroupAdapter.setPhotoToImageView(result);
                        }
                        fetchData();
                        break;
                    }
                    case 1001:
                    case 1005:
                    case 1010: {
                        flexibleOnboardBody.getImages().add(result);
                        flexibleOnboardBody.getDocuments().add(result.getId());
                        break;
                    }
                    case 1013: {
                        JsonObject extractionObject = new JsonObject();
                        extractionObject.addProperty("assetId", Math.toIntExact(result.getId()));
                        extractionObject.addProperty("extractionData", socialIdQRCodeData != null ? socialIdQRCodeData : "");
                        flexibleOnboardBody.setSocialIdQRCodeData(extractionObject);
                        break;
                    }
                }

            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }

    /**
     * Generic upload for multi-select media (request 1010): keeps the upload type already set on
     * the given body and, on success, appends the asset and its id to the body's image and
     * document lists.
     */
    private void uploadPhoto(UploadBody uploadBody) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.uploading));
        UploadBody newUploadBody = new UploadBody(uploadBody.getAssetFile(), uploadBody.getUploadType(), uploadBody.getType());
        B2BService.getInstance().uploadDocument(newUploadBody, new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody result) {
                MOVIMemberApp.getInstance().hideProgressDialog();

                if (flexibleOnboardBody != null) {
                    flexibleOnboardBody.getImages().add(result);
                    flexibleOnboardBody.getDocuments().add(result.getId());
                }

            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }

    /**
     * Builds an OCR result locally from fixed literal values and the current socialId instead of
     * calling the server, then runs the same social id check as fetchData. The document type is
     * filled only when socialId has 12 characters, so only then can the QR step follow. Like
     * fetchData it needs both ID sides stored.
     */
    private void fetchDataOffline() {

        if (flexibleOnboardBody == null || flexibleOnboardBody.getSocialUploadBody() == null || flexibleOnboardBody.getSocialUploadBody().get(0) == null || flexibleOnboardBody.getSocialUploadBody().get(1) == null) {
            return;
        }

        PermanentAddress permanentAddress = new PermanentAddress("Hồ Chí Minh", "Bình Thạnh", "25", "10 Đường Số 7");
        FrontCheckingResult frontCheckingResult = new FrontCheckingResult("0", "0", "0", new ArrayList<>(Arrays.asList("0", "0", "0", "0")), "0", "0", "0", "0", "0", "0", "0");
        BackCheckingResult backCheckingResult = new BackCheckingResult("0");
        String soaCMTChecking = "";
        if (this.socialId.length() == NEW_SOCIAL_ID_LENGTH) {
            soaCMTChecking = "cccd_chip_mt";
        }
        NID nid = new NID(this.socialId, "NGUYỄN VĂN AN", "01/01/2000", "PHƯỜNG 1, QUẬN 1, HÀ NỘI", "PHƯỜNG 1, QUẬN 1, HÀ NỘI", "KINH", "Không", "NỐT RUỒI", "01/01/2022", "HÀ NỘI", soaCMTChecking, "", "0", "VIỆT NAM", "", "NAM", permanentAddress, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", frontCheckingResult, backCheckingResult, "0");

        JsonObject dataJsonObject = JsonParser.parseString(Constants.GSON.toJson(nid)).getAsJsonObject();
        FPTResponse fptResponse = new FPTResponse<>(200, "Success", dataJsonObject, null);

        this.nid = nid;
        this.ocrResponse = Constants.GSON.toJson(fptResponse);
        this.extractSocialId = nid.getSoCmt();
        checkSocialIdNumber(extractSocialId);
    }

    /**
     * Runs OCR on the two uploaded ID sides. It returns until entries at both index 0 and 1 are
     * non-null, so after the front upload alone nothing happens and the request goes out after the
     * second side. With no cached transaction code it fetches one and calls itself again; the
     * request carries the code stored in PreferenceService and the two asset URLs.
     */
    private void fetchData() {
        if (flexibleOnboardBody == null || flexibleOnboardBody.getSocialUploadBody() == null || flexibleOnboardBody.getSocialUploadBody().get(0) == null || flexibleOnboardBody.getSocialUploadBody().get(1) == null) {
            return;
        }

        if (activeTransactionCode == null) {
            MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.loading));
            MagentoService.getInstance().getTransactionCode(new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    activeTransactionCode = result;
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    fetchData();
                }

                @Override
                public void onFailed(Throwable throwable) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                }
            });
        }
        else {
            MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.analysing_data));
            String transactionCode = PreferenceService.getInstance(getContext()).getTransactionCode();
            OCRRequest ocrRequest = new OCRRequest(transactionCode, flexibleOnboardBody.getSocialUploadBody().get(0).getAssetUrl(), flexibleOnboardBody.getSocialUploadBody().get(1).getAssetUrl(), "");
            MagentoService.getInstance().getOCRJsonObject(ocrRequest, new Callback<FPTResponse<JsonObject>>() {
                @Override
                public void onSuccess(FPTResponse<JsonObject> result) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    FirebaseFirestoreService.getInstance().addOCRToFirebaseFirestore(getActivity(), ocrRequest, Constants.GSON.toJson(result), socialId);
                    if (result != null) {

                        ocrResponse = Constants.GSON.toJson(result);

                        // Parse NID from the OCR data
                        NID nid = null;
                        try {
                            nid = Constants.GSON.fromJson(result.getData(), new TypeToken<NID>() {}.getType());
                        } catch (Exception ignored) {

                        }

                        FlexibleOnboardFragment.this.nid = nid;
                        if (FlexibleOnboardFragment.this.nid != null) {
                            extractSocialId = nid.getSoCmt();
                            checkSocialIdNumber(extractSocialId);
                        } else {
                            showMessage(getString(R.string.error), getString(R.string.error_something_went_wrong));
                            setupSocialDocOCRError(getString(R.string.error_something_went_wrong));
                        }
                    } else {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                        InformationDialog alertDialog = InformationDialog.newInstance(activity, getString(R.string.error), getString(R.string.error_something_went_wrong), 0);
                        alertDialog.show(activity.getSupportFragmentManager(), "dialog");

                        setupSocialDocOCRError(getString(R.string.error_something_went_wrong));
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    FirebaseFirestoreService.getInstance().addOCRToFirebaseFirestore(getActivity(), ocrRequest, throwable.getMessage(), socialId);
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog alertDialog = InformationDialog.newInstance(activity, getString(R.string.error), throwable.getMessage(), 0);
                    alertDialog.show(activity.getSupportFragmentManager(), "dialog");

                    setupSocialDocOCRError(throwable.getMessage());
                }
            });
        }
    }

    /**
     * Compares ignoring case. On a mismatch it shows a two-button dialog with the OCR number
     * inside an HTML message, handled by checkSocialIdNumberListener; on a match it records the
     * result and checks for the QR step directly. The match path reads the nid field, so fetchData
     * or fetchDataOffline must have set it first.
     */
    public void checkSocialIdNumber(String socialIdOCR) {
        if (!socialIdOCR.equalsIgnoreCase(socialId)) {
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            String messageNew = getString(R.string.mismatch_social_id_new, socialIdOCR);

            InformationDialog alertDialog = InformationDialog.newInstance(getContext(), getContext().getString(R.string.notifications), Html.fromHtml(messageNew), getContext().getString(R.string.continue_text), getContext().getString(R.string.re_capture), checkSocialIdNumberListener, 2);
            alertDialog.show(activity.getSupportFragmentManager(), "dialog");
        } else {

            setupSocialOCRResult(nid, ocrResponse);
            checkSocialIdQRCode(extractSocialId, nid.getLoaiCmtMatTruoc());
        }
    }

    /**
     * Puts the SOCIAL_DOC_OCR row into its error state: the message plus a re-capture hint in the
     * primary color, error badges on both sides, and both capture buttons relabelled to re-capture
     * while staying visible.
     */
    public void setupSocialDocOCRError(String message) {
        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = flexibleOnboardGroupAdapter.getViewHolder("SOCIAL_DOC_OCR");
        if (holder != null) {
            holder.tvSocialDocOCRInstruction.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryNew));
            holder.tvSocialDocOCRInstruction.setText(getContext().getResources().getString(R.string.concat_two_string, message, getContext().getResources().getString(R.string.please_re_capture)));
            holder.imgFrontSocialIdPhotoVerified.setVisibility(View.VISIBLE);
            holder.imgFrontSocialIdPhotoVerified.setBackground(getContext().getDrawable(R.drawable.bg_circle_fill_primary));
            holder.imgFrontSocialIdPhotoVerified.setImageDrawable(getContext().getDrawable(R.drawable.ic_error_logo));
            holder.imgBackSocialIdPhotoVerified.setVisibility(View.VISIBLE);
            holder.imgBackSocialIdPhotoVerified.setBackground(getContext().getDrawable(R.drawable.bg_circle_fill_primary));
            holder.imgBackSocialIdPhotoVerified.setImageDrawable(getContext().getDrawable(R.drawable.ic_error_logo));
            holder.btnCaptureFrontSocialIdPhoto.setText(getContext().getResources().getString(R.string.re_capture));
            holder.btnCaptureBackSocialIdPhoto.setText(getContext().getResources().getString(R.string.re_capture));
        }
    }

    /**
     * Saves the parsed NID and the raw response into the body, where isValidateFields and
     * createSocialDocOCRRequestData later read them, then shows the verified state: green badges,
     * capture buttons hidden and the re-capture link shown.
     */
    public void setupSocialOCRResult(NID nid, String ocrResponse) {

        setupFlexibleOnboardBody(nid);

        if (flexibleOnboardBody != null) {
            flexibleOnboardBody.setNid(nid);
            flexibleOnboardBody.setOcrResponse(ocrResponse);
        }

        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = flexibleOnboardGroupAdapter.getViewHolder("SOCIAL_DOC_OCR");
        if (holder != null) {
            holder.tvSocialDocOCRInstruction.setTextColor(getContext().getResources().getColor(R.color.colorLimeGreen));
            holder.tvSocialDocOCRInstruction.setText(getContext().getResources().getString(R.string.verify_success));
            holder.imgFrontSocialIdPhotoVerified.setVisibility(View.VISIBLE);
            holder.imgFrontSocialIdPhotoVerified.setBackground(getContext().getDrawable(R.drawable.bg_circle_fill_lime_green));
            holder.imgFrontSocialIdPhotoVerified.setImageDrawable(getContext().getDrawable(R.drawable.ic_verified_logo));
            holder.imgBackSocialIdPhotoVerified.setVisibility(View.VISIBLE);
            holder.imgBackSocialIdPhotoVerified.setBackground(getContext().getDrawable(R.drawable.bg_circle_fill_lime_green));
            holder.imgBackSocialIdPhotoVerified.setImageDrawable(getContext().getDrawable(R.drawable.ic_verified_logo));
            holder.btnCaptureFrontSocialIdPhoto.setVisibility(View.GONE);
            holder.btnCaptureBackSocialIdPhoto.setVisibility(View.GONE);
            holder.tvReCaptureSocialIdPhoto.setVisibility(View.VISIBLE);
        }

    }

    /**
     * isOnlyCapture comes from the last startCapture call: true opens the camera directly, false
     * offers the media chooser dialog. Either way the result returns to onActivityResult under the
     * given request code.
     */
    public void capturePhoto(DocumentDescription documentDescription, int position, boolean isMultiCapture, int requestCode) {
        if (this.isOnlyCapture) {
            AppUtils.capturePhoto(MOVIMemberApp.getInstance().getCurrentActivity(), documentDescription, position, isMultiCapture, requestCode);
        } else {
            AppUtils.showDialogMedia(getContext(), documentDescription, true, position, isMultiCapture, requestCode);
        }
    }

    /**
     * Requires the front ID photo, index 0 of the social uploads, because it goes to the
     * biometrics camera together with the upload type and the loaded actions; without it, or
     * without a body, an information dialog reports the missing photo. The camera opens 200 ms
     * later with request code 57, whose result is handled like 1005.
     */
    public void startBiometrics() {

        UploadBody frontNationalIdPhoto = null;
        int type = 0;
        if (flexibleOnboardBody != null) {
            frontNationalIdPhoto = flexibleOnboardBody.getSocialUploadBody().get(0);
            type = flexibleOnboardBody.getUploadType();
        }

        if (frontNationalIdPhoto == null) {
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog alertDialog = InformationDialog.newInstance(getContext(), getString(R.string.information), getString(R.string.error_empty_front_national_id_photo), 0);
            alertDialog.show(activity.getSupportFragmentManager(), "dialog");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("Type", type);
        bundle.putSerializable("FrontNationalIdPhoto", frontNationalIdPhoto);
        bundle.putSerializable("Actions", actions);

        new Handler().postDelayed(()->{
            MOVIMemberApp.getInstance().startActivityForResult(BiometricsDetectionCameraKitActivity.class, bundle, 57);
        }, 200);

    }

    /**
     * The row shows the item's text while the body stores its value, so what the user sees and
     * what is submitted can differ.
     */
    private void setupSelectField(SelectItem selectItem, String fieldKey) {
        if (selectItem == null) {
            return;
        }

        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = getFieldViewHolder("SELECT", fieldKey);
        if (holder != null) {
            holder.tvSelectContent.setText(selectItem.getText());
        }

        if (flexibleOnboardBody != null) {
            flexibleOnboardBody.addProperty(fieldKey, selectItem.getValue());
        }
    }

    /**
     * Tags the address with its field key before storing it; createAddressRequestData and the
     * ADDRESS validation find it again by that key.
     */
    private void setupAddress(Address address, String fieldKey) {
        if (address == null) {
            return;
        }

        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = getFieldViewHolder("ADDRESS", fieldKey);

        if (holder != null) {
            holder.tvSelectContent.setText(address.getFullAddress());
        }

        if (flexibleOnboardBody != null) {
            address.setFieldKey(fieldKey);
            flexibleOnboardBody.addAddress(address);
        }
    }

    /**
     * The field key and relationship name are set only when the row is found, but the contact is
     * stored either way, keeping whatever field key it arrived with.
     */
    private void setupContact(ContactPerson contact, String fieldKey) {
        if (contact == null) {
            return;
        }

        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = getFieldViewHolder("CONTACT_INFO", fieldKey);

        if (holder != null) {
            contact.setFieldKey(fieldKey);
            contact.setRelationshipName(MOVIMemberApp.getInstance().getRelationship(contact.getRelationshipId()));
            holder.tvSelectContent.setText(contact.getFullContact());
        }

        if (flexibleOnboardBody != null) {
            flexibleOnboardBody.addContact(contact);
        }
    }

    private void reCaptureSocialIdPhoto() {
        flexibleOnboardGroupAdapter.reCaptureSocialIdPhoto();
    }

    /**
     * Opens the QR scanner (request 71) only for a 12-character id whose front document type
     * equals "cccd_chip_mt" ignoring case; any other id or type skips the QR step.
     */
    private void checkSocialIdQRCode(String socialId, String documentType) {
        if (socialId != null && !socialId.isEmpty()) {
            if (socialId.length() == NEW_SOCIAL_ID_LENGTH && documentType.equalsIgnoreCase("cccd_chip_mt")) {
                Bundle bundle = new Bundle();
                bundle.putString("ScanType", "SOCIAL_ID_QR");
                MOVIMemberApp.getInstance().startActivityForResult(BarcodeScanLivePreviewActivity.class, bundle, 71);
            }
        }
    }

    /**
     * Copies one field's data into another of the same type and needs both rows to exist. Only
     * ADDRESS is handled: a new Address with the source parts and the target key is stored and the
     * target row shows the full address; other types do nothing.
     */
    private void copyDataToField(String fromFieldType, String fromFieldKey, String toFieldType, String toFieldKey) {
        if (flexibleOnboardBody == null) {
            return;
        }

        if (!fromFieldType.equalsIgnoreCase(toFieldType)) {
            return;
        }

        FlexibleOnboardGroupFieldAdapter.ViewHolder fromHolder = getFieldViewHolder(fromFieldType, fromFieldKey);
        FlexibleOnboardGroupFieldAdapter.ViewHolder toHolder = getFieldViewHolder(toFieldType, toFieldKey);

        if (fromHolder == null || toHolder == null) {
            return;
        }

        switch (fromFieldType) {
            case "ADDRESS":
                Address address = flexibleOnboardBody.getAddressByFieldKey(fromFieldKey);
                if (address != null) {
                    Address newAddress = new Address(address.getStreet(), address.getCity(), address.getDistrict(), address.getWard(), toFieldKey);
                    flexibleOnboardBody.addAddress(newAddress);
                    toHolder.tvSelectContent.setText(address.getFullAddress());
                }
                break;
        }
    }

    /**
     * Only the ocrSocialId key is checked: the trimmed text must be non-empty and exactly as long
     * as the rule's "length" entry. E.g. rule {"length": 12} accepts a 12-character value and
     * rejects a 9-character one; a missing rule, a missing row or any other key gives false.
     */
    private boolean validateDataFromFieldImpl(String selectedFieldType, String selectedFieldKey, JsonObject validateJsonObject) {

        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = getFieldViewHolder(selectedFieldType, selectedFieldKey);
        if (holder != null) {
            switch (selectedFieldKey) {
                case "ocrSocialId":
                    String fieldValue = holder.editContent.getText().toString().trim();
                    if (fieldValue.isEmpty() || validateJsonObject == null) {
                        return false;
                    } else {
                        JsonElement jsonElement = validateJsonObject.get("length");
                        return jsonElement != null && fieldValue.length() == jsonElement.getAsInt();
                    }
            }
        }
        return false;
    }

    /**
     * Looks in the top adapter first and falls back to the bottom one, so a type and key present
     * in both resolve to the top row; returns null when neither has it or no adapter exists.
     */
    private FlexibleOnboardGroupFieldAdapter.ViewHolder getFieldViewHolder(String fieldType, String fieldKey) {
        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = flexibleOnboardGroupAdapter != null ? flexibleOnboardGroupAdapter.getViewHolder(fieldType, fieldKey) : null;
        if (holder == null && bottomFlexibleOnboardGroupAdapter != null) {
            holder = bottomFlexibleOnboardGroupAdapter.getViewHolder(fieldType, fieldKey);
        }
        return holder;
    }

    /**
     * Returns the trimmed input text, or null when no row matches the type and key.
     */
    private String getDataFromFieldImpl(String selectedFieldType, String selectedFieldKey) {
        FlexibleOnboardGroupFieldAdapter.ViewHolder holder = getFieldViewHolder(selectedFieldType, selectedFieldKey);
        if (holder != null) {
            return holder.editContent.getText().toString().trim();
        }
        return null;
    }

    /**
     * True when the body already holds QR extraction data. Otherwise it looks at the draft's
     * assetSocialIDQRExtractionArr and requires a positive assetId; e.g. assetId 0 or a missing
     * entry yields false.
     */
    private boolean isHaveSocialIdQRCodeData() {
        JsonObject socialIdQRCodeDataJsonObject = flexibleOnboardBody.getSocialIdQRCodeData();
        if (socialIdQRCodeDataJsonObject != null) {
            return true;
        } else {
            if (flexibleOnboardGroupAdapter.getDraftData() != null) {
                JsonElement socialIDQRExtractionJsonElement = flexibleOnboardGroupAdapter.getDraftData().get("assetSocialIDQRExtractionArr");
                if (socialIDQRExtractionJsonElement != null) {
                    socialIdQRCodeDataJsonObject = socialIDQRExtractionJsonElement.getAsJsonObject();
                    if (socialIdQRCodeDataJsonObject != null) {
                        JsonElement assetIdJsonElement = socialIdQRCodeDataJsonObject.get("assetId");
                        if (assetIdJsonElement != null) {
                            return assetIdJsonElement.getAsLong() > 0;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks every field that has validation rules, in group order, and stops at the first failure
     * after showing its dialog; when all pass, the base class decides. Without a body there is
     * nothing to check and it passes.
     */
    @Override
    protected boolean isValidateFields() {
        if (flexibleOnboardBody == null) {
            return true;
        }

        if (b2BOnboard != null && b2BOnboard.getGroups() != null) {
            for (B2BOnboardGroup b2BOnboardGroup: b2BOnboard.getGroups()) {

                if (b2BOnboardGroup.getFields() == null) {
                    continue;
                }

                for (B2BOnboardGroupField b2BOnboardGroupField: b2BOnboardGroup.getFields()) {
                    if (b2BOnboardGroupField.getValidations() == null) {
                        continue;
                    }

                    JsonArray validations = b2BOnboardGroupField.getValidations();

                    switch (b2BOnboardGroupField.getFieldType()) {
                        case "SOCIAL_DOC_OCR":
                            for (int i = 0; i < validations.size(); i++) {
                                JsonObject validationJsonObject = (JsonObject) validations.get(i);

                                boolean isRequired = false;
                                if (validationJsonObject.get("required") != null) {
                                    isRequired = validationJsonObject.get("required").getAsBoolean();
                                }

                                String errorMessage = getString(R.string.error_something_went_wrong);
                                if (validationJsonObject.get("errorMessage") != null) {
                                    errorMessage = validationJsonObject.get("errorMessage").getAsString();
                                }

                                // For a required SOCIAL_DOC_OCR field the checks run in this
                                // order: front side, back side, stored OCR response, and finally,
                                // when the OCR data's loaiCmtMatTruoc is exactly "cccd_chip_mt"
                                // (case-sensitive here), QR data from the body or the draft.
                                if (isRequired && flexibleOnboardBody.getSocialUploadBody().get(0) == null) {
                                    showMessage(getContext().getResources().getString(R.string.error), getString(R.string.error_empty_front_national_id_photo));
                                    return false;
                                }

                                if (isRequired && flexibleOnboardBody.getSocialUploadBody().get(1) == null) {
                                    showMessage(getContext().getResources().getString(R.string.error), getString(R.string.error_empty_back_national_id_photo));
                                    return false;
                                }

                                if (isRequired) {
                                    if (flexibleOnboardBody.getOcrResponse() == null || flexibleOnboardBody.getOcrResponse().isEmpty()) {
                                        errorMessage = validationJsonObject.get("errorMessage") != null ? validationJsonObject.get("errorMessage").getAsString() : getString(R.string.error_something_went_wrong);
                                        showMessage(getContext().getResources().getString(R.string.error), errorMessage);
                                        return false;
                                    }
                                }

                                if (isRequired && flexibleOnboardBody.getOcrResponse() != null && !flexibleOnboardBody.getOcrResponse().isEmpty()) {
                                    JsonObject ocrResponseJsonObject = JsonParser.parseString(flexibleOnboardBody.getOcrResponse()).getAsJsonObject();
                                    if (ocrResponseJsonObject != null) {
                                        JsonElement dataJsonElement = ocrResponseJsonObject.get("data");
                                        if (dataJsonElement != null) {
                                            JsonObject dataJsonObject = dataJsonElement.getAsJsonObject();
                                            if (dataJsonObject != null) {
                                                JsonElement loaiCmtMatTruocJsonElement = dataJsonObject.get("loaiCmtMatTruoc");
                                                if (loaiCmtMatTruocJsonElement != null) {
                                                    String socialIdType = loaiCmtMatTruocJsonElement.getAsString();
                                                    if (socialIdType != null && socialIdType.equals("cccd_chip_mt")) {
                                                        if (!isHaveSocialIdQRCodeData()) {
                                                            showMessage(getContext().getResources().getString(R.string.error), getString(R.string.error_required_social_id_QR_code));
                                                            return false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            break;
                        case "EKYC":

                            for (int i = 0; i < validations.size(); i++) {
                                JsonObject validationJsonObject = (JsonObject) validations.get(i);

                                boolean isRequired = false;
                                if (validationJsonObject.get("required") != null) {
                                    isRequired = validationJsonObject.get("required").getAsBoolean();
                                }

                                String errorMessage = getString(R.string.error_something_went_wrong);
                                if (validationJsonObject.get("errorMessage") != null) {
                                    errorMessage = validationJsonObject.get("errorMessage").getAsString();
                                }

                                // A required EKYC field only needs the biometrics photo list to
                                // exist; the portrait is not checked here.
                                if (isRequired) {
                                    if (flexibleOnboardBody.getBiometricsBody() == null) {
                                        showMessage(getContext().getResources().getString(R.string.error), errorMessage);
                                        return false;
                                    }
                                }
                            }
                            break;
                        case "INPUT_TEXT":
                        case "INPUT_NUMBER":
                            FlexibleOnboardGroupFieldAdapter.ViewHolder inputTextViewHolder = getFieldViewHolder(b2BOnboardGroupField.getFieldType(), b2BOnboardGroupField.getFieldKey());
                            if (inputTextViewHolder != null) {
                                String fieldValue = inputTextViewHolder.editContent.getText().toString().trim();

                                for (int i = 0; i < validations.size(); i++) {
                                    JsonObject validationJsonObject = (JsonObject) validations.get(i);
                                    String errorMessage = validationJsonObject.get("errorMessage") != null ? validationJsonObject.get("errorMessage").getAsString() : getString(R.string.error_something_went_wrong);
                                    boolean isRequired = validationJsonObject.get("required") != null && validationJsonObject.get("required").getAsBoolean();
                                    boolean isEmail = validationJsonObject.get("email") != null && validationJsonObject.get("email").getAsBoolean();

                                    // Required rejects an empty trimmed value; the email rule
                                    // applies only to a non-empty value, so an optional email
                                    // field may stay blank. The failing input gets focus before
                                    // the dialog.
                                    if (isRequired) {
                                        if (fieldValue.isEmpty()) {
                                            inputTextViewHolder.editContent.requestFocus();
                                            showMessage(getContext().getResources().getString(R.string.error), errorMessage);
                                            return false;
                                        }
                                    }

                                    if (isEmail) {
                                        if (Utils.isNotEmpty(fieldValue) && !Utils.isValidEmail(fieldValue)) {
                                            inputTextViewHolder.editContent.requestFocus();
                                            showMessage(getContext().getResources().getString(R.string.error), errorMessage);
                                            return false;
                                        }
                                    }
                                }
                            }
                            break;
                        case "CALENDAR":
                        case "SELECT":
                            FlexibleOnboardGroupFieldAdapter.ViewHolder selectViewHolder = getFieldViewHolder(b2BOnboardGroupField.getFieldType(), b2BOnboardGroupField.getFieldKey());
                            if (selectViewHolder != null) {
                                // CALENDAR and SELECT are both checked by their displayed label
                                // text, which must be non-empty when required.
                                String fieldValue = selectViewHolder.tvSelectContent.getText().toString().trim();
                                for (int i = 0; i < validations.size(); i++) {
                                    JsonObject validationJsonObject = (JsonObject) validations.get(i);
                                    String errorMessage = validationJsonObject.get("errorMessage") != null ? validationJsonObject.get("errorMessage").getAsString() : getString(R.string.error_something_went_wrong);
                                    boolean isRequired = validationJsonObject.get("required") != null && validationJsonObject.get("required").getAsBoolean();

                                    if (isRequired) {
                                        if (fieldValue.isEmpty()) {
                                            showMessage(getContext().getResources().getString(R.string.error), errorMessage);
                                            return false;
                                        }
                                    }
                                }
                            }
                            break;
                        case "ADDRESS":

                            // The address counts as valid if any stored address with this field
                            // key has street, city, district and ward all non-empty; a required
                            // rule fails when none does.
                            boolean isValidAddress = false;
                            for (Address address: flexibleOnboardBody.getAddresses()) {
                                if (!address.getFieldKey().equalsIgnoreCase(b2BOnboardGroupField.getFieldKey())) {
                                    continue;
                                }

                                if (address.getStreet() != null && !address.getStreet().isEmpty() && address.getCity() != null && !address.getCity().isEmpty() &&
                                        address.getDistrict() != null && !address.getDistrict().isEmpty() && address.getWard() != null && !address.getWard().isEmpty()) {
                                    isValidAddress = true;
                                    break;
                                }
                            }

                            for (int i = 0; i < validations.size(); i++) {
                                JsonObject validationJsonObject = (JsonObject) validations.get(i);

                                boolean isRequired = false;
                                if (validationJsonObject.get("required") != null) {
                                    isRequired = validationJsonObject.get("required").getAsBoolean();
                                }

                                String errorMessage = getString(R.string.error_something_went_wrong);
                                if (validationJsonObject.get("errorMessage") != null) {
                                    errorMessage = validationJsonObject.get("errorMessage").getAsString();
                                }

                                if (isRequired) {
                                    if (!isValidAddress) {
                                        showMessage(getContext().getResources().getString(R.string.error), errorMessage);
                                        return false;
                                    }
                                }
                            }
                            break;
                        case "CONTACT_INFO":
                            // A contact is valid when one tagged with this key has a full name, a
                            // mobile phone and a relationship id above 0.
                            boolean isValidContact = false;
                            for (ContactPerson contactPerson: flexibleOnboardBody.getContacts()) {
                                if (contactPerson.getFieldKey().equalsIgnoreCase(b2BOnboardGroupField.getFieldKey())) {
                                    if (contactPerson.getFullName() != null && !contactPerson.getFullName().isEmpty() && contactPerson.getMobilePhone() != null &&
                                            !contactPerson.getMobilePhone().isEmpty() && contactPerson.getRelationshipId() > 0) {
                                        isValidContact = true;
                                        break;
                                    }
                                }
                            }

                            for (int i = 0; i < validations.size(); i++) {
                                JsonObject validationJsonObject = (JsonObject) validations.get(i);

                                boolean isRequired = false;
                                if (validationJsonObject.get("required") != null) {
                                    isRequired = validationJsonObject.get("required").getAsBoolean();
                                }

                                String errorMessage = getString(R.string.error_something_went_wrong);
                                if (validationJsonObject.get("errorMessage") != null) {
                                    errorMessage = validationJsonObject.get("errorMessage").getAsString();
                                }

                                if (isRequired) {
                                    if (!isValidContact) {
                                        showMessage(getContext().getResources().getString(R.string.error), errorMessage);
                                        return false;
                                    }
                                }
                            }

                            break;
                    }
                }

            }
        }

        return super.isValidateFields();
    }

    /**
     * Shows the dialog on the app's current activity rather than on this fragment's host.
     */
    private void showMessage(String title, String errorMessage) {
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
        InformationDialog alertDialog = InformationDialog.newInstance(activity, title, errorMessage, 0);
        alertDialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Non-OK results are ignored for every request code. The codes match the launches in this
     * class: 62 and 63 return from instruction screens, 57 and 1005 from biometrics, 1001, 1010,
     * 1008, 1009 and 71 from captures and scans, 20 from authentication, and 70, 67 and 34 from
     * the contact, select and address pickers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 57:
            case 1005:

                // The biometrics score arrives as an int and is widened to a double before it is
                // stored as the face extraction value.
                Double extractionData = (double) data.getIntExtra("BiometricsResult", 98);

                UploadBody biometricPortraitBody = (UploadBody) data.getSerializableExtra("PersonalPhotoUrl");
                ArrayList<UploadBody> biometricsBody = (ArrayList<UploadBody>) data.getSerializableExtra("BiometricsPhotoUrl");

                if (flexibleOnboardBody == null) {
                    return;
                }

                flexibleOnboardBody.setPersonalPortraitBody(biometricPortraitBody);
                flexibleOnboardBody.setBiometricsBody(biometricsBody);
                flexibleOnboardBody.setFaceExtraction(extractionData);

                // Portrait first, then the biometrics photos, the same order
                // setupCurrentBiometrics uses.
                List<UploadBody> biometricsUploadBodyList = new ArrayList<>();
                biometricsUploadBodyList.add(flexibleOnboardBody.getPersonalPortraitBody());
                biometricsUploadBodyList.addAll(flexibleOnboardBody.getBiometricsBody());
                setupDocumentUpload("EKYC", requestCode, biometricsDocumentDescription, biometricsUploadBodyList);
                break;
            case 1001: {
                List<String> resultFilePaths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                if (flexibleOnboardBody == null) {
                    break;
                }
                // Only the first returned path is uploaded, 500 ms later, as a personal portrait
                // (1001).
                UploadBody uploadBody = new UploadBody(resultFilePaths.get(0), flexibleOnboardBody.getUploadType());
                new Handler().postDelayed(() -> {
                    uploadPhoto(uploadBody, 1001);
                }, 500);
                break;
            }
            case 1010: {
                // Each selected file gets its own upload, all posted with the same 200 ms delay,
                // so they start close together and each shows and hides the progress dialog on its
                // own.
                List<UploadBody> multipleUploadBody = AppUtils.onReceiveMediaResults(getContext(), data, flexibleOnboardBody.getUploadType());
                for (UploadBody uploadBody : multipleUploadBody) {
                    new Handler().postDelayed(() -> {
                        uploadPhoto(uploadBody);
                    }, 200);
                }
                break;
            }
            case 1008:
            case 1009: {
                // An empty result or a missing body stops here; otherwise the first path is
                // uploaded with the same request code, which tells uploadPhoto which side it is.
                List<String> resultFilePaths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                if (Utils.isEmpty(resultFilePaths) || flexibleOnboardBody == null) {
                    break;
                }
                UploadBody uploadBody = new UploadBody(resultFilePaths.get(0), flexibleOnboardBody.getUploadType());
                new Handler().postDelayed(() -> {
                    uploadPhoto(uploadBody, requestCode);
                }, 500);
                break;
            }
            case 71: {
                // The QR text is kept right away; the scanned image is then read from the same
                // result and uploaded as 1013 after both delays, where the text is joined with the
                // new asset id.
                socialIdQRCodeData = data.getStringExtra("QRCode");
                new Handler().postDelayed(() -> {
                    // Upload Social ID QR photo
                    List<String> resultFilePaths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                    if (Utils.isEmpty(resultFilePaths) || getFlexibleOnboardBody() == null) {
                        return;
                    }
                    UploadBody uploadBody = new UploadBody(resultFilePaths.get(0), getFlexibleOnboardBody().getUploadType());
                    new Handler().postDelayed(() -> {
                        uploadPhoto(uploadBody, 1013);
                    }, 500);
                }, 200);
            }
            break;
            case 63:
                // After the biometrics instruction screen, the camera flow starts 200 ms later.
                new Handler().postDelayed(this::startBiometrics, 200);
                break;
            case 62:
                // The stored position decides the side: 0 becomes 1008 (front), anything else 1009
                // (back); e.g. position 1 gives 1009 and the upload is stored at position 1.
                int socialIdRequestCode = 0;
                if (position == 0) {
                    socialIdRequestCode = 1008;
                } else {
                    socialIdRequestCode = 1009;
                }
                int finalRequestCode = socialIdRequestCode;
                new Handler().postDelayed(() -> {
                    capturePhoto(socialDocOCRDocumentDescriptions.get(position), position, false, finalRequestCode); // position 0 captures the front side of the national ID card, otherwise the back side
                }, 200);
                break;
            case 20:
                new Handler().postDelayed(() -> {
                    // Resumes the button chain after the OTP action; when that action was the last
                    // one there is nothing left to run.
                    if (buttonActions != null && actionPosition + 1 < buttonActions.size()) {
                        startButtonAction(buttonActions,actionPosition + 1);
                    }
                }, 500);
                break;
            // Picker results carry the chosen object and the field key that identifies the row to
            // fill.
            case 70:
                setupContact((ContactPerson)  data.getSerializableExtra("Contact"), data.getStringExtra("FieldKey"));
                break;
            case 67:
                setupSelectField((SelectItem) data.getSerializableExtra("SelectItem"), data.getStringExtra("FieldKey"));
                break;
            case 34:
                setupAddress((Address) data.getSerializableExtra("Address"), data.getStringExtra("FieldKey"));
                break;
        }
    }

    public void updateDataToFirebase() {
        getFirebase().logEvent("test", firebaseParams);
    }

    @Override
    public void saveData() {
        // Falls back to a fresh body when the base class has none, so getData always receives a
        // non-null body.
        FlexibleOnboardBody body = getFlexibleOnboardBody();

        if(Objects.isNull(body)) {
            body = new FlexibleOnboardBody();
        }

        getData(body);
    }

    private void getData(FlexibleOnboardBody flexibleOnboardBody) {


    }

    /**
     * Only EKYC is handled: its row gets a read-only, verified photo strip built with the given
     * request code and document description, the success text, and a hidden verify section. The ID
     * row's re-capture link is hidden as well, so re-capture is no longer offered there once
     * biometrics are shown.
     */
    private void setupDocumentUpload(String fieldType, int requestCode, DocumentDescription documentDescription, List<UploadBody> uploadBodyList) {
        FlexibleOnboardGroupFieldAdapter.ViewHolder viewHolder = flexibleOnboardGroupAdapter.getViewHolder(fieldType);
        if (viewHolder != null) {
            switch (fieldType) {
                case "EKYC":
                    viewHolder.progressBarPhotos.setVisibility(View.VISIBLE);

                    UploadDocumentPhotoAdapter uploadDocumentPhotoAdapter = new UploadDocumentPhotoAdapter(getContext(), requestCode, documentDescription, uploadBodyList);
                    uploadDocumentPhotoAdapter.setAddNew(false);
                    uploadDocumentPhotoAdapter.setVerified(true);
                    viewHolder.tvBiometricsInstruction.setTextColor(getContext().getResources().getColor(R.color.colorLimeGreen));
                    viewHolder.tvBiometricsInstruction.setText(getContext().getResources().getString(R.string.verify_success));
                    viewHolder.rvBiometricsPhotos.setAdapter(uploadDocumentPhotoAdapter);
                    viewHolder.layoutVerifyBiometrics.setVisibility(View.GONE);

                    FlexibleOnboardGroupFieldAdapter.ViewHolder socialDocOCRHolder = flexibleOnboardGroupAdapter.getViewHolder("SOCIAL_DOC_OCR");
                    if (socialDocOCRHolder != null) {
                        socialDocOCRHolder.tvReCaptureSocialIdPhoto.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    private void showWaitingResultFromServerView() {
        layoutWaitingResultFromServer.setVisibility(View.VISIBLE);
    }

    private void hideWaitingResultFromServerView() {
        layoutWaitingResultFromServer.setVisibility(View.GONE);
    }
}
