/*
 * Runs a guided front-camera face capture: the user taps the capture area, and each step shows an
 * instruction, counts down four seconds and takes a photo. After each photo a FaceDetectionDialog
 * is shown, and closing it runs the next step, until photoCount photos exist. The photos are then
 * uploaded one by one, and the first upload's asset URL is sent with the transaction id for face
 * recognition. On success the activity finishes with RESULT_OK. On any failure an error dialog
 * offers to restart from the first step. currentStep is the shared cursor: it picks the on-screen
 * instruction, the slot in currentPhotoPaths and the next dialog.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.FaceDetectionDialog;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.CameraHelper;
import vn.velvatec.member.utils.barcodescanner.CameraSource;
import vn.velvatec.member.utils.barcodescanner.CameraSourcePreview;
import vn.velvatec.member.views.GraphicOverlay;

/**
 * Keeps all capture progress in fields on the main thread; the CameraX listener, timer callbacks,
 * image-saved callback and upload chain are all delivered through the main executor or a
 * main-thread Handler.
 */
public class FaceRecognitionCameraActivity extends BaseActivity {

    private static final String TAG = "FaceDetectionCameraActivity";

    /**
     * Read from the "TransactionId" extra or saved state and passed unchanged to the
     * face-recognition request.
     */
    private String transactionId;
    private ImageView imgCameraPlaceHolderBackground;
    private ImageView imgCameraPlaceHolder;
    private TextView tvTopInstruction;
    private TextView tvFaceRecognitionNotification;
    private TextView tvBottomInstruction;
    private View layoutCapture;
    private ImageView imgInstructionStep;
    private View layoutBottomControl;
    private TextView tvTimer;
    private ImageView imgInstructionStatus;
    private PreviewView previewView;

    /**
     * Form type sent with every upload; uploadPhoto sets it to "1" before each request.
     */
    private String typeForm;

    // Photo paths
    private ArrayList<String> currentPhotoPaths;
    /**
     * Upload results in the same order as currentPhotoPaths, because each upload starts only after
     * the previous one succeeds; only element 0 is used afterwards.
     */
    private List<UploadDocument> biometricsPhotos;

    /**
     * Created each time startCamera's listener runs; takePhoto returns without capturing while it
     * is still null.
     */
    private ImageCapture imageCapture;

    /**
     * Timer duration
     */
    private static final int TIMER_DURATION = 4;

    /**
     * Tick length in milliseconds; multiplied by TIMER_DURATION it gives a 4 × 1000 = 4000 ms
     * countdown per step.
     */
    private static final int INTERVAL_DURATION = 1000;

    /**
     * Step indices double as positions in currentPhotoPaths and as the cases handled in
     * setupScreen; a step above PHOTO_STEP_4 matches no case, so no timer starts for it.
     */
    public static final int PHOTO_STEP_1 = 0;

    public static final int PHOTO_STEP_2 = 1;

    public static final int PHOTO_STEP_3 = 2;

    public static final int PHOTO_STEP_4 = 3;

    /**
     * Starts at PHOTO_STEP_1 (0), rises by one after each saved photo while below photoCount - 1,
     * and is reset only by reCapture.
     */
    private int currentStep;

    /**
     * Number of photos to take, from the "PhotoCount" extra (default 1) or saved state; it sizes
     * currentPhotoPaths and marks the last step.
     */
    private int photoCount = 1;

    private GraphicOverlay graphicOverlay;

    /**
     * Bound to setupScreen in setData and handed to each FaceDetectionDialog, so closing the
     * dialog starts the next step's countdown.
     */
    private FaceDetectionDialog.ActionDialogListener faceDetectionDialogListener;

    private ExecutorService cameraExecutor;

    /**
     * Stopped in onPause when present.
     */
    private CameraSourcePreview cameraSourcePreview;

