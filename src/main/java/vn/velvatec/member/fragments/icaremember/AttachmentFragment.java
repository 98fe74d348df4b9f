/*
 * Lets the user collect up to five photos of one document type (a social ID or payslips) and
 * uploads them to the member record shared through the host activity. When the view state is
 * restored, the type is recovered, a fresh PhotoAdapter is created, and it is filled with already
 * uploaded images of that type. Pressing continue first validates the photo count.
 * actionUploadPhoto then sends local photos one at a time, each success chaining to the next
 * index. After the last photo, uploaded is set and actionContinue runs again, so control passes on
 * to the base class.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.PhotoAdapter;
import vn.velvatec.member.utils.AppUtils;

public class AttachmentFragment extends BaseNewMemberFragment {

    /**
     * Both type values are compared case-insensitively against the type field and against each
     * image's document type.
     */
    public static final String TYPE_SOCIAL_ID = "SOCIAL_ID";
    public static final String TYPE_PAYSLIP = "PAYSLIP";

    private RecyclerView rvAttachment;
    private PhotoAdapter photoAdapter;
    private TextView tvTitle;
    /**
     * Document type for this page. newInstance sets it, and it is written to and read back from
     * the saved state under the key "Type".
     */
    private String type;
    /**
     * Set true only after every photo has been handled in order; it makes the second
     * actionContinue call go to the base class instead of uploading again.
     */
    private boolean uploaded;

    /**
     * The type is assigned to the field rather than to fragment arguments, so after recreation it
     * comes back only through the "Type" entry in the saved state.
     */
    public static AttachmentFragment newInstance(String type) {
        AttachmentFragment fragment = new AttachmentFragment();
        fragment.type = type;
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_attachment;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores the type saved by onSaveInstanceState; on a first creation the bundle is null
        // and the value from newInstance stays.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("Type");
        }

        // Resetting here means each rebuilt view must upload again before it can move on.
        uploaded = false;

        // The adapter is created in this callback rather than in initViews, so it is null until
        // the view state is restored; onActivityResult checks for that.
        photoAdapter = new PhotoAdapter(getContext());
        photoAdapter.setLimit(5);
        rvAttachment.setAdapter(photoAdapter);
        // Removing a photo in the adapter also removes its server record from the shared body, so
        // the images and documents lists stay in step with what is shown.
        photoAdapter.setOnItemRemovedListener(new PhotoAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(String photo) {

                ICareMemberBody iCareMemberBody = getICareMemberBody();
                // Only URLs (strings containing "http") were uploaded and recorded in the body; a
                // local path has no record yet, so there is nothing to remove.
                if (photo.contains("http") && iCareMemberBody != null) {

                    for (int i = 0; i < iCareMemberBody.getImages().size(); i++) {
                        UploadBody uploadBody = iCareMemberBody.getImages().get(i);
                        if (uploadBody.getAssetUrl().equalsIgnoreCase(photo)) {

                            iCareMemberBody.getDocuments().remove(uploadBody.getId());
                            iCareMemberBody.getImages().remove(i);

                            // Stops at the first match, so the loop never keeps going over a list
                            // it has just shortened.
                            break;
                        }
                    }
                }
            }
        });

        final ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {

            // Pre-fills the adapter with earlier uploads of this page's type, selected by the
            // document type of each image's first extra-data entry; images without extra data are
            // skipped.
            if (Utils.isNotEmpty(iCareMemberBody.getImages())) {
                Observable.from(iCareMemberBody.getImages())
                        .filter(new Func1<UploadBody, Boolean>() {
                            @Override
                            public Boolean call(UploadBody uploadBody) {
                                return Utils.isNotEmpty(uploadBody.getExtraData())
                                        && uploadBody.getExtraData().get(0).getDocumentType().equalsIgnoreCase(type);
                            }
                        })
                        .subscribe(new Action1<UploadBody>() {
                            @Override
                            public void call(UploadBody uploadBody) {
                                photoAdapter.addPhoto(uploadBody.getAssetUrl());
                            }
                        });
            }

            // Any type other than the social ID, payslip included, gets the payslip description;
            // the social ID title is formatted with the member's full name.
            if (type.equalsIgnoreCase(TYPE_SOCIAL_ID)) {
                tvTitle.setText(getString(R.string.format_attach_social_id, iCareMemberBody.getFullName()));
            } else {
                tvTitle.setText(R.string.description_attach_payslip);
            }
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.attachment);
    }

    private void findViews() {
        tvTitle = findViewById(R.id.tv_title);
        rvAttachment = findViewById(R.id.rv_attachment);

        // Shows the photos in a single horizontal row.
        rvAttachment.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored; only a successful result is turned into file
        // paths.
        if (resultCode == Activity.RESULT_OK) {

            List<String> photoPaths = AppUtils.onReceiveMediaResults(getContext(), requestCode, data);
            // Photos can only be added once the adapter exists and paths were returned.
            if (photoAdapter != null && photoPaths != null) {
                photoAdapter.addPhoto(photoPaths);
            }
        }
    }

    @Override
    protected boolean isValidateFields() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        // When editing an existing member, the photo rules are skipped and only the base checks
        // apply.
        if (iCareMemberBody != null && iCareMemberBody.isEdit()) {
            return super.isValidateFields();
        } else {

            if (Utils.isEmpty(photoAdapter.getData())) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_attachment_empty));
                return false;
            } else if (type.equalsIgnoreCase(TYPE_PAYSLIP) && photoAdapter.getData().size() < 3) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_attach_payslip));
                return false;
            }

            return super.isValidateFields();
        }
    }

    @Override
    protected void actionContinue() {

        // The first press uploads; once uploaded is true, or when there are no photos, control
        // goes to the base class, which moves straight to the next page for this fragment type.
        if (!uploaded && Utils.isNotEmpty(photoAdapter.getData())) {
            actionUploadPhoto(0);
        } else {
            super.actionContinue();
        }
    }

    /**
     * Uploads the photo at index, then calls itself with index + 1, so the requests run strictly
     * in sequence and never in parallel.
     */
    private void actionUploadPhoto(final int index) {

        int totalImages = photoAdapter.getData().size();

        // Past the last photo, marks the batch done and re-enters actionContinue, which now passes
        // to the base class.
        if (index >= totalImages) {
            uploaded = true;
            actionContinue();
        } else {
            // Shows a one-based counter; for example, index 0 of 3 photos shows
            // "Uploading...(1/3)".
            MOVIMemberApp.getInstance().showProgressDialog(String.format("Uploading...(%s/%s)", (index+1), totalImages));

            String photo = photoAdapter.getData().get(index);
            // An entry that is already a URL was uploaded earlier and is skipped without a
            // request.
            if (photo.contains("http")) {
                actionUploadPhoto(index + 1);
            } else {

                final ICareMemberBody iCareMemberBody = getICareMemberBody();
                if (iCareMemberBody == null) {
                    return;
                }

                // The request runs on a new thread and its result is delivered on the main thread,
                // because the callback changes the shared body and starts the next upload.
                ApiService.getB2BApi().upload(new UploadBody(photo, type, iCareMemberBody.getUploadType()))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<B2BResponse<UploadBody>, UploadBody>() {
                            @Override
                            public UploadBody call(B2BResponse<UploadBody> bodyB2BResponse) {
                                return bodyB2BResponse.getData();
                            }
                        })
                        .subscribe(new Action1<UploadBody>() {
                            @Override
                            public void call(UploadBody uploadBody) {
                                ICareMemberBody iCareMemberBody = getICareMemberBody();
                                if (iCareMemberBody != null) {
                                    // Records the server copy in both the images list and the
                                    // documents id list, which the removal listener later removes
                                    // together.
                                    iCareMemberBody.getImages().add(uploadBody);
                                    iCareMemberBody.getDocuments().add(uploadBody.getId());
                                }

                                actionUploadPhoto(index + 1);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed upload is not recorded. The chain stops here, uploaded
                                // stays false, and the user is told so the next continue retries.
                                MOVIMemberApp.getInstance().hideProgressDialog();
                                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage() != null
                                        ? throwable.getMessage() : throwable.toString());
                            }
                        });
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the document type so onViewStateRestored can restore it after recreation.
        outState.putString("Type", type);
    }
}
