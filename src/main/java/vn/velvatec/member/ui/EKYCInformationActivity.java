/*
 * Shows a four-step eKYC introduction in two horizontal lists and, when the agree button is
 * pressed, forwards the onboarding arguments it received to RegisterAccountActivity with request
 * code 33. An OK result from that screen is handed back unchanged to this activity's caller. The
 * arguments come from the intent on first creation and from saved state afterwards, always under
 * the same keys. The remaining builders assemble an OnboardStepData with fixed fields, actions and
 * an OCR payload serialized through Constants.GSON.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.ExtraData;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ContentEKYCStepAdapter;
import vn.velvatec.member.adapters.TopEKYCStepAdapter;
import vn.velvatec.member.models.EKYCStep;
import vn.velvatec.member.models.FPTResponse;
import vn.velvatec.member.models.mobilegateway.OnboardAction;
import vn.velvatec.member.models.mobilegateway.OnboardField;
import vn.velvatec.member.models.mobilegateway.OnboardValidation;
import vn.velvatec.member.models.mobilegateway.RegisterProduct;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.OnboardUtils;
import vn.velvatec.member.views.ButtonView;

public class EKYCInformationActivity extends BaseActivity {
    private RecyclerView rvTop;
    private RecyclerView rvContent;
    private ButtonView bvAgree;

    private final List<EKYCStep> eKYCStepList = new ArrayList<>();
    /**
     * These values are not read or changed here; they are only carried through saved state and
     * into the bundle for the next screen.
     */
    private String socialId, phoneNumber, typeForm;
    private boolean isUseDraftData = false;
    private RegisterProduct registerProduct;
    private CompanyLite company;
    private OnboardStepData onboardStepData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekyc_information);
        // A null bundle means first creation, so the intent extras are the source; after
        // recreation the bundle written by onSaveInstanceState is read instead, using the same
        // keys.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            phoneNumber = getIntent().getStringExtra("Phone");
            company = (CompanyLite) getIntent().getSerializableExtra("Company");
            registerProduct = (RegisterProduct) getIntent().getSerializableExtra("RegisterProduct");
            typeForm = getIntent().getStringExtra("typeForm");
            // A missing extra yields true, not the field's false initializer, so draft data is
            // used unless the caller explicitly passes false.
            isUseDraftData = getIntent().getBooleanExtra("IsUseDraftData", true);
            onboardStepData = getIntent().getParcelableExtra("OnboardStepData");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            phoneNumber = savedInstanceState.getString("Phone");
            company = (CompanyLite) savedInstanceState.getSerializable("Company");
            registerProduct = (RegisterProduct) savedInstanceState.getSerializable("RegisterProduct");
            typeForm = savedInstanceState.getString("typeForm");
            isUseDraftData = savedInstanceState.getBoolean("IsUseDraftData", true);
            onboardStepData = savedInstanceState.getParcelable("OnboardStepData");
        }
        findViews();
        setupData();
    }

    /**
     * Reassigns the fields onCreate already read from the same bundle; setupData is not rerun, so
     * the views are untouched.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        socialId = savedInstanceState.getString("SocialId");
        phoneNumber = savedInstanceState.getString("Phone");
        company = (CompanyLite) savedInstanceState.getSerializable("Company");
        registerProduct = (RegisterProduct) savedInstanceState.getSerializable("RegisterProduct");
        typeForm = savedInstanceState.getString("typeForm");
        isUseDraftData = savedInstanceState.getBoolean("IsUseDraftData", true);
        onboardStepData = savedInstanceState.getParcelable("OnboardStepData");
    }

    /**
     * These keys must match those read in onCreate and onRestoreInstanceState and those sent in
     * onClick, or a value silently becomes null or the default.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
        outState.putSerializable("Company", company);
        outState.putSerializable("RegisterProduct", registerProduct);
        outState.putString("typeForm", typeForm);
        outState.putBoolean("IsUseDraftData", isUseDraftData);
        outState.putParcelable("OnboardStepData", onboardStepData);
    }

    /**
     * The only finish() in this activity is in onActivityResult, so the screen closes itself only
     * after RegisterAccountActivity returns OK.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private void findViews() {
        rvTop = findViewById(R.id.rv_top);
        rvContent = findViewById(R.id.rv_content);
        bvAgree = findViewById(R.id.bv_agree);
    }

    private void setupData() {
        rvTop.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Both lists share eKYCStepList, so step i in the top strip is item i in the content list.
        rvContent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // All four steps start in the ACTIVE state with in-progress images.
        EKYCStep eKYCStep1 = new EKYCStep(R.drawable.img_capture_social_id_photo_on_progress, getString(R.string.capture_social_id), EKYCStep.type.ACTIVE);
        EKYCStep eKYCStep2 = new EKYCStep(R.drawable.img_face_detection_on_progress, getString(R.string.validate_face), EKYCStep.type.ACTIVE);
        EKYCStep eKYCStep3 = new EKYCStep(R.drawable.img_confirm_information_on_progress, getString(R.string.confirm_information), EKYCStep.type.ACTIVE);
        EKYCStep eKYCStep4 = new EKYCStep(R.drawable.img_verify_otp_and_complete_on_progress, getString(R.string.verify_otp_and_complete), EKYCStep.type.ACTIVE);

        // Insertion order sets display order. The list is final and never cleared, so calling
        // setupData a second time would append four duplicate steps.
        eKYCStepList.add(eKYCStep1);
        eKYCStepList.add(eKYCStep2);
        eKYCStepList.add(eKYCStep3);
        eKYCStepList.add(eKYCStep4);
        TopEKYCStepAdapter adapterTop = new TopEKYCStepAdapter(this, eKYCStepList);
        ContentEKYCStepAdapter adapterContent = new ContentEKYCStepAdapter(this, eKYCStepList);
        rvTop.setAdapter(adapterTop);
        rvContent.setAdapter(adapterContent);
        // ButtonView takes a no-argument listener; routing it through onClick keeps the bvAgree
        // identity check in one place.
        bvAgree.setOnClickListener(() -> onClick(bvAgree));
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v == bvAgree) {
            Bundle bundle = new Bundle();
            bundle.putString("SocialId", socialId);
            bundle.putString("Phone", phoneNumber);
            bundle.putSerializable("Company", company);
            bundle.putSerializable("RegisterProduct", registerProduct);
            bundle.putString("typeForm", typeForm);
            bundle.putBoolean("IsUseDraftData", isUseDraftData);
            bundle.putParcelable("OnboardStepData", onboardStepData);

            // Request code 33 must match the check in onActivityResult, otherwise the result is
            // never forwarded.
            MOVIMemberApp.getInstance().startActivityForResult(RegisterAccountActivity.class, bundle, 33);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Builds a step with one action and eight fields. All fields share one validation list, and
     * field5 and field8 share one conditions object whose hiddenBy names social_id_2 (field8's
     * key) and whose autoFillValue names permanent_address (field4's key).
     */
    private OnboardStepData createOnboardStepData() {
        String title = "Thông tin cá nhân";

        // Actions
        OnboardAction action1 = new OnboardAction("next_button", "ONBOARD_BASIC_STEP1_SUBMIT", "Thông tin nghề nghiệp", "12");
        // singletonList is immutable, so adding actions later throws
        // UnsupportedOperationException.
        List<OnboardAction> actions = Collections.singletonList(action1);

        // Validations
        OnboardValidation onboardValidation = new OnboardValidation("1", "Họ và tên không được bỏ trống", "", "required", "Required", "");
        List<OnboardValidation> validationList = Collections.singletonList(onboardValidation);

        // Options for Select Fields
        List<SelectItem> genderOptions = Arrays.asList(
                new SelectItem("1", "Nam"),
                new SelectItem("2", "Nữ")
        );

        // Fields
        JsonObject autoFillValue = new JsonObject();
        autoFillValue.addProperty("valueIfTrue", "permanent_address");
        autoFillValue.addProperty("displayName", "Trùng với địa chỉ thường trú");

        JsonObject hiddenBy = new JsonObject();
        hiddenBy.addProperty("length", "9");
        hiddenBy.addProperty("fieldKey", "social_id_2");

        JsonObject conditions = new JsonObject();
        conditions.add("autoFillValue", autoFillValue);
        conditions.add("hiddenBy", hiddenBy);

        OnboardField field1 = new OnboardField("", "Vui lòng nhập họ và tên", "socialDocOcr.FPT.data.hoVaTen", "fullName", validationList, "1", null, "11", "", null, null, null, "Họ và tên", "INPUT_TEXT");
        OnboardField field2 = new OnboardField("", "Vui lòng chọn ngày sinh", "socialDocOcr.FPT.data.namSinh", "birthDate", validationList, "2", null, "12", "", null, null, null, "Ngày sinh", "CALENDAR");
        OnboardField field3 = new OnboardField("", "Vui lòng chọn giới tính", "gender", "gender", validationList, "3", genderOptions, "13", "", null, null, null, "Giới tính", "SELECT");
        OnboardField field4 = new OnboardField("", "Vui lòng chọn địa chỉ thường trú", null, "permanent_address", validationList, "3", null, "14", "", null, null, null, "Địa chỉ thường trú", "ADDRESS");
        OnboardField field5 = new OnboardField("", "Vui lòng chọn địa chỉ tạm trú", null, "current_address", validationList, "3", null, "15", "", null, conditions, null, "Địa chỉ tạm trú", "ADDRESS");
        OnboardField field6 = new OnboardField("", "Hình chụp CCCD", null, "socialDocOcrResult", validationList, "3", null, "15", "", null, null, null, "Ảnh chụp CCCD", "SOCIAL_DOC_OCR_RESULT");
        OnboardField field7 = new OnboardField("", "Hình chụp CCCD", null, "ekycResult", validationList, "3", null, "15", "", null, null, null, "Ảnh nhận diện khuôn mặt", "EKYC_RESULT");
        OnboardField field8 = new OnboardField("", "Giấy tờ cũ", "", "social_id_2", validationList, "8", null, "18", "", null, conditions, null, "Giấy tờ cũ", "INPUT_TEXT");
        // Arrays.asList gives a fixed-size list; set works but add or remove throws.
        List<OnboardField> fields = Arrays.asList(field1, field2, field3, field4, field5,field6,field7,field8);

        // Each createUploadDocument call makes a new instance, so the single document and the
        // two-item list passed here are separate objects.
        JsonObject ocrData = OnboardUtils.createOCRRequest(getOCRData(), createListUploadDocument(), createUploadDocument(), "221345678333|221345678|", "221356789", "098765432","123456");
        return new OnboardStepData(actions, ocrData, "3", fields, title);
    }

    /**
     * Serializes an NID through Gson, adds two document properties, wraps the result in an
     * FPTResponse with code 200 and message Success, and returns the whole response as a JSON
     * string.
     */
    private String getOCRData() {
        // Create PermanentAddress object
        PermanentAddress permanentAddress = new PermanentAddress("Hồ Chí Minh", "Bình Thạnh", "25", "1 Đường Mẫu");

        // Create FrontCheckingResult object
        FrontCheckingResult frontCheckingResult = new FrontCheckingResult(
                "0",
                "0",
                "0",
                new ArrayList<>(Arrays.asList("0", "0", "0", "0")),
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0"
        );

        // Create BackCheckingResult object
        BackCheckingResult backCheckingResult = new BackCheckingResult("0");

        // Create NID object
        NID nid = new NID(
                "001200000000",
                "NGUYỄN VĂN AN",
                "29/01/2000",
                "PHƯỜNG MẪU, QUẬN MẪU, HÀ NỘI",
                "PHƯỜNG MẪU, QUẬN MẪU, HÀ NỘI",
                "KINH",
                "Không",
                "NỐT RUỒI",
                "14/02/2022",
                "HÀ NỘI",
                "cccd_chip_mt",
                "",
                "0",
                "VIỆT NAM",
                "",
                "NAM",
                permanentAddress,
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                frontCheckingResult,
                backCheckingResult,
                "0"
        );
        // The NID is round-tripped into a mutable JsonObject so extra keys can sit beside its own
        // fields in the same object.
        JsonObject jsonObject = JsonParser.parseString(Constants.GSON.toJson(nid)).getAsJsonObject();
        UploadDocument uploadDocument = createUploadDocument();
        List<UploadDocument> uploadDocumentList = createListBiometricUploadDocument();
        // portraitDocument becomes one JSON object, while biometricDocument becomes an array of
        // three.
        jsonObject.add("portraitDocument", Constants.GSON.toJsonTree(uploadDocument));
        jsonObject.add("biometricDocument", Constants.GSON.toJsonTree(uploadDocumentList));
        FPTResponse<JsonObject> data = new FPTResponse<>(
                200,
                "Success",
                jsonObject,
                null
        );
        // The TypeToken gives Gson the parameterized type FPTResponse<JsonObject> instead of just
        // the raw runtime class.
        return Constants.GSON.toJson(
                data,
                new TypeToken<FPTResponse<JsonObject>>() {
                }.getType()
        );
    }

    /**
     * Returns a new UploadDocument on each call; its extra-data list is an immutable
     * single-element list.
     */
    public UploadDocument createUploadDocument() {
        // Create ExtraData list
        List<vn.velvatec.core.models.mobilegateway.ExtraData> extraDataList = Collections.singletonList(new vn.velvatec.core.models.mobilegateway.ExtraData("SOCIAL_ID"));

        // Create UploadDocument object
        return new UploadDocument(
                87696L,
                "https://files.example/documents/sample.jpeg",
                extraDataList,
                -1
        );
    }

    /**
     * Two distinct instances with equal contents, so changing one does not affect the other.
     */
    public List<UploadDocument> createListUploadDocument() {
        UploadDocument uploadDocument = createUploadDocument();
        UploadDocument uploadDocument2 = createUploadDocument();
        List<UploadDocument> uploadDocuments = new ArrayList<>();
        uploadDocuments.add(uploadDocument);
        uploadDocuments.add(uploadDocument2);
        return uploadDocuments;
    }

    /**
     * The same instance is added three times, so a change made through any entry shows in all
     * three, and all three serialize identically.
     */
    public List<UploadDocument> createListBiometricUploadDocument() {
        UploadDocument uploadDocument = createUploadDocument();
        List<UploadDocument> uploadDocuments = new ArrayList<>();
        uploadDocuments.add(uploadDocument);
        uploadDocuments.add(uploadDocument);
        uploadDocuments.add(uploadDocument);
        return uploadDocuments;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass; a cancelled result or another request code leaves this screen
        // open, and back presses cannot close it.
        if (resultCode == Activity.RESULT_OK && requestCode == 33){
            // The result intent is passed on unchanged. The Handler binds to the looper of the
            // thread running onActivityResult, the main thread, so setResult and finish run there
            // after 100 ms.
            new Handler().postDelayed(() -> {
                setResult(RESULT_OK, data);
                finish();
            }, 100);
        }
    }

    @Override
    public String getScreenName() {
        // Fixed name returned to BaseActivity's getScreenName contract for this screen.
        return "EKYCInformationScreen";
    }
}
