/*
 * Biometric step of the new-member form. When the view state is restored, it loads the liveness
 * actions the camera must ask for: from the server in production, or a single fixed action
 * elsewhere. The start button checks the audio permission through the generated dispatcher, then
 * opens the biometric camera activity with request code 57. It passes the upload type, the front
 * social ID photo and the actions. The result returns a portrait and a list of biometric photos.
 * These replace any earlier ones in the shared form body, and the step then advances.
 */
package vn.velvatec.member.fragments.icaremembernew;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.Action;
import vn.velvatec.member.models.ActionContent;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.BiometricsDetectionCameraKitActivity;
import vn.velvatec.member.ui.PlayMediaActivity;

@SuppressWarnings("unchecked")
public class BiometricDetectionFragment extends BaseNewMemberFragment implements View.OnClickListener {

    /**
     * Portrait returned by the camera activity; null until a result with code 57 arrives.
     */
    private UploadBody personalPhoto;
    /**
     * Biometric photos returned with the portrait and added to the form body beside it.
     */
    private List<UploadBody> biometricsPhotos;
    private Button btnStartBiometricsDetection;
    private String selfiePhotoBase64;
    private String frontNIDPhotoBase64;
    private List<String> extractPhotosBase64 = new ArrayList<>();
    private List<String> extractPhotos;
    private boolean uploaded = false;
    private boolean doneCloneDoc = false;
    /**
     * Video length parsed from the loaded actions; it stays 0 if the value is not a number.
     */
    private int totalVideoDuration = 0;
    private boolean lastPhoto = false;
    private ImageView btnOpenVideoInstruction;
    private RecyclerView rvAction;
    /**
     * Actions passed to the camera activity; null until `setActions` accepts a non-empty list.
     */
    private Actions actions;
    private InformationDialog.InformationDialogListener listener;

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // These flags are cleared every time the view state is restored.
        uploaded = false;
        doneCloneDoc = false;

        // Outside production no server call is made. A single local action is set and the start
        // button is shown at once, while in production it appears only after the list loads.
        if (PreferenceService.getInstance().getEnvironment() == BuildVersion.PRODUCTION) {
            getActionList();
        } else {
            List<ActionContent> actionContents = new ArrayList<>();
            actionContents.add(new ActionContent("dichuyenmat", "Nghiêng từ từ sang trái rồi qua phải", "1"));
            setActions(new Actions(new Action("4", "1", actionContents)));

            btnStartBiometricsDetection.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Appends the new portrait and biometric photos to both the image list and the document ID
     * list. It removes nothing, so a caller must first remove the older entries, as
     * `onActivityResult` does, or duplicates build up. The skip-biometrics flag is set only when a
     * portrait and at least one biometric photo are present.
     */
    @Override
    public void saveData() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {

            if (personalPhoto != null) {
                iCareMemberBody.getImages().add(personalPhoto);
                iCareMemberBody.getDocuments().add(personalPhoto.getId());
            }

            if (biometricsPhotos != null && !biometricsPhotos.isEmpty()) {
                for (UploadBody uploadBody : biometricsPhotos) {
                    if (uploadBody != null) {
                        iCareMemberBody.getImages().add(uploadBody);
                        iCareMemberBody.getDocuments().add(uploadBody.getId());
                    }
                }
            }

            if (personalPhoto != null && biometricsPhotos != null && !biometricsPhotos.isEmpty()) {
                iCareMemberBody.setSkipBiometrics(true);
            }
        }
    }

