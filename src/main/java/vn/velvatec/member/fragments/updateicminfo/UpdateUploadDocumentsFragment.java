/*
 * Collects document photos for a member-information update step in three horizontal lists: ID-card
 * photos (at most two shown), IVB-form photos capped at 3 and HDS-form photos capped at 10. All
 * three lists are kept in step with the shared form body from getICareMemberBody(). Picker results
 * arrive in onActivityResult, keyed by request code, and each photo is uploaded through
 * B2BService. On success the returned UploadBody is appended to the body's images and its id to
 * documents; removing an already-uploaded photo takes it back out. actionContinue runs twice:
 * first it uploads any still-local form photos one at a time, then it re-enters to validate,
 * record ID-card positions and hand over to the parent's continue.
 */
package vn.velvatec.member.fragments.updateicminfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.DocumentPosition;
import vn.velvatec.core.models.b2b.http.UpdateICareMemberFormBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.UploadPhotoAdapter;
import vn.velvatec.member.adapters.UploadSocialPhotoAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.UpdateICareMemberInformationActivity;
import vn.velvatec.member.utils.AppUtils;

public class UpdateUploadDocumentsFragment extends BaseUpdateIcmInfoFragment {

    //Views
    private RecyclerView rvNationalId;
    private RecyclerView rvIVBFormPhoto;
    private RecyclerView rvHDSFormPhoto;

    //Adapter
    private UploadSocialPhotoAdapter nationalAdapter;
    private UploadPhotoAdapter ivbFormPhotoAdapter;
    private UploadPhotoAdapter hdsFormPhotoAdapter;

    private LinearLayout layoutUploadYourNationalIdCardPhotos;
    /**
     * Stays false until actionUploadPhoto drains its queue. After that, actionContinue takes the
     * validate-and-continue branch instead of uploading again. Only onViewStateRestored sets it
     * back to false, so later continues skip the upload pass.
     */
    private boolean uploaded = false;
    private boolean doneCloneDoc = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_update_upload_documents;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    /**
     * Builds all three adapters. The two form adapters start empty and the ID-card adapter is
     * seeded from the body. The request codes given to the adapters (1000, 1002, 1004) are the
     * same values onActivityResult and uploadPhoto branch on.
     */
    private void findViews() {
        rvNationalId = findViewById(R.id.rv_national_id);
        rvIVBFormPhoto = findViewById(R.id.rv_ivb_form_photo);
        rvHDSFormPhoto = findViewById(R.id.rv_hds_form_photo);

        rvNationalId.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvIVBFormPhoto.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvHDSFormPhoto.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        ivbFormPhotoAdapter = new UploadPhotoAdapter(getContext(), 1002);
        ivbFormPhotoAdapter.setLimit(3);
        ivbFormPhotoAdapter.setOnItemRemovedListener(new UploadPhotoAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(UploadBody photo) {
                UpdateICareMemberFormBody body = getICareMemberBody();
                // Only photos whose asset URL starts with "http" are looked up in the body. A
                // photo with a null or non-http URL leaves the body untouched. The first image
                // with an equal URL is removed from images, its id is passed to documents' remove,
                // and the loop stops.
                if (body != null && photo.getAssetUrl() != null && photo.getAssetUrl().indexOf("http") == 0 && Utils.isNotEmpty(body.getImages())) {
                    for (int i = 0; i < body.getImages().size(); i++) {
                        if (body.getImages().get(i).getAssetUrl().equals(photo.getAssetUrl())) {
                            UploadBody tmpUpload = body.getImages().remove(i);
                            body.getDocuments().remove(tmpUpload.getId());
                            break;
                        }
                    }
                }

            }
        });
        rvIVBFormPhoto.setAdapter(ivbFormPhotoAdapter);

