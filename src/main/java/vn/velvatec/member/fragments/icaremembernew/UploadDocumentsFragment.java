/*
 * Drives the document-upload step of a member sign-up flow by sorting photos into one horizontal
 * list per document type, uploading them, validating the step and then launching an authentication
 * screen before the parent activity submits. Every list writes into the shared ICareMemberBody
 * from getICareMemberBody(), keeping its images list and documents id list in step. Camera or
 * gallery results come back through onActivityResult, where most types are uploaded at once and
 * national ID photos are held locally until continue is pressed. Continue runs in two passes: the
 * first uploads every photo that is still local, and the second validates and hands over to the
 * base class. After authentication succeeds, any documents flagged for cloning are cloned before
 * the activity's submit is called.
 */
package vn.velvatec.member.fragments.icaremembernew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.BusinessUnit;
import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.models.b2b.DocumentIds;
import vn.velvatec.core.models.b2b.DocumentPosition;
import vn.velvatec.core.models.b2b.FaceExtraction;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.models.magento.FaceMatch;
import vn.velvatec.core.models.magento.http.RecognizeResponse;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.UploadPhotoAdapter;
import vn.velvatec.member.adapters.UploadSocialPhotoAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.InformationViewerDialog;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.AuthenticateActivity;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.ContactTimeActivity;
import vn.velvatec.member.ui.NewICareMemberNewActivity;
import vn.velvatec.member.utils.AppUtils;

/**
 * Each numeric code passed to an adapter constructor also appears as a case in onActivityResult
 * and, except 1000 and 1001, as a branch in uploadPhoto, so a code's media result ends up in that
 * list. The national ID list uses its own adapter type and is never uploaded from a result; its
 * photos go up in actionContinue.
 */
public class UploadDocumentsFragment extends BaseNewMemberFragment {

    private RecyclerView rvPersonalPhoto;
    private RecyclerView rvNationalId;
    private RecyclerView rvUnCategoryPhoto;
    private RecyclerView rvIVBFormPhoto;
    private RecyclerView rvHDSFormPhoto;
    private RecyclerView rvBiometricsPhoto;
    private View layoutGrabber;
    private RecyclerView rvMoviFormPhoto;
    private RecyclerView rvLaborContractPhoto;
    private RecyclerView rvPayslipPhoto;
    /**
     * One adapter per list. initViews creates empty ones, and onViewStateRestored replaces them
     * with adapters filled from images already on the member body, so these fields can point at
     * different objects over the fragment's life.
     */
    private UploadPhotoAdapter personalPhotoAdapter;
    /**
     * Exists only once onViewStateRestored has found images on the body; initViews does not create
     * it, yet isValidateFields, actionContinue and clonePhoto read it directly.
     */
    private UploadSocialPhotoAdapter nationalAdapter;
    private UploadPhotoAdapter unCategoryPhotoAdapter;
    private UploadPhotoAdapter ivbFormPhotoAdapter;
    private UploadPhotoAdapter hdsFormPhotoAdapter;
    private UploadPhotoAdapter biometricsPhotoAdapter;
    private UploadPhotoAdapter moviFormPhotoAdapter;
    private UploadPhotoAdapter laborContractPhotoAdapter;
    private UploadPhotoAdapter payslipPhotoAdapter;
    private LinearLayout layoutUploadYourNationalIdCardPhotos;
    private LinearLayout layoutContactTime;
    private TextView tvContactTime;
    private TextView tvUploadYourPersonalPortraitPhotoTitle;

    /**
     * False until actionUploadPhoto has drained its queue. While false, actionContinue uploads
     * instead of validating, and onViewStateRestored resets it so that each return to the view
     * uploads again.
     */
    private boolean uploaded = false;
    /**
     * Set once clonePhoto succeeds, so that a second actionSubmit call goes straight to the
     * activity instead of cloning again; onViewStateRestored clears it.
     */
    private boolean doneCloneDoc = false;

    /**
     * Chosen call-back time, filled from the body on restore or from the picker result (request
     * 38). isValidateFields needs it to be non-null, and it is copied onto the body in saveData
     * and actionContinue.
     */
    private ContactTime contactTime;
    /**
     * Day-name labels from resources, passed to ContactTime.toString to render the chosen time.
     */
    private String[] dateOfWeeks;
    /**
     * One bundle reused for each analytics event, so every call to updateDataToFirebase overwrites
     * the same key before logging.
     */
    private Bundle firebaseParams = new Bundle();

