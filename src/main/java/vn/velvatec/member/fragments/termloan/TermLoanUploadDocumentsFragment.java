/*
 * Lets the user pick photos for three document lists: personal portrait, national ID and family
 * registration book. Each list is shown in a horizontal RecyclerView with its own adapter and
 * number, and picked file paths come back through onActivityResult, which routes them to the
 * adapter with the matching number. When actionContinue runs with uploaded false,
 * actionUploadPhoto sends one pending item at a time to B2BService and re-enters itself from each
 * success. Once nothing is pending, it sets uploaded and clicks continue, so the next
 * actionContinue goes to the base class. onSaveLoanApplicationFormBody then copies the adapters'
 * items and ids into the loan application body.
 */
package vn.velvatec.member.fragments.termloan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.DocumentIds;
import vn.velvatec.core.models.b2b.DocumentPosition;
import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.SimpleItemTouchHelperCallback;
import vn.velvatec.member.adapters.UploadPhotoAdapter;
import vn.velvatec.member.adapters.UploadSocialPhotoAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.utils.AppUtils;

/**
 * Upload Documents Form Fragment
 */
public class TermLoanUploadDocumentsFragment extends BaseTermLoanFormFragment {


    /**
     * These adapters hold the UploadBody items for each list. Their getData lists are walked by
     * the upload pass and copied on save.
     */
    private UploadSocialPhotoAdapter nationalAdapter;
    private UploadPhotoAdapter personalPhotoAdapter, familyBookAdapter;

    private RecyclerView rvPersonalPhoto, rvNationalId, rvFamilyBook;

    private LinearLayout layoutUploadYourNationalIdCardPhotos;

    /**
     * True once the upload pass has found nothing pending. While it is false, actionContinue runs
     * the upload pass instead of moving on.
     */
    private boolean uploaded = false;