        hdsFormPhotoAdapter = new UploadPhotoAdapter(getContext(), 1004);
        hdsFormPhotoAdapter.setLimit(10);
        hdsFormPhotoAdapter.setOnItemRemovedListener(new UploadPhotoAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(UploadBody photo) {
                UpdateICareMemberFormBody body = getICareMemberBody();
                if (body != null && photo.getAssetUrl() != null && photo.getAssetUrl().indexOf("http") == 0 && Utils.isNotEmpty(body.getImages())) {
                    for (int i = 0; i < body.getImages().size(); i++) {
                        if (body.getImages().get(i).getAssetUrl().equals(photo.getAssetUrl())) {
                            UploadBody tmpUpload = body.getImages().remove(i);
                            body.getDocuments().remove(tmpUpload.getId());
                            break;
                        }
                    }
                }

            }
        });
        rvHDSFormPhoto.setAdapter(hdsFormPhotoAdapter);

        // Picks out every body image whose first extraData entry has the type SOCIAL_ID; later
        // entries of extraData are not checked.
        UpdateICareMemberFormBody body = getICareMemberBody();
        List<UploadBody> nationalUploads = new ArrayList<>();
        if (body != null && Utils.isNotEmpty(body.getImages())) {
            for (UploadBody upload: body.getImages()) {
                if (Utils.isNotEmpty(upload.getExtraData()) && upload.getExtraData().get(0).getDocumentType().equals("SOCIAL_ID")) {
                    nationalUploads.add(upload);
                }
            }
        }

        // Ascending by position, so the photo stored with position 0 comes before the one with
        // position 1.
        Collections.sort(nationalUploads, new Comparator<UploadBody>() {
            @Override
            public int compare(UploadBody o1, UploadBody o2) {
                return o1.getPosition() - o2.getPosition();
            }
        });

        List<UploadBody> newNationals = new ArrayList<>();
        // Keeps at most the first two after sorting. For example, three SOCIAL_ID uploads with
        // positions 2, 0 and 1 sort to 0, 1, 2, and only positions 0 and 1 reach the adapter.
        if (nationalUploads.size() > 2) {
            newNationals.add(nationalUploads.get(0));
            newNationals.add(nationalUploads.get(1));
        } else {
            newNationals.addAll(nationalUploads);
        }

        // Registers the host on the app singleton, and the info click handler below reads it back.
        // The cast throws ClassCastException if the fragment sits in any other activity.
        MOVIMemberApp.getInstance().setCurrentActivity((UpdateICareMemberInformationActivity) getActivity());
        nationalAdapter = new UploadSocialPhotoAdapter(getContext(), 1000, newNationals);
        nationalAdapter.setOnlyCapture(true);
        nationalAdapter.setOnItemRemovedListener(new UploadPhotoAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(UploadBody photo) {
                // Unlike the two form listeners, this one uses the body captured when the views
                // were built, not a fresh getICareMemberBody() call.
                if (body != null && photo.getAssetUrl() != null && photo.getAssetUrl().indexOf("http") == 0 && Utils.isNotEmpty(body.getImages())) {
                    for (int i = 0; i < body.getImages().size(); i++) {
                        if (body.getImages().get(i).getAssetUrl().equals(photo.getAssetUrl())) {
                            UploadBody tmpUpload = body.getImages().remove(i);
                            body.getDocuments().remove(tmpUpload.getId());
                            break;
                        }
                    }
                }

            }
        });
        rvNationalId.setAdapter(nationalAdapter);

        layoutUploadYourNationalIdCardPhotos = findViewById(R.id.layout_upload_your_national_id_card_photos);
        // Shows an explanatory dialog on whichever activity is registered as current, using that
        // activity's fragment manager.
        layoutUploadYourNationalIdCardPhotos.setOnClickListener(v -> {
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(activity, null, getString(R.string.learn_more_upload_your_national_id_card_photos), 0).show(activity.getSupportFragmentManager(), "dialog");
        });
    }

    /**
     * Resets both flags, so a restored view runs the upload pass again on the next continue. If
     * the body has images, it rebuilds all three adapters from them, replacing the ones made in
     * findViews and seeding the two form lists too. Otherwise the findViews adapters stay.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        uploaded = false;
        doneCloneDoc = false;
        UpdateICareMemberFormBody body = getICareMemberBody();
        if (body != null && Utils.isNotEmpty(body.getImages())) {

            List<UploadBody> nationalUploads = new ArrayList<>();
            List<UploadBody> ivbFormPhotoUploads = new ArrayList<>();
            List<UploadBody> hdsFormPhotoUploads = new ArrayList<>();
            for (UploadBody upload: body.getImages()) {
                if (Utils.isNotEmpty(upload.getExtraData())) {
                    // Groups each image by the type in its first extraData entry. Any type other
                    // than the three cases is dropped from every list.
                    switch (upload.getExtraData().get(0).getDocumentType()) {
                        case "HDS_FORM":
                            hdsFormPhotoUploads.add(upload);
                            break;
                        case "IVB_FORM":
                            ivbFormPhotoUploads.add(upload);
                            break;
                        case "SOCIAL_ID":
                            nationalUploads.add(upload);
                            break;
                    }
                }
            }

            Collections.sort(nationalUploads, new Comparator<UploadBody>() {
                @Override
                public int compare(UploadBody o1, UploadBody o2) {
                    return o1.getPosition() - o2.getPosition();
                }
            });

            // Same two-item cut as in findViews, applied after sorting by position.
            List<UploadBody> newNationals = new ArrayList<>();
            if (nationalUploads.size() > 2) {
                newNationals.add(nationalUploads.get(0));
                newNationals.add(nationalUploads.get(1));
            } else {
                newNationals.addAll(nationalUploads);
            }
            nationalAdapter = new UploadSocialPhotoAdapter(getContext(), 1000, newNationals);
            nationalAdapter.setOnlyCapture(true);
            nationalAdapter.setOnItemRemovedListener(new UploadPhotoAdapter.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(UploadBody photo) {
                    UpdateICareMemberFormBody body = getICareMemberBody();
                    if (body != null && photo.getAssetUrl() != null && photo.getAssetUrl().indexOf("http") == 0 && Utils.isNotEmpty(body.getImages())) {
                        for (int i = 0; i < body.getImages().size(); i++) {
                            if (body.getImages().get(i).getAssetUrl().equals(photo.getAssetUrl())) {
                                UploadBody tmpUpload = body.getImages().remove(i);
                                body.getDocuments().remove(tmpUpload.getId());
                                break;
                            }
                        }
                    }

                }
            });
            rvNationalId.setAdapter(nationalAdapter);

            // Here the form adapters start with the body's existing uploads, whereas the findViews
            // versions start empty.
            ivbFormPhotoAdapter = new UploadPhotoAdapter(getContext(), 1002, ivbFormPhotoUploads);
            ivbFormPhotoAdapter.setLimit(3);
            ivbFormPhotoAdapter.setOnItemRemovedListener(new UploadPhotoAdapter.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(UploadBody photo) {
                    UpdateICareMemberFormBody body = getICareMemberBody();
                    if (body != null && photo.getAssetUrl() != null && photo.getAssetUrl().indexOf("http") == 0 && Utils.isNotEmpty(body.getImages())) {
                        for (int i = 0; i < body.getImages().size(); i++) {
                            if (body.getImages().get(i).getAssetUrl().equals(photo.getAssetUrl())) {
                                UploadBody tmpUpload = body.getImages().remove(i);
                                body.getDocuments().remove(tmpUpload.getId());
                                break;
                            }
                        }
                    }

                }
            });
            rvIVBFormPhoto.setAdapter(ivbFormPhotoAdapter);

            hdsFormPhotoAdapter = new UploadPhotoAdapter(getContext(), 1004, hdsFormPhotoUploads);
            hdsFormPhotoAdapter.setLimit(10);
            hdsFormPhotoAdapter.setOnItemRemovedListener(new UploadPhotoAdapter.OnItemRemovedListener() {
                @Override
                public void onItemRemoved(UploadBody photo) {
                    UpdateICareMemberFormBody body = getICareMemberBody();
                    if (body != null && photo.getAssetUrl() != null && photo.getAssetUrl().indexOf("http") == 0 && Utils.isNotEmpty(body.getImages())) {
                        for (int i = 0; i < body.getImages().size(); i++) {
                            if (body.getImages().get(i).getAssetUrl().equals(photo.getAssetUrl())) {
                                UploadBody tmpUpload = body.getImages().remove(i);
                                body.getDocuments().remove(tmpUpload.getId());
                                break;
                            }
                        }
                    }

                }
            });
            rvHDSFormPhoto.setAdapter(hdsFormPhotoAdapter);
        }

    }

    /**
     * Only RESULT_OK results are handled, and only when the media helper returns a non-null list
     * and a form body exists. Every upload is deferred by posting to a Handler on the current
     * thread, so it runs in a later message-loop pass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            List<String> photos = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
            if (photos != null && getICareMemberBody() != null) {
                List<UploadBody> uploads = new ArrayList<>();
                for (String photo: photos) {
                    // Each path is wrapped with the same type value. Only the 1002 and 1004 cases
                    // read this list; the ID-card case builds its own bodies from the paths.
                    uploads.add(new UploadBody(photo, 6));
                }
                // 20: submit, 1000: national ID, 1002: IVB form, 1004: HDS form
                switch (requestCode) {
                    case 20:
                        // The submit code ignores the returned photos and calls actionSubmit 200
                        // ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                actionSubmit();
                            }
                        }, 200);
                        break;
                    case 1000: {
                        if (Utils.isEmpty(photos)) {
                            return;
                        }
                        UpdateICareMemberFormBody body = getICareMemberBody();
                        if (body == null) {
                            return;
                        }
                        // With two or more photos, only the first two are used. The second photo
                        // gets position 1 and is uploaded at 500 ms; the first gets position 0 and
                        // follows at 2000 ms. Because of these delays the position-1 upload is
                        // started first.
                        if (photos.size() > 1) {
                            UploadBody backSideKycUpload = new UploadBody(photos.get(1), 6);
                            backSideKycUpload.setPosition(1);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPhoto(backSideKycUpload);
                                }
                            }, 500);

                            UploadBody frontSideKycUpload = new UploadBody(photos.get(0), 6);
                            frontSideKycUpload.setPosition(0);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPhoto(frontSideKycUpload);
                                }
                            }, 2000);
                        } else {
                            // A single photo gets no explicit position and is uploaded after 500
                            // ms.
                            UploadBody frontSideKycUpload = new UploadBody(photos.get(0), 6);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPhoto(frontSideKycUpload);
                                }
                            }, 500);
                        }
                        break;
                    }
                    case 1002:
                        // Only the first picked photo is uploaded; any extra photos from the same
                        // result are ignored.
                        if (Utils.isNotEmpty(uploads)) {
                            UploadBody upload = uploads.get(0);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPhoto(upload, false, 1002);
                                }
                            }, 200);
                        }
                        break;
                    case 1004:
                        if (Utils.isNotEmpty(uploads)) {
                            UploadBody upload = uploads.get(0);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPhoto(upload, false, 1004);
                                }
                            }, 200);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected boolean isValidateFields() {
        // Fails with the empty-ID message only when the ID-card adapter holds exactly one item.
        // Any other count, such as zero or two, falls through to the parent's validation.
        if (nationalAdapter.getData().size() == 1) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_empty_national_id_photo));
            return false;
        }
        return super.isValidateFields();
    }

    /**
     * Uploads one ID-card photo tagged SOCIAL_ID with the item's type. On success, addPhoto
     * returns the adapter index, and that index is the position stored on the server copy. The
     * copy is then appended to the body's images, its id is added to documents, and it replaces
     * the adapter slot at that index. Any position set on the item before the call is not read
     * here. If the body is null, the adapter is not touched. On failure, the progress dialog is
     * hidden and the error message is shown.
     */
    private void uploadPhoto(final UploadBody item) {
        MOVIMemberApp.getInstance().showProgressDialog("Uploading...");
        UploadBody asset = new UploadBody(item.getAssetFile(), "SOCIAL_ID", item.getType().intValue());
        B2BService.getInstance().uploadDocument(asset, new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody body) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                UpdateICareMemberFormBody iCareMemberFormBody = getICareMemberBody();
                if (iCareMemberFormBody != null) {
                    int position = nationalAdapter.addPhoto(item);
                    body.setPosition(position);
                    iCareMemberFormBody.getImages().add(body);
                    iCareMemberFormBody.getDocuments().add(body.getId());
                    nationalAdapter.update(position, body);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(error.getMessage());
            }
        });
    }

    /**
     * Both callers in this file pass false for isPersonalPhoto. Request code 1002 tags the file
     * IVB_FORM and 1004 tags it HDS_FORM.
     */
    private void uploadPhoto(final UploadBody item, final boolean isPersonalPhoto, int requestCode) {
        MOVIMemberApp.getInstance().showProgressDialog("Uploading...");
        UploadBody asset = null;
        if (!isPersonalPhoto) {
            if (requestCode == 1002) {
                asset = new UploadBody(item.getAssetFile(), "IVB_FORM", item.getType().intValue());
            } else if (requestCode == 1004) {
                asset = new UploadBody(item.getAssetFile(), "HDS_FORM", item.getType().intValue());
            } else {
                asset = new UploadBody(item.getAssetFile(), "", item.getType().intValue());
            }
        }
        B2BService.getInstance().uploadDocument(asset, new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody body) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                UpdateICareMemberFormBody iCareMemberFormBody = getICareMemberBody();
                // The body is updated for any request code. The adapter is updated only for 1002
                // and 1004, and its new item is swapped for the server result by update(item,
                // body).
                if (iCareMemberFormBody != null) {
                    iCareMemberFormBody.getImages().add(body);
                    iCareMemberFormBody.getDocuments().add(body.getId());
                }
                if (!isPersonalPhoto) {
                    if (requestCode == 1002) {
                        ivbFormPhotoAdapter.addPhoto(item);
                        ivbFormPhotoAdapter.update(item, body);
                    } else if (requestCode == 1004) {
                        hdsFormPhotoAdapter.addPhoto(item);
                        hdsFormPhotoAdapter.update(item, body);
                    }
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(error.getMessage());
            }
        });
    }

    @Override
    protected void actionContinue() {
        // First pass: gathers every form photo without an http URL from both adapters and wraps
        // each with its form type. For example, an IVB list holding one uploaded and one local
        // photo, plus an HDS list holding one local photo, gives a queue of two. ID-card photos
        // are not queued because they upload as soon as they are captured.
        if (!uploaded) {
            List<UploadBody> morePhotos = new ArrayList<>();
            for (UploadBody photo: ivbFormPhotoAdapter.getData()) {
                if (photo.getAssetUrl() != null && photo.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                UploadBody body = new UploadBody(photo.getAssetFile(), "IVB_FORM", photo.getType().intValue());
                morePhotos.add(body);
            }
            for (UploadBody photo: hdsFormPhotoAdapter.getData()) {
                if (photo.getAssetUrl() != null && photo.getAssetUrl().indexOf("http") == 0) {
                    continue;
                }
                UploadBody body = new UploadBody(photo.getAssetFile(), "HDS_FORM", photo.getType().intValue());
                morePhotos.add(body);
            }
            actionUploadPhoto(morePhotos);
        } else {
            // Second pass, reached once the queue is drained. If validation fails, nothing further
            // happens on this call.
            if (isValidateFields()) {
                UpdateICareMemberFormBody body = getICareMemberBody();
                // With no shared body, the positions are written to a fresh body that nothing else
                // in this file reads.
                if (body == null) {
                    body = new UpdateICareMemberFormBody();
                }
                // Rebuilds document positions from the ID-card adapter's current order. An item
                // with a negative position takes its list index. For example, [A at -1, B at 1]
                // gives A position 0 while B keeps 1. Null slots are skipped.
                body.getDocumentPositions().clear();
                List<UploadBody> uploadBodies = nationalAdapter.getData();
                for (int i = 0; i < uploadBodies.size(); i++) {
                    if (uploadBodies.get(i) != null) {
                        if (uploadBodies.get(i).getPosition() < 0) {
                            uploadBodies.get(i).setPosition(i);
                        }
                        body.getDocumentPositions().add(new DocumentPosition(uploadBodies.get(i).getId(), uploadBodies.get(i).getPosition()));
                    }
                }
                // Starts the button's progress indicator before the parent's continue logic runs.
                btnContinue.startIndeterminateProgress();
                super.actionContinue();
            }
        }
    }

    /**
     * Uploads the queue one item at a time, each starting only after the previous one succeeds. A
     * failed upload stops the queue and shows its error. An empty queue, including one that starts
     * empty, marks the step uploaded and re-enters actionContinue.
     */
    private void actionUploadPhoto(List<UploadBody> morePhotos) {
        if (Utils.isEmpty(morePhotos)) {
            uploaded = true;
            // uploaded is now true, so this re-entry goes to the validation branch.
            actionContinue();
            return;
        }
        // Consumes the caller's list in place. Each success callback passes the shortened list
        // back into this method.
        UploadBody asset = morePhotos.remove(0);
        MOVIMemberApp.getInstance().showProgressDialog("Uploading...");
        B2BService.getInstance().uploadDocument(asset, new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody body) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                UpdateICareMemberFormBody iCareMemberFormBody = getICareMemberBody();
                if (iCareMemberFormBody != null) {
                    // Server results go into the same images and documents lists as uploads made
                    // straight from the picker.
                    iCareMemberFormBody.getImages().add(body);
                    iCareMemberFormBody.getDocuments().add(body.getId());
                }
                actionUploadPhoto(morePhotos);
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(error.getMessage());
            }
        });
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.attachment);
    }

    /**
     * Moving past this step submits through the host activity instead of showing another fragment.
     */
    @Override
    protected void nextFragment() {
        actionSubmit();
    }

    /**
     * Does nothing unless the host is UpdateICareMemberInformationActivity.
     */
    private void actionSubmit() {
        if (getActivity() instanceof UpdateICareMemberInformationActivity) {
            ((UpdateICareMemberInformationActivity) getActivity()).actionSubmit();
        }
    }

    /**
     * Nothing is written to the bundle. After restore, onViewStateRestored rebuilds the lists from
     * the shared form body instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Left empty: successful uploads already write their results into the shared form body as they
     * finish.
     */
    @Override
    public void saveData() {

    }
}
