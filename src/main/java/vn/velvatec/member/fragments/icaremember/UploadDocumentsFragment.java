/*
 * Lets the user attach a personal portrait (limit 1), national ID photos and payslips, each in its
 * own horizontal list and adapter. On restore, images already in the shared ICareMemberBody are
 * sorted back into the adapters by document type, while new picks arrive in onActivityResult as
 * local paths. actionContinue gathers only items whose asset URL does not start with "http" and
 * tags each with its document type. actionUploadPhoto then sends them one at a time, recording
 * each result in the body's images and documents before the next. Removing an already uploaded
 * item also removes it from the body.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.SimpleItemTouchHelperCallback;
import vn.velvatec.member.adapters.UploadPhotoAdapter;
import vn.velvatec.member.adapters.UploadSocialPhotoAdapter;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class UploadDocumentsFragment extends BaseNewMemberFragment {
    private UploadSocialPhotoAdapter nationalAdapter;
    private UploadPhotoAdapter payslipAdapter;
    private UploadPhotoAdapter personalPhotoAdapter;
    private RecyclerView rvNationalId;
    private RecyclerView rvPayslip;
    private RecyclerView rvPersonalPhoto;
    /**
     * Set once the upload queue drains, so a later actionContinue goes straight to the parent;
     * reset to false on each view-state restore.
     */
    private boolean uploaded = false;
    private UploadPhotoAdapter.OnItemRemovedListener onItemRemovedListener = new UploadPhotoAdapter.OnItemRemovedListener() {
        @Override
        public void onItemRemoved(UploadBody photo) {
            ICareMemberBody iCareMemberBody = UploadDocumentsFragment.this.getICareMemberBody();
            // Only items whose asset URL starts with "http" are looked up in the body; a local
            // path removed from an adapter has nothing to undo there.
            if (iCareMemberBody != null && photo.getAssetUrl().indexOf("http") == 0 && Utils.isNotEmpty(iCareMemberBody.getImages())) {
                for (int i = 0; i < iCareMemberBody.getImages().size(); i++) {
                    if (iCareMemberBody.getImages().get(i).getAssetUrl().equals(photo.getAssetUrl())) {
                        // The first image with the same URL is removed, the matching documents
                        // entry is taken out using that image's id, and the search stops.
                        UploadBody removed = iCareMemberBody.getImages().remove(i);
                        iCareMemberBody.getDocuments().remove(removed.getId());
                        return;
                    }
                }
            }
        }
    };


    @Override
    protected void initViews() {
        this.rvPersonalPhoto = findViewById(R.id.rv_personal_photo);
        this.rvNationalId = findViewById(R.id.rv_national_id);
        this.rvPayslip = findViewById(R.id.rv_payslip);
        this.rvPersonalPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.rvNationalId.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.rvPayslip.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Each adapter is paired with a request code; onActivityResult routes results with 1001,
        // 1000 and 1007 to the portrait, national ID and payslip adapters.
        this.personalPhotoAdapter = new UploadPhotoAdapter(getContext(), 1001);
        this.personalPhotoAdapter.setLimit(1);
        this.personalPhotoAdapter.setOnItemRemovedListener(this.onItemRemovedListener);
        this.rvPersonalPhoto.setAdapter(this.personalPhotoAdapter);
        this.nationalAdapter = new UploadSocialPhotoAdapter(getContext(), 1000);
        this.nationalAdapter.setOnItemRemovedListener(this.onItemRemovedListener);
        this.rvNationalId.setAdapter(this.nationalAdapter);
        this.payslipAdapter = new UploadPhotoAdapter(getContext(), 1007);
        this.payslipAdapter.setOnItemRemovedListener(this.onItemRemovedListener);
        this.rvPayslip.setAdapter(this.payslipAdapter);
        // Drag support is attached only to the national ID list.
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(this.nationalAdapter)).attachToRecyclerView(this.rvNationalId);
    }

    /**
     * Nothing is saved; the lists are refilled from the ICareMemberBody in onViewStateRestored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reset so that returning to this step uploads any newly added local photos instead of
        // skipping ahead.
        this.uploaded = false;
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null && Utils.isNotEmpty(iCareMemberBody.getImages())) {
            for (UploadBody uploadBody : iCareMemberBody.getImages()) {
                // Images without extra data are skipped. The first extra entry's document type
                // picks the list, and any type other than PERSONAL_PORTRAIT or SOCIAL_ID goes to
                // payslips.
                if (Utils.isNotEmpty(uploadBody.getExtraData())) {
                    String documentType = uploadBody.getExtraData().get(0).getDocumentType();
                    if (!documentType.equals("PERSONAL_PORTRAIT")) {
                        if (!documentType.equals("SOCIAL_ID")) {
                            this.payslipAdapter.addPhoto(uploadBody);
                        } else {
                            this.nationalAdapter.addPhoto(uploadBody);
                        }
                    } else if (this.personalPhotoAdapter.getData().size() < 1) {
                        this.personalPhotoAdapter.addPhoto(uploadBody);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            List<String> paths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
            // Nothing is added when no paths come back or the body is missing, since each new item
            // takes its upload type from the body.
            if (paths == null || getICareMemberBody() == null) {
                return;
            }
            List<UploadBody> photos = new ArrayList<>();
            for (String path : paths) {
                photos.add(new UploadBody(path, getICareMemberBody().getUploadType()));
            }
            // A request code other than these three builds photos but adds them nowhere.
            if (requestCode != 1000) {
                if (requestCode != 1001) {
                    if (requestCode == 1007) {
                        this.payslipAdapter.addPhoto(photos);
                    }
                } else {
                    this.personalPhotoAdapter.addPhoto(photos);
                }
            } else {
                this.nationalAdapter.addPhoto(photos);
            }
        }
    }

    @Override
    protected boolean isValidateFields() {
        if (this.nationalAdapter.isEmptyData()) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_empty_national_id_photo));
            return false;
        } else if (this.payslipAdapter.getData().size() < 3) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_attach_payslip));
            return false;
        } else {
            return super.isValidateFields();
        }
    }

    @Override
    protected void actionContinue() {
        // After actionUploadPhoto drains the queue it sets uploaded and calls back in here, and
        // this branch then advances.
        if (this.uploaded) {
            super.actionContinue();
            return;
        }
        // Collect only photos that have not been uploaded yet
        List<UploadBody> photos = new ArrayList<>();
        for (UploadBody uploadBody : this.personalPhotoAdapter.getData()) {
            // A null URL, or one not starting with "http", marks a local file still to upload.
            // Each such item is rebuilt from its asset file, the list's document type and its own
            // type.
            if (uploadBody.getAssetUrl() == null || uploadBody.getAssetUrl().indexOf("http") != 0) {
                photos.add(new UploadBody(uploadBody.getAssetFile(), "PERSONAL_PORTRAIT", uploadBody.getType().intValue()));
            }
        }
        for (UploadBody uploadBody : this.nationalAdapter.getData()) {
            if (uploadBody.getAssetUrl() == null || uploadBody.getAssetUrl().indexOf("http") != 0) {
                photos.add(new UploadBody(uploadBody.getAssetFile(), "SOCIAL_ID", uploadBody.getType().intValue()));
            }
        }
        for (UploadBody uploadBody : this.payslipAdapter.getData()) {
            if (uploadBody.getAssetUrl() == null || uploadBody.getAssetUrl().indexOf("http") != 0) {
                photos.add(new UploadBody(uploadBody.getAssetFile(), "PAYSLIP", uploadBody.getType().intValue()));
            }
        }
        // If photos is empty, this call marks the step uploaded and advances at once.
        actionUploadPhoto(photos);
    }

    // Uploads the photos one by one, then continues
    private void actionUploadPhoto(final List<UploadBody> data) {
        // Base case: an empty or used-up queue marks the batch as uploaded and re-enters
        // actionContinue to advance.
        if (Utils.isEmpty(data)) {
            this.uploaded = true;
            actionContinue();
            return;
        }
        // The head is removed before sending, so each success callback recurses on what remains;
        // e.g. three photos give three uploads in list order, then the base case.
        UploadBody body = data.remove(0);
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.uploading));
        B2BService.getInstance().uploadDocument(body, new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody result) {
                ICareMemberBody iCareMemberBody = UploadDocumentsFragment.this.getICareMemberBody();
                if (iCareMemberBody != null) {
                    // Each result is appended to the body's images and its id to documents, so
                    // later restores and the remove listener can find it.
                    iCareMemberBody.getImages().add(result);
                    iCareMemberBody.getDocuments().add(result.getId());
                }
                UploadDocumentsFragment.this.actionUploadPhoto(data);
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed photo stops the upload pass and the user is told; the wizard does not
                // move on.
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(e.getMessage() != null ? e.getMessage() : e.toString());
            }
        });
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.attachment);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_upload_documents;
    }
}