    private void findViews() {
        btnOpenVideoInstruction = findViewById(R.id.btn_open_video_instruction);
        btnStartBiometricsDetection = findViewById(R.id.btn_start_biometrics_detection);

        btnOpenVideoInstruction.setOnClickListener(this);
        btnStartBiometricsDetection.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 57 is the request code that `initAskPermission` uses to start the camera activity.
            if (requestCode == 57) {
                personalPhoto = (UploadBody) data.getSerializableExtra("PersonalPhotoUrl");
                biometricsPhotos = (ArrayList<UploadBody>) data.getSerializableExtra("BiometricsPhotoUrl");
                ICareMemberBody iCareMemberBody = getICareMemberBody();
                if (iCareMemberBody != null) {
                    // Drop previously saved portrait and biometric images before adding the new ones
                    Iterator<UploadBody> iterator = iCareMemberBody.getImages().iterator();
                    while (iterator.hasNext()) {
                        UploadBody n = iterator.next();
                        if (Utils.isNotEmpty(n.getExtraData())) {
                            switch (n.getExtraData().get(0).getDocumentType()) {
                                case "PERSONAL_PORTRAIT":
                                case "BIOMETRIC_IMAGES":
                                    iCareMemberBody.getDocuments().remove(n.getId());
                                    iterator.remove();
                                    break;
                            }
                        }
                    }
                    saveData();
                }
                // Called even when no form body exists. This step is in the base class's direct
                // list, so it moves to the next fragment with no server check.
                actionContinue();
            }
        }
    }

    /**
     * Replaces the base handler, so a Continue click, including one arriving from the throttled
     * subscription, does nothing here. This step advances only from the camera result.
     */
    @Override
    public void onClick(View v) {
        if (v == btnStartBiometricsDetection) {
            BiometricDetectionFragmentPermissionsDispatcher.initAskPermissionWithPermissionCheck(BiometricDetectionFragment.this);
        } else if (v == btnOpenVideoInstruction) {
            // Request code 58 is not handled in `onActivityResult`, so returning from the video
            // changes nothing.
            MOVIMemberApp.getInstance().startActivityForResult(PlayMediaActivity.class, 58);
        } else if (v == btnContinue) {

        }
    }

    /**
     * Shows and enables Continue only when the form holds at least one `PERSONAL_PORTRAIT` and at
     * least three `BIOMETRIC_IMAGES`. For example, one portrait and two biometric images keep the
     * button hidden and disabled.
     */
    private void checkData() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody == null || !Utils.isNotEmpty(iCareMemberBody.getImages())) {
            btnContinue.setVisibility(View.INVISIBLE);
            btnContinue.setEnabled(false);
            return;
        }
        List<UploadBody> personalPortraitPhoto = new ArrayList<>();
        List<UploadBody> biometricPhotos = new ArrayList<>();
        for (UploadBody n : iCareMemberBody.getImages()) {
            if (Utils.isNotEmpty(n.getExtraData())) {
                switch (n.getExtraData().get(0).getDocumentType()) {
                    case "PERSONAL_PORTRAIT":
                        personalPortraitPhoto.add(n);
                        break;
                    case "BIOMETRIC_IMAGES":
                        biometricPhotos.add(n);
                        break;
                }
            }
        }

        if (personalPortraitPhoto.size() >= 1
                && biometricPhotos.size() >= 3) {
            btnContinue.setVisibility(View.VISIBLE);
            btnContinue.setEnabled(true);
        } else {
            btnContinue.setVisibility(View.INVISIBLE);
            btnContinue.setEnabled(false);
        }
    }

    private void getActionList() {
        MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.loading));

        String transactionCode = PreferenceService.getInstance(getContext()).getTransactionCode();
        // A registered member's form stored no code (the ID step fetches one for a new member
        // only): one is fetched and stored first, then the list is asked again.
        if (Utils.isEmpty(transactionCode)) {
            MagentoService.getInstance().getTransactionCode(new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    // Re-entering after the code is stored lets the normal path run; each call
                    // shows the progress dialog again.
                    getActionList();
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                }
            });
            return;
        }

        MagentoService.getInstance().getActionList(transactionCode, new Callback<Actions>() {
            @Override
            public void onSuccess(Actions result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // The start button becomes visible even if `setActions` rejects an empty result.
                btnStartBiometricsDetection.setVisibility(View.VISIBLE);
                setActions(result);
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();

                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog.newInstance(activity,
                        getString(R.string.verify_selfie_photo_with_social_id),
                        e.getMessage(),
                        0).show(activity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    private void setActions(Actions actions) {
        // The list is accepted only if it has at least one content entry. Otherwise the previous
        // `actions` and duration are kept.
        if (actions != null && actions.getHanhDong() != null && !actions.getHanhDong().getNoiDungHanhDongs().isEmpty()) {
            this.actions = actions;

            try {
                totalVideoDuration = Integer.parseInt(actions.getHanhDong().getThoiGianQuayVideo());
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    /**
     * Reached only after the audio permission is granted. It passes the first `SOCIAL_ID` image
     * with position 0 as the front photo, matched without regard to case. The front photo may be
     * null if none exists, and `actions` may be null if none has loaded.
     */
    public void initAskPermission() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        int typeUserCity = 0;
        UploadBody frontNationalIdPhoto = null;
        if (iCareMemberBody != null) {
            typeUserCity = iCareMemberBody.getUploadType();
            if (iCareMemberBody.getImages() != null) {
                for (UploadBody img : iCareMemberBody.getImages()) {
                    if (Utils.isNotEmpty(img.getExtraData())
                            && img.getExtraData().get(0).getDocumentType().equalsIgnoreCase("SOCIAL_ID")
                            && img.getPosition() == 0) {
                        frontNationalIdPhoto = img;
                        break;
                    }
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("Type", typeUserCity);
        bundle.putSerializable("FrontNationalIdPhoto", frontNationalIdPhoto);
        bundle.putSerializable("Actions", actions);
        MOVIMemberApp.getInstance().startActivityForResult(BiometricsDetectionCameraKitActivity.class, bundle, 57);
    }

    /**
     * After a plain denial it asks again immediately, which shows the system prompt once more.
     */
    public void showDeniedPermission() {
        BiometricDetectionFragmentPermissionsDispatcher.initAskPermissionWithPermissionCheck(BiometricDetectionFragment.this);
    }

    /**
     * Used when the system will no longer prompt. It offers a shortcut to this app's settings
     * page, and a failure to open it is only logged.
     */
    public void showNeverAskPermission() {
        new android.app.AlertDialog.Builder(getContext())
                .setTitle(R.string.message)
                .setMessage(R.string.dialog_message_enable_audio)
                .setNegativeButton(R.string.enable_audio, (dialog, which) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * The base class still handles the result first; then the dispatcher decides whether to
     * continue, ask again or point to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BiometricDetectionFragmentPermissionsDispatcher.onRequestPermissionsResult(BiometricDetectionFragment.this, requestCode, grantResults);
    }

    @Override
    protected void actionContinue() {
        super.actionContinue();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_biometric_detection;
    }

    /**
     * Does not call `super`, so nothing is written to `outState`.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }
}