    @Override
    protected void initViews() {
        // Loads the day names first because both the restore path and the picker result render
        // contact time with them.
        dateOfWeeks = getContext().getResources().getStringArray(R.array.date_of_week_sort);
        rvPersonalPhoto = findViewById(R.id.rv_personal_photo);
        rvNationalId = findViewById(R.id.rv_national_id);
        rvUnCategoryPhoto = findViewById(R.id.rv_un_category_photo);

        rvIVBFormPhoto = findViewById(R.id.rv_ivb_form_photo);
        rvHDSFormPhoto = findViewById(R.id.rv_hds_form_photo);

        rvBiometricsPhoto = findViewById(R.id.rv_biometrics_photo);
        layoutGrabber = findViewById(R.id.layout_grabber);
        rvMoviFormPhoto = findViewById(R.id.rv_movi_form_photo);
        rvLaborContractPhoto = findViewById(R.id.rv_labor_contract_form_photo);
        rvPayslipPhoto = findViewById(R.id.rv_payslip_photo);

        layoutUploadYourNationalIdCardPhotos = findViewById(R.id.layout_upload_your_national_id_card_photos);
        // Opens an info dialog explaining the national ID requirement, on whatever activity is
        // current in the app singleton.
        layoutUploadYourNationalIdCardPhotos.setOnClickListener(view -> {
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            String description = getString(R.string.learn_more_upload_your_national_id_card_photos);
            InformationDialog.newInstance(activity, null, description, 0).show(activity.getSupportFragmentManager(), "dialog");
        });
        layoutContactTime = findViewById(R.id.layout_contact_time);
        tvContactTime = findViewById(R.id.tv_contact_time);
        tvUploadYourPersonalPortraitPhotoTitle = findViewById(R.id.tv_upload_your_personal_portrait_photo_title);


        // Every list scrolls sideways and is not reversed.
        rvPersonalPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvNationalId.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvUnCategoryPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvIVBFormPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvHDSFormPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        rvBiometricsPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvMoviFormPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvLaborContractPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvPayslipPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Portrait list: at most one photo, and setAddNew(false) is applied to it as well as to
        // the biometrics and national lists.
        personalPhotoAdapter = new UploadPhotoAdapter(getContext(), 1001);
        personalPhotoAdapter.setLimit(1);
        personalPhotoAdapter.setAddNew(false);
        // Removal only touches the member body when the removed item's asset URL starts with
        // "http", which marks a photo already uploaded; a local photo was never added to the body.
        // The first image with an equal URL is removed from images, its id is removed from
        // documents, and the loop stops. The other lists use the same listener.
        personalPhotoAdapter.setOnItemRemovedListener(item -> {
            ICareMemberBody body = getICareMemberBody();
            // indexOf("http") == 0 is a starts-with check, so a URL holding "http" anywhere else
            // does not count as uploaded.
            if (body != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                if (Utils.isNotEmpty(body.getImages())) {
                    for (int index = 0; index < body.getImages().size(); index++) {
                        UploadBody image = body.getImages().get(index);
                        // This compares against each stored image's asset URL without a null
                        // check, so every image on the body must have a URL.
                        if (image.getAssetUrl().equals(item.getAssetUrl())) {
                            image = body.getImages().remove(index);
                            body.getDocuments().remove(image.getId());
                            return;
                        }
                    }
                }
            }
        });
        rvPersonalPhoto.setAdapter(personalPhotoAdapter);

        // No limit is set for biometrics, unlike the other lists.
        biometricsPhotoAdapter = new UploadPhotoAdapter(getContext(), 1005);
        biometricsPhotoAdapter.setAddNew(false);
        biometricsPhotoAdapter.setOnItemRemovedListener(item -> {
            ICareMemberBody body = getICareMemberBody();
            if (body != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                if (Utils.isNotEmpty(body.getImages())) {
                    for (int index = 0; index < body.getImages().size(); index++) {
                        UploadBody image = body.getImages().get(index);
                        if (image.getAssetUrl().equals(item.getAssetUrl())) {
                            image = body.getImages().remove(index);
                            body.getDocuments().remove(image.getId());
                            return;
                        }
                    }
                }
            }
        });
        rvBiometricsPhoto.setAdapter(biometricsPhotoAdapter);

        // Opens the contact-time picker with the current choice, or null, under request code 38;
        // the chosen value comes back in onActivityResult.
        layoutContactTime.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ContactTime", contactTime);
            MOVIMemberApp.getInstance().startActivityForResult(ContactTimeActivity.class, bundle, 38);
        });

        // Limits here are 10 for uncategorised, HDS, iCare form, labor contract and payslip, 3 for
        // IVB form and 1 for portrait; the same limits are set again when the adapters are rebuilt
        // on restore.
        unCategoryPhotoAdapter = new UploadPhotoAdapter(getContext(), 1003);
        unCategoryPhotoAdapter.setLimit(10);
        unCategoryPhotoAdapter.setOnItemRemovedListener(item -> {
            ICareMemberBody body = getICareMemberBody();
            if (body != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                if (Utils.isNotEmpty(body.getImages())) {
                    for (int index = 0; index < body.getImages().size(); index++) {
                        UploadBody image = body.getImages().get(index);
                        if (image.getAssetUrl().equals(item.getAssetUrl())) {
                            image = body.getImages().remove(index);
                            body.getDocuments().remove(image.getId());
                            return;
                        }
                    }
                }
            }
        });
        rvUnCategoryPhoto.setAdapter(unCategoryPhotoAdapter);


        ivbFormPhotoAdapter = new UploadPhotoAdapter(getContext(), 1002);
        ivbFormPhotoAdapter.setLimit(3);
        ivbFormPhotoAdapter.setOnItemRemovedListener(item -> {
            ICareMemberBody body = getICareMemberBody();
            if (body != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                if (Utils.isNotEmpty(body.getImages())) {
                    for (int index = 0; index < body.getImages().size(); index++) {
                        UploadBody image = body.getImages().get(index);
                        if (image.getAssetUrl().equals(item.getAssetUrl())) {
                            image = body.getImages().remove(index);
                            body.getDocuments().remove(image.getId());
                            return;
                        }
                    }
                }
            }
        });
        rvIVBFormPhoto.setAdapter(ivbFormPhotoAdapter);

        hdsFormPhotoAdapter = new UploadPhotoAdapter(getContext(), 1004);
        hdsFormPhotoAdapter.setLimit(10);
        hdsFormPhotoAdapter.setOnItemRemovedListener(item -> {
            ICareMemberBody body = getICareMemberBody();
            if (body != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                if (Utils.isNotEmpty(body.getImages())) {
                    for (int index = 0; index < body.getImages().size(); index++) {
                        UploadBody image = body.getImages().get(index);
                        if (image.getAssetUrl().equals(item.getAssetUrl())) {
                            image = body.getImages().remove(index);
                            body.getDocuments().remove(image.getId());
                            return;
                        }
                    }
                }
            }
        });
        rvHDSFormPhoto.setAdapter(hdsFormPhotoAdapter);

        moviFormPhotoAdapter = new UploadPhotoAdapter(getContext(), 1011);
        moviFormPhotoAdapter.setLimit(10);
        moviFormPhotoAdapter.setOnItemRemovedListener(item -> {
            ICareMemberBody body = getICareMemberBody();
            if (body != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                if (Utils.isNotEmpty(body.getImages())) {
                    for (int index = 0; index < body.getImages().size(); index++) {
                        UploadBody image = body.getImages().get(index);
                        if (image.getAssetUrl().equals(item.getAssetUrl())) {
                            image = body.getImages().remove(index);
                            body.getDocuments().remove(image.getId());
                            return;
                        }
                    }
                }
            }
        });
        rvMoviFormPhoto.setAdapter(moviFormPhotoAdapter);

        laborContractPhotoAdapter = new UploadPhotoAdapter(getContext(), 1012);
        laborContractPhotoAdapter.setLimit(10);
        laborContractPhotoAdapter.setOnItemRemovedListener(item -> {
            ICareMemberBody body = getICareMemberBody();
            if (body != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                if (Utils.isNotEmpty(body.getImages())) {
                    for (int index = 0; index < body.getImages().size(); index++) {
                        UploadBody image = body.getImages().get(index);
                        if (image.getAssetUrl().equals(item.getAssetUrl())) {
                            image = body.getImages().remove(index);
                            body.getDocuments().remove(image.getId());
                            return;
                        }
                    }
                }
            }
        });
        rvLaborContractPhoto.setAdapter(laborContractPhotoAdapter);

        payslipPhotoAdapter = new UploadPhotoAdapter(getContext(), 1007);
        payslipPhotoAdapter.setLimit(10);
        payslipPhotoAdapter.setOnItemRemovedListener(item -> {
            ICareMemberBody body = getICareMemberBody();
            if (body != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                if (Utils.isNotEmpty(body.getImages())) {
                    for (int index = 0; index < body.getImages().size(); index++) {
                        UploadBody image = body.getImages().get(index);
                        if (image.getAssetUrl().equals(item.getAssetUrl())) {
                            image = body.getImages().remove(index);
                            body.getDocuments().remove(image.getId());
                            return;
                        }
                    }
                }
            }
        });
        rvPayslipPhoto.setAdapter(payslipPhotoAdapter);
    }

    /**
     * Restores the screen from the member body: it resets both progress flags, sets titles and the
     * Grabber section, rebuilds each list from stored images, and shows the saved contact time.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clearing both flags here means that after a return to this step, continue uploads any
        // local photos again and submit checks cloning again.
        uploaded = false;
        doneCloneDoc = false;
        ICareMemberBody body = getICareMemberBody();
        // The default title is set before the check, so a body without company or business unit
        // keeps the non-required wording.
        tvUploadYourPersonalPortraitPhotoTitle.setText(getString(R.string.upload_your_personal_portrait_photo));
        if (body != null) {
            // Grabber section visibility changes only when a company is present; with no company
            // the layout keeps whatever visibility it had.
            if (body.getCompany() != null) {
                BusinessUnit businessUnit = body.getCompany().getBusinessUnitById(body.getBusinessUnitId());
                if (businessUnit != null && businessUnit.isFaceMatchingRequired()) {
                    tvUploadYourPersonalPortraitPhotoTitle.setText(getString(R.string.upload_your_personal_portrait_photo_required));
                }
                if (isGrabber()) {
                    layoutGrabber.setVisibility(View.VISIBLE);
                } else {
                    layoutGrabber.setVisibility(View.GONE);
                }
            }
            // Adapters are rebuilt only when the body already has images; otherwise the empty ones
            // from initViews stay and nationalAdapter stays unset.
            if (Utils.isNotEmpty(body.getImages())) {
                List<UploadBody> personalBodies = new ArrayList<>();
                List<UploadBody> socialBodies = new ArrayList<>();
                List<UploadBody> unCategoryBodies = new ArrayList<>();
                List<UploadBody> ivbFormBodies = new ArrayList<>();
                List<UploadBody> hdsFormBodies = new ArrayList<>();
                List<UploadBody> biometricsBodies = new ArrayList<>();
                List<UploadBody> moviFormBodies = new ArrayList<>();
                List<UploadBody> laborContractBodies = new ArrayList<>();
                List<UploadBody> payslipBodies = new ArrayList<>();
                // Each image is routed by the document type of its first extra-data entry.
                for (UploadBody photo : body.getImages()) {
                    // Images with null or empty extra data are not placed in any list, not even
                    // the uncategorised one.
                    if (Utils.isNotEmpty(photo.getExtraData())) {
                        switch (photo.getExtraData().get(0).getDocumentType()) {
                            case "SOCIAL_ID":
                                socialBodies.add(photo);
                                break;
                            case "PERSONAL_PORTRAIT":
                                personalBodies.add(photo);
                                break;
                            case "IVB_FORM":
                                ivbFormBodies.add(photo);
                                break;
                            case "HDS_FORM":
                                hdsFormBodies.add(photo);
                                break;
                            case "BIOMETRIC_IMAGES":
                                biometricsBodies.add(photo);
                                break;
                            case "ICARE_FORM":
                                moviFormBodies.add(photo);
                                break;
                            case "LABOR_CONTRACT":
                                laborContractBodies.add(photo);
                                break;
                            case "PAYSLIP":
                                payslipBodies.add(photo);
                                break;
                            // Any unrecognised type, including the empty type used for
                            // uncategorised uploads, falls into the uncategorised list.
                            default:
                                unCategoryBodies.add(photo);
                        }
                    }
                }
                // Sorts national ID photos by ascending position, so for positions 2, 0, 1 the
                // order becomes 0, 1, 2 before the first two are kept.
                Collections.sort(socialBodies, new Comparator<UploadBody>() {
                    @Override
                    public int compare(UploadBody o1, UploadBody o2) {
                        return o1.getPosition() - o2.getPosition();
                    }
                });
                // Only the first two national ID photos are shown
                List<UploadBody> nationalBodies = new ArrayList<>();
                if (socialBodies.size() > 2) {
                    nationalBodies.add(socialBodies.get(0));
                    nationalBodies.add(socialBodies.get(1));
                } else {
                    nationalBodies.addAll(socialBodies);
                }
                // Each rebuilt adapter gets the same limit, add-new setting and removal listener
                // as in initViews, now seeded with the matching stored images.
                personalPhotoAdapter = new UploadPhotoAdapter(getContext(), 1001, personalBodies);
                personalPhotoAdapter.setLimit(1);
                personalPhotoAdapter.setAddNew(false);
                personalPhotoAdapter.setOnItemRemovedListener(item -> {
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                        if (Utils.isNotEmpty(memberBody.getImages())) {
                            for (int index = 0; index < memberBody.getImages().size(); index++) {
                                UploadBody image = memberBody.getImages().get(index);
                                if (image.getAssetUrl().equals(item.getAssetUrl())) {
                                    image = memberBody.getImages().remove(index);
                                    memberBody.getDocuments().remove(image.getId());
                                    return;
                                }
                            }
                        }
                    }
                });
                rvPersonalPhoto.setAdapter(personalPhotoAdapter);

                // The national list has no removal listener, so removing one of its photos leaves
                // the body's images and documents unchanged.
                nationalAdapter = new UploadSocialPhotoAdapter(getContext(), 1000, nationalBodies);
                nationalAdapter.setAddNew(false);
                rvNationalId.setAdapter(nationalAdapter);

                unCategoryPhotoAdapter = new UploadPhotoAdapter(getContext(), 1003, unCategoryBodies);
                unCategoryPhotoAdapter.setLimit(10);
                unCategoryPhotoAdapter.setOnItemRemovedListener(item -> {
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                        if (Utils.isNotEmpty(memberBody.getImages())) {
                            for (int index = 0; index < memberBody.getImages().size(); index++) {
                                UploadBody image = memberBody.getImages().get(index);
                                if (image.getAssetUrl().equals(item.getAssetUrl())) {
                                    image = memberBody.getImages().remove(index);
                                    memberBody.getDocuments().remove(image.getId());
                                    return;
                                }
                            }
                        }
                    }
                });
                rvUnCategoryPhoto.setAdapter(unCategoryPhotoAdapter);


                ivbFormPhotoAdapter = new UploadPhotoAdapter(getContext(), 1002, ivbFormBodies);
                ivbFormPhotoAdapter.setLimit(3);
                ivbFormPhotoAdapter.setOnItemRemovedListener(item -> {
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                        if (Utils.isNotEmpty(memberBody.getImages())) {
                            for (int index = 0; index < memberBody.getImages().size(); index++) {
                                UploadBody image = memberBody.getImages().get(index);
                                if (image.getAssetUrl().equals(item.getAssetUrl())) {
                                    image = memberBody.getImages().remove(index);
                                    memberBody.getDocuments().remove(image.getId());
                                    return;
                                }
                            }
                        }
                    }
                });
                rvIVBFormPhoto.setAdapter(ivbFormPhotoAdapter);

                hdsFormPhotoAdapter = new UploadPhotoAdapter(getContext(), 1004, hdsFormBodies);
                hdsFormPhotoAdapter.setLimit(10);
                hdsFormPhotoAdapter.setOnItemRemovedListener(item -> {
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                        if (Utils.isNotEmpty(memberBody.getImages())) {
                            for (int index = 0; index < memberBody.getImages().size(); index++) {
                                UploadBody image = memberBody.getImages().get(index);
                                if (image.getAssetUrl().equals(item.getAssetUrl())) {
                                    image = memberBody.getImages().remove(index);
                                    memberBody.getDocuments().remove(image.getId());
                                    return;
                                }
                            }
                        }
                    }
                });
                rvHDSFormPhoto.setAdapter(hdsFormPhotoAdapter);

                biometricsPhotoAdapter = new UploadPhotoAdapter(getContext(), 1005, biometricsBodies);
                biometricsPhotoAdapter.setAddNew(false);
                biometricsPhotoAdapter.setOnItemRemovedListener(item -> {
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                        if (Utils.isNotEmpty(memberBody.getImages())) {
                            for (int index = 0; index < memberBody.getImages().size(); index++) {
                                UploadBody image = memberBody.getImages().get(index);
                                if (image.getAssetUrl().equals(item.getAssetUrl())) {
                                    image = memberBody.getImages().remove(index);
                                    memberBody.getDocuments().remove(image.getId());
                                    return;
                                }
                            }
                        }
                    }
                });
                rvBiometricsPhoto.setAdapter(biometricsPhotoAdapter);

                moviFormPhotoAdapter = new UploadPhotoAdapter(getContext(), 1011, moviFormBodies);
                moviFormPhotoAdapter.setLimit(10);
                moviFormPhotoAdapter.setOnItemRemovedListener(item -> {
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                        if (Utils.isNotEmpty(memberBody.getImages())) {
                            for (int index = 0; index < memberBody.getImages().size(); index++) {
                                UploadBody image = memberBody.getImages().get(index);
                                if (image.getAssetUrl().equals(item.getAssetUrl())) {
                                    image = memberBody.getImages().remove(index);
                                    memberBody.getDocuments().remove(image.getId());
                                    return;
                                }
                            }
                        }
                    }
                });
                rvMoviFormPhoto.setAdapter(moviFormPhotoAdapter);

                laborContractPhotoAdapter = new UploadPhotoAdapter(getContext(), 1012, laborContractBodies);
                laborContractPhotoAdapter.setLimit(10);
                laborContractPhotoAdapter.setOnItemRemovedListener(item -> {
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                        if (Utils.isNotEmpty(memberBody.getImages())) {
                            for (int index = 0; index < memberBody.getImages().size(); index++) {
                                UploadBody image = memberBody.getImages().get(index);
                                if (image.getAssetUrl().equals(item.getAssetUrl())) {
                                    image = memberBody.getImages().remove(index);
                                    memberBody.getDocuments().remove(image.getId());
                                    return;
                                }
                            }
                        }
                    }
                });
                rvLaborContractPhoto.setAdapter(laborContractPhotoAdapter);

                payslipPhotoAdapter = new UploadPhotoAdapter(getContext(), 1007, payslipBodies);
                payslipPhotoAdapter.setLimit(10);
                payslipPhotoAdapter.setOnItemRemovedListener(item -> {
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null && item.getAssetUrl() != null && item.getAssetUrl().indexOf("http") == 0) {
                        if (Utils.isNotEmpty(memberBody.getImages())) {
                            for (int index = 0; index < memberBody.getImages().size(); index++) {
                                UploadBody image = memberBody.getImages().get(index);
                                if (image.getAssetUrl().equals(item.getAssetUrl())) {
                                    image = memberBody.getImages().remove(index);
                                    memberBody.getDocuments().remove(image.getId());
                                    return;
                                }
                            }
                        }
                    }
                });
                rvPayslipPhoto.setAdapter(payslipPhotoAdapter);

            }
            // Only a non-null stored time replaces the field; otherwise any time picked earlier in
            // this fragment stays.
            if (body.getContactTime() != null) {
                contactTime = body.getContactTime();
                tvContactTime.setText(body.getContactTime().toString(dateOfWeeks));
            }
        }
    }

    /**
     * Routes returned results by request code and ignores everything that is not RESULT_OK. Media
     * codes turn each returned path into an UploadBody with the body's upload type, 38 reads the
     * picked contact time, and 20 starts submission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            List<String> paths;
            switch (requestCode) {
                // National ID photos are only added to their adapter here, with no upload;
                // actionContinue uploads them later tagged SOCIAL_ID.
                case 1000:
                    paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        List<UploadBody> bodies = new ArrayList<>();
                        for (String path : paths) {
                            bodies.add(new UploadBody(getContext(), path, memberBody.getUploadType()));

                        }
                        // Every returned path is added, so a multi-select result can add several
                        // national photos at once.
                        nationalAdapter.addPhoto(bodies);
                    }
                    break;
                // Portrait: only the first returned path is uploaded; any others are built and
                // then dropped.
                case 1001:
                    paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                    memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        List<UploadBody> bodies = new ArrayList<>();
                        for (String path : paths) {
                            bodies.add(new UploadBody(getContext(), path, memberBody.getUploadType()));

                        }
                        if (Utils.isNotEmpty(bodies)) {
                            UploadBody body = bodies.get(0);
                            // The upload runs 500 ms later on a Handler of the current thread,
                            // instead of inside the result callback; the other media types wait
                            // 200 ms.
                            new Handler().postDelayed(() -> uploadPhoto(body, true, 1001), 500);
                        }
                    }
                    break;
                // Cases 1011, 1012, 1007, 1003, 1002, 1004 and 1005 follow the same pattern: build
                // bodies from all paths, upload only the first, and pass the code so uploadPhoto
                // picks the type and target list.
                case 1011:
                    paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                    memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        List<UploadBody> bodies = new ArrayList<>();
                        for (String path : paths) {
                            bodies.add(new UploadBody(getContext(), path, memberBody.getUploadType()));
                        }
                        if (Utils.isNotEmpty(bodies)) {
                            UploadBody body = bodies.get(0);
                            new Handler().postDelayed(() -> uploadPhoto(body, false, 1011), 200);
                        }
                    }
                    break;
                case 1012:
                    paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                    memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        List<UploadBody> bodies = new ArrayList<>();
                        for (String path : paths) {
                            bodies.add(new UploadBody(getContext(), path, memberBody.getUploadType()));
                        }
                        if (Utils.isNotEmpty(bodies)) {
                            UploadBody body = bodies.get(0);
                            new Handler().postDelayed(() -> uploadPhoto(body, false, 1012), 200);
                        }
                    }
                    break;
                case 1007:
                    paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                    memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        List<UploadBody> bodies = new ArrayList<>();
                        for (String path : paths) {
                            bodies.add(new UploadBody(getContext(), path, memberBody.getUploadType()));
                        }
                        if (Utils.isNotEmpty(bodies)) {
                            UploadBody body = bodies.get(0);
                            new Handler().postDelayed(() -> uploadPhoto(body, false, 1007), 200);
                        }
                    }
                    break;
                // Uncategorised: uploadPhoto has no branch for 1003, so it is sent with an empty
                // document type and lands in the default list.
                case 1003:
                    paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                    memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        List<UploadBody> bodies = new ArrayList<>();
                        for (String path : paths) {
                            bodies.add(new UploadBody(getContext(), path, memberBody.getUploadType()));
                        }
                        if (Utils.isNotEmpty(bodies)) {
                            UploadBody body = bodies.get(0);
                            new Handler().postDelayed(() -> uploadPhoto(body, false, 1003), 200);
                        }
                    }
                    break;
                case 1002:
                    paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                    memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        List<UploadBody> bodies = new ArrayList<>();
                        for (String path : paths) {
                            bodies.add(new UploadBody(getContext(), path, memberBody.getUploadType()));
                        }
                        if (Utils.isNotEmpty(bodies)) {
                            UploadBody body = bodies.get(0);
                            new Handler().postDelayed(() -> uploadPhoto(body, false, 1002), 200);
                        }
                    }
                    break;
                case 1004:
                    paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                    memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        List<UploadBody> bodies = new ArrayList<>();
                        for (String path : paths) {
                            bodies.add(new UploadBody(getContext(), path, memberBody.getUploadType()));
                        }
                        if (Utils.isNotEmpty(bodies)) {
                            UploadBody body = bodies.get(0);
                            new Handler().postDelayed(() -> uploadPhoto(body, false, 1004), 200);
                        }
                    }
                    break;
                case 1005:
                    paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
                    memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        List<UploadBody> bodies = new ArrayList<>();
                        for (String path : paths) {
                            bodies.add(new UploadBody(getContext(), path, memberBody.getUploadType()));
                        }
                        if (Utils.isNotEmpty(bodies)) {
                            UploadBody body = bodies.get(0);
                            new Handler().postDelayed(() -> uploadPhoto(body, false, 1005), 200);
                        }
                    }
                    break;
                // The picker returns the time as a serializable extra; a null value leaves the
                // field set to null and the label unchanged.
                case 38:
                    contactTime = (ContactTime) data.getSerializableExtra("ContactTime");
                    if (contactTime != null) {
                        tvContactTime.setText(contactTime.toString(dateOfWeeks));
                    }
                    break;
                // Request 20 is the authentication screen started in authenticate(); on success
                // the button spins and actionSubmit runs 200 ms later.
                case 20:
                    btnContinue.startIndeterminateProgress();
                    new Handler().postDelayed(this::actionSubmit, 200);
                    break;
            }
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure with a dialog: a national ID photo, a
     * portrait when the business unit requires face matching, labor contract and payslip photos
     * for the Grabber company, a contact time, and then the base checks.
     */
    @Override
    protected boolean isValidateFields() {
        // National ID photos are required for every member, whatever the company.
        if (nationalAdapter.isEmptyData()) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_empty_national_id_photo));
            return false;
        }
        ICareMemberBody body = getICareMemberBody();
        if (body != null) {
            if (body.getCompany() != null) {
                BusinessUnit businessUnit = body.getCompany().getBusinessUnitById(body.getBusinessUnitId());
                // Portrait is required only when the member's business unit is found and flags
                // face matching.
                if (businessUnit != null && businessUnit.isFaceMatchingRequired()) {
                    if (personalPhotoAdapter.getData().size() == 0) {
                        MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_empty_personal_photo));
                        return false;
                    }
                }
                // These two lists are only checked for the Grabber company; for others they may be
                // empty.
                if (isGrabber()) {
                    if (laborContractPhotoAdapter.getData().isEmpty()) {
                        MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_empty_labor_contract_photo));
                        return false;
                    }
                    if (payslipPhotoAdapter.getData().isEmpty()) {
                        MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_empty_payslip_photo));
                        return false;
                    }
                }
            }
        }
        // Contact time is required only when a member body exists; with no body the check is
        // skipped and the base validation decides.
        if (body != null) {
            if (contactTime == null) {
                // The label of the call-time question, with "*" characters stripped, is inserted
                // into the generic empty-field message.
                MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field, getContext().getString(R.string.when_is_the_most_convenient_time_to_call_you).replace("*", "")));
                return false;
            }
        }
        return super.isValidateFields();
    }

    /**
     * Uploads one picked photo right away and, on success, records it on the member body and shows
     * it in the list that matches the request code. A progress dialog is shown first and is hidden
     * on every path.
     */
    private void uploadPhoto(UploadBody item, boolean isPersonalPhoto, int type) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.uploading));
        UploadBody body;
        // The flag overrides the code, so a true flag always gives PERSONAL_PORTRAIT; otherwise
        // the code chooses the document type.
        if(isPersonalPhoto){
            body = new UploadBody(getContext(), item.getAssetFile(), "PERSONAL_PORTRAIT", item.getType());
        }
        else if (type==1002) {
            body = new UploadBody(getContext(), item.getAssetFile(), "IVB_FORM", item.getType());
        }
        else if (type==1004) {
            body = new UploadBody(getContext(), item.getAssetFile(), "HDS_FORM", item.getType());
        }
        else if (type==1005) {
            body = new UploadBody(getContext(), item.getAssetFile(), "BIOMETRIC_IMAGES", item.getType());
        }
        else if (type==1011) {
            body = new UploadBody(getContext(), item.getAssetFile(), "ICARE_FORM", item.getType());
        }
        else if (type==1012) {
            body = new UploadBody(getContext(), item.getAssetFile(), "LABOR_CONTRACT", item.getType());
        }
        else if (type==1007) {
            body = new UploadBody(getContext(), item.getAssetFile(), "PAYSLIP", item.getType());
        }
        else{
            body = new UploadBody(getContext(), item.getAssetFile(), "",
                    item.getType());
        }
        // A null asset file on the rebuilt body ends the upload with a generic snackbar and makes
        // no server call.
        if (body.getAssetFile() == null) {
            MOVIMemberApp.getInstance().hideProgressDialog();
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_something_went_wrong));

        } else {
            // B2BService sends the file; its callbacks decide whether the body and adapters
            // change.
            B2BService.getInstance().uploadDocument(body, new Callback<UploadBody>() {
                @Override
                public void onSuccess(UploadBody result) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        // Server result is appended to images and its id to documents, so both
                        // lists stay paired for the removal listeners and checkDocumentPhotos.
                        memberBody.getImages().add(result);
                        memberBody.getDocuments().add(result.getId());
                    }
                    // The local item is added to the adapter first and then update is given the
                    // local item and the server result, pairing the shown entry with the uploaded
                    // document.
                    if(isPersonalPhoto){
                        personalPhotoAdapter.addPhoto(item);
                        personalPhotoAdapter.update(item, result);
                    }
                    else {
                        switch (type) {
                            case 1005:
                                biometricsPhotoAdapter.addPhoto(item);
                                biometricsPhotoAdapter.update(item, result);
                                break;
                            case 1002:
                                ivbFormPhotoAdapter.addPhoto(item);
                                ivbFormPhotoAdapter.update(item, result);
                                break;
                            case 1004:
                                hdsFormPhotoAdapter.addPhoto(item);
                                hdsFormPhotoAdapter.update(item, result);
                                break;
                            case 1011:
                                moviFormPhotoAdapter.addPhoto(item);
                                moviFormPhotoAdapter.update(item, result);
                                break;
                            case 1012:
                                laborContractPhotoAdapter.addPhoto(item);
                                laborContractPhotoAdapter.update(item, result);
                                break;
                            case 1007:
                                payslipPhotoAdapter.addPhoto(item);
                                payslipPhotoAdapter.update(item, result);
                                break;
                            // 1003 and any other code without a case go to the uncategorised
                            // adapter.
                            default:
                                unCategoryPhotoAdapter.addPhoto(item);
                                unCategoryPhotoAdapter.update(item, result);
                                break;
                        }
                    }
                }

                // On failure nothing is added to the body or adapters, and the exception message
                // goes in a snackbar.
                @Override
                public void onFailed(Throwable throwable) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                }
            });
        }
    }

    /**
     * Sends the national ID image URL and the portrait URL to the recognition service, stores the
     * outcome on the body as a FaceExtraction, and reports the match to the user and to analytics.
     */
    private void recognize(UploadBody idImage, UploadBody faceImage) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.analysing_data));

        // Both images must already have remote asset URLs and ids, since those are what the
        // service and FaceExtraction receive.
        MagentoService.getInstance().recognize(idImage.getAssetUrl(), faceImage.getAssetUrl(), false, new Callback<RecognizeResponse.Result>() {
            @Override
            public void onSuccess(RecognizeResponse.Result result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                ICareMemberBody body = getICareMemberBody();
                if (body != null) {
                    // Extraction is stored even when no face is matched, so the body records every
                    // recognition result.
                    FaceExtraction faceExtraction = new FaceExtraction(idImage.getId(), faceImage.getId(), result, body);
                    body.setAssetFaceMatching(faceExtraction);
                }
                // If neither the matched nor the unmatched count is positive, or no face image is
                // returned, no dialog is shown and nothing is logged.
                if (result.getFaceImage() != null) {
                    if (result.getFaceImage().getMatchFaceCount() > 0) {
                        FaceMatch faceMatch = result.getFaceImage().getDetail().getFaceMatches().get(0);
                        // Similarity is cut to an int, so 87.9 is shown and logged as 87; only the
                        // first match is used.
                        int percent = (int) faceMatch.getSimilarity();
                        MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_message_face_matched, percent));
                        updateDataToFirebase(percent);
                    } else if (result.getFaceImage().getUnmatchFaceCount() > 0) {
                        MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.message_face_unmatched));
                        updateDataToFirebase(0);
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
            }
        });
    }

    /**
     * Runs in two passes. With uploaded false, it gathers every photo that is still local from all
     * lists and hands them to actionUploadPhoto, which calls back here with uploaded true once the
     * queue is empty. The second pass validates, stores the contact time and lets the base class
     * continue.
     */
    @Override
    protected void actionContinue() {
        // Validation runs only after the upload pass, so photos are uploaded even when a later
        // check fails.
        if (uploaded) {
            if (isValidateFields()) {
                ICareMemberBody body = getICareMemberBody();
                if (body != null) {
                    body.setConvenientContactTime(contactTime);
                    btnContinue.startIndeterminateProgress();
                    // The base continue is reached only with a non-null body; with a null body a
                    // valid form does nothing.
                    super.actionContinue();
                }
            }
        } else {
            // Each list's local photos are copied into new bodies tagged with that list's document
            // type, with uncategorised getting an empty type; the queue order is portrait,
            // national ID, uncategorised, IVB, HDS, biometrics, iCare form, labor contract,
            // payslip.
            List<UploadBody> uploadBodies = new ArrayList<>();
            for (UploadBody body : personalPhotoAdapter.getData()) {
                // Photos whose URL starts with "http" are already on the server and are skipped; a
                // null URL counts as local.
                if (body.getAssetUrl() != null && body.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                uploadBodies.add(new UploadBody(getContext(), body.getAssetFile(),
                        "PERSONAL_PORTRAIT", body.getType()));
            }
            for (UploadBody body : nationalAdapter.getData()) {
                if (body.getAssetUrl() != null && body.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                uploadBodies.add(new UploadBody(getContext(), body.getAssetFile(),
                        "SOCIAL_ID", body.getType()));

            }
            // Uncategorised photos are tagged with an empty type to match the default branch in
            // uploadPhoto.
            for (UploadBody body : unCategoryPhotoAdapter.getData()) {
                if (body.getAssetUrl() != null && body.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                uploadBodies.add(new UploadBody(getContext(), body.getAssetFile(),
                        "", body.getType()));
            }
            for (UploadBody body : ivbFormPhotoAdapter.getData()) {
                if (body.getAssetUrl() != null && body.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                uploadBodies.add(new UploadBody(getContext(), body.getAssetFile(),
                        "IVB_FORM", body.getType()));
            }
            for (UploadBody body : hdsFormPhotoAdapter.getData()) {
                if (body.getAssetUrl() != null && body.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                uploadBodies.add(new UploadBody(getContext(), body.getAssetFile(),
                        "HDS_FORM", body.getType()));
            }
            for (UploadBody body : biometricsPhotoAdapter.getData()) {
                if (body.getAssetUrl() != null && body.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                uploadBodies.add(new UploadBody(getContext(), body.getAssetFile(),
                        "BIOMETRIC_IMAGES", body.getType()));
            }
            for (UploadBody body : moviFormPhotoAdapter.getData()) {
                if (body.getAssetUrl() != null && body.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                uploadBodies.add(new UploadBody(getContext(), body.getAssetFile(),
                        "ICARE_FORM", body.getType()));
            }
            for (UploadBody body : laborContractPhotoAdapter.getData()) {
                if (body.getAssetUrl() != null && body.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                uploadBodies.add(new UploadBody(getContext(), body.getAssetFile(),
                        "LABOR_CONTRACT", body.getType()));
            }
            for (UploadBody body : payslipPhotoAdapter.getData()) {
                if (body.getAssetUrl() != null && body.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                uploadBodies.add(new UploadBody(getContext(), body.getAssetFile(),
                        "PAYSLIP", body.getType()));
            }
            // An empty queue goes straight to the second pass through actionUploadPhoto's empty
            // branch.
            actionUploadPhoto(uploadBodies);
        }
    }

    /**
     * Uploads the queue one file at a time by taking the head, uploading it and calling itself
     * from the success callback with what is left. For three files this means three nested calls
     * and then the empty branch, which sets uploaded and calls actionContinue again.
     */
    private void actionUploadPhoto(List<UploadBody> data) {
        // Utils.isEmpty is the stop condition; a null list also reaches this branch if that helper
        // treats null as empty.
        if (Utils.isEmpty(data)) {
            MOVIMemberApp.getInstance().hideProgressDialog();
            uploaded = true;
            actionContinue();
        } else {
            // Removing the head shrinks the caller's list, so each recursive call sees one fewer
            // item.
            UploadBody body = data.remove(0);
            MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.uploading));
            // The progress dialog is shown again for each file and is hidden only in the empty
            // branch or on failure.
            B2BService.getInstance().uploadDocument(body, new Callback<UploadBody>() {
                @Override
                public void onSuccess(UploadBody result) {
                    ICareMemberBody memberBody = getICareMemberBody();
                    if (memberBody != null) {
                        memberBody.getImages().add(result);
                        memberBody.getDocuments().add(result.getId());
                    }
                    // Recursion happens only on success, so the files go one after another and
                    // never overlap.
                    actionUploadPhoto(data);
                }

                // A failure stops the chain with uploaded still false; files already sent stay on
                // the body, while the rest of the queue is dropped.
                @Override
                public void onFailed(Throwable throwable) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.something_went_wrong_while_upload_photo));
                }
            });
        }
    }

    /**
     * Puts nothing into outState and does not call the superclass method, so the screen is rebuilt
     * from the member body in onViewStateRestored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_upload_documents_new;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.attachment);
    }

    /**
     * Resets the continue button from its progress state, then prunes documents and moves on to
     * authentication.
     */
    @Override
    protected void nextFragment() {
        btnContinue.idle();
        checkDocumentPhotos();
    }

    /**
     * Copies the contact time to the body only when both exist; a missing time never clears a
     * stored one.
     */
    @Override
    public void saveData() {
        if (contactTime != null && getICareMemberBody() != null) {
            getICareMemberBody().setConvenientContactTime(contactTime);
        }
    }

    /**
     * For companies other than Grabber, deletes labor contract, payslip and iCare form images, and
     * their ids, from the member body before moving on; Grabber members keep them.
     */
    private void checkDocumentPhotos() {
        if (!isGrabber()) {
            ICareMemberBody body = getICareMemberBody();
            if (body != null && body.getImages() != null) {
                List<UploadBody> images = body.getImages();
                List<Long> documents = body.getDocuments();
                // Remove labor contract, payslip and iCare form images
                for (Iterator<UploadBody> imagesIterator = images.iterator(); imagesIterator.hasNext(); ) {
                    // The iterator's remove is used so the images list can shrink while it is
                    // being walked.
                    UploadBody image = imagesIterator.next();
                    // Images without extra data carry no type and are kept.
                    if (image.getExtraData() == null || image.getExtraData().isEmpty())
                        continue;
                    if (null != image.getExtraData().get(0)) {
                        // Only these three types are dropped; every other type falls through to
                        // default and stays.
                        switch (image.getExtraData().get(0).getDocumentType()) {
                            case "LABOR_CONTRACT":
                            case "PAYSLIP":
                            case "ICARE_FORM":
                                imagesIterator.remove();
                                documents.remove(image.getId());
                                Log.d("devuser", "Delete image - " + image.getId());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // Runs whether or not any images were removed.
        actionNextFragment();
    }


    /**
     * Grabber members must accept information dialog 5 first, whose listener starts
     * authentication; others go straight to authentication.
     */
    private void actionNextFragment() {
        if (isGrabber()) {
            showAcceptPopUp(5);
        } else {
            authenticate();
        }
    }

    /**
     * Opens the authentication screen with the member's phone and a random code, under request
     * code 20 so that success leads to actionSubmit; with no body nothing is opened.
     */
    private void authenticate() {
        ICareMemberBody body = getICareMemberBody();
        if (body != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Phone", body.getMobilePhone());
            // nextInt(8999) returns 0 to 8998, so adding 1000 always gives a four-digit code from
            // 1000 to 9998.
            bundle.putString("VerificationCode", Integer.toString(new SecureRandom().nextInt(8999) + 1000));
            MOVIMemberApp.getInstance().startActivityForResult(AuthenticateActivity.class, bundle, 20);
        }
    }

    /**
     * Final submit: first clones any body documents that are flagged for cloning, then calls the
     * parent activity's actionSubmit. Cloning happens once; clonePhoto calls back here with
     * doneCloneDoc set.
     */
    private void actionSubmit() {
        ICareMemberBody body = getICareMemberBody();
        // Needs a body with a non-empty clone list and no clone done yet; otherwise it falls
        // through to the activity submit.
        if (body != null && body.getNeedCloneDocuments().size() > 0 && !doneCloneDoc) {
            Log.d("Test", "check clone doc");
            List<Long> needCloneId = new ArrayList<Long>();
            // Collects ids found in both lists in documents order, using longValue so that equal
            // boxed Longs match; for documents 5, 6, 7 and clone ids 7, 6 the result is 6, 7.
            if(body.getNeedCloneDocuments().size()>0 && body.getDocuments().size()>0){
                for(int i=0; i<body.getDocuments().size(); i++){
                    for(int j=0; j<body.getNeedCloneDocuments().size(); j++){
                        if(body.getNeedCloneDocuments().get(j).longValue()==body.getDocuments().get(i).longValue()){
                            needCloneId.add(body.getDocuments().get(i));
                        }
                    }
                }
            }
            // If no flagged id is among the current documents, no clone call is made and
            // submission goes on.
            if(needCloneId.size()>0) {
                clonePhoto(needCloneId);
                return;
            }
        }
        Log.d("Test", "action submit go");
        // Submits only when hosted by NewICareMemberNewActivity; under any other host nothing
        // happens.
        if (getActivity() instanceof NewICareMemberNewActivity) {
            ((NewICareMemberNewActivity) getActivity()).actionSubmit();
        }
    }

    /**
     * Logs face-match percent to analytics under the event name "test", reusing the shared bundle.
     */
    public void updateDataToFirebase(int percent) {
        firebaseParams.putInt("FaceMatchingPercent", percent);
        getFirebase().logEvent("test", firebaseParams);

    }

    /**
     * Asks the server to clone the given documents, swaps the originals' ids for the returned ids,
     * rebuilds national ID positions, marks cloning done and runs actionSubmit again.
     */
    private void clonePhoto(List<Long> cloneId) {
        Log.d("Test", "go clone doc");
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.uploading));
        B2BService.getInstance().cloneDocuments(cloneId, new Callback<DocumentIds>() {
            @Override
            public void onSuccess(DocumentIds result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                ICareMemberBody body = getICareMemberBody();
                if (body != null) {
                    // New ids are appended first, then originals are removed; documents 5, 6, 7
                    // with clone id 6 returning 9 becomes 5, 6, 7, 9 and then 5, 7, 9.
                    body.getDocuments().addAll(result.getDocuments());
                    // Walking from the end means a removal at i never shifts an index not yet
                    // visited.
                    for (int i = body.getDocuments().size() - 1; i >= 0; i--) {
                        for (int j = 0; j < cloneId.size(); j++) {
                            if (body.getDocuments().get(i).longValue() == cloneId.get(j).longValue())
                                body.getDocuments().remove(i);
                        }
                    }

                    // Document positions are replaced with the id and position of every photo in
                    // the national adapter, in adapter order.
                    List<UploadBody> allPhoto = nationalAdapter.getData();
                    if (allPhoto != null) {
                        body.getDocumentPositions().clear();
                        for (int i = 0; i < allPhoto.size(); i++) {
                            body.getDocumentPositions().add(new DocumentPosition(allPhoto.get(i).getId(), allPhoto.get(i).getPosition()));
                            Log.d("Test","adapter id: :"+allPhoto.get(i).getId()+", position: "+allPhoto.get(i).getPosition());
                        }
                    }
                    // Both the done flag and the cleared clone list stop the next actionSubmit
                    // from cloning again.
                    doneCloneDoc = true;
                    body.getNeedCloneDocuments().clear();
                }
                // Submission goes on even when the body is null, since the recursive call skips
                // cloning in that case.
                actionSubmit();
            }

            // On failure the flags are left alone, so the next submit tries cloning again.
            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(activity.getResources().getString(R.string.something_went_wrong_while_upload_photo));
            }
        });
    }

    /**
     * Shows the information viewer for the given id, and accepting it runs authenticate; with no
     * current activity nothing is shown and the flow stops here.
     */
    private void showAcceptPopUp(int id) {
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
        InformationViewerDialog.InformationViewerListener listener = this::authenticate;
        if (activity == null) return;
        InformationViewerDialog.newInstance(id, listener, false).show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * True only when the member's company has a fixed NetSuite customer id, a different one for
     * production than for other environments; with no body or company it is false.
     */
    private boolean isGrabber() {
        boolean isGrabber = false;
        ICareMemberBody body = getICareMemberBody();
        if (body != null) {
            if (body.getCompany() != null) {
                long netSuiteCustomerID = body.getCompany().getNetSuiteCustomerId();
                // Environment is read from preferences on each call, so the same company can count
                // as Grabber in one environment and not in another.
                if ((PreferenceService.getInstance(getContext()).getEnvironment() == BuildVersion.PRODUCTION && netSuiteCustomerID == 7154689) ||
                        (PreferenceService.getInstance(getContext()).getEnvironment() != BuildVersion.PRODUCTION && netSuiteCustomerID == 1779227))
                    isGrabber = true;
            }
        }
        return isGrabber;
    }
}
