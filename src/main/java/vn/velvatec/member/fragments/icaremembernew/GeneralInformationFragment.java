/*
 * Runs the general-information step of a member sign-up flow. It fills name, birth date, gender,
 * phone and ID-card fields from the shared ICareMemberBody, collects up to two ID-card photos, and
 * writes the edited values back before the base fragment moves on. Photos picked under request
 * code 1000 are uploaded one at a time. In new-member production mode, once both the front and
 * back slots hold an uploaded URL, a server OCR call pre-fills the form and the shared body.
 * Province choices come from a city list cached in the local database or fetched from the B2B API
 * and return through onActivityResult, while isAllowedContinue and the field checks together gate
 * isValidateFields.
 */
package vn.velvatec.member.fragments.icaremembernew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.DocumentPosition;
import vn.velvatec.core.models.b2b.TextExtraction;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.models.magento.Country;
import vn.velvatec.core.models.magento.IdImage;
import vn.velvatec.core.models.magento.NID;
import vn.velvatec.core.models.magento.http.RecognizeResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.UploadSocialPhotoAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.Property;
import vn.velvatec.member.models.request.OCRRequest;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.ClosingService;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.FPTService;
import vn.velvatec.member.services.GoogleTokenVerificationService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.ListPropertyActivity;
import vn.velvatec.member.ui.NewICareMemberNewActivity;
import vn.velvatec.member.ui.ProvinceListActivity;
import vn.velvatec.member.utils.AppUtils;

/**
 * Extends BaseNewMemberFragment and relies on its inherited members: getICareMemberBody,
 * findViewById, btnContinue, activity, showDialogDatePicker, getFirebase and the continue flow.
 * This class is the click listener for its own layouts and hands every other view to
 * super.onClick.
 */
public class GeneralInformationFragment extends BaseNewMemberFragment {

    private RecyclerView rvNationalId;
    private UploadSocialPhotoAdapter nationalAdapter;
    private TextView tvDateOfBirth, tvIssuanceDate, tvIssuancePlace, tvNationalIdDate, tvNationalIdPlace, tvSocialIdTitle, tvIssuanceDateTitle, tvIssuancePlaceTitle;
    private EditText editName, editMobilePhone, editSocialId, editNationalId;
    private RadioGroup layoutGender;
    private LinearLayout layoutDateOfBirth, layoutIssuanceDate,
            layoutIssuancePlace, layoutNationalId, layoutNationalIdDate, layoutNationalIdPlace, layoutUploadYourNationalIdCardPhotos;
    /**
     * Chosen dates are kept as Calendar objects so validation can compare them, and null means not
     * chosen yet. isValidateFields rejects a null birth date and, on the single-ID path, a null
     * issuance date.
     */
    private Calendar dateOfBirth, issuanceCalendar, nationalIdCalendar;
    /**
     * isNationId tells the shared place-result handlers (codes 24 and 48) whether to fill the
     * national-ID place or the issuance place. showNationId controls whether the second ID section
     * is shown and validated. askSocialId is set after values are moved from the national section
     * into the social section.
     */
    private boolean isNationId = false, showNationId = false, askSocialId = false;
    /**
     * The chosen national-ID place is held outside the TextView so that onResume and onPause can
     * put it back into tvNationalIdPlace.
     */
    private String nationalIdPlaceStr;
    private String nationality;
    /**
     * One bundle is reused by every updateDataToFirebase call, and each call overwrites the same
     * keys before logging.
     */
    private final Bundle firebaseParams = new Bundle();
    /**
     * Holds the last result of the server OCR call made in fetchData(String).
     */
    private NID nid;
    private List<City> listCity = new ArrayList<>();
    /**
     * extractSocialId holds the ID number read from the card by OCR or recognition; getData
     * compares it with the typed social ID to set the extraction matching flag. countryCode is
     * read once in onCreate, and "vn" selects the city-list place picker and the Vietnam-only
     * setup in onViewStateRestored.
     */
    private String extractSocialId, mobilePhone, countryCode;
    /**
     * Two slots, index 0 for the front and 1 for the back, holding the image strings sent to
     * FPTService. An empty string marks an unfilled slot, and the request is sent only when both
     * slots are non-empty.
     */
    private final List<String> NIDPhotosBase64 = new ArrayList<>(Arrays.asList("", ""));
    /**
     * Two slots, index 0 for the front and 1 for the back, holding uploaded asset URLs.
     * uploadPhoto fills a slot, the removal listener resets it to "", and fetchData(String) starts
     * OCR only when both are non-empty.
     */
    private final List<String> nationalPhotos = new ArrayList<>(Arrays.asList("", ""));
    /**
     * Per-side counts of recognition calls, mirrored in PreferenceService so they persist beyond
     * this fragment. They are reset to zero there once the stored limit time has passed.
     */
    private int countUploadFront, countUploadBack;
    /**
     * Null until the Magento service returns a transaction code. While it is null,
     * fetchData(String) fetches a code first and then calls itself again.
     */
    private String activeTransactionCode = null;
    /**
     * Gates the photo step in isValidateFields. It becomes true in setData when new-member mode is
     * off, after an upload outside the new-member production path, or after a successful OCR. It
     * becomes false when OCR fails.
     */
    private boolean isAllowedContinue = false;
    /**
     * Holds the running city request so onDestroyView can unsubscribe it; its callback writes into
     * views through setPlace.
     */
    private Subscription citySubscription;

    /**
     * Starts ClosingService and loads the stored recognition counters. When the stored limit time
     * has passed, it clears those counters in preferences. It then caches the country code used by
     * the place pickers and by onViewStateRestored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().startService(new Intent(getActivity(), ClosingService.class));
        long extractDataLimitTime = PreferenceService.getInstance(getContext()).getExtractDataLimitTime();
        countUploadFront = PreferenceService.getInstance(getContext()).getExtractDataFrontTime();
        countUploadBack = PreferenceService.getInstance(getContext()).getExtractDataBackTime();
        // The limit counts as passed when it is set (> 0) and lies before now. For example, a
        // limit of 1000 ms against a current time of 5000 ms gives -4000, so both stored counters
        // go back to 0, provided at least one of them is non-zero.
        if (extractDataLimitTime > 0 && (extractDataLimitTime - System.currentTimeMillis()) < 0) {
            if (countUploadFront != 0 || countUploadBack != 0) {
                PreferenceService.getInstance(getContext()).setExtractDataCallTime(0, 0);
            }
        }
        countryCode = MOVIMemberApp.getInstance().getCountryCode();
    }

    /**
     * This is the base fragment's hook for binding views; every lookup and listener is set up in
     * findViews.
     */
    @Override
    protected void initViews() {
        findViews();
    }

