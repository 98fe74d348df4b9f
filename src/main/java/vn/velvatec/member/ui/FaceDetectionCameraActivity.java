/*
 * Guides the user through four timed front-camera selfies, uploads them, and returns a face-match
 * result to the caller. Tapping the capture area starts step 0 through setupScreen, which shows
 * instructions and starts a countdown. When the countdown ends, takePhoto saves a JPEG into the
 * cache folder, and savePhoto records its path and either opens the next step's dialog or, after
 * step 3, starts the uploads. The uploads run as a chain of callbacks: portrait upload, then
 * biometric uploads, then image comparison, then the biometrics call, and finally finishCapture.
 * Each failure routes to a recapture dialog or a lock dialog.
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
import com.google.gson.JsonObject;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import vn.velvatec.member.models.Action;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.CameraHelper;
import vn.velvatec.member.utils.barcodescanner.CameraSource;
import vn.velvatec.member.utils.barcodescanner.CameraSourcePreview;
import vn.velvatec.member.views.GraphicOverlay;

/**
 * State moves through currentStep, currentPhotoPaths, personalPortraitPhoto and biometricsPhotos,
 * which reCapture resets together.
 */
public class FaceDetectionCameraActivity extends BaseActivity {

    private static final String TAG = "FaceDetectionCameraActivity";

    /**
     * The step constants double as indices into currentPhotoPaths, so they must stay 0 to 3 in
     * order.
     */
    public static final int PHOTO_STEP_1 = 0;
    public static final int PHOTO_STEP_2 = 1;
    public static final int PHOTO_STEP_3 = 2;
    public static final int PHOTO_STEP_4 = 3;
    
    /**
     * TIMER_DURATION is in seconds and INTERVAL_DURATION in milliseconds, so each step's countdown
     * lasts 4 × 1000 = 4000 ms with one tick per second.
     */
    private static final int TIMER_DURATION = 4;
    private static final int INTERVAL_DURATION = 1000;

    private TextView tvTopInstruction,tvTimer;
    private ImageView imgInstructionStatus;
    private CameraSourcePreview cameraSourcePreview;
    private GraphicOverlay graphicOverlay;
    private View layoutCapture;
    private CameraSource cameraSource=null;

    //bottom step captured
    private ImageView imgInstructionStep;
    private TextView tvBottomInstruction;
    private View layoutBottomControl;
    private PreviewView previewView;

    /**
     * Created in setData and shut down by releaseCaptureCamera, which also nulls it so a second
     * release does nothing.
     */
    private ExecutorService cameraExecutor;
    private ImageCapture imageCapture;
    /**
     * Holds only the most recently started timer, which onDestroy cancels.
     */
    private CountDownTimer countDownTimer;

    private FaceDetectionDialog.ActionDialogListener faceDetectionDialogListener;
    private ActionDialog.ActionDialogListener recaptureListener;
    private ActionDialog.ActionDialogListener lockListener;

    // step 0: đưa mặt vào giữa khung hình
    // step 1: quay trái
    // step 2: quay về nhìn thẳng
    // step 3: quay phải
    private ArrayList<String> currentPhotoPaths = new ArrayList<>(Arrays.asList("", "", "", ""));
    /**
     * Filled in upload order, so entries follow photo steps 1, 2 and 3.
     */
    private List<UploadDocument> biometricsPhotos = new ArrayList<>();
    /**
     * Set by the portrait upload; its asset URL is passed to both getCompareImage and
     * getBiometrics, so those calls must come after this upload succeeds.
     */
    private UploadDocument personalPortraitPhoto;

    /**
     * When this is null or empty, getCompareImage fetches a new code before comparing.
     */
    private String transactionCode;
    private String frontSocialIdPhotoUrl;
    private int currentStep = 0;
    /**
     * A percentage derived from the compare score, for example 0.876 becomes 87.
     */
    private int faceRecognitionResult;
    private Action action;
    private String typeForm;
    private String socialId;
    private String phoneNumber;

