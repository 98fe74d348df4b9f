/*
 * Runs the member sign-in screen: a phone number is tried against the Magento login first, and
 * when that fails or the member's form is unapproved on the "vn" website, an upload section opens
 * where the user captures both sides of a national ID card. Uploaded photos go to B2BService, and
 * their URLs fill nationalPhotos. In production both URLs feed an OCR call whose result fills the
 * form fields and iCareMemberBody. After that, Continue either logs in by social ID, when the user
 * accepted the extracted number, or picks a store and hands iCareMemberBody to the registration
 * screen. The flags showUpload, correctId and isAllowedContinue, set from these callbacks, decide
 * which branch each Continue press takes, and a pending Firestore draft for this device can be
 * resumed or skipped at start.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.DocumentPosition;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.TextExtraction;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.models.magento.IdImage;
import vn.velvatec.core.models.magento.NID;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.magento.http.RecognizeResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.UploadPhotoAdapter;
import vn.velvatec.member.adapters.UploadSocialPhotoAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.NationalIdTypeDialog;
import vn.velvatec.member.dialogs.StoreIdDialog;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.request.OCRRequest;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.FirebaseService;
import vn.velvatec.member.services.GoogleTokenVerificationService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

/**
 * Every clickable view registered in findViews uses this activity as its listener, so onClick
 * dispatches by comparing the clicked view against the stored field references.
 */
public class NewCaptureLoginActivity extends BaseActivity implements View.OnClickListener  {
    private CircularProgressButton continueBtn;
    private EditText editPhone;
    private EditText editSocialId;
    private EditText editName;
    private TextView editDob;
    private ImageView backBtn;
    private ImageView icCountry;
    private LinearLayout layoutDob;
    private LinearLayout layoutUpload;
    private LinearLayout layoutInfo;
    private LinearLayout layoutUploadYourNationalIdCardPhotos;

    /**
     * Registration payload for this screen. findViews creates it, uploads, recognition and OCR
     * fill it, goRegister completes it, and it is then stored on MOVIMemberApp before the
     * registration screen starts.
     */
    private ICareMemberBody iCareMemberBody;
    /**
     * Existing member taken from the launching Intent or from saved state. When it is non-null,
     * goRegister writes the form into it instead of into iCareMemberBody, and setData marks the
     * body as a registration form.
     */
    private ICareMember iCareMember;
    /**
     * Store used for registration. It is set from the member's store, the saved preference or
     * StoreIdDialog, and goRegister passes it to MOVIMemberApp.
     */
    private Store selectedStore;
    /**
     * Last OCR result returned by getOCR in fetchData.
     */
    private NID nid;

    /**
     * Form values read from the views by isValidateFields. They are saved and restored under the
     * "Phone", "SocialId" and "Birthday" keys.
     */
    String phone;
    String dob;
    String socialId;

    /**
     * Country website, taken from MOVIMemberApp on first launch. Its code "vn" switches the
     * validation rules, enables the ID-upload fallback and hides the register button.
     */
    Website website;
    String name;

    private TextView tvUploadNIDPhotos;
    private TextView tvUploadNIDPhotosError;
    /**
     * Passed to StoreIdDialog by setStore; choosing a store registers at once through goRegister.
     */
    private StoreIdDialog.StoreIdDialogListener storeIdDialogListener;
    private NationalIdTypeDialog.NationalIdTypeDialogListener nationalIdTypeDialogListener;
    private InformationDialog.InformationDialogListener informationListener;

    /**
     * Name this screen reports to BaseActivity.
     */
    @Override
    public String getScreenName() {
        return "NewCaptureLoginActivity";
    }

    /**
     * Empty target of initAskPermissionWithPermissionCheck. The call is made for the camera and
     * storage prompt it triggers; showDeniedPermission repeats it and showNeverAskPermission
     * replaces it with a settings dialog.
     */
    public void initAskPermission() {

    }

    /**
     * This method and the next two make the same actionLogin call, so the login runs with the
     * staged arguments whichever of them the dispatcher invokes.
     */
    public void initAskLocationPermission() {
        actionLogin(phoneForPermission, socialIdForPermission, websiteForPermission);
    }

    public void showDeniedLocationPermission() {
        actionLogin(phoneForPermission, socialIdForPermission, websiteForPermission);
    }

    public void showNeverAskLocationPermission() {
        actionLogin(phoneForPermission, socialIdForPermission, websiteForPermission);
    }
    /**
     * Arguments staged by onClick just before the location-permission request, because the
     * permission callbacks take no parameters. onClick fills only one of phone or social ID and
     * sets the other to null.
     */
    public String phoneForPermission;
    public String socialIdForPermission;
    public Website websiteForPermission;

    /**
     * Re-enters the dispatcher, so the camera and storage prompt repeats each time this runs.
     */
    public void showDeniedPermission() {
        NewCaptureLoginActivityPermissionsDispatcher.initAskPermissionWithPermissionCheck(NewCaptureLoginActivity.this);
    }

    public void showNeverAskPermission() {
        // checkPermissions yields one permission name. Only CAMERA and WRITE_EXTERNAL_STORAGE
        // select a message and button text; any other name leaves both resource IDs at 0.
        String permissionNeedToAllow = AppUtils.checkPermissions(this, Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int messageCode = 0;
        int txtButton = 0;
        switch (permissionNeedToAllow) {
            case Manifest.permission.CAMERA:
                messageCode = R.string.dialog_message_enable_camera;
                txtButton = R.string.enable_camera;
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                messageCode = R.string.dialog_message_enable_storage;
                txtButton = R.string.enable_storage;
                break;
        }
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.message)
                .setMessage(messageCode)
                .setNegativeButton(txtButton, (dialog, which) -> {
                    // Opens this app's details page in system settings so the user can grant the
                    // permission by hand. If the page cannot be started, the exception is only
                    // printed.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    try {
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }).setCancelable(true).show();
    }