    /**
     * Runs after the views exist, so setData can write into them. For "vn" the city list comes
     * from the local database first and from the server only when that is empty. setPlace(null)
     * then turns the stored issuance place into a city name; on the server path this happens
     * inside the subscription callback instead.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
        if (countryCode.equalsIgnoreCase("vn")) {
            listCity = DatabaseService.getInstance().getListMasterDataCity();
            if (Utils.isEmpty(listCity)) {
                getListCityFromServer(false);
            } else {
                setPlace(null);
            }
        }
    }

    /**
     * Writes nothing to outState and does not call super. setData refills the views from the
     * shared ICareMemberBody when state is restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Copies the shared body into the views. A stored gender of 1 checks male, 2 checks female and
     * any other value checks other. getData writes 1, 2 or 3 back, so a stored 0 comes back as 3
     * after a save.
     */
    public void setData() {
        ICareMemberBody careMember = getICareMemberBody();
        if (careMember != null) {
            editName.setText(careMember.getFullName());
            dateOfBirth = careMember.getBirthDateCalendar();
            if (dateOfBirth != null) {
                tvDateOfBirth.setText(Utils.formatDate(dateOfBirth.getTimeInMillis()));
            }
            int gender = careMember.getGender();
            if (gender == 1) {
                layoutGender.check(R.id.radio_male);
            } else if (gender == 2) {
                layoutGender.check(R.id.radio_female);
            } else {
                layoutGender.check(R.id.radio_other);
            }
            editSocialId.setText(careMember.getSocialId());
            // An empty string stands for "no extracted ID"; recognition and OCR later replace it.
            extractSocialId = Utils.isNotEmpty(careMember.getExtractId()) ? careMember.getExtractId() : "";
            issuanceCalendar = careMember.getIssuanceDateCalendar();
            if (issuanceCalendar != null) {
                tvIssuanceDate.setText(Utils.formatDate(issuanceCalendar.getTimeInMillis()));
            }
            tvIssuancePlace.setText(careMember.getIssuancePlace());
            tvIssuancePlace.setError(null);
            mobilePhone = careMember.getMobilePhone();
            editMobilePhone.setText(mobilePhone);
            // Only an existing member being edited outside a registration form has the phone field
            // locked; new members and registration forms keep it editable.
            if (careMember.isEdit() && !careMember.isRegistrationForm()) {
                editMobilePhone.setEnabled(false); //No allow edit phone number of account exist
            }
        }
        // The OCR step that can set this flag runs only in new-member mode, so outside that mode
        // continuing is allowed from the start.
        if (!MOVIMemberApp.getInstance().getIsNewIcm()) {
            isAllowedContinue = true;
        }
    }