    @Override
    protected void initViews() {
        super.initViews();

        findViews();

        LoanApplicationBody body = getLoanApplicationBody();
        if (body != null) {
            onRestoreLoanApplicationFormBody(body);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A restored view resets the flag, so the next continue walks the lists again before
        // moving on.
        uploaded = false;

    }

    private void findViews() {

        rvPersonalPhoto = findViewById(R.id.rv_personal_photo);
        rvNationalId = findViewById(R.id.rv_national_id);
        rvFamilyBook = findViewById(R.id.rv_family_book);

        rvPersonalPhoto.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvNationalId.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvFamilyBook.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Each adapter gets the number that onActivityResult switches on to route picked files
        // back to it, so the two places must stay in step.
        personalPhotoAdapter = new UploadPhotoAdapter(getContext(), 1001);
        rvPersonalPhoto.setAdapter(personalPhotoAdapter);

        nationalAdapter = new UploadSocialPhotoAdapter(getContext(), 1000);
        rvNationalId.setAdapter(nationalAdapter);

        familyBookAdapter = new UploadPhotoAdapter(getContext(), 1006);
        familyBookAdapter.setPhotoHintFormat(getContext().getString(R.string.format_page));
        rvFamilyBook.setAdapter(familyBookAdapter);

        // photos can only be reordered while the form is editable
        if (getType() != 3 && getType() != 2) {
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(familyBookAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(rvFamilyBook);

            ItemTouchHelper.Callback callback1 = new SimpleItemTouchHelperCallback(nationalAdapter);
            ItemTouchHelper touchHelper1 = new ItemTouchHelper(callback1);
            touchHelper1.attachToRecyclerView(rvNationalId);
        }

        layoutUploadYourNationalIdCardPhotos = findViewById(R.id.layout_upload_your_national_id_card_photos);
        // The help row shows an information dialog on the activity the app reports as current.
        layoutUploadYourNationalIdCardPhotos.setOnClickListener(v -> {
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(baseActivity,
                    null, getString(R.string.learn_more_upload_your_national_id_card_photos), 0)
                    .show(baseActivity.getSupportFragmentManager(), "dialog");
        });
    }


    @Override
    public String getTitle() {
        return getContext().getString(R.string.upload_documents);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled or failed pick changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        List<String> files = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);

        // A null result from AppUtils means there are no files to add.
        if (files == null) return;

        List<UploadBody> uploadBodies = new ArrayList<>();
        for (String path: files) {
            uploadBodies.add(new UploadBody(path, 3));
        }

        // A request code that matches none of the cases drops the wrapped files.
        switch (requestCode) {
            case 1001:
                personalPhotoAdapter.addPhoto(uploadBodies);
                break;

            case 1000:
                nationalAdapter.addPhoto(uploadBodies);
                break;

            case 1006:
                familyBookAdapter.addPhoto(uploadBodies);
                break;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_term_loan_upload_documents;
    }

    @Override
    protected boolean isValidateFields() {
        // National ID and family book each need at least one photo; personal photos are not
        // required by this check.
        if (nationalAdapter.isEmptyData()) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_empty_national_id_photo));
            return false;
        } else if (familyBookAdapter.getData().size() == 0) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_empty_family_book_photo));
            return false;
        }
        return super.isValidateFields();
    }

    /**
     * Each call starts at most one request, and its success calls back in here, so the lists are
     * walked from the start each time. A failure shows its message and stops until the next
     * continue. When no item is pending, uploaded is set and the continue button is clicked again.
     */
    private void actionUploadPhoto() {

        // Lists are walked in this order: personal, national ID, family book. The string is the
        // document type sent with uploads from that list.
        if (uploadAndCloneData(personalPhotoAdapter.getData(), "PERSONAL_PORTRAIT", 0)) {
            return;
        }
        if (uploadAndCloneData(nationalAdapter.getData(), "SOCIAL_ID", 0)) {
            return;
        }
        if (uploadAndCloneData(familyBookAdapter.getData(), "FAMILY_REGISTRATION_BOOK", 0)) {
            return;
        }

        // Reached only when no list has a pending item, so the click that follows lets
        // actionContinue pass to the base class.
        uploaded = true;
        findViewById(R.id.btn_continue).performClick();
    }


    /**
     * Recurses from index to the first item that needs work, starts its request and returns true;
     * false means the rest of the list needs nothing. Items with an asset file are uploaded; when
     * getType is not 1, items not yet marked clone are cloned; all others are skipped. Example:
     * for the list [clone item without a file, item with a file], index 0 is skipped and index 1
     * is uploaded.
     */
    private boolean uploadAndCloneData(List<UploadBody> dataList, String documentType, int index) {
        if (index >= dataList.size()) {
            return false;
        }

        UploadBody uploadBody = dataList.get(index);

        if (uploadBody.getAssetFile() != null) {
            uploadPhoto(dataList, documentType, index);
            return true;
        } else if (getType() != 1 && !uploadBody.isClone()) {
            clonePhoto(uploadBody);
            return true;
        } else {
            return uploadAndCloneData(dataList, documentType, index + 1);
        }

    }

    private void clonePhoto(final UploadBody data) {
        MOVIMemberApp.getInstance().showProgressDialog("Uploading...");
        // Clones one id at a time. On success the item is marked clone, which keeps it from being
        // picked again, takes the first returned id if there is one, and the walk restarts.
        B2BService.getInstance().cloneDocuments(Collections.singletonList(data.getId()), new Callback<DocumentIds>() {
            @Override
            public void onSuccess(DocumentIds documentIds) {
                data.setClone(true);
                if (Utils.isNotEmpty(documentIds.getDocuments())) {
                    data.setId(documentIds.getDocuments().get(0));
                }
                actionUploadPhoto();
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Failure hides the progress dialog and shows the message. uploaded stays false,
                // so the next continue starts the walk over.
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
            }
        });
    }

    private void uploadPhoto(final List<UploadBody> dataList, String documentType, final int index) {
        UploadBody data = dataList.get(index);
        MOVIMemberApp.getInstance().showProgressDialog("Uploading...");
        // Sends a new UploadBody built from the item's asset file and the document type. The
        // returned body is marked clone and written at the same index of the walked list before
        // the walk restarts.
        B2BService.getInstance().uploadDocument(new UploadBody(data.getAssetFile(), documentType, 3), new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody data) {
                data.setClone(true);
                dataList.set(index, data);

                actionUploadPhoto();
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
            }
        });
    }

    @Override
    protected void actionContinue() {
        // The first continue only uploads; the base class step runs once the pass has set
        // uploaded.
        if (uploaded) {
            super.actionContinue();
        } else {
            actionUploadPhoto();
        }
    }

    @Override
    protected void onSaveLoanApplicationFormBody(LoanApplicationBody body) {


        // The body lists are cleared and rebuilt from the adapters on every save, so repeated
        // saves do not pile up entries.
        body.getDocumentPositions().clear();
        body.getDocuments().clear();
        body.getSocialIdDocuments().clear();

        UploadBody uploadBody;
        for (int i = 0; i < nationalAdapter.getData().size(); i++) {
            uploadBody = nationalAdapter.getData().get(i);

            // A position is the item's index within its own list, so national ID and family book
            // both count from 0. Documents gathers ids from all three lists in the order national
            // ID, family book, personal.
            body.getDocumentPositions().add(new DocumentPosition(uploadBody.getId(), i));
            body.getDocuments().add(uploadBody.getId());
            body.getSocialIdDocuments().add(uploadBody);
        }

        body.getFamilyBookDocuments().clear();
        for (int i = 0; i < familyBookAdapter.getData().size(); i++) {
            uploadBody = familyBookAdapter.getData().get(i);
            body.getDocumentPositions().add(new DocumentPosition(uploadBody.getId(), i));
            body.getDocuments().add(uploadBody.getId());
            body.getFamilyBookDocuments().add(uploadBody);
        }

        body.getPersonalDocuments().clear();
        for (int i = 0; i < personalPhotoAdapter.getData().size(); i++) {
            uploadBody = personalPhotoAdapter.getData().get(i);
            // Personal photos add their ids and items but no positions.
            body.getDocuments().add(uploadBody.getId());
            body.getPersonalDocuments().add(uploadBody);
        }

    }


    @Override
    protected void onRestoreLoanApplicationFormBody(LoanApplicationBody body) {

        personalPhotoAdapter.addPhoto(body.getPersonalDocuments());
        nationalAdapter.addPhoto(body.getSocialIdDocuments());
        familyBookAdapter.addPhoto(body.getFamilyBookDocuments());

        // the form is read-only for these application types
        if (getType() == 3 || getType() == 2) {
            // Read-only types also turn off adding new photos in every list; reordering is already
            // left unattached in findViews.
            nationalAdapter.setAddNew(false);
            personalPhotoAdapter.setAddNew(false);
            familyBookAdapter.setAddNew(false);
        }
    }


    /**
     * Writes nothing to outState. The lists come back from the loan application body in initViews.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