    /**
     * False while the screen asks only for a phone number. It becomes true once the phone login
     * fails, or the form is unapproved, on the "vn" website; after that, Continue validates the
     * full ID form.
     */
    private boolean showUpload = false;
    /**
     * True once the user accepts an extracted ID number. It makes Continue log in by social ID
     * rather than register, and it sets LoginViaSocial and the login-by-phone preference after
     * login.
     */
    private boolean correctId = false;
    private UploadSocialPhotoAdapter nationalAdapter;
    private RecyclerView rvNationalId;
    private List<String> NIDPhotosBase64 = new ArrayList<>(Arrays.asList("", ""));
    /**
     * Stays null until getTransactionCode succeeds. fetchData uses it to decide whether to request
     * a code first or run the OCR call.
     */
    private String activeTransactionCode = null;
    /**
     * Two slots, front at index 0 and back at index 1, holding uploaded asset URLs. An empty
     * string marks a slot not yet uploaded, and fetchData runs OCR only when both slots are
     * filled.
     */
    private List<String> nationalPhotos = new ArrayList<>(Arrays.asList("", ""));
    /**
     * Birth date chosen in the picker or filled by recognition or OCR. goRegister copies it into
     * the member or the body.
     */
    private Calendar dobCalendar;
    /**
     * Stores for the current website, filled by setupStoreId. onClick and setStore match store IDs
     * against it.
     */
    private List<Store> stores = new ArrayList<>();
    private TextView btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_new_login);
        // Registers this activity as current, so dialogs raised through MOVIMemberApp attach to
        // this screen.
        MOVIMemberApp.getInstance().setCurrentActivity(NewCaptureLoginActivity.this);
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        // The front and back extraction counters are reset once the stored limit time has passed;
        // a limit of 0 means none is set. For example, with the limit already passed and counts 2
        // and 1, both stored values become 0, while these fields keep 2 and 1 until recognize
        // reads them again.
        long limitTime = PreferenceService.getInstance(NewCaptureLoginActivity.this).getExtractDataLimitTime();
        countUploadFront = PreferenceService.getInstance(NewCaptureLoginActivity.this).getExtractDataFrontTime();
        countUploadBack = PreferenceService.getInstance(NewCaptureLoginActivity.this).getExtractDataBackTime();
        if (limitTime > 0 && limitTime - System.currentTimeMillis() < 0) {
            if (countUploadFront != 0 || countUploadBack != 0) {
                PreferenceService.getInstance(NewCaptureLoginActivity.this).setExtractDataCallTime(0, 0);
            }
        }

        // Signs in through FirebaseService when no user exists. Both outcomes are ignored, and the
        // Firestore draft query below does not wait for this call.
        if (mAuth.getCurrentUser() == null) {
            FirebaseService.getInstance().signIn(new Callback<FirebaseUser>() {
                @Override
                public void onFailed(Throwable e) {

                }

                @Override
                public void onSuccess(FirebaseUser object) {

                }
            });
        }

        // A fresh launch takes its values from the Intent and MOVIMemberApp, while a recreated
        // activity restores the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            website = MOVIMemberApp.getInstance().getWebsite();
            iCareMember = (ICareMember) getIntent().getSerializableExtra("ICareMember");
        } else {
            phone = savedInstanceState.getString("Phone");
            socialId = savedInstanceState.getString("SocialId");
            dob = savedInstanceState.getString("Birthday");
            website = (Website) savedInstanceState.getSerializable("Website");
            name = savedInstanceState.getString("FullName");
            iCareMember = (ICareMember) savedInstanceState.getSerializable("ICareMember");
        }


        // findViews must run first, because setData uses its views and the iCareMemberBody it
        // creates. website must already be set, since both methods read it.
        findViews();
        setData();
        queryDataFromFirebase();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys must match the ones read in onCreate; losing one would leave that field null
        // after recreation.
        super.onSaveInstanceState(outState);
        outState.putString("Phone", phone);
        outState.putString("SocialId", socialId);
        outState.putString("Birthday", dob);
        outState.putSerializable("Website", website);
        outState.putString("FullName", name);
        outState.putSerializable("ICareMember", iCareMember);
    }

    /**
     * Binds the views, creates an empty iCareMemberBody and sets up the horizontal ID-photo list
     * with its removal listener.
     */
    private void findViews() {
        layoutUpload = findViewById(R.id.layout_upload);
        layoutInfo = findViewById(R.id.layout_more_info);
        icCountry = findViewById(R.id.ic_country);
        editPhone = findViewById(R.id.edit_social_id_or_phone);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        continueBtn = findViewById(R.id.btn_sign_in);
        continueBtn.setOnClickListener(this);
        editSocialId = findViewById(R.id.edit_social_id);
        editName = findViewById(R.id.edit_full_name);
        editDob = findViewById(R.id.tv_date_of_birth);
        layoutDob = findViewById(R.id.layout_date_of_birth);
        layoutDob.setOnClickListener(this);
        layoutUploadYourNationalIdCardPhotos = findViewById(R.id.layout_upload_your_national_id_card_photos);
        layoutUploadYourNationalIdCardPhotos.setOnClickListener(this);
        tvUploadNIDPhotos = findViewById(R.id.tv_upload_nid_photos_title);
        tvUploadNIDPhotosError = findViewById(R.id.tv_upload_nid_photos_error);
        iCareMemberBody = new ICareMemberBody();
        rvNationalId = findViewById(R.id.rv_national_id);
        rvNationalId.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The same 1000 is the media-result case handled in onActivityResult.
        nationalAdapter = new UploadSocialPhotoAdapter(this, 1000);
        // In production the adapter is limited to camera capture.
        if (PreferenceService.getInstance(this).getEnvironment() == BuildVersion.PRODUCTION) {
            nationalAdapter.setOnlyCapture(true);
        }
        // Only items whose asset URL starts with "http" (already uploaded) are unwound. The
        // matching nationalPhotos slot is emptied, then the first image with that URL is removed
        // from the images list and its ID from the documents list.
        nationalAdapter.setOnItemRemovedListener(new UploadPhotoAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(UploadBody item) {
                if (iCareMemberBody == null || item.getAssetUrl() == null || item.getAssetUrl().indexOf("http") != 0) {
                    return;
                }
                if (Utils.isNotEmpty(iCareMemberBody.getImages())) {
                    for (int i = 0; i < nationalPhotos.size(); i++) {
                        if (nationalPhotos.get(i).equals(item.getAssetUrl())) {
                            nationalPhotos.set(i, "");
                            break;
                        }
                    }
                    for (int i = 0; i < iCareMemberBody.getImages().size(); i++) {
                        if (iCareMemberBody.getImages().get(i).getAssetUrl().equals(item.getAssetUrl())) {
                            UploadBody removedImage = iCareMemberBody.getImages().remove(i);
                            iCareMemberBody.getDocuments().remove(removedImage.getId());
                            return;
                        }
                    }
                }
            }
        });
        rvNationalId.setAdapter(nationalAdapter);
        btnRegister = findViewById(R.id.btn_register);
        // The register button appears only for websites other than "vn" and opens
        // NewICareMemberActivity directly.
        if (website != null && !website.getCode().equalsIgnoreCase("vn")) {
            btnRegister.setVisibility(View.VISIBLE);
            btnRegister.setOnClickListener(this);
        }
    }

    /**
     * Copies the social ID into its field and loads the country flag from assets as
     * countries/<code>.png. Any failure, including a missing file or a null website, leaves the
     * icon unset.
     */
    private void setData() {
        editSocialId.setText(socialId);
        try (InputStream in = getAssets().open(String.format("countries/%s.png", website.getCode().toLowerCase()))) {
            Drawable d = Drawable.createFromStream(in, null);
            icCountry.setImageDrawable(d);
        } catch (Exception e) {

        }

        // Used by autoFillData's mismatch dialog. Accepting sets correctId and replaces the typed
        // ID with the one extracted by OCR.
        informationListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                correctId = true;
                if (extractSocialId != null && !extractSocialId.isEmpty()) {
                    editSocialId.setText(extractSocialId);
                }
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };
        // A chosen ID type triggers OCR only in production; in other environments the choice has
        // no effect.
        nationalIdTypeDialogListener = type -> {
            if (PreferenceService.getInstance().getEnvironment() == BuildVersion.PRODUCTION) {
                fetchData(type);
            }
        };

        setupStoreId();
        // Selecting a store in StoreIdDialog registers at once.
        storeIdDialogListener = store -> {
            selectedStore = store;
            goRegister();
        };
        // An existing member means this screen is updating that member's registration form rather
        // than creating a new member.
        if (iCareMember != null) {
            iCareMemberBody.setRegistrationForm(true);
        }
    }


    /**
     * When stores are cached, those from other websites are dropped and the rest sorted in reverse
     * NORTH_FIRST order. With no cache or no website, the list is fetched from the server and this
     * method runs again on success.
     */
    private void setupStoreId() {
        stores = PreferenceService.getInstance(this).getListStore();
        if (Utils.isNotEmpty(stores) && website != null) {
            // The loop walks backwards so that removing an entry does not shift the indices still
            // to be visited.
            for (int i = stores.size() - 1; i >= 0; i--) {
                if (stores.get(i).getWebsiteId() != website.getId()) {
                    stores.remove(i);
                }
            }
            Collections.sort(stores, Collections.reverseOrder(Store.NORTH_FIRST));
        } else {
            loadStoreFromServer();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == backBtn) {
            onBackPressed();
        } else if (view == layoutDob) {
            // The picker allows dates from 200 years ago up to today. It opens on a previously
            // chosen date, or else on 1 January of the year 18 years back; for a current year Y,
            // that is Y-18.
            Calendar minDate = Calendar.getInstance();
            minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 200);

            Calendar maxDate = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - 18);
            Calendar defaultDate = Calendar.getInstance();
            defaultDate.set(calendar.get(Calendar.YEAR), 0, 1);
            Calendar date = dobCalendar != null ? dobCalendar : defaultDate;

            showDialogDatePicker(date, minDate, maxDate, (datePicker, year, month, day) -> {
                Calendar newDate = Calendar.getInstance();
                // DatePicker reports a zero-based month, which Calendar.set also expects, so the
                // month is passed through unchanged.
                newDate.set(year, month, day);
                dobCalendar = newDate;
                dob = Utils.formatDate(newDate.getTimeInMillis());
                editDob.setText(dob);
            });
        } else if (view == continueBtn) {
            // The branches are not chained with else. A phone login started in the first branch
            // runs asynchronously, so showUpload is still false when the next two checks run and
            // neither of them fires.
            if (isValidateFields()) {
                if (!showUpload) {
                    // First phase: log in by phone only.
                    phoneForPermission = phone;
                    socialIdForPermission = null;
                    websiteForPermission = website;
                    NewCaptureLoginActivityPermissionsDispatcher.initAskLocationPermissionWithPermissionCheck(NewCaptureLoginActivity.this);
                }
                if (showUpload && correctId) {
                    // The user accepted the extracted ID, so log in by social ID instead of by
                    // phone.
                    phoneForPermission = null;
                    socialIdForPermission = socialId;
                    websiteForPermission = website;
                    NewCaptureLoginActivityPermissionsDispatcher.initAskLocationPermissionWithPermissionCheck(NewCaptureLoginActivity.this);
                }
                if (showUpload && !correctId) {
                    // isAllowedContinue becomes true after a non-production upload or a successful
                    // OCR call. Until then Continue only shows the provide-information error.
                    if (!isAllowedContinue) {
                        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                        InformationDialog.newInstance(activity, getString(R.string.error), getString(R.string.provide_information), 0)
                                .show(activity.getSupportFragmentManager(), "dialog");
                        return;
                    }

                    // Registration needs a store. The existing member's store is used when it is
                    // in the list; otherwise setStore falls back to the saved store or the picker.
                    if (iCareMember == null || stores.isEmpty()) {
                        setStore();
                    } else {
                        for (Store s: stores) {
                            if (s.getId() == iCareMember.getStoreId()) {
                                selectedStore = s;
                                goRegister();
                                break;
                            }
                        }
                        if (selectedStore == null) {
                            setStore();
                        }
                    }
                    // Sends the website event on every registration attempt, whichever store path
                    // was taken.
                    updateDataFirebase();
                }
            }
        } else if (view == btnRegister) {
            // Request code 33 is answered in onActivityResult by opening WelcomeActivity with the
            // returned social ID.
            MOVIMemberApp.getInstance().startActivityForResult(NewICareMemberActivity.class, 33);
        } else if (view == layoutUploadYourNationalIdCardPhotos) {
            InformationDialog.newInstance(this, null, getString(R.string.learn_more_upload_your_national_id_card_photos), 0)
                    .show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * A saved store preference takes priority over the picker dialog. When a saved store exists,
     * the dialog is skipped even if no list entry matches it, and then nothing else happens.
     */
    private void setStore() {
        Store selectStore = PreferenceService.getInstance(this).getSelectedStore();
        if (selectStore != null) {
            for (Store s: stores) {
                if (s.getId() == selectStore.getId()) {
                    selectedStore = s;
                    goRegister();
                    break;
                }
            }
            return;
        }
        StoreIdDialog.newInstance(this, stores, storeIdDialogListener)
                .show(getSupportFragmentManager(), "dialog");
    }

    private boolean isAllowedContinue = false;

    /**
     * Reads the phone from its field, then validates by phase. The phone-only phase needs a
     * non-empty phone, exactly 10 characters on "vn". The upload phase checks photos first, then
     * phone, social ID and name, stopping at the first failure with a snackbar.
     */
    private boolean isValidateFields() {
        phone = editPhone.getText().toString();
        if (!showUpload) {
            if (TextUtils.isEmpty(phone)) {
                showTopSnackBar(getString(R.string.error_empty_phone_number));
                return false;
            } else if (website.getCode().equalsIgnoreCase("vn") && phone.length() != 10) {
                showTopSnackBar(getString(R.string.error_phone_number_invalid));
                return false;
            }
        } else {
            socialId = editSocialId.getText().toString().trim();
            dob = editDob.getText().toString().trim();
            name = editName.getText().toString().trim();

            int indexMissingPhoto = -1;
            // isMissingPhoto codes 0, 1 and 2 select the messages for no photos, front missing and
            // back missing. Any other value passes and clears the error styling.
            if ((indexMissingPhoto = nationalAdapter.isMissingPhoto()) == 0) {
                showNIDError(getString(R.string.error_empty_national_id_photo));
                return false;
            } else if (indexMissingPhoto == 1) {
                showNIDError(getString(R.string.error_empty_front_national_id_photo));
                return false;
            } else if (indexMissingPhoto == 2) {
                showNIDError(getString(R.string.error_empty_back_national_id_photo));
                return false;
            } else {
                tvUploadNIDPhotos.setTextColor(getResources().getColor(R.color.primary_text));
                tvUploadNIDPhotosError.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(phone)) {
                showTopSnackBar(getString(R.string.error_empty_phone_number));
                return false;
            } else if (website.getCode().equalsIgnoreCase("vn") && !Utils.isValidPhoneVN(phone)) {
                showTopSnackBar(getString(R.string.error_phone_number_invalid));
                return false;
            }

            if (TextUtils.isEmpty(socialId)) {
                showTopSnackBar(getString(R.string.error_empty_social_id));
                editSocialId.requestFocus();
                return false;
            } else if (website.getCode().equalsIgnoreCase("vn") && (socialId.length() != 9 && socialId.length() != 12)) {
                showTopSnackBar(getString(R.string.error_social_id_invalid));
                editSocialId.requestFocus();
                return false;
            }

            // Name is optional; it is checked only when the user entered one.
            if (!TextUtils.isEmpty(name) && !Utils.isValidName(name)) {
                showTopSnackBar(getString(R.string.error_name_invalid));
                editName.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Marks the upload title in the primary colour, shows the inline error and repeats the message
     * as a snackbar.
     */
    private void showNIDError(String string) {
        layoutUpload.requestFocus();
        tvUploadNIDPhotos.setTextColor(getResources().getColor(R.color.colorPrimary));
        tvUploadNIDPhotosError.setVisibility(View.VISIBLE);
        tvUploadNIDPhotosError.setText(string);
        showTopSnackBar(string);
    }

    /**
     * A null start date opens the picker on today. Null minimum or maximum leaves that side
     * unbounded.
     */
    protected void showDialogDatePicker(Calendar calendar, Calendar minimal, Calendar maximal, DatePickerDialog.OnDateSetListener onDateSetListener) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, onDateSetListener, year, month, day);
        DatePicker datePicker = dialog.getDatePicker();
        if (minimal != null) {
            datePicker.setMinDate(minimal.getTimeInMillis());
        }
        if (maximal != null) {
            datePicker.setMaxDate(maximal.getTimeInMillis());
        }
        dialog.show();
    }

    /**
     * Shows progress and calls the Magento login with either phone or social ID; website must be
     * non-null for its ID. On success it moves on to fetching the B2B member record.
     */
    private void actionLogin(final String phone, final String socialId, final Website website) {
        continueBtn.startIndeterminateProgress();
        MagentoService.getInstance().login("", null, phone, socialId, website.getId(), new Callback<UserModel>() {
            @Override
            public void onSuccess(UserModel object) {
                getICareMemberInfo(object, website);
            }

            @Override
            public void onFailed(Throwable throwable) {
                continueBtn.idle();
                // A failed social-ID login means no account exists, so the flow moves on to store
                // selection and registration.
                if (showUpload && correctId) {
                    setStore();
                }

                // A failed phone login on "vn" opens the ID-upload section and asks for camera and
                // storage; on other websites it only reports a wrong phone number.
                if (!showUpload) {
                    if (NewCaptureLoginActivity.this.website != null && NewCaptureLoginActivity.this.website.getCode().equalsIgnoreCase("vn")) {
                        layoutUpload.setVisibility(View.VISIBLE);
                        layoutInfo.setVisibility(View.VISIBLE);
                        showUpload = true;
                        MOVIMemberApp.getInstance().setCurrentActivity(NewCaptureLoginActivity.this);
                        NewCaptureLoginActivityPermissionsDispatcher.initAskPermissionWithPermissionCheck(NewCaptureLoginActivity.this);
                    } else {
                        showTopSnackBar(getString(R.string.wrong_phone_number));
                    }
                }
            }
        });
    }

    /**
     * Fetches the B2B member on a new thread and delivers it on the main thread. A response with
     * no data is turned into an error in the map step, so it reaches the error handler with the
     * message "iCareMember not found".
     */
    public void getICareMemberInfo(UserModel member, Website website) {
        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi().getICareMember(member.getOrganizationId(), member.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(responseApi -> {
                    if (responseApi.getData() == null) {
                        throw new RuntimeException("iCareMember not found");
                    }
                    return responseApi.getData();
                }).subscribe(iCareMember -> {
            MOVIMemberApp.getInstance().setICareMember(iCareMember);
            MOVIMemberApp.getInstance().hideProgressDialog();
            // An approval value of 0 behaves like a failed login and opens the upload path, 1
            // reports a pending form, and any other value completes the login.
            switch (iCareMember.getICareFormApproved()) {
                case 0: {
                    continueBtn.idle();
                    if (showUpload && correctId) {
                        setStore();
                    }
                    if (!showUpload) {
                        if (NewCaptureLoginActivity.this.website != null && NewCaptureLoginActivity.this.website.getCode().equalsIgnoreCase("vn")) {
                            layoutUpload.setVisibility(View.VISIBLE);
                            layoutInfo.setVisibility(View.VISIBLE);
                            showUpload = true;
                            MOVIMemberApp.getInstance().setCurrentActivity(NewCaptureLoginActivity.this);
                            NewCaptureLoginActivityPermissionsDispatcher.initAskPermissionWithPermissionCheck(NewCaptureLoginActivity.this);
                        } else {
                            showTopSnackBar(getString(R.string.wrong_phone_number));
                        }
                    }
                }
                break;
                case 1: {
                    continueBtn.idle();
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog.newInstance(this, getString(R.string.information),
                            getString(R.string.have_registration_form_pending_approval), 0)
                            .show(activity.getSupportFragmentManager(), "dialog");
                }
                break;
                default:
                    // The credentials that succeeded are persisted. Login-by-phone is stored as
                    // the opposite of correctId, so a social-ID login saves false.
                    PreferenceService.getInstance(this).setPhoneNumber(phone);
                    PreferenceService.getInstance(this).setSocialId(socialId);
                    if(correctId) {
                        PreferenceService.getInstance(this).setLoginByPhone(false);
                    } else {
                        PreferenceService.getInstance(this).setLoginByPhone(true);
                    }
                    PreferenceService.getInstance(this).setWebsiteId(website.getId());
                    PreferenceService.getInstance(this).setCountryCode(website.getCode());
                    handleLoginSuccess(member, website);
                    break;
            }
                }, throwable -> {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    continueBtn.idle();
                    MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                });
    }

    /**
     * Sets a language from the member's country when none is saved: "la" gives "lo", "kh" gives
     * "km", "vn" gives "vi" and anything else "en". It then routes by security status.
     */
    private void handleLoginSuccess(UserModel member, Website website) {
        if (TextUtils.isEmpty(PreferenceService.getInstance(this).getLanguageCode())) {
            String langCode;
            String countryCode = member.getCountryCode();
            switch (countryCode) {
                case "la":
                    langCode = "lo";
                    break;
                case "kh":
                    langCode = "km";
                    break;
                case "vn":
                    langCode = "vi";
                    break;
                default:
                    langCode = "en";
                    break;
            }
            PreferenceService.getInstance(this).setLanguageCode(langCode);
            MOVIMemberApp.getInstance().changeLanguage(langCode);
        }

        UserModel.Security security = member.getSecurity();
        Bundle bundle = new Bundle();
        // No security record, or a status of "active" or "changed", means the member only needs
        // the passcode screen. Any other status starts first-time setup.
        if (security == null || security.getStatus().equals("active") || security.getStatus().equals("changed")) {
            bundle.putInt("Type", NewPasscodeActivity.TYPE_AUTH);
            bundle.putSerializable("User", member);
            if (correctId) {
                bundle.putSerializable("LoginViaSocial", true);
            } else {
                bundle.putSerializable("LoginViaSocial", false);
            }
            MOVIMemberApp.getInstance().startActivity(NewPasscodeActivity.class, bundle);
        } else {
            bundle.putSerializable("User", member);
            if (website.getCode().equalsIgnoreCase("vn")) {
                Store store = new Store();
                store.setId(member.getStoreId());
                MOVIMemberApp.getInstance().setStore(store);
                // nextInt(8999) returns 0 to 8998, so adding 1000 yields a four-digit code from
                // 1000 to 9998.
                SecureRandom secureRandom = new SecureRandom();
                String verificationCode = Integer.toString(secureRandom.nextInt(8999) + 1000);
                bundle.putString("VerificationCode", verificationCode);
                // Request code 20 returns to onActivityResult, which then opens password setup for
                // the returned user.
                MOVIMemberApp.getInstance().startActivityForResult(AuthenticateActivity.class, bundle, 20);
            } else {
                bundle.putInt("Type", SetUpPasswordActivity.TYPE_REGISTER);
                MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
            }
        }
        continueBtn.idle();
    }

    /**
     * Pushes a "test" event carrying the website name. It is called from Continue and from onStop.
     */
    private void updateDataFirebase() {
        Bundle bundle = new Bundle();
        bundle.putString("Website", website.getName());
        pushToFirebase("test", bundle);
    }
    @Override
    public void onStop() {
        // Every stop pushes the website as a "test" event; website must be non-null at that
        // point.
        updateDataFirebase();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Returning from AuthenticateActivity forwards the "User" extra to password setup
                // in register mode.
                case 20: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Type", SetUpPasswordActivity.TYPE_REGISTER);
                    bundle.putSerializable("User", data.getSerializableExtra("User"));
                    MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
                    break;
                }
                case 33:
                    // Returning from either registration screen opens WelcomeActivity with the
                    // returned member's social ID, or an empty string when none came back.
                    ICareMember iCareMember = (ICareMember) data.getSerializableExtra("ICareMember");
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    intent.putExtra("SocialId", iCareMember != null ? iCareMember.getSocialId() : "");
                    startActivity(intent);
                    break;
                case 1000:
                    // Photos picked or captured through the adapter. Nothing is done for an empty
                    // result.
                    List<String> selectedPhotoPaths = AppUtils.onReceiveMediaResults(this, requestCode, data);
                    if (Utils.isEmpty(selectedPhotoPaths) || iCareMemberBody == null) {
                        return;
                    }
                    // With two photos, the back (position 1) is uploaded after 500 ms and the
                    // front (position 0) after 2000 ms. The gap lets the first upload start before
                    // the second, and each upload shows its own progress dialog.
                    if (selectedPhotoPaths.size() > 1) {
                        UploadBody uploadBackBody = new UploadBody(this, selectedPhotoPaths.get(1), iCareMemberBody.getUploadType());
                        uploadBackBody.setPosition(1);
                        new Handler().postDelayed(() -> {
                            uploadPhoto(uploadBackBody);
                        }, 500);

                        UploadBody uploadFrontBody = new UploadBody(this, selectedPhotoPaths.get(0), iCareMemberBody.getUploadType());
                        uploadFrontBody.setPosition(0);
                        new Handler().postDelayed(() -> {
                            uploadPhoto(uploadFrontBody);
                        }, 2000);
                    } else {
                        // A single photo is shown in the list at once and uploaded after 500 ms.
                        UploadBody body = new UploadBody(this, selectedPhotoPaths.get(0), iCareMemberBody.getUploadType());
                        nationalAdapter.addPhoto(body);
                        new Handler().postDelayed(() -> {
                            uploadPhoto(body);
                        }, 500);
                    }
                    break;
            }
        }
    }

    /**
     * Re-wraps the item's file as a "SOCIAL_ID" document and uploads it. On success the result is
     * placed in the adapter, the body's images and documents, and the nationalPhotos slot.
     */
    private void uploadPhoto(final UploadBody item) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.uploading));
        UploadBody body = new UploadBody(this, item.getAssetFile(), "SOCIAL_ID", item.getType());
        B2BService.getInstance().uploadDocument(body, new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody object) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                int index = 0;
                if (iCareMemberBody != null) {
                    // addPhoto returns the slot index, which becomes the uploaded object's
                    // position. addPhoto must return 0 or 1 here, since nationalPhotos holds two
                    // slots.
                    index = nationalAdapter.addPhoto(item);
                    object.setPosition(index);
                    iCareMemberBody.getImages().add(object);
                    iCareMemberBody.getDocuments().add(object.getId());
                    nationalAdapter.update(index, object);
                }
                // index stays 0 when iCareMemberBody is null, so adapter slot 0 still receives the
                // uploaded object.
                if (index == 0) {
                    nationalAdapter.update(index, object);
                }
                nationalPhotos.set(index, object.getAssetUrl());

                // In production each upload tries OCR, which runs only once both sides are
                // uploaded. Other environments allow Continue straight after the first successful
                // upload.
                if (PreferenceService.getInstance(NewCaptureLoginActivity.this).getEnvironment() == BuildVersion.PRODUCTION) {
                    fetchData(null);
                } else {
                    isAllowedContinue = true;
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
     * ID number taken from recognition or OCR. goRegister compares it with the typed ID to set the
     * matching flag.
     */
    private String extractSocialId;
    /**
     * Extraction attempt counters for the front and back sides, persisted through
     * PreferenceService together with a limit time.
     */
    private int countUploadFront;
    private int countUploadBack;
    /**
     * Applies the same expiry reset as onCreate, then records one more attempt for the side given:
     * for example, stored counts front 2 and back 1 become 3 and 1 when position is 0. It then
     * sends the image URL for recognition, and correctId is cleared first so only a fresh
     * confirmation can set it.
     */
    private void recognize(final UploadBody uploadBody, String url, final int position) {
        correctId = false;
        long limitTime = PreferenceService.getInstance(NewCaptureLoginActivity.this).getExtractDataLimitTime();
        if (limitTime > 0 && limitTime - System.currentTimeMillis() < 0) {
            if (countUploadFront != 0 || countUploadBack != 0) {
                PreferenceService.getInstance(NewCaptureLoginActivity.this).setExtractDataCallTime(0, 0);
            }
        }
        countUploadFront = PreferenceService.getInstance(NewCaptureLoginActivity.this).getExtractDataFrontTime();
        countUploadBack = PreferenceService.getInstance(NewCaptureLoginActivity.this).getExtractDataBackTime();
        if (position == 0) {
            PreferenceService.getInstance(NewCaptureLoginActivity.this).setExtractDataCallTime(++countUploadFront, countUploadBack);
        } else {
            PreferenceService.getInstance(NewCaptureLoginActivity.this).setExtractDataCallTime(countUploadFront, ++countUploadBack);
        }
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.analysing_data));
        MagentoService.getInstance().recognize(url, null, true, new Callback<RecognizeResponse.Result>() {
            @Override
            public void onSuccess(RecognizeResponse.Result object) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // Only the front side stores the raw recognition data as the body's text
                // extraction.
                if (iCareMemberBody != null && position == 0) {
                    TextExtraction textExtraction = new TextExtraction(uploadBody.getId(), object.getRawData(), iCareMemberBody);
                    iCareMemberBody.setAssetExtraction(textExtraction);
                }
                if (object.getIdImage() != null && object.getIdImage().getIdDetail() != null) {
                    IdImage.IdDetail detail = object.getIdImage().getIdDetail();
                    // A front-side ID number that differs from the typed one, ignoring case, asks
                    // the user to confirm it; an equal one simply replaces the field text.
                    if (Utils.isNotEmpty(detail.getIdNumber()) && position == 0) {
                        extractSocialId = detail.getIdNumber();
                        iCareMemberBody.setExtractId(extractSocialId);
                        if (!detail.getIdNumber().equalsIgnoreCase(editSocialId.getText().toString())) {
                            showConfirmIdDialog(detail);
                        } else {
                            editSocialId.setText(detail.getIdNumber());
                        }
                    }
                    updateDataFromRecognize(detail, position);
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(getResources().getString(R.string.can_not_get_card_id));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to the dispatcher so the location and camera callbacks above fire.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NewCaptureLoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    FirebaseAuth mAuth;
    FirebaseFirestore db;
    /**
     * Firestore ID of the pending draft found at start. It is cleared after the draft is marked
     * skipped.
     */
    private String draftId;

    /**
     * Looks up drafts with status "pending" for this device ID. Only the first match is offered,
     * and a failed query shows nothing.
     */
    private void queryDataFromFirebase() {
        db.collection("iCareMemberDraft")
                .whereEqualTo("device_id", MOVIMemberApp.getInstance().getDeviceId_2())
                .whereEqualTo("status", "pending")
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult().size() > 0) {
                        List<DocumentSnapshot> documents = task.getResult().getDocuments();
                        draftId = documents.get(0).getId();
                        showGoDraftDialog(documents.get(0).getData());
                    }
                });
    }

    private void showGoDraftDialog(final Map<String, Object> data) {
        // Not cancelable, so the user must pick Yes to resume the draft or No to mark it skipped.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        View customTitle = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
        TextView title = customTitle.findViewById(R.id.title);
        title.setText(R.string.information);
        title.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_alertdialog_with_corner_title_blue));
        builder.setCustomTitle(customTitle);
        builder.setCancelable(false);
        builder.setMessage("You have an incomplete form.\nDo you want to continue?");
        builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            // Yes rebuilds a body from the draft's fields, shares it through MOVIMemberApp and
            // loads stores before opening the registration screen.
            ICareMemberBody iCareMemberBody = new ICareMemberBody(data);
            MOVIMemberApp.getInstance().setiCareMemberBody(iCareMemberBody);
            getStoreFromServer(iCareMemberBody);
            dialogInterface.dismiss();
        });
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> {
            // No marks the draft skipped and clears any body held by MOVIMemberApp.
            updateDataToFirestore();
            MOVIMemberApp.getInstance().setiCareMemberBody(null);
            dialogInterface.cancel();
            dialogInterface.dismiss();
        });
        AppUtils.createAlertDialogWithSize(builder, 1.0, 0.75);
    }

    /**
     * Finds the store whose ID matches the draft's store ID, then opens the registration screen
     * with the draft ID under request code 33. If no store matches, the screen still opens with no
     * store set.
     */
    private void getStoreFromServer(final ICareMemberBody iCareMemberBody) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.loading));
        MagentoService.getInstance().getListStore(new Callback<List<Store>>() {
            @Override
            public void onSuccess(List<Store> objects) {
                for (int i = 0; i < objects.size(); i++) {
                    if (objects.get(i).getId() == iCareMemberBody.getStoreId()) {
                        Store store = objects.get(i);
                        MOVIMemberApp.getInstance().setStore(store);
                        MOVIMemberApp.getInstance().getiCareMemberBody().setStore(store);
                        // The parameter shadows the field, so this line sets the store on this
                        // screen's own body, while the previous line updates the draft body held
                        // by MOVIMemberApp.
                        NewCaptureLoginActivity.this.iCareMemberBody.setStore(store);
                        break;
                    }
                }
                MOVIMemberApp.getInstance().hideProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putString("DraftId", draftId);
                MOVIMemberApp.getInstance().startActivityForResult(NewICareMemberNewActivity.class, bundle, 33);
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
            }
        });
    }

    /**
     * Sets the draft's status to "skip" and stamps updated_at with the current time. draftId is
     * cleared whether the update succeeds or fails, and a failure also shows a message.
     */
    private void updateDataToFirestore() {
        final DocumentReference sfDocRef = db.collection("iCareMemberDraft").document(draftId);
        Map<String, Object> map = new HashMap<>();
        Date time = Calendar.getInstance().getTime();
        map.put("updated_at", new Timestamp(time));
        map.put("status", "skip");
        sfDocRef.update(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        draftId = "";
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        draftId = "";
                        MOVIMemberApp.getInstance().showSnackBarMessage("Failed to update draft");
                    }
                });
    }

    /**
     * Front-side results (position 0) fill name, birth date, permanent address and gender. Other
     * positions fill the issuance date and place on the body.
     */
    private void updateDataFromRecognize(IdImage.IdDetail detail, int position) {
        if (position == 0) {
            if (Utils.isNotEmpty(detail.getName())) {
                editName.setText(detail.getName());
            }
            if (detail.getBirthday() != null) {
                dobCalendar = detail.getBirthday();
                editDob.setText(Utils.formatDate(dobCalendar.getTimeInMillis()));
            }
            if (Utils.isNotEmpty(detail.getAddress()) && iCareMemberBody != null) {
                Address address = new Address();
                // Comma-separated addresses are split into parts. The first part is the street,
                // the last part yields the city, the second-to-last the district and the
                // third-to-last the ward. For example, "S, W, D, P.C" gives street "S", city "C",
                // district " D" and ward " W", with the leading spaces kept.
                if (detail.getAddress().contains(",")) {
                    String[] fields = detail.getAddress().split(",");
                    address.setStreet(fields[0]);
                    if (fields[fields.length - 1].contains(".")) {
                        String[] cityDerevatives = fields[fields.length - 1].split("\\.");
                        address.setCity(cityDerevatives[cityDerevatives.length - 1]);
                    } else {
                        // With no dot in the last part, the city is its last two whitespace
                        // tokens. For example, " Ab Cd Ef" splits into "", "Ab", "Cd", "Ef" and
                        // gives "Cd Ef".
                        String city = fields[fields.length - 1];
                        String[] cityDerevatives = city.split("\\s");
                        StringBuilder builder = new StringBuilder();
                        if (cityDerevatives.length > 1) {
                            builder.append(cityDerevatives[cityDerevatives.length - 2]).append(" ").append(cityDerevatives[cityDerevatives.length - 1]);
                            address.setCity(builder.toString());
                        } else {
                            address.setCity(city);
                        }
                    }
                    if (fields.length > 1 && Utils.isNotEmpty(fields[fields.length - 2])) {
                        address.setDistrict(fields[fields.length - 2]);
                    }
                    if (fields.length > 2 && Utils.isNotEmpty(fields[fields.length - 3])) {
                        address.setWard(fields[fields.length - 3]);
                    }
                } else {
                    // An address without commas becomes the street as a whole, and its last two
                    // words become the city. A single word sets no city.
                    String[] cityDerevatives = detail.getAddress().split("\\s");
                    StringBuilder builder = new StringBuilder();
                    if (cityDerevatives.length > 1) {
                        builder.append(cityDerevatives[cityDerevatives.length - 2]).append(" ").append(cityDerevatives[cityDerevatives.length - 1]);
                        address.setCity(builder.toString());
                    }
                    address.setStreet(detail.getAddress());
                }
                address.setType(1);
                iCareMemberBody.setPermanentAddress(address);
            }
            if (Utils.isNotEmpty(detail.getGender()) && iCareMemberBody != null) {
                iCareMemberBody.setGender(AppUtils.getGender(detail.getGender()));
            }
        } else {
            if (detail.getIssuanceDate() != null) {
                iCareMemberBody.setIssuanceDate(detail.getIssuanceDate());
            }
            if (Utils.isNotEmpty(detail.getIssueLocation()) && iCareMemberBody != null) {
                iCareMemberBody.setIssuancePlace(detail.getIssueLocation());
            }
        }
    }

    /**
     * Shows progress while the store list loads. A failure shows an error with a retry button that
     * calls this method again.
     */
    private void loadStoreFromServer() {
        showProgress();

        MagentoService.getInstance().getListStore(new Callback<List<Store>>() {
            @Override
            public void onSuccess(List<Store> objects) {
                showContent();
                setupStoreId();
            }

            @Override
            public void onFailed(Throwable throwable) {
                showError(throwable.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadStoreFromServer();
                    }
                });
            }
        });
    }

    /**
     * Copies the form into the existing member, or into the body together with document positions.
     * It then shares the body and store through MOVIMemberApp and opens the registration screen
     * under request code 33.
     */
    private void goRegister() {
        if (iCareMember != null) {
            iCareMember.setFullName(editName.getText().toString().trim());
            iCareMember.setPhone(editPhone.getText().toString().trim());
            iCareMember.setSocialId(editSocialId.getText().toString().trim());
            iCareMember.setBirthDate(dobCalendar);
            iCareMember.setGender(iCareMemberBody.getGender());
            iCareMember.setIssuanceDate(iCareMemberBody.getIssuanceDate());
            iCareMember.setIssuancePlace(iCareMemberBody.getIssuancePlace());
            // The adapter's current photo list becomes the member's documents as it stands.
            iCareMember.setDocuments(nationalAdapter.getData());
        } else {
            iCareMemberBody.setFullName(editName.getText().toString().trim());
            iCareMemberBody.setMobilePhone(editPhone.getText().toString().trim());
            iCareMemberBody.setSocialId(editSocialId.getText().toString().trim());
            iCareMemberBody.setBirthDate(dobCalendar);
            // Positions are rebuilt from the adapter order. A document with a negative position
            // takes its list index, and each non-null document is recorded as its ID with its
            // index.
            iCareMemberBody.getDocumentPositions().clear();
            List<UploadBody> documents = nationalAdapter.getData();
            for (int i = 0; i < documents.size(); i++) {
                if (documents.get(i) != null) {
                    if (documents.get(i).getPosition() < 0) {
                        documents.get(i).setPosition(i);
                    }
                    iCareMemberBody.getDocumentPositions().add(new DocumentPosition(documents.get(i).getId(), i));
                }
            }
        }

        MOVIMemberApp.getInstance().setiCareMemberBody(iCareMemberBody);
        MOVIMemberApp.getInstance().setStore(selectedStore);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Website", MOVIMemberApp.getInstance().getWebsite());
        bundle.putSerializable("ICareMember", iCareMember);
        // Both flags are true only when an existing member is being updated.
        bundle.putBoolean("CreateFakeOrder", iCareMember != null);
        bundle.putBoolean("IsPotential", iCareMember != null);
        MOVIMemberApp.getInstance().startActivityForResult(NewICareMemberNewActivity.class, bundle, 33);

        // The match flag is 1 when the typed ID equals the extracted one, ignoring case, and 0
        // otherwise, including when nothing was extracted.
        if (iCareMemberBody.getAssetExtraction() != null) {
            if (editSocialId.getText().toString().equalsIgnoreCase(extractSocialId)) {
                iCareMemberBody.getAssetExtraction().setMatchingInputData(1);
            } else {
                iCareMemberBody.getAssetExtraction().setMatchingInputData(0);
            }
        }
    }

    private void showConfirmIdDialog(final IdImage.IdDetail detail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        View customTitle = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
        TextView title = customTitle.findViewById(R.id.title);
        title.setText(R.string.information);
        title.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_alertdialog_with_corner_title_blue));
        builder.setCustomTitle(customTitle);
        builder.setCancelable(false);
        // The message is parsed as HTML, so any markup in the mismatch_social_id string is
        // rendered around the extracted number.
        builder.setMessage(Html.fromHtml(getString(R.string.mismatch_social_id, detail.getIdNumber())));
        // Accepting sets correctId, puts the extracted number in the ID field and reapplies the
        // front-side details. Declining only closes the dialog, so correctId stays false from
        // recognize.
        builder.setPositiveButton(R.string.that_correct, (dialogInterface, i) -> {
            correctId = true;
            editSocialId.setText(detail.getIdNumber());
            updateDataFromRecognize(detail, 0);
        });
        builder.setNegativeButton(R.string.no, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        AppUtils.createAlertDialogWithSize(builder, 1.0, 0.75);
    }

    /**
     * Loads the photo URL as a bitmap and re-uploads it through GoogleTokenVerificationService.
     * The URL returned is then recognized as the front side.
     */
    private void loadImageFromS3(final UploadBody object, String photoUrl) {
        MOVIMemberApp.getInstance().showProgressDialog("Loading ...");
        Glide.with(this).asBitmap()
                .load(photoUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage("Something went wrong");
                        // Returning false leaves Glide's normal failure handling in place after
                        // the message is shown.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        GoogleTokenVerificationService.getInstance().upload(resource, new Callback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                recognize(object, result, 0);
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                MOVIMemberApp.getInstance().hideProgressDialog();
                                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                            }
                        });
                        // Returning false lets Glide continue normal delivery; the upload has
                        // already started from the bitmap.
                        return false;
                    }
                }).submit();
    }

    /**
     * Does nothing until both sides have uploaded URLs. The first call fetches a transaction code
     * and re-enters itself; later calls send both URLs for OCR.
     */
    private void fetchData(String type) {
        if (!nationalPhotos.get(0).isEmpty() && !nationalPhotos.get(1).isEmpty()) {
            if (activeTransactionCode == null) {
                MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.loading));
                MagentoService.getInstance().getTransactionCode(new Callback<String>() {
                    @Override
                    public void onSuccess(String object) {
                        activeTransactionCode = object;
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        fetchData(type);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
            } else {
                MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.analysing_data));
                // activeTransactionCode only decides the branch; the request itself takes its code
                // from PreferenceService.
                String transactionCode = PreferenceService.getInstance(this).getTransactionCode();
                OCRRequest request = new OCRRequest(transactionCode, nationalPhotos.get(0), nationalPhotos.get(1), "");
                MagentoService.getInstance().getOCR(request, new Callback<NID>() {
                    @Override
                    public void onSuccess(NID object) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // A successful OCR call fills the fields and the body, then unlocks
                        // Continue. A failure locks Continue again and shows the error.
                        nid = object;
                        extractSocialId = object.getSoCmt();
                        autoFillData(object);
                        setupICareMember(object);
                        isAllowedContinue = true;
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        isAllowedContinue = false;
                        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                        InformationDialog.newInstance(activity, getString(R.string.error), throwable.getMessage(), 0)
                                .show(activity.getSupportFragmentManager(), "dialog");
                    }
                });
            }
        }
    }

    /**
     * An extracted ID that differs from the typed one opens a confirm dialog whose positive button
     * goes to informationListener; a matching ID replaces the field text. Name and birth date are
     * filled when the OCR result has them.
     */
    private void autoFillData(NID data) {
        if (data == null) {
            return;
        }
        if (data.getSoCmt() != null && !data.getSoCmt().isEmpty()) {
            if (!data.getSoCmt().equalsIgnoreCase(editSocialId.getText().toString())) {
                InformationDialog.newInstance(this, getString(R.string.information),
                                getString(R.string.mismatch_social_id, data.getSoCmt()),
                                getString(R.string.that_correct), getString(R.string.no), informationListener, 2
                        ).show(getSupportFragmentManager(), "dialog");
            } else {
                editSocialId.setText(data.getSoCmt());
            }
        }
        if (data.getHoVaTen() != null && !data.getHoVaTen().isEmpty()) {
            editName.setText(data.getHoVaTen());
        }

        if (data.getNamSinh() != null && !data.getNamSinh().isEmpty()) {
            // The date string is parsed into dobCalendar, while the field shows the string exactly
            // as OCR returned it.
            dobCalendar = Utils.getCalendarWithStrFormat(data.getNamSinh());
            editDob.setText(data.getNamSinh());
        }
    }

    /**
     * Clearing the text extraction means goRegister skips the match flag after an OCR call.
     * Address, gender and issuance dates are set only when OCR returned them, but issuance place
     * is set even when it is null.
     */
    private void setupICareMember(NID data) {
        iCareMemberBody.setAssetExtraction(null);
        iCareMemberBody.setExtractId(extractSocialId);
        if (data.getNamSinh() != null && !data.getNamSinh().isEmpty()) {
            iCareMemberBody.setBirthDate(Utils.getCalendarWithStrFormat(data.getNamSinh()));
        }
        if (data.getChiTietNoiTru() != null) {
            Address address = new Address(
                    data.getChiTietNoiTru().getStreet(),
                    data.getChiTietNoiTru().getProvince(),
                    data.getChiTietNoiTru().getDistrict(),
                    data.getChiTietNoiTru().getWard(), true);
            address.setType(1);
            iCareMemberBody.setPermanentAddress(address);
        }
        if (data.getGioiTinh() != null && !data.getGioiTinh().isEmpty()) {
            iCareMemberBody.setGender(AppUtils.getGender(data.getGioiTinh()));
        }
        if (data.getNgayCap() != null && !data.getNgayCap().isEmpty()) {
            iCareMemberBody.setIssuanceDate(Utils.getCalendarWithStrFormat(data.getNgayCap()));
        }
        if (data.getNgayHetHan() != null && !data.getNgayHetHan().isEmpty()) {
            iCareMemberBody.setIssuanceEndDate(Utils.getCalendarWithStrFormat(data.getNgayHetHan()));
        }
        iCareMemberBody.setIssuancePlace(data.getNoiCap());
    }
}