    /**
     * Uploads one picked ID photo as a "SOCIAL_ID" document, the same type findViews filters on
     * when rebuilding the list. On success the adapter places the photo and returns its slot. The
     * result is added to the body's images and document IDs, and its URL goes into that
     * nationalPhotos slot. In new-member production mode this triggers fetchData(null); otherwise
     * continuing is allowed at once. On failure only a snackbar message is shown and nothing is
     * stored.
     */
    private void uploadPhoto(final UploadBody item) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.uploading));
        // A new body carries the file, the document type and the upload type for the request; the
        // adapter still receives the original item.
        final UploadBody body = new UploadBody(item.getAssetFile(), "SOCIAL_ID", item.getType());
        B2BService.getInstance().uploadDocument(body, new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // get Position
                int positionPhoto = 0;
                ICareMemberBody careMemberBody = getICareMemberBody();
                if (careMemberBody != null) {
                    positionPhoto = nationalAdapter.addPhoto(item);
                    result.setPosition(positionPhoto);
                    careMemberBody.getImages().add(result);
                    careMemberBody.getDocuments().add(result.getId());
                    nationalAdapter.update(positionPhoto, result);
                }
                if (positionPhoto == 0) {
                    nationalAdapter.update(positionPhoto, result);
                }
                nationalPhotos.set(positionPhoto, result.getAssetUrl());
                // fetchData(null) does nothing until both nationalPhotos slots are filled. With
                // two uploads, the first one's call returns early and the second one's call starts
                // the OCR.
                if (MOVIMemberApp.getInstance().getIsNewIcm() && PreferenceService.getInstance(getContext()).getEnvironment() == BuildVersion.PRODUCTION) {
                    // automatically get data again
                    fetchData(null);
                } else {
                    isAllowedContinue = true;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    /**
     * Runs card recognition on one image. Position 0 is the front side and fills ID number, name,
     * birth date, permanent address and gender; any other position is the back side and fills
     * issuance date and place. On the front side the raw recognition data is also stored on the
     * body as a TextExtraction tied to the uploaded document's id. A result without ID details
     * shows a message dialog instead.
     */
    private void recognize(final UploadBody uploadBody, String filePath, final int position) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.analysing_data));
        long extractDataLimitTime = PreferenceService.getInstance(getContext()).getExtractDataLimitTime();
        // Repeats the expiry reset from onCreate, since the limit can pass while the fragment is
        // open. The counters are read again afterwards so the increment starts from the stored
        // values.
        if (extractDataLimitTime > 0 && (extractDataLimitTime - System.currentTimeMillis()) < 0) {
            if (countUploadFront != 0 || countUploadBack != 0) {
                PreferenceService.getInstance(getContext()).setExtractDataCallTime(0, 0);
            }
        }
        countUploadFront = PreferenceService.getInstance(getContext()).getExtractDataFrontTime();
        countUploadBack = PreferenceService.getInstance(getContext()).getExtractDataBackTime();
        // The counter is raised and saved before the request, so failed requests count as well.
        // For example, stored counts of front 2 and back 1 become 3 and 1 for position 0, or 2 and
        // 2 for any other position.
        if (position == 0) {
            countUploadFront += 1;
        } else {
            countUploadBack += 1;
        }
        PreferenceService.getInstance(getContext()).setExtractDataCallTime(countUploadFront, countUploadBack);
        MagentoService.getInstance().recognize(filePath, null, true, new Callback<RecognizeResponse.Result>() {
            @Override
            public void onSuccess(RecognizeResponse.Result result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                ICareMemberBody careMemberBody = getICareMemberBody();
                if (careMemberBody != null && position == 0) {
                    careMemberBody.setAssetExtraction(new TextExtraction(uploadBody.getId(), result.getRawData(), careMemberBody));
                }
                if (result.getIdImage() != null && result.getIdImage().getIdDetail() != null) {
                    IdImage.IdDetail idDetail = result.getIdImage().getIdDetail();
                    if (position == 0) {
                        if (Utils.isNotEmpty(idDetail.getIdNumber())) {
                            editSocialId.setText(idDetail.getIdNumber());
                            // The extracted number is kept separately from the text field so
                            // getData can later tell whether the user changed the typed social ID.
                            extractSocialId = idDetail.getIdNumber();
                        }
                        if (Utils.isNotEmpty(idDetail.getName())) {
                            editName.setText(idDetail.getName());
                        }
                        if (idDetail.getBirthday() != null) {
                            dateOfBirth = idDetail.getBirthday();
                            tvDateOfBirth.setText(Utils.formatDate(dateOfBirth.getTimeInMillis()));
                        }
                        if (Utils.isNotEmpty(idDetail.getAddress()) && careMemberBody != null) {
                            Address address;
                            if (careMemberBody.getPermanentAddress() == null) {
                                address = new Address();
                            } else {
                                address = careMemberBody.getPermanentAddress();
                            }
                            // Comma-separated addresses are read from the end: the first part is
                            // the street, the last gives the city, the one before it the district
                            // and the one before that the ward. For example, "A, B, C, D" gives
                            // street "A", ward " B", district " C" and a city from " D". Parts are
                            // not trimmed, so their leading spaces stay.
                            if (idDetail.getAddress().contains(",")) {
                                String[] provinceArray = idDetail.getAddress().split(",");
                                address.setStreet(provinceArray[0]);
                                // A dot in the last part keeps only the text after the last dot as
                                // the city; for example, " P.Q" gives "Q".
                                if (provinceArray[provinceArray.length - 1].contains(".")) {
                                    String[] provinceDivide = provinceArray[provinceArray.length - 1].split("\\.");
                                    address.setCity(provinceDivide[provinceDivide.length - 1]);
                                } else {
                                    String provinceStr = provinceArray[provinceArray.length - 1];
                                    // Otherwise the last two whitespace-separated tokens form the
                                    // city. For example, " Alpha Beta Gamma" splits into "",
                                    // "Alpha", "Beta", "Gamma" and gives "Beta Gamma". A part with
                                    // no whitespace at all is taken whole.
                                    String[] provinceDivide = provinceStr.split("\\s");
                                    StringBuilder provinceNewCode = new StringBuilder();
                                    if (provinceDivide.length > 1) {
                                        provinceNewCode.append(provinceDivide[provinceDivide.length - 2])
                                                .append(" ").append(provinceDivide[provinceDivide.length - 1]);
                                        address.setCity(provinceNewCode.toString());
                                    } else {
                                        address.setCity(provinceStr);
                                    }
                                }
                                // The length checks guard the indexes. An address such as "A,"
                                // splits into one part, because split drops trailing empty
                                // strings. That part then becomes both street and city, and no
                                // district or ward is set.
                                if (provinceArray.length > 1 && Utils.isNotEmpty(provinceArray[provinceArray.length - 2])) {
                                    address.setDistrict(provinceArray[provinceArray.length - 2]);
                                }
                                if (provinceArray.length > 2 && Utils.isNotEmpty(provinceArray[provinceArray.length - 3])) {
                                    address.setWard(provinceArray[provinceArray.length - 3]);
                                }
                            } else {
                                // Without commas the whole text becomes the street and the last
                                // two tokens become the city. A one-token address sets no city, so
                                // an existing permanent address keeps its old city.
                                String[] provinceArray = idDetail.getAddress().split("\\s");
                                StringBuilder provinceNewCode = new StringBuilder();
                                if (provinceArray.length > 1) {
                                    provinceNewCode.append(provinceArray[provinceArray.length - 2]).append(" ").append(provinceArray[provinceArray.length - 1]);
                                    address.setCity(provinceNewCode.toString());
                                }
                                address.setStreet(idDetail.getAddress());
                            }
                            // A null district or ward becomes "", so these parts are never null
                            // when stored. An existing permanent address keeps its older district
                            // and ward when the new text has none.
                            address.setDistrict(TextUtils.isEmpty(address.getDistrict()) ? "" : address.getDistrict());
                            address.setWard(!TextUtils.isEmpty(address.getWard()) ? address.getWard() : "");
                            // setupICareMember sets the same type 1 on addresses built from the
                            // server OCR result.
                            address.setType(1);
                            careMemberBody.setPermanentAddress(address);
                        }
                        if (Utils.isNotEmpty(idDetail.getGender()) && careMemberBody != null) {
                            // The result is 2 only when the text equals the second literal,
                            // ignoring case. Any other text, including values matching neither
                            // literal, becomes 1.
                            careMemberBody.setGender(idDetail.getGender().equalsIgnoreCase("NAM") || !idDetail.getGender().equalsIgnoreCase("N\u1eee") ? 1 : 2);
                        }
                    } else {
                        if (idDetail.getIssuanceDate() != null) {
                            issuanceCalendar = idDetail.getIssuanceDate();
                            tvIssuanceDate.setText(Utils.formatDate(issuanceCalendar.getTimeInMillis()));
                        }
                        if (Utils.isNotEmpty(idDetail.getIssueLocation()) && careMemberBody != null) {
                            // setPlace turns the raw location into a city name from listCity, or
                            // empties the issuance-place field when no city matches.
                            setPlace(idDetail.getIssueLocation());
                        }
                    }
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(activity.getResources().getString(R.string.cannot_open_camera));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
            }
        });
    }

    /**
     * Binds the views, rebuilds the photo adapter from the body's saved images, and installs the
     * click and removal listeners. It needs the host activity to be a NewICareMemberNewActivity
     * because of the cast further down.
     */
    private void findViews() {
        layoutUploadYourNationalIdCardPhotos = findViewById(R.id.layout_upload_your_national_id_card_photos);
        layoutUploadYourNationalIdCardPhotos.setOnClickListener(this);
        editName = findViewById(R.id.edit_name);
        layoutDateOfBirth = findViewById(R.id.layout_date_of_birth);
        tvDateOfBirth = findViewById(R.id.tv_date_of_birth);
        layoutGender = findViewById(R.id.layout_gender);
        editSocialId = findViewById(R.id.edit_social_id);
        layoutIssuanceDate = findViewById(R.id.layout_issuance_date);
        tvIssuanceDate = findViewById(R.id.tv_issuance_date);
        layoutIssuancePlace = findViewById(R.id.layout_issuance_place);
        tvIssuancePlace = findViewById(R.id.tv_issuance_place);

        rvNationalId = findViewById(R.id.rv_national_id);
        layoutNationalId = findViewById(R.id.layout_national_id);
        editNationalId = findViewById(R.id.edit_national_id);
        layoutNationalIdDate = findViewById(R.id.layout_national_id_date);
        tvNationalIdDate = findViewById(R.id.tv_national_id_date);
        layoutNationalIdPlace = findViewById(R.id.layout_national_id_place);
        tvNationalIdPlace = findViewById(R.id.tv_national_id_place);
        tvSocialIdTitle = findViewById(R.id.tv_social_id_title);
        tvIssuanceDateTitle = findViewById(R.id.tv_issuance_date_title);
        tvIssuancePlaceTitle = findViewById(R.id.tv_issuance_place_title);

        rvNationalId.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        final ICareMemberBody iCareMemberBody = getICareMemberBody();
        List<UploadBody> nationalIds = new ArrayList<>();
        // Only images whose first extra-data entry has document type "SOCIAL_ID" belong in this
        // list; images without extra data are skipped.
        if (iCareMemberBody != null && Utils.isNotEmpty(iCareMemberBody.getImages())) {
            for (UploadBody uploadBody : iCareMemberBody.getImages()) {
                if (Utils.isNotEmpty(uploadBody.getExtraData())) {
                    if (uploadBody.getExtraData().get(0).getDocumentType().equals("SOCIAL_ID")) {
                        nationalIds.add(uploadBody);
                    }
                }
            }
        }
        // Sorting by stored position puts position 0 before position 1; the difference of the two
        // positions is the comparison result.
        Collections.sort(nationalIds, new Comparator<UploadBody>() {
            @Override
            public int compare(UploadBody o1, UploadBody o2) {
                return o1.getPosition() - o2.getPosition();
            }
        });
        List<UploadBody> convertNationalIds = new ArrayList<>();
        // More than two matches keep only the two lowest positions. For example, positions 2, 0, 1
        // sort to 0, 1, 2, and the entries at 0 and 1 are kept.
        if (nationalIds.size() > 2) {
            convertNationalIds.add(nationalIds.get(0));
            convertNationalIds.add(nationalIds.get(1));
        } else {
            convertNationalIds.addAll(nationalIds);
        }
        // The app's current activity is used later to show dialogs and start activities for
        // results. A host of any other type fails here with a ClassCastException.
        MOVIMemberApp.getInstance().setCurrentActivity((NewICareMemberNewActivity) getActivity());
        // 1000 is given to the adapter and is also the request code that onActivityResult treats
        // as picked photos.
        nationalAdapter = new UploadSocialPhotoAdapter(getContext(), 1000, convertNationalIds);
        // setOnlyCapture(true) is applied only in production builds, and setAddNew(false) only
        // outside new-member mode.
        if (PreferenceService.getInstance(getContext()).getEnvironment() == BuildVersion.PRODUCTION) {
            nationalAdapter.setOnlyCapture(true);
        }
        if (!MOVIMemberApp.getInstance().getIsNewIcm()) {
            nationalAdapter.setAddNew(false);
        }
        // Only removals of photos whose URL starts with "http" change anything; entries with any
        // other URL, or none, return early. Removing a photo marks the body as needing eKYC and
        // not skipping biometrics. It also empties the matching nationalPhotos slot, so OCR waits
        // for a new upload, and drops the first image with that URL together with its document ID.
        nationalAdapter.setOnItemRemovedListener((UploadBody uploadBody) -> {
            if (iCareMemberBody == null || uploadBody.getAssetUrl() == null || uploadBody.getAssetUrl().indexOf("http") != 0 || !Utils.isNotEmpty(iCareMemberBody.getImages())) {
                return;
            }
            iCareMemberBody.setNeedEKYC(true);
            iCareMemberBody.setSkipBiometrics(false);
            for (int i = 0; i < nationalPhotos.size(); i++) {
                if (nationalPhotos.get(i).equals(uploadBody.getAssetUrl())) {
                    nationalPhotos.set(i, "");
                    break;
                }
            }
            for (int i = 0; i < iCareMemberBody.getImages().size(); i++) {
                if (iCareMemberBody.getImages().get(i).getAssetUrl().equals(uploadBody.getAssetUrl())) {
                    UploadBody removedItem = iCareMemberBody.getImages().remove(i);
                    iCareMemberBody.getDocuments().remove(removedItem.getId());
                    break;
                }
            }
        });
        rvNationalId.setAdapter(nationalAdapter);
        // This fragment handles all of these clicks, and onClick tells the layouts apart by
        // reference.
        layoutIssuanceDate.setOnClickListener(this);
        layoutIssuancePlace.setOnClickListener(this);
        layoutDateOfBirth.setOnClickListener(this);
        layoutNationalIdDate.setOnClickListener(this);
        layoutNationalIdPlace.setOnClickListener(this);
        editMobilePhone = findViewById(R.id.edit_mobile_phone);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: photos present, continuation
     * allowed, name, birth date, phone, then ID fields. When the second ID section is shown for
     * "vn", a 9-character social ID and a 12-character national ID, each with date and place, are
     * required. Otherwise a single social ID with issuance date and place is checked. Passing
     * every check defers to the base class.
     */
    @Override
    protected boolean isValidateFields() {
        if (nationalAdapter.isEmptyData()) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_empty_national_id_photo));
            return false;
        }
        // This flag is false, for example, after a failed OCR in fetchData(String), and the user
        // is then asked to provide the information.
        if (!isAllowedContinue) {
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(baseActivity, getString(R.string.error), getString(R.string.provide_information), 0).show(baseActivity.getSupportFragmentManager(), "dialog");
            return false;
        }
        String name = Utils.superTrim(editName.getText().toString());
        if (name.length() == 0) {
            // Name empty
            editName.setError(getContext().getString(R.string.error_empty_name));
            editName.requestFocus();
            return false;
        } else if (!Utils.isValidName(name)) {
            // Name invalid
            editName.setError(getContext().getString(R.string.error_name_invalid));
            editName.requestFocus();
            return false;
        } else if (dateOfBirth == null) {
            tvDateOfBirth.setError(getContext().getString(R.string.error_empty_date_of_birth));
            layoutDateOfBirth.requestFocus();
            return false;
        } else if (editMobilePhone.getText().toString().trim().length() == 0) {
            editMobilePhone.setError(getContext().getString(R.string.error_empty_phone_number));
            editMobilePhone.requestFocus();
            return false;
        } else if (MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn") && !Utils.isValidPhoneVN(editMobilePhone.getText().toString().trim())) {
            editMobilePhone.setError(getContext().getString(R.string.error_phone_number_invalid));
            editMobilePhone.requestFocus();
            return false;
        } else if (showNationId && MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn")) {
            String socialId = editSocialId.getText().toString().trim();
            String nationalIdStr = editNationalId.getText().toString().trim();
            // If all three social fields are empty but the national section holds a 12-character
            // number with date and place, those values move into the social fields and the section
            // is hidden. Continue is then clicked again: this pass returns false, and the next
            // pass, with showNationId now false, takes the single-ID branch.
            if (TextUtils.isEmpty(socialId) && TextUtils.isEmpty(tvIssuanceDate.getText().toString()) && TextUtils.isEmpty(tvIssuancePlace.getText().toString()) && nationalIdStr.length() == 12 && Utils.isNotEmpty(tvNationalIdDate.getText().toString()) && Utils.isNotEmpty(tvNationalIdPlace.getText().toString())) {
                CopySocialIdFromNationalId();
                askSocialId = true;
                onClick(btnContinue);
                return false;
            }
            // Check Social ID
            if (TextUtils.isEmpty(socialId)) {
                editSocialId.setError(getContext().getString(R.string.error_empty_social_id));
                editSocialId.requestFocus();
                return false;
            } else if (Utils.isNotEmpty(socialId)) {
                // In this branch the social ID must have exactly 9 characters, and the national ID
                // checked below exactly 12.
                if (socialId.length() != 9) {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_social_id_invalid));
                    editSocialId.requestFocus();
                    return false;
                }
                if (TextUtils.isEmpty(tvIssuanceDate.getText().toString())) {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_issuance_date));
                    return false;
                }
                if (TextUtils.isEmpty(tvIssuancePlace.getText().toString())) {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_issuance_place));
                    return false;
                }
            }

            // Check National ID
            if (TextUtils.isEmpty(nationalIdStr)) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_national_id));
                editNationalId.requestFocus();
                return false;
            } else if (Utils.isNotEmpty(nationalIdStr)) {
                if (nationalIdStr.length() != 12) {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_invalid_national_id));
                    editNationalId.requestFocus();
                    return false;
                }
                if (nationalIdCalendar == null) {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_national_id_date));
                    return false;
                }
                if (TextUtils.isEmpty(tvNationalIdPlace.getText().toString().trim())) {
                    tvNationalIdPlace.setError(getContext().getString(R.string.error_empty_national_id_place));
                    return false;
                }
            }
        } else {
            // Single-ID branch, taken when the national section is hidden or the country is not
            // "vn".
            String socialId = editSocialId.getText().toString().trim();
            // Check Social ID
            if (TextUtils.isEmpty(socialId)) {
                editSocialId.setError(getContext().getString(R.string.error_empty_social_id));
                editSocialId.requestFocus();
                return false;
            } else if (issuanceCalendar == null) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_issuance_date));
                return false;
            } else if (TextUtils.isEmpty(tvIssuancePlace.getText().toString().trim())) {
                tvIssuancePlace.setError(getContext().getString(R.string.error_empty_issuance_place));
                return false;
            } else if (getICareMemberBody() != null && getICareMemberBody().getBirthDateCalendar() != null && Utils.calculateYearRange(issuanceCalendar, getICareMemberBody().getBirthDateCalendar()) < 13) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_issuance_date_invalid));
                return false;
            } else if (MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn") && !Utils.isValidSocialIdVN(socialId)) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_social_id_invalid));
                editSocialId.requestFocus();
                return false;
            } else if (MOVIMemberApp.getInstance().getCountryCode().equalsIgnoreCase("vn")) {
                // A 9-character ID issued more than 15 years before today is rejected. For
                // example, in year Y any issuance date earlier than the same day in Y-15 fails;
                // IDs of other lengths skip this check.
                Calendar currentDate = Calendar.getInstance();
                currentDate.add(Calendar.YEAR, -15);
                if (editSocialId.getText().length() == 9 && issuanceCalendar.before(currentDate)) {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_issuance_date_invalid));
                    return false;
                }
            }
        }
        return super.isValidateFields();
    }

    /**
     * Only RESULT_OK results are acted on. Code 24 is the city list from showDialogCity, 1000 the
     * photo picker, 32 a country selection and 48 ProvinceListActivity. For 24 and 48, isNationId,
     * set by the click that opened the picker, decides which place field is filled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 24) {
                Property property = data.getParcelableExtra("Data");
                // The returned Property id is a string, compared with each city's id converted to
                // a string. If no city matches, both place fields stay unchanged.
                for (City city : listCity) {
                    if (city.getId().toString().equals(property.getId())) {
                        if (!isNationId) {
                            tvIssuancePlace.setText(city.getName());
                            tvIssuancePlace.setError(null);
                        } else {
                            nationalIdPlaceStr = city.getName();
                            tvNationalIdPlace.setText(city.getName());
                            tvNationalIdPlace.setError(null);
                        }
                        break;
                    }
                }
            } else if (requestCode == 1000) {
                List<String> paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                if (Utils.isEmpty(paths)) {
                    return;
                }
                ICareMemberBody careMemberBody = getICareMemberBody();
                if (careMemberBody == null) {
                    return;
                }
                // With two paths, the second is uploaded after 500 ms as position 1 and the first
                // after 2000 ms as position 0, so the two uploads start apart; paths beyond the
                // second are ignored. A single path is uploaded after 500 ms without a position
                // set.
                if (paths.size() > 1) {
                    final UploadBody uploadBody = new UploadBody(paths.get(1), getICareMemberBody().getUploadType());
                    uploadBody.setPosition(1);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPhoto(uploadBody);
                        }
                    }, 500);
                    final UploadBody uploadBody0 = new UploadBody(paths.get(0), getICareMemberBody().getUploadType());
                    uploadBody0.setPosition(0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPhoto(uploadBody0);
                        }
                    }, 2000);
                } else {
                    final UploadBody uploadBody = new UploadBody(paths.get(0), getICareMemberBody().getUploadType());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadPhoto(uploadBody);
                        }
                    }, 500);
                }
            } else if (requestCode == 32) {
                nationality = ((Country) data.getSerializableExtra("Country")).getLabel();
            } else if (requestCode == 48) {
                String result = data.getStringExtra("Selected");
                if (!isNationId) {
                    tvIssuancePlace.setText(result);
                    tvIssuancePlace.setError(null);
                } else {
                    nationalIdPlaceStr = result;
                    tvNationalIdPlace.setText(result);
                    tvNationalIdPlace.setError(null);
                }
            }
        }
    }

    /**
     * Writes the views into the shared body and logs analytics before the base class continues, so
     * later steps see the edited values. Nothing is written when there is no body.
     */
    @Override
    protected void actionContinue() {
        ICareMemberBody careMember = getICareMemberBody();
        if (careMember != null) {
            getData(careMember);
            updateDataToFirebase();
        }
        super.actionContinue();
    }

    /**
     * Opens the date pickers and place pickers for the layouts bound in findViews and shows the
     * photo help dialog. Any other view, including the continue button, goes to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v == layoutDateOfBirth) {
            // The birth-date range runs from 200 years back to today. When no date is chosen, the
            // picker opens on January 1 eighteen years ago; for example, in year Y it opens on
            // January 1 of Y-18.
            Calendar minDate = Calendar.getInstance();
            minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 200);
            Calendar maxDate = Calendar.getInstance();
            Calendar defaultDate = Calendar.getInstance();
            defaultDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - 18);
            defaultDate.set(defaultDate.get(Calendar.YEAR), Calendar.JANUARY, 1);
            showDialogDatePicker(dateOfBirth != null ? dateOfBirth : defaultDate, minDate, maxDate, (DatePicker datePicker, int year, int month, int day) -> {
                Calendar value = Calendar.getInstance();
                // Calendar.set(year, month, day) keeps the current time of day, and the month is
                // zero-based, as DatePicker delivers it.
                value.set(year, month, day);
                dateOfBirth = value;
                tvDateOfBirth.setText(Utils.formatDate(dateOfBirth.getTimeInMillis()));
                tvDateOfBirth.setError(null);
            });
        } else if (v == layoutIssuanceDate) {
            // The issuance picker needs a birth date first, because its minimum date is derived
            // from it.
            if (dateOfBirth == null) {
                Toast.makeText(getContext(), getContext().getString(R.string.error_empty_date_of_birth), Toast.LENGTH_SHORT).show();
            } else {
                Calendar minDate = Calendar.getInstance();
                Calendar maxDate = Calendar.getInstance();
                minDate.setTime(dateOfBirth.getTime());
                // The minimum is the birth day moved 13 years later, with the year capped at the
                // current year. For example, a birth in Y-20 gives a minimum in Y-7, and a birth
                // in Y-5 gives a minimum year of Y; the maximum is today.
                minDate.set(Calendar.YEAR, Math.min(dateOfBirth.get(Calendar.YEAR) + 13, maxDate.get(Calendar.YEAR)));
                showDialogDatePicker(issuanceCalendar, minDate, maxDate, (DatePicker datePicker, int year, int month, int day) -> {
                    Calendar value = Calendar.getInstance();
                    value.set(year, month, day);
                    issuanceCalendar = value;
                    tvIssuanceDate.setText(Utils.formatDate(issuanceCalendar.getTimeInMillis()));
                });
            }
        } else if (v == layoutIssuancePlace) {
            // Both place fields share the same pickers, so this flag is set before opening one and
            // read when its result arrives.
            isNationId = false;
            if (countryCode.equalsIgnoreCase("vn")) {
                getListCityFromServer(true);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("Selected", tvIssuancePlace.getText().toString());
                // For the issuance place the cached country list is removed before the province
                // list opens; the national-ID place branch below does not remove it.
                PreferenceService.getInstance(getContext()).removeListCountry();
                MOVIMemberApp.getInstance().startActivityForResult(ProvinceListActivity.class, bundle, 48);
            }
        } else if (v == layoutNationalIdDate) {
            // The national-ID date runs from the fixed start day set here up to today, opening on
            // any previously chosen date.
            Calendar minDate = Calendar.getInstance();
            minDate.set(Calendar.YEAR, 2002);
            minDate.set(Calendar.MONTH, Calendar.JANUARY);
            minDate.set(Calendar.DATE, 1);
            Calendar maxDate = Calendar.getInstance();
            showDialogDatePicker(nationalIdCalendar, minDate, maxDate, (DatePicker datePicker, int year, int month, int day) -> {
                Calendar value = Calendar.getInstance();
                value.set(year, month, day);
                nationalIdCalendar = value;
                tvNationalIdDate.setText(Utils.formatDate(nationalIdCalendar.getTimeInMillis()));
            });
        } else if (v == layoutNationalIdPlace) {
            isNationId = true;
            if (countryCode.equalsIgnoreCase("vn")) {
                getListCityFromServer(true);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("Selected", tvNationalIdPlace.getText().toString());
                MOVIMemberApp.getInstance().startActivityForResult(ProvinceListActivity.class, bundle, 48);
            }
        } else if (v == layoutUploadYourNationalIdCardPhotos) {
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(baseActivity, null, getString(R.string.learn_more_upload_your_national_id_card_photos), 0).show(baseActivity.getSupportFragmentManager(), "dialog");
        } else {
            super.onClick(v);
        }
    }


    @Override
    public String getTitle() {
        return getContext().getString(R.string.general_information);
    }

    /**
     * Logs the gender as text plus the displayed issuance and national-ID dates and places under
     * the event name "test". Values are taken from the TextViews, so empty fields log empty
     * strings.
     */
    public void updateDataToFirebase() {
        String gender = layoutGender.getCheckedRadioButtonId() == R.id.radio_male ? "Male" : layoutGender.getCheckedRadioButtonId() == R.id.radio_female ? "Female" : "Other";
        firebaseParams.putString("Gender", gender);
        firebaseParams.putString("IssuanceDate", tvIssuanceDate.getText().toString());
        firebaseParams.putString("IssuancePlace", tvIssuancePlace.getText().toString());

        firebaseParams.putString("NationalIdIssuanceDate", tvNationalIdDate.getText().toString());
        firebaseParams.putString("NationalIdIssuancePlace", tvNationalIdPlace.getText().toString());

        getFirebase().logEvent("test", firebaseParams);
    }

    /**
     * Shows the national-ID section again if it had been opened, and restores its date and place
     * from the fields before the base resume runs.
     */
    @Override
    public void onResume() {
        if (showNationId) {
            layoutNationalId.setVisibility(View.VISIBLE);
            if (nationalIdCalendar != null) {
                tvNationalIdDate.setText(Utils.formatDate(nationalIdCalendar.getTimeInMillis()));
            }
            if (Utils.isNotEmpty(nationalIdPlaceStr)) {
                tvNationalIdPlace.setText(nationalIdPlaceStr);
            }
        }
        super.onResume();
    }

    /**
     * Writes the stored national-ID place back into its view; a null value leaves the view empty.
     */
    @Override
    public void onPause() {
        tvNationalIdPlace.setText(nationalIdPlaceStr);
        super.onPause();
    }

    /**
     * Shows the national-ID section, moves the social ID, issuance date and place into it,
     * relabels the social fields, then empties them for new input. issuanceCalendar is not reset,
     * so both calendar fields refer to the same object afterwards.
     */
    private void CopyNationalIdFromSocial() {
        layoutNationalId.setVisibility(View.VISIBLE);
        showNationId = true;
        tvSocialIdTitle.setText(R.string.old_national_id);
        tvIssuanceDateTitle.setText(R.string.issuance_date);
        tvIssuancePlaceTitle.setText(R.string.issuance_place);
        editNationalId.setText(editSocialId.getText().toString());
        tvNationalIdDate.setText(tvIssuanceDate.getText().toString());
        nationalIdCalendar = issuanceCalendar;
        nationalIdPlaceStr = tvIssuancePlace.getText().toString();
        tvNationalIdPlace.setText(tvIssuancePlace.getText().toString());
        editSocialId.setText("");
        tvIssuanceDate.setText("");
        tvIssuancePlace.setText("");
        editSocialId.requestFocus();
    }

    /**
     * Reverse of CopyNationalIdFromSocial: moves the national values into the social fields, hides
     * the section, and clears the national fields including nationalIdCalendar.
     */
    private void CopySocialIdFromNationalId() {
        layoutNationalId.setVisibility(View.GONE);
        showNationId = false;
        editSocialId.setText(editNationalId.getText().toString());
        tvIssuanceDate.setText(tvNationalIdDate.getText().toString());
        issuanceCalendar = nationalIdCalendar;
        tvIssuancePlace.setText(tvNationalIdPlace.getText().toString());
        editNationalId.setText("");
        tvNationalIdDate.setText("");
        nationalIdCalendar = null;
        tvNationalIdPlace.setText("");
    }

    /**
     * Fills the shared body from the views, or a new ICareMemberBody when getICareMemberBody
     * returns null.
     */
    @Override
    public void saveData() {
        ICareMemberBody body = getICareMemberBody();
        if (body == null) {
            body = new ICareMemberBody();
        }
        getData(body);
    }

    /**
     * Copies the views back into the body. Gender becomes 1 for male, 2 for female and 3
     * otherwise; text fields are trimmed, except the phone number.
     */
    private void getData(ICareMemberBody body) {
        // An empty pre-order note is stored as null.
        body.setPreOrderNoteStr(Utils.isNotEmpty(body.getPreOrderNoteStr()) ? body.getPreOrderNoteStr() : null);
        body.setFullName(editName.getText().toString().trim());
        body.setBirthDate(dateOfBirth);
        if (layoutGender.getCheckedRadioButtonId() == R.id.radio_male) {
            body.setGender(1);
        } else if (layoutGender.getCheckedRadioButtonId() == R.id.radio_female) {
            body.setGender(2);
        } else {
            body.setGender(3);
        }
        body.setSocialId(editSocialId.getText().toString().trim());
        body.setIssuanceDate(issuanceCalendar);
        body.setIssuancePlace(tvIssuancePlace.getText().toString().trim());

        // Document positions are rebuilt from scratch. Null items are skipped, and items with a
        // negative position take their list index; for example, adapter items with positions -1
        // and 1 become 0 and 1.
        body.getDocumentPositions().clear();
        List<UploadBody> collectNationalIdPaper = nationalAdapter.getData();
        for (int i = 0; i < collectNationalIdPaper.size(); i++) {
            if (collectNationalIdPaper.get(i) != null) {
                if (collectNationalIdPaper.get(i).getPosition() < 0) {
                    collectNationalIdPaper.get(i).setPosition(i);
                }
                body.getDocumentPositions().add(new DocumentPosition(collectNationalIdPaper.get(i).getId(), collectNationalIdPaper.get(i).getPosition()));
            }
        }

        body.setMobilePhone(editMobilePhone.getText().toString());
        body.setSocialIdTwo(editNationalId.getText().toString().trim());
        body.setIssuanceDateTwo(nationalIdCalendar);
        body.setIssuancePlaceTwo(tvNationalIdPlace.getText().toString().trim());
        body.setExtractId(extractSocialId);

        // The matching flag is 1 when the typed social ID equals the extracted one ignoring case,
        // otherwise 0. For example, extracted "AB1" and typed "ab1" give 1, and a null extracted
        // ID gives 0.
        if (body.getAssetExtraction() != null) {
            if (editSocialId.getText().toString().equalsIgnoreCase(extractSocialId)) {
                body.getAssetExtraction().setMatchingInputData(1);
            } else {
                body.getAssetExtraction().setMatchingInputData(0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unsubscribing stops a pending city request from calling setPlace or opening the picker after
     * the views are gone.
     */
    @Override
    public void onDestroyView() {
        if (citySubscription != null) {
            citySubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * With showDialog set and a cached list, the picker opens at once. Otherwise the list is
     * fetched on a new thread and delivered on the main thread. It is then stored in the field and
     * the local database, applied through setPlace(null) and, if asked, shown. Errors are reported
     * only when a picker was requested, so the background load from onViewStateRestored fails
     * silently.
     */
    private void getListCityFromServer(final boolean showDialog) {
        if (showDialog && Utils.isNotEmpty(listCity)) {
            showDialogCity();
        } else {
            if (showDialog) {
                MOVIMemberApp.getInstance().showProgressDialog();
            }
            citySubscription = ApiService.getB2BApi().getListCity("icare").subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(B2BResponse::getData)
                    .subscribe(listCity -> {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        this.listCity = listCity;
                        DatabaseService.getInstance().addOrUpdateMasterDataCity(listCity);
                        setPlace(null);
                        if (showDialog) {
                            showDialogCity();
                        }
                    }, e -> {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        if (showDialog) {
                            MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                        }
                    });
        }
    }

    /**
     * Turns each city into an id/name Property and opens ListPropertyActivity under code 24. With
     * no cities it returns without opening anything.
     */
    private void showDialogCity() {
        if (Utils.isEmpty(listCity)) {
            return;
        }
        ArrayList<Property> properties = new ArrayList<>();
        for (City city : listCity) {
            properties.add(new Property(city.getId(), city.getName()));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Data", properties);
        bundle.putString("Title", getString(R.string.province));
        MOVIMemberApp.getInstance()
                .startActivityForResult(ListPropertyActivity.class, bundle, 24);
    }

    /**
     * Takes a place text, or the body's stored issuance place when the text is empty, and finds
     * the first city whose accent-stripped full name contains it, ignoring case. That city's name
     * is shown in the issuance-place field. No match, or no text at all, empties the field, and
     * nothing happens without a body.
     */
    private void setPlace(String preText) {
        ICareMemberBody body = getICareMemberBody();
        StringBuilder cityCode = new StringBuilder();
        if (body != null) {
            if (TextUtils.isEmpty(preText)) {
                preText = body.getIssuancePlace();
            }
            if (Utils.isNotEmpty(preText)) {
                String address = Utils.removeAccent(preText);
                String[] provinceDivide = address.split("\\s");
                // More than two tokens keep only the last two; for example, "X Y Z" becomes "Y Z".
                // One or two tokens are used whole.
                if (provinceDivide.length > 2) {
                    cityCode.append(provinceDivide[provinceDivide.length - 2]).append(" ").append(provinceDivide[provinceDivide.length - 1]);
                } else {
                    cityCode.append(address);
                }
                boolean isMatch = false;
                for (City city : listCity) {
                    if (Utils.containsIgnoreCase(Utils.removeAccent(city.getFullName()), cityCode.toString())) {
                        tvIssuancePlace.setText(city.getName());
                        tvIssuancePlace.setError(null);
                        isMatch = true;
                        break;
                    }
                }
                if (!isMatch) {
                    tvIssuancePlace.setText("");
                    tvIssuancePlace.setError(null);
                }
            } else {
                tvIssuancePlace.setText("");
                tvIssuancePlace.setError(null);
            }
        }
    }

    /**
     * Loads the image at assetUrl with Glide as a Bitmap, uploads it through
     * GoogleTokenVerificationService, and passes the returned string to recognize as the front
     * side. A failed load or upload hides the progress dialog and shows a message. On success the
     * dialog stays up until recognize's callbacks hide it.
     */
    private void loadImageFromS3(final UploadBody photo, String assetUrl) {
        MOVIMemberApp.getInstance().showProgressDialog("Loading ...");
        Glide.with(getContext()).asBitmap().load(assetUrl).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage("Something went wrong");
                // Returning false from either listener method lets Glide continue its own handling
                // of the result.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                GoogleTokenVerificationService.getInstance().upload(resource, new Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        recognize(photo, result, 0);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                    }
                });
                return false;
            }
        }).submit();
    }

    /**
     * Stores the item's getAssetUrlWithoutTag value, with newlines removed, in the given slot of
     * NIDPhotosBase64. Once both slots are filled, it sends them to FPTService OCR and fills the
     * views. This path does not touch the body, nid or isAllowedContinue.
     */
    private void fetchData(final UploadBody item, final int position) {
        NIDPhotosBase64.set(position, item.getAssetUrlWithoutTag().replaceAll("\n", ""));

        if (!NIDPhotosBase64.get(0).isEmpty() && !NIDPhotosBase64.get(1).isEmpty()) { // Both front and back ID photos are uploaded successfully
            MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.analysing_data));

            OCRRequest ocrRequest = new OCRRequest(NIDPhotosBase64.get(0), NIDPhotosBase64.get(1), "");
            FPTService.getInstance().getOCR(true, ocrRequest, new Callback<NID>() {
                @Override
                public void onSuccess(NID result) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    autoFillData(result);
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                }
            });
        }
    }

    /**
     * Does nothing until both uploaded URLs are present. Without a transaction code it first
     * fetches one and calls itself again with the same tag. With a code it builds the OCR request
     * from the code stored in PreferenceService and the two URLs. Success stores the result, fills
     * the views and the body, and allows continuing; failure blocks continuing and shows the error
     * in a dialog.
     */
    private void fetchData(String tag) {
        if (!nationalPhotos.get(0).isEmpty() && !nationalPhotos.get(1).isEmpty()) { // Both front and back ID photos are uploaded successfully
            if (activeTransactionCode == null) {
                MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.loading));
                MagentoService.getInstance().getTransactionCode(new Callback<String>() {
                    @Override
                    public void onSuccess(String transactionCode) {
                        activeTransactionCode = transactionCode;
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        fetchData(tag);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                    }
                });
            } else {
                MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.analysing_data));
                String transactionCode = PreferenceService.getInstance(getContext()).getTransactionCode();
                OCRRequest ocrRequest = new OCRRequest(transactionCode, nationalPhotos.get(0), nationalPhotos.get(1), "");
                MagentoService.getInstance().getOCR(ocrRequest, new Callback<NID>() {
                    @Override
                    public void onSuccess(NID result) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        nid = result;
                        extractSocialId = result.getSoCmt();
                        autoFillData(result);
                        setupICareMember(result);
                        isAllowedContinue = true;
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        isAllowedContinue = false;
                        BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                        InformationDialog.newInstance(baseActivity, getString(R.string.error), e.getMessage(), 0).show(baseActivity.getSupportFragmentManager(), "dialog");
                    }
                });
            }
        }
    }

    /**
     * Copies non-empty OCR fields into the views only, and does nothing for a null result. The
     * birth-date text is shown only when parsing succeeds. The issuance-date text is set even if
     * parsing returns null, which leaves issuanceCalendar null.
     */
    private void autoFillData(NID result) {
        if (result == null) {
            return;
        }
        MOVIMemberApp.getInstance().getCurrentActivity();
        if (result.getHoVaTen() != null && !result.getHoVaTen().isEmpty()) {
            editName.setText(result.getHoVaTen());
        }
        if (result.getNamSinh() != null && !result.getNamSinh().isEmpty()) {
            dateOfBirth = Utils.getCalendarWithStrFormat(result.getNamSinh());
            if (dateOfBirth != null) {
                tvDateOfBirth.setText(result.getNamSinh());
            }
        }
        if (result.getSoCmt() != null && !result.getSoCmt().isEmpty()) {
            editSocialId.setText(result.getSoCmt());
        }
        if (result.getNgayCap() != null && !result.getNgayCap().isEmpty()) {
            issuanceCalendar = Utils.getCalendarWithStrFormat(result.getNgayCap());
            tvIssuanceDate.setText(result.getNgayCap());
        }
        if (result.getNoiCap() != null && !result.getNoiCap().isEmpty()) {
            // The first city whose accent-stripped full name contains the accent-stripped issuance
            // place wins. With no match the field keeps its text.
            for (City city : listCity) {
                if (Utils.containsIgnoreCase(Utils.removeAccent(city.getFullName()), Utils.removeAccent(result.getNoiCap()))) {
                    tvIssuancePlace.setText(city.getName());
                    tvIssuancePlace.setError(null);
                    break;
                }
            }
        }
    }

    /**
     * Writes the OCR result into the shared body, which must exist because it is used without a
     * null check. It clears the earlier recognition extraction and records extractSocialId as the
     * extracted ID. The issuance place is stored raw here while the view shows the matched city
     * name, and getData later replaces it with the view text on continue.
     */
    private void setupICareMember(NID result) {
        ICareMemberBody body = getICareMemberBody();
        body.setAssetExtraction(null);
        body.setExtractId(extractSocialId);
        if (result.getNamSinh() != null && !result.getNamSinh().isEmpty()) {
            body.setBirthDate(Utils.getCalendarWithStrFormat(result.getNamSinh()));
        }
        if (result.getChiTietNoiTru() != null) {
            // The permanent address is built from the street, province, district and ward of
            // getChiTietNoiTru, replacing any address set earlier by recognition.
            Address address = new Address(result.getChiTietNoiTru().getStreet(), result.getChiTietNoiTru().getProvince(),
                    result.getChiTietNoiTru().getDistrict(), result.getChiTietNoiTru().getWard(), true);
            address.setType(1);
            body.setPermanentAddress(address);
        }
        if (result.getGioiTinh() != null && !result.getGioiTinh().isEmpty()) {
            body.setGender(AppUtils.getGender(result.getGioiTinh()));
        }
        if (result.getNgayCap() != null && !result.getNgayCap().isEmpty()) {
            body.setIssuanceDate(Utils.getCalendarWithStrFormat(result.getNgayCap()));
        }
        if (result.getNgayHetHan() != null && !result.getNgayHetHan().isEmpty()) {
            body.setIssuanceEndDate(Utils.getCalendarWithStrFormat(result.getNgayHetHan()));
        }
        body.setIssuancePlace(result.getNoiCap());
    }

    /**
     * Layout resource for this fragment; the view IDs bound in findViews come from it.
     */
    @Override
    protected int getContentView() {
        return R.layout.fragment_general_information;
    }
}