    /**
     * Set by createOutputOption before each capture and used as the fallback when the saved result
     * carries no URI.
     */
    private Uri photoUri;
    /**
     * A "file:"-prefixed absolute path, used by savePhoto below API 29.
     */
    private String photoPath;
    public FaceDetectionCameraActivity() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detection_camera);
        // A fresh start reads the intent and a recreation reads the saved bundle; both use the
        // same keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            transactionCode = getIntent().getStringExtra("TransactionCode");
            action = (Action) getIntent().getSerializableExtra("Actions");
            frontSocialIdPhotoUrl = getIntent().getStringExtra("MultiCapture");
            typeForm = getIntent().getStringExtra("typeForm");
            socialId = getIntent().getStringExtra("SocialId");
            phoneNumber = getIntent().getStringExtra("Phone");
        } else {
            transactionCode = savedInstanceState.getString("TransactionCode");
            action = (Action) savedInstanceState.getSerializable("Actions");
            frontSocialIdPhotoUrl = savedInstanceState.getString("MultiCapture");
            typeForm = savedInstanceState.getString("typeForm");
            socialId = savedInstanceState.getString("SocialId");
            phoneNumber = savedInstanceState.getString("Phone");
        }
        // findViews must run first, because setData sets text and listeners on the found views.
        findViews();
        setData();
    }

    private void findViews() {
        tvTopInstruction            = findViewById(R.id.tv_top_instruction);
        tvTimer                     = findViewById(R.id.tv_timer);
        previewView                 = findViewById(R.id.viewFinder);
        imgInstructionStatus        = findViewById(R.id.img_instruction_status);
        cameraSourcePreview         = findViewById(R.id.camera_source_preview);
        graphicOverlay              = findViewById(R.id.graphic_overlay);
        layoutCapture               = findViewById(R.id.layout_capture);
        imgInstructionStep          = findViewById(R.id.img_instruction_step);
        tvBottomInstruction         = findViewById(R.id.tv_bottom_instruction);
        layoutBottomControl         = findViewById(R.id.layout_bottom_control);
    }

    private void setData() {
        tvTopInstruction.setText(HtmlCompat.fromHtml(getString(R.string.face_detection_camera_instruction), HtmlCompat.FROM_HTML_MODE_LEGACY));
        cameraExecutor = Executors.newSingleThreadExecutor();
        // The activity itself is the click listener, and onClick starts step 0 when the capture
        // area is tapped.
        layoutCapture.setOnClickListener(this);

        // FaceDetectionDialog calls this when dismissed, so the next step's UI and timer start
        // only after the user closes the dialog.
        faceDetectionDialogListener = this::setupScreen;

        recaptureListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                reCapture();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };

        lockListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                directToCreateAccount();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };
    }

    /**
     * Runs on every resume. It builds a fresh Preview and ImageCapture and binds them to the front
     * camera, so imageCapture stays null until the provider future completes.
     */
    private void startCamera() {
        this.previewView.setVisibility(View.VISIBLE);
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            ProcessCameraProvider cameraProvider = null;
            try {
                // If the provider cannot be obtained it stays null, and both binding blocks below
                // are skipped.
                cameraProvider = cameraProviderFuture.get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);
            imageCapture = new ImageCapture.Builder().build();

            // Select front camera as a default
            CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;

            try {
                // Unbind use cases before rebinding
                if (cameraProvider != null) {
                    // Unbinding first stops each resume from stacking use cases onto an already
                    // bound camera.
                    cameraProvider.unbindAll();
                }
                // Bind use cases to camera
                if (cameraProvider != null) {
                    // Binding to this activity's lifecycle lets CameraX stop and restart the
                    // camera with it.
                    Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
                    CameraHelper.autoFocusCameraX(this.previewView, camera);
                }
            } catch (Exception exc) {
                Log.e(TAG, "Use case binding failed - ", exc);
            }
        }, ContextCompat.getMainExecutor(this));
    }


    /**
     * Only step 0 reveals the timer and the bottom step views and hides the capture area; later
     * steps change texts and images on views already shown. Every step starts a 4000 ms countdown
     * that ends in takePhoto, and a currentStep outside 0 to 3 does nothing.
     */
    private void setupScreen() {
        switch (currentStep) {
            case PHOTO_STEP_1:
                tvTopInstruction.setText(HtmlCompat.fromHtml(getString(R.string.face_detection_camera_instruction_look_straight), HtmlCompat.FROM_HTML_MODE_LEGACY));
                tvTimer.setVisibility(View.VISIBLE);
                imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_prepare));
                layoutCapture.setVisibility(View.GONE);
                imgInstructionStep.setVisibility(View.VISIBLE);
                tvBottomInstruction.setVisibility(View.VISIBLE);
                imgInstructionStep.setImageDrawable(getDrawable(R.drawable.img_face_detection_sample_step_1));
                tvBottomInstruction.setText(getString(R.string.look_straight));
                startTimer(TIMER_DURATION*INTERVAL_DURATION);
                break;
            case PHOTO_STEP_2:
                tvTopInstruction.setText(HtmlCompat.fromHtml(getString(R.string.face_detection_camera_instruction_turn_left), HtmlCompat.FROM_HTML_MODE_LEGACY));
                imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_1));
                imgInstructionStep.setImageDrawable(getDrawable(R.drawable.img_face_detection_sample_step_2));
                tvBottomInstruction.setText(getString(R.string.turn_left));
                startTimer(TIMER_DURATION*INTERVAL_DURATION);
                break;
            case PHOTO_STEP_3:
                tvTopInstruction.setText(HtmlCompat.fromHtml(getString(R.string.face_detection_camera_instruction_look_straight), HtmlCompat.FROM_HTML_MODE_LEGACY));
                imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_2));
                imgInstructionStep.setImageDrawable(getDrawable(R.drawable.img_face_detection_sample_step_1));
                tvBottomInstruction.setText(getString(R.string.back_to_straight));
                startTimer(TIMER_DURATION*INTERVAL_DURATION);
                break;
            case PHOTO_STEP_4:
                tvTopInstruction.setText(HtmlCompat.fromHtml(getString(R.string.face_detection_camera_instruction_turn_right), HtmlCompat.FROM_HTML_MODE_LEGACY));
                imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_3));
                imgInstructionStep.setImageDrawable(getDrawable(R.drawable.img_face_detection_sample_step_4));
                tvBottomInstruction.setText(getString(R.string.turn_right));
                startTimer(TIMER_DURATION*INTERVAL_DURATION);
                break;
        }
    }

    /**
     * Assigns a new timer without cancelling the previous one, so callers must not start a second
     * countdown while one is running.
     */
    private void startTimer(int time_duration)
    {
            countDownTimer = new CountDownTimer(time_duration, INTERVAL_DURATION) {

                public void onTick(long millisUntilFinished)
                {
                    // The cast applies to millisUntilFinished before the division, so integer
                    // division truncates: 3987 ms shows 3 and 1999 ms shows 1.
                    int seconds = (int) millisUntilFinished / INTERVAL_DURATION;
                    tvTimer.setText(String.valueOf(seconds));
                }

                public void onFinish()
                {
                    actionAfterTimer();
                }
            }.start();
    }

    private void actionAfterTimer()
    {
        // Clears the last digit before capturing, because no tick runs at zero.
        tvTimer.setText("");
        takePhoto();
    }

    /**
     * Returns silently if the camera provider has not yet produced imageCapture. The save callback
     * runs on the main thread, so savePhoto can update views.
     */
    private void takePhoto() {
        if (imageCapture == null) {
            return;
        }
        imageCapture.takePicture(createOutputOption(), ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(ImageCaptureException exception) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showMessage(getString(R.string.error), exception.getMessage());
            }

            @Override
            public void onImageSaved(ImageCapture.OutputFileResults output) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // Keeps the FileProvider URI from createOutputOption when CameraX reports no saved
                // URI. This matters because savePhoto dereferences photoUri on API 29+.
                photoUri = output.getSavedUri() != null ? output.getSavedUri() : photoUri;
                if (photoUri != null) {
                    savePhoto();
                }
            }
        });
    }

    /**
     * The file name has one-second resolution, e.g. JPEG_20240101_093005_.jpg. The File is written
     * into the app's own cache folder, which other apps cannot read.
     */
    private ImageCapture.OutputFileOptions createOutputOption() {
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_.jpg";
        ImageCapture.OutputFileOptions outputFileOptions;
        File folder = new File(getCacheDir(), "Camera");
        File file = new File(folder, name);
        if (file.getParentFile() != null) {
            if (!file.getParentFile().exists()) {
                // mkdir creates only the last level, which is enough under the cache folder.
                file.getParentFile().mkdir();
            }
        }
        // The FileProvider call turns the cache file into a content URI under the given authority,
        // and savePhoto resolves that URI on API 29 and above.
        photoUri = FileProvider.getUriForFile(this, "vn.velvatec.member.provider", file);
        // The "file:" scheme lets Uri.parse in savePhoto produce a file URI from this path on
        // older versions.
        photoPath = "file:" + file.getAbsolutePath();
        outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
        return outputFileOptions;
    }

    /**
     * If the path cannot be resolved, nothing is recorded and currentStep does not advance, so the
     * flow stops at this step.
     */
    private void savePhoto() {
        // API 29+ resolves the saved URI, and older versions resolve the "file:" path set in
        // createOutputOption.
        String photoRealPath = Utils.getRealPathFromUri(this, Uri.parse(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? photoUri.toString() : photoPath));
        if (photoRealPath != null) {
            // Stores the photo under the current step's index, overwriting any earlier photo for
            // that step.
            currentPhotoPaths.set(currentStep, photoRealPath);
            // After the fourth photo no dialog is shown; the status image changes and the upload
            // chain begins.
            if (currentStep == PHOTO_STEP_4) {
                imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_4));
                uploadDocument("PERSONAL_PORTRAIT");
            } else {
                currentStep++;
                // Increments before mapping, so the dialog describes the step about to run:
                // 1→STEP_1, 2→STEP_2, 3→STEP_3.
                FaceDetectionDialog.newInstance(this, mapStep(currentStep), faceDetectionDialogListener).show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Index 0 holds the portrait and indices 1 to 3 the biometric photos. A successful portrait
     * upload calls this again with "BIOMETRIC_IMAGES", so the two cases always run in that order.
     */
    private void uploadDocument(String type) {
        switch (type) {
            case "PERSONAL_PORTRAIT":
                if (currentPhotoPaths.get(0) == null || currentPhotoPaths.get(0).isEmpty()) {
                    AppUtils.showMessage(getString(R.string.error), "Need to update content");
                } else {
                    List<String> imagePaths = new ArrayList<>();
                    imagePaths.add(currentPhotoPaths.get(0));
                    // The loading dialog is shown once here, stays up through every later call,
                    // and is hidden by onError or by the failure callbacks.
                    MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing), getString(R.string.do_not_stop_app));
                    uploadPhoto(imagePaths, "PERSONAL_PORTRAIT", 0);
                }
                break;
            case "BIOMETRIC_IMAGES":
                if (currentPhotoPaths.get(1) == null || currentPhotoPaths.get(1).isEmpty() || currentPhotoPaths.get(2) == null || currentPhotoPaths.get(2).isEmpty() || currentPhotoPaths.get(3) == null || currentPhotoPaths.get(3).isEmpty()) {
                    AppUtils.showMessage(getString(R.string.error), "Need to update content");
                } else {
                    List<String> imagePaths = new ArrayList<>();
                    imagePaths.add(currentPhotoPaths.get(1));
                    imagePaths.add(currentPhotoPaths.get(2));
                    imagePaths.add(currentPhotoPaths.get(3));
                    // Starts at position 0, and uploadPhoto moves through the list one photo at a
                    // time.
                    uploadPhoto(imagePaths, "BIOMETRIC_IMAGES", 0);
                }
                break;
        }
    }

    /**
     * Uploads one photo per call and recurses through positions on success. The image is
     * Base64-encoded on the calling thread within the Utils.MAX_WIDTH_800 and
     * Utils.MAX_HEIGHT_1280 limits before the request is posted.
     */
    private void uploadPhoto(List<String> imagePaths, String documentType, int position) {
        // Overwrites typeForm with "1" on every upload, so onSaveInstanceState saves this value
        // afterwards, not the one from the intent.
        typeForm = "1";
        String imageBase64 = Utils.base64Image(this, imagePaths.get(position), Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280);
        // A no-argument Handler posts to the current thread's looper, and here the request waits
        // 200 ms before it is sent.
        new Handler().postDelayed(() -> MobileGatewayService.getInstance().uploadDocumentOnboard(typeForm, imageBase64, documentType, new Callback<UploadDocument>() {
            @Override
            public void onSuccess(UploadDocument uploadDocument) {
                switch (documentType) {
                    case "PERSONAL_PORTRAIT":
                        personalPortraitPhoto = uploadDocument;
                        uploadDocument("BIOMETRIC_IMAGES");
                        break;
                    case "BIOMETRIC_IMAGES":
                        biometricsPhotos.add(uploadDocument);
                        // upload the remaining biometric photos one by one, then compare
                        if(position < (imagePaths.size() - 1)) {
                            uploadPhoto(imagePaths, documentType, position + 1);
                        } else {
                            getCompareImage();
                        }
                        break;
                }
            }

            @Override
            public void onFailed(Throwable t) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // Any failed upload offers to restart the capture from step 0.
                showErrorWithRecapture(t.getMessage());
            }
        }), 200);
    }

    /**
     * Fetches a code, stores it, and re-enters getCompareImage, which then takes its compare
     * branch. On failure the chain stops with an error message.
     */
    private void getTransactionCode() {
        MobileGatewayService.getInstance().getTransactionCode(new Callback<String>() {
            @Override
            public void onSuccess(String newTransactionCode) {
                transactionCode = newTransactionCode;
                getCompareImage();
            }

            @Override
            public void onFailed(Throwable t) {
                AppUtils.showErrorMessage(t.getMessage());
                MOVIMemberApp.getInstance().hideLoadingDialog();
            }
        });
    }


    /**
     * Requires personalPortraitPhoto to be set, which the upload chain ensures before calling
     * this.
     */
    private void getCompareImage() {
        if (transactionCode == null || transactionCode.isEmpty()) {
            getTransactionCode();
        } else {
            MobileGatewayService.getInstance().getCompareImage(transactionCode, personalPortraitPhoto.getAssetUrl(), frontSocialIdPhotoUrl, socialId, phoneNumber, new Callback<Double>() {
                @Override
                public void onSuccess(Double result) {
                    // The cast truncates, so 0.999 gives 99, not 100.
                    faceRecognitionResult = (int) (result * 100);
                    getBiometrics();
                }

                @Override
                public void onFailed(Throwable t) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    // A cause whose message is "03" shows the lock dialog, which ends the
                    // activity; any other cause, or none, offers a recapture.
                    if (t.getCause() != null && t.getCause().getMessage() != null) {
                        switch (t.getCause().getMessage()) {
                            case "03":
                                showErrorWithLock(t.getMessage());
                                break;
                            default:
                                showErrorWithRecapture(t.getMessage());
                                break;
                        }
                    } else {
                        showErrorWithRecapture(t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Sends the transaction code, action, portrait URL and the three biometric documents. The
     * response body is not read; success alone finishes the capture.
     */
    private void getBiometrics() {
        MobileGatewayService.getInstance().getBiometrics(transactionCode, action, personalPortraitPhoto.getAssetUrl(), biometricsPhotos, socialId, phoneNumber, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject biometrics) {
                finishCapture();
            }

            @Override
            public void onFailed(Throwable t) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (t.getCause() != null && t.getCause().getMessage() != null) {
                    switch (t.getCause().getMessage()) {
                        case "03":
                            showErrorWithLock(t.getMessage());
                            break;
                        default:
                            showErrorWithRecapture(t.getMessage());
                            break;
                    }
                } else {
                    showErrorWithRecapture(t.getMessage());
                }
            }
        });
    }

    /**
     * Returns the screen to its state before step 0 without restarting the camera. A new tap on
     * the capture area then runs setupScreen from step 0.
     */
    private void reCapture() {
        currentPhotoPaths.clear();
        // Replaces the cleared list with four empty slots, because savePhoto sets entries by index
        // and needs all four to exist.
        currentPhotoPaths = new ArrayList<>(Arrays.asList("", "", "", ""));
        biometricsPhotos.clear();
        personalPortraitPhoto = null;
        currentStep = 0;
        tvTopInstruction.setText(Html.fromHtml(getString(R.string.face_detection_camera_instruction)));
        imgInstructionStatus.setImageDrawable(getDrawable(R.drawable.img_face_detection_step_prepare));
        layoutCapture.setVisibility(View.VISIBLE);

        imgInstructionStep.setVisibility(View.GONE);
        tvBottomInstruction.setVisibility(View.GONE);
    }

    /**
     * Nulls the executor after shutdown, so finishCapture, directToCreateAccount and onDestroy can
     * each call this.
     */
    private void releaseCaptureCamera() {
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
            cameraExecutor = null;
        }
    }

    /**
     * The caller receives the transaction code, both upload results and the percentage score. The
     * cast holds because biometricsPhotos is always the ArrayList created at declaration.
     */
    private void finishCapture() {
        releaseCaptureCamera();
        Intent intent = new Intent();
        intent.putExtra("TransactionCode", transactionCode);
        intent.putExtra("PersonalPhotoUrl", personalPortraitPhoto);
        intent.putExtra("BiometricsPhotoUrl", (Serializable) biometricsPhotos);
        intent.putExtra("BiometricsResult", faceRecognitionResult);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Also returns RESULT_OK, but with no extras, unlike finishCapture.
     */
    private void directToCreateAccount() {
        releaseCaptureCamera();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Any step not listed, including 0, maps to STEP_1.
     */
    private FaceDetectionDialog.Step mapStep(int currentStep) {
        FaceDetectionDialog.Step step;
        switch (currentStep) {
            case PHOTO_STEP_2:
                step = FaceDetectionDialog.Step.STEP_1;
                break;
            case PHOTO_STEP_3:
                step = FaceDetectionDialog.Step.STEP_2;
                break;
            case PHOTO_STEP_4:
                step = FaceDetectionDialog.Step.STEP_3;
                break;
            default:
                step = FaceDetectionDialog.Step.STEP_1;
                break;
        }
        return step;
    }

    /**
     * The positive button triggers reCapture through recaptureListener; the negative button does
     * nothing.
     */
    public void showErrorWithRecapture(String content) {
        ActionDialog
                .newInstance(this, R.drawable.img_error_notification_action_dialog, getString(R.string.sorry), null, content, getString(R.string.face_capture_from_begin), R.drawable.ic_camera, null, 0, recaptureListener, ActionDialog.Type.NORMAL)
                .show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The positive button triggers directToCreateAccount through lockListener, which closes this
     * screen.
     */
    public void showErrorWithLock(String content) {
        ActionDialog
                .newInstance(this, R.drawable.img_error_notification_action_dialog, getString(R.string.sorry), null, content, getString(R.string.agree), 0, null, 0, lockListener, ActionDialog.Type.NORMAL)
                .show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Compares against the capture area only; other clicks are left to the base class.
        if (v == layoutCapture) {
            setupScreen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Rebinding on every resume restores the preview after the activity returns from the
        // background.
        startCamera();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        // Stops only cameraSourcePreview; the CameraX binding follows the lifecycle it was bound
        // to.
        super.onPause();
        if (cameraSourcePreview != null) {
            cameraSourcePreview.stop();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the intent-derived fields are saved. Step progress and photo paths are not, so a
        // recreated activity begins again before step 0.
        outState.putString("TransactionCode", transactionCode);
        outState.putSerializable("Actions", action);
        outState.putString("MultiCapture", frontSocialIdPhotoUrl);
        outState.putString("typeForm", typeForm);
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
    }

    @Override
    public void onDestroy() {
        // Cancelling before destruction keeps onFinish from calling takePhoto on a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
        releaseCaptureCamera();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        // The name this screen reports through getScreenName.
        return "FaceDetectionCameraScreen";
    }
}