    private CameraSource cameraSource = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_regconition_camera);

        currentPhotoPaths = new ArrayList<>();
        biometricsPhotos = new ArrayList<>();
        // Only the transaction id and photo count survive recreation; currentStep and the paths
        // start fresh, so a recreated screen begins again at step 0.
        if (savedInstanceState == null) {
            transactionId = getIntent().getStringExtra("TransactionId");
            photoCount = getIntent().getIntExtra("PhotoCount", 1);
        } else {
            transactionId = savedInstanceState.getString("TransactionId");
            photoCount = savedInstanceState.getInt("PhotoCount");
        }

        findViews();
        setData();
    }

    private void findViews() {
        tvTopInstruction = findViewById(R.id.tv_top_instruction);
        tvTimer = findViewById(R.id.tv_timer);
        previewView = findViewById(R.id.viewFinder);

        imgInstructionStatus = findViewById(R.id.img_instruction_status);
        cameraSourcePreview = findViewById(R.id.camera_source_preview);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        imgCameraPlaceHolderBackground = findViewById(R.id.img_camera_place_holder_background);
        imgCameraPlaceHolder = findViewById(R.id.img_camera_place_holder);
        tvFaceRecognitionNotification = findViewById(R.id.tv_face_recognition_notification);
        layoutCapture = findViewById(R.id.layout_capture);
        imgInstructionStep = findViewById(R.id.img_instruction_step);
        tvBottomInstruction = findViewById(R.id.tv_bottom_instruction);
        layoutBottomControl = findViewById(R.id.layout_bottom_control);
    }

    @Override
    public String getScreenName() {
        return "FaceDetectionCameraScreen";
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCaptureCamera();
    }

    private void setData() {
        tvTopInstruction.setText(HtmlCompat.fromHtml(getString(R.string.face_recognition_camera_instruction), HtmlCompat.FROM_HTML_MODE_LEGACY));
        tvFaceRecognitionNotification.setText(HtmlCompat.fromHtml(getString(R.string.face_recognition_camera_notification), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Fills one empty placeholder per expected photo, so savePhoto can set by index; for
        // example, photoCount 4 gives slots 0 to 3.
        cameraExecutor = Executors.newSingleThreadExecutor();
        for (int i = 0; i < photoCount; i++) {
            currentPhotoPaths.add("");
        }

        faceDetectionDialogListener = this::setupScreen;

        layoutCapture.setOnClickListener(this);
    }

    /**
     * Called from every onResume; the provider future completes on the main executor, so the
     * preview and imageCapture are set up on the UI thread.
     */
    private void startCamera() {
        previewView.setVisibility(View.VISIBLE);
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            ProcessCameraProvider cameraProvider = null;
            try {
                // If getting the provider fails, cameraProvider stays null and binding is skipped,
                // although a new imageCapture is still created.
                cameraProvider = cameraProviderFuture.get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }

            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);
            imageCapture = new ImageCapture.Builder().build();
            CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
            if (cameraProvider != null) {
                try {
                    // Unbinding first lets repeated onResume calls rebind without duplicate use
                    // cases; bindToLifecycle then ties the front camera's preview and capture to
                    // this activity's lifecycle.
                    cameraProvider.unbindAll();
                    Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
                    CameraHelper.autoFocusCameraX(previewView, camera);
                } catch (Exception exc) {
                    Log.e(TAG, "Use case binding failed - ", exc);
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }


    /**
     * Runs first from the capture-area click and later from each dialog's listener. Step 0 also
     * swaps the start layout for the instruction layout. Later steps only change texts and images,
     * then each step starts the countdown that ends in a photo.
     */
    private void setupScreen() {
        switch (currentStep) {
            case PHOTO_STEP_1:
                tvTopInstruction.setText(HtmlCompat.fromHtml(getString(R.string.face_detection_camera_instruction_look_straight), HtmlCompat.FROM_HTML_MODE_LEGACY));
                tvTimer.setVisibility(View.VISIBLE);
                imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_prepare));
                tvFaceRecognitionNotification.setVisibility(View.GONE);
                layoutCapture.setVisibility(View.GONE);
                imgCameraPlaceHolderBackground.setVisibility(View.GONE);
                imgCameraPlaceHolder.setVisibility(View.GONE);
                imgInstructionStep.setVisibility(View.VISIBLE);
                tvBottomInstruction.setVisibility(View.VISIBLE);
                imgInstructionStep.setImageDrawable(getDrawable(R.drawable.img_face_detection_sample_step_1));
                tvBottomInstruction.setText(getString(R.string.look_straight));
                // Starts a 4000 ms countdown; its onFinish leads to takePhoto.
                startTimer(TIMER_DURATION * INTERVAL_DURATION);
                break;
            case PHOTO_STEP_2:
                tvTopInstruction.setText(HtmlCompat.fromHtml(getString(R.string.face_detection_camera_instruction_turn_left), HtmlCompat.FROM_HTML_MODE_LEGACY));
                imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_1));
                imgInstructionStep.setImageDrawable(getDrawable(R.drawable.img_face_detection_sample_step_2));
                tvBottomInstruction.setText(getString(R.string.turn_left));
                startTimer(TIMER_DURATION * INTERVAL_DURATION);
                break;
            case PHOTO_STEP_3:
                tvTopInstruction.setText(HtmlCompat.fromHtml(getString(R.string.face_detection_camera_instruction_look_straight), HtmlCompat.FROM_HTML_MODE_LEGACY));
                imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_2));
                imgInstructionStep.setImageDrawable(getDrawable(R.drawable.img_face_detection_sample_step_1));
                tvBottomInstruction.setText(getString(R.string.back_to_straight));
                startTimer(TIMER_DURATION * INTERVAL_DURATION);
                break;
            case PHOTO_STEP_4:
                tvTopInstruction.setText(HtmlCompat.fromHtml(getString(R.string.face_detection_camera_instruction_turn_right), HtmlCompat.FROM_HTML_MODE_LEGACY));
                imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_3));
                imgInstructionStep.setImageDrawable(getDrawable(R.drawable.img_face_detection_sample_step_4));
                tvBottomInstruction.setText(getString(R.string.turn_right));
                startTimer(TIMER_DURATION * INTERVAL_DURATION);
                break;
        }
    }

    /**
     * Each call builds a new CountDownTimer whose callbacks run on the main thread; it ticks every
     * INTERVAL_DURATION ms and calls actionAfterTimer when it finishes.
     */
    private void startTimer(int duration) {
        CountDownTimer countDownTimer = new CountDownTimer(duration, INTERVAL_DURATION) {
            @Override
            public void onTick(long l) {
                // The cast applies to l before dividing, so whole seconds are truncated; for
                // example, 2990 ms remaining shows "2".
                int second = (int)l / 1000;
                tvTimer.setText(String.valueOf(second));
            }

            @Override
            public void onFinish() {
                actionAfterTimer();
            }
        };
        countDownTimer.start();
    }

    /**
     * Clears and hides the countdown before taking the photo.
     */
    private void actionAfterTimer() {
        tvTimer.setText("");
        tvTimer.setVisibility(View.GONE);
        takePhoto();
    }

    /**
     * Writes the JPEG to the file from createOutputOption and reports back on the main thread; an
     * error shows a message and leaves currentStep unchanged.
     */
    private void takePhoto() {
        if (imageCapture == null) {
            return;
        }

        imageCapture.takePicture(createOutputOption(), ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(@NonNull ImageCaptureException error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showMessage(getString(R.string.error), error.getMessage());
            }

            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // Uses the saved URI from the result when there is one, otherwise the FileProvider
                // URI built in createOutputOption.
                photoUri = output.getSavedUri() != null ? output.getSavedUri() : photoUri;
                if (photoUri != null) {
                    savePhoto();
                }
            }
        });
    }

    /**
     * Both fields are set in createOutputOption before each capture and read in savePhoto;
     * photoPath carries a "file:" prefix.
     */
    private String photoPath;
    private Uri photoUri;

    /**
     * Builds a per-capture file named from the current time, for example
     * JPEG_<yyyyMMdd_HHmmss>_.jpg. It also sets photoUri and photoPath for savePhoto.
     */
    private ImageCapture.OutputFileOptions createOutputOption() {
        ImageCapture.OutputFileOptions outputFileOptions;
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_.jpg";
        // The image is written as a plain file into the app's own cache folder, which other apps
        // cannot read; below Q its path is kept for savePhoto.
        File storageDir = new File(getCacheDir(), "Camera");
        File file = new File(storageDir, name);
        // mkdir makes only the "Camera" folder itself, which is enough because the cache directory
        // already exists.
        if (file.getParentFile() != null) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
        }
        // The authority string must match a FileProvider declared by the app, or getUriForFile
        // throws.
        photoUri = FileProvider.getUriForFile(this, "vn.velvatec.member.provider", file);
        photoPath = "file:" + file.getAbsolutePath();
        outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
        return outputFileOptions;
    }

    /**
     * Stores the photo path for the current step, then either uploads everything after the last
     * step or moves on and asks the user to get ready for the next pose.
     */
    private void savePhoto() {
        // On Q and above the saved URI is resolved; below Q the "file:" prefix added in
        // createOutputOption makes Uri.parse yield a file-scheme URI.
        String realPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? photoUri.toString() : photoPath;
        Uri uri = Uri.parse(realPath);
        // If the path can't be resolved, nothing is stored, currentStep does not move and no
        // dialog is shown.
        realPath = Utils.getRealPathFromUri(this, uri);

        if (realPath != null) {
            currentPhotoPaths.set(currentStep, realPath);
            // With photoCount 4, the upload starts after the photo for step 3; with photoCount 1
            // it starts right after the first photo.
            if (currentStep == photoCount - 1) {
                imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_4));
                uploadDocument("PERSONAL_PORTRAIT");
            } else {
                // Advancing before mapStep means the dialog gets the step just reached; for
                // example, 0 becomes 1, which maps to STEP_1.
                currentStep++;
                FaceDetectionDialog faceDetectionDialog = FaceDetectionDialog.newInstance(this, mapStep(currentStep), faceDetectionDialogListener);
                faceDetectionDialog.show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Shows the loading dialog and starts the chained upload at index 0, but only if no slot is
     * null; placeholders are empty strings, not null.
     */
    private void uploadDocument(String docType) {
        boolean allDone = true;
        for (int j = 0; j < currentPhotoPaths.size(); j++) {
            if (currentPhotoPaths.get(j) == null) {
                allDone = false;
            }
        }
        if (allDone) {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing), getString(R.string.do_not_stop_app));
            uploadPhoto(currentPhotoPaths, docType, 0);
        }
    }

    /**
     * Uploads the photo at index, and on success calls itself with index + 1. After the last one
     * it moves on to face recognition. A failure hides the loading dialog and shows the retry
     * dialog, which stops the chain.
     */
    private void uploadPhoto(List<String> photoPaths, String documentType, final int index) {
        typeForm = "1";
        // Encodes the photo as Base64, scaled to fit within Utils.MAX_WIDTH_800 by
        // Utils.MAX_HEIGHT_1280.
        String imageData = Utils.base64Image(this, photoPaths.get(index), Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280);
        // The Handler is created on the calling thread, and each request is sent 200 ms later.
        new Handler().postDelayed(() -> MobileGatewayService.getInstance().uploadDocumentOnboard(typeForm, imageData, documentType, new Callback<UploadDocument>() {
            @Override
            public void onSuccess(UploadDocument result) {
                switch (documentType) {
                    case "PERSONAL_PORTRAIT":
                        biometricsPhotos.add(result);
                        // For example, with 4 paths, indices 0 to 2 chain to the next upload and
                        // index 3 goes to getFaceRecognition.
                        if (index < photoPaths.size() - 1) {
                            uploadPhoto(photoPaths, documentType, index + 1);
                        } else {
                            getFaceRecognition();
                        }
                        break;
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                showError(error.getMessage());
            }
        }), 200);
    }

    /**
     * Sends only the first uploaded photo's asset URL with the transaction id; success ends the
     * activity, and failure offers a fresh capture.
     */
    private void getFaceRecognition() {
        if (biometricsPhotos.get(0) == null) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
            return;
        }

        MobileGatewayService.getInstance().faceRecognition(transactionId, biometricsPhotos.get(0).getAssetUrl(), new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {

                finishCapture();
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                showError(error.getMessage());
            }
        });
    }

    /**
     * Puts back the state from before the first tap: empty path slots, no upload results, step 0
     * and the start layout. The camera stays bound, and the user must tap the capture area again.
     */
    private void reCapture() {
        // Clean data
        currentPhotoPaths.clear();
        // Init again
        for (int i = 0; i < photoCount; i++) {
            currentPhotoPaths.add("");
        }

        biometricsPhotos.clear();

        // Back to the first step
        currentStep = PHOTO_STEP_1;

        // Setup layout
        tvTopInstruction.setText(Html.fromHtml(getString(R.string.face_recognition_camera_instruction)));
        tvTimer.setVisibility(View.GONE);
        imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_prepare));
        imgCameraPlaceHolderBackground.setVisibility(View.VISIBLE);
        imgCameraPlaceHolder.setVisibility(View.VISIBLE);
        tvFaceRecognitionNotification.setVisibility(View.VISIBLE);
        layoutCapture.setVisibility(View.VISIBLE);
        imgInstructionStep.setVisibility(View.GONE);
        tvBottomInstruction.setVisibility(View.GONE);
    }

    /**
     * Error dialog shown for upload and recognition failures; its positive button restarts the
     * whole capture through reCapture, and the negative button does nothing.
     */
    @Override
    public void showError(final String errorMessage) {
        ActionDialog actionDialog = ActionDialog.newInstance(this, R.drawable.img_error_notification_action_dialog, getString(R.string.sorry), null, errorMessage, getString(R.string.face_capture_from_begin), R.drawable.ic_camera, null, 0, new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                reCapture();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        }, ActionDialog.Type.NORMAL);
        actionDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The capture area is the only view that starts a step here; other clicks go only to
        // BaseActivity.
        if (v == layoutCapture) {
            setupScreen();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TransactionId", transactionId);
        outState.putInt("PhotoCount", photoCount);
    }

    /**
     * Stops the preview when present; the CameraX use cases follow the lifecycle they were bound
     * to, and onResume binds them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cameraSourcePreview != null) {
            cameraSourcePreview.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        startCamera();
    }

    /**
     * Sets the executor to null after shutdown, so the second call from finishCapture or onDestroy
     * does nothing.
     */
    private void releaseCaptureCamera() {
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
            cameraExecutor = null;
        }
    }

    /**
     * Returns RESULT_OK with an empty Intent; the caller gets no photo data back.
     */
    private void finishCapture() {
        releaseCaptureCamera();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Maps a step index to the dialog step shown before it. PHOTO_STEP_2 maps to STEP_1,
     * PHOTO_STEP_3 to STEP_2 and PHOTO_STEP_4 to STEP_3. Any other value also gives STEP_1.
     */
    private FaceDetectionDialog.Step mapStep(int step) {
        FaceDetectionDialog.Step currentStep = FaceDetectionDialog.Step.STEP_1;
        switch (step) {
            case PHOTO_STEP_2:
                currentStep = FaceDetectionDialog.Step.STEP_1;
                break;
            case PHOTO_STEP_3:
                currentStep = FaceDetectionDialog.Step.STEP_2;
                break;
            case PHOTO_STEP_4:
                currentStep = FaceDetectionDialog.Step.STEP_3;
                break;
        }
        return currentStep;
    }
}
