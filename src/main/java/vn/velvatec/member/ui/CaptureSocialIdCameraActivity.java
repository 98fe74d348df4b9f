/*
 * Drives a camera screen that photographs the front and back of an identity card, uploads both,
 * requests OCR data for them and, when the result calls for it, scans the card's QR code before
 * returning everything to the caller. CameraX (previewView, imageCapture) takes the still photos,
 * while a separate CameraSource with an ML Kit QR processor does live scanning; the flow swaps
 * between them by releasing one and starting the other. Progress lives in shared fields:
 * currentPosition picks the slot in currentPhotoPaths and the next step in savePhoto, and
 * currentDocumentType picks the layout in setCaptureView and the upload type. The usual order is
 * capture, savePhoto, uploadDocument, uploadPhoto, getOCR (fetching a transaction code first if
 * none is held), processOCRData, checkSocialIdQRCode, then either finishCapture or a QR scan that
 * ends in another upload and finishCapture. Error dialogs lead back into this flow through the
 * ActionDialog listeners built in setData.
 */
package vn.velvatec.member.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.io.File;
import java.io.IOException;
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
import vn.velvatec.core.models.magento.BackCheckingResult;
import vn.velvatec.core.models.magento.FrontCheckingResult;
import vn.velvatec.core.models.magento.NID;
import vn.velvatec.core.models.magento.PermanentAddress;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.core.models.mobilegateway.response.MobileGatewayResponse;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.FPTResponse;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.CameraHelper;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.barcodescanner.CameraSource;
import vn.velvatec.member.utils.barcodescanner.CameraSourcePreview;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.GraphicOverlay;
import vn.velvatec.member.views.barcodescanner.BarcodeScannerProcessor;

public class CaptureSocialIdCameraActivity extends BaseActivity {
    /**
     * The position constants are both the values of currentPosition and the indexes into
     * currentPhotoPaths: front 0, back 1, QR 2.
     */
    public static final int FRONT_SOCIAL_ID_PHOTO = 0;
    public static final int BACK_SOCIAL_ID_PHOTO = 1;
    public static final int QR_CODE_SOCIAL_ID_PHOTO = 2;
    /**
     * An id of exactly this many characters, together with the matching card type from OCR, is
     * what makes checkSocialIdQRCode start the QR scan.
     */
    public static final int NEW_SOCIAL_ID_LENGTH = 12;
    /**
     * Delay in milliseconds before the manual-capture offer appears: 1 * 60 * 1000 = 60,000.
     */
    public static final int A_MINUTE = 1 * 60 * 1000;
    /**
     * Model key passed to createCameraSource, and the only case its switch handles.
     */
    private static final String BARCODE_SCANNING = "Barcode Scanning";
    private static final String TAG = CaptureSocialIdCameraActivity.class.getSimpleName();

    /**
     * Read from the launch intent, but uploadPhoto sets it to "1" before every upload.
     */
    private String typeForm;
    private String transactionCode;
    private String socialId;
    private String extractSocialId;
    private String phoneNumber;
    private String ocrResponse;
    private TextView tvTopInstruction;
    private View layoutCapture;
    private View layoutStatus;
    private ImageView imgPreview;
    private ImageView imgFrontStatus;
    private ImageView imgFrontStatusChecked;
    private ImageView imgBackStatus;
    private ImageView imgBackStatusOnProgress;
    private View line;

    private TextView tvPositionTitle;
    private View layoutBottomControl;
    private ButtonView bvUsePhoto;
    private ButtonView bvRetake;

    private CameraSource cameraSource = null;
    /**
     * Whole OCR response as JSON, set in getOCR and serialized into the result intent by
     * finishCapture.
     */
    private JsonObject ocrJsonObject;
    private NID nid;
    private BarcodeScannerProcessor.BarcodeScannerProcessorListener barcodeResultListener;

    private Uri photoUri;
    private String photoPath;
    /**
     * One path per position constant. The three empty strings pre-size the list so
     * set(currentPosition, ...) always has a slot, and an empty entry means that side has no photo
     * yet.
     */
    private List<String> currentPhotoPaths = new ArrayList<>(Arrays.asList("", "", ""));
    /**
     * Upload results for front and back in upload order; getOCR reads index 0 as the front and
     * index 1 as the back.
     */
    private List<UploadDocument> socialIdPhotoUrls = new ArrayList<>();
    private UploadDocument socialIdQRCodePhotoUrl;

    private ExecutorService cameraExecutor;
    private PreviewView previewView;
    private ImageCapture imageCapture;

    private ActionDialog.ActionDialogListener checkSocialIdNumberListener;
    private ActionDialog.ActionDialogListener retryListener;
    private ActionDialog.ActionDialogListener reCaptureListener;
    private ActionDialog.ActionDialogListener lockListener;
    private ActionDialog actionDialog;

    /**
     * Either SOCIAL_ID or SOCIAL_ID_QR_IMAGE. setCaptureView switches on it, so it must be set
     * before that method runs, which onResume ensures.
     */
    private String currentDocumentType;
    /**
     * Which side or QR step is being captured; savePhoto advances it from front to back,
     * startScanBarcode moves it to QR, and recaptureSocialIdPhotos resets it.
     */
    private int currentPosition = FRONT_SOCIAL_ID_PHOTO;
    private GraphicOverlay graphicOverlay;
    private String selectedModel = BARCODE_SCANNING;
    private CameraSourcePreview cameraSourcePreview;

    /**
     * Raw value of the first QR code the scanner reported; null or empty means nothing has been
     * scanned yet, which the manual-capture runnable checks.
     */
    private String currentBarcodeValue;

    /**
     * Main-thread handler that schedules and cancels the manual-capture runnable.
     */
    private final Handler handler = new Handler();

    private boolean isChippedSocialId = false;

    private ActionDialog.ActionDialogListener captureSocialIdQRCodePhotoManualListener;

    /**
     * Runs once per post: 60,000 ms after scanning starts, or after the user picks rescan in the
     * dialog. Without a scanned value it shows the cannot-scan dialog; with one it cancels any
     * pending run and dismisses the dialog if visible. It never reposts itself.
     */
    private final Runnable captureSocialIdQRCodeManualRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentBarcodeValue == null || currentBarcodeValue.isEmpty()) {
                if (actionDialog != null) {
                    actionDialog.show(getSupportFragmentManager(), "dialog");
                }
            } else {
                try {
                    handler.removeCallbacks(captureSocialIdQRCodeManualRunnable);
                    if (actionDialog != null && actionDialog.isVisible()) {
                        actionDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Set when the user chooses to photograph the QR code instead of scanning it; setCaptureView
     * uses it to pick between the scanner layout and the CameraX capture layout.
     */
    private boolean isCaptureManual = false;
    private boolean isZoomed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture_social_id_camera);
        // A fresh launch reads the three values from the intent; a recreated activity reads them
        // back from onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            this.typeForm = getIntent().getStringExtra("typeForm");
            this.socialId = getIntent().getStringExtra("SocialId");
            this.phoneNumber = getIntent().getStringExtra("Phone");
        } else {
            this.typeForm = savedInstanceState.getString("typeForm");
            this.socialId = savedInstanceState.getString("SocialId");
            this.phoneNumber = savedInstanceState.getString("Phone");
        }
        // Views must be found before setData attaches listeners to them.
        findViews();
        setData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the launch values are kept. Capture progress fields start again at their initial
        // values, so a recreated screen begins at the front side with no photos.
        super.onSaveInstanceState(outState);
        outState.putString("typeForm", typeForm);
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
    }

    private void findViews() {
        tvTopInstruction = findViewById(R.id.tv_top_instruction);
        previewView = findViewById(R.id.viewFinder);
        imgPreview = findViewById(R.id.img_preview);
        cameraSourcePreview = findViewById(R.id.camera_source_preview);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        layoutCapture = findViewById(R.id.layout_capture);
        layoutStatus = findViewById(R.id.layout_status);
        imgFrontStatus = findViewById(R.id.img_front_status);
        imgFrontStatusChecked = findViewById(R.id.img_front_status_checked);
        imgBackStatus = findViewById(R.id.img_back_status);
        imgBackStatusOnProgress = findViewById(R.id.img_back_status_on_progress);
        line = findViewById(R.id.line);

        tvPositionTitle = findViewById(R.id.tv_position_title);
        layoutBottomControl = findViewById(R.id.layout_bottom_control);
        bvUsePhoto = findViewById(R.id.bv_use_photo);
        bvRetake = findViewById(R.id.bv_retake);
    }

    /**
     * Builds every callback and dialog the flow uses once, so the same listener objects are reused
     * across attempts.
     */
    private void setData() {
        cameraExecutor = Executors.newSingleThreadExecutor();
        layoutCapture.setOnClickListener(this);
        bvUsePhoto.setOnClickListener(() -> onClick(bvUsePhoto));
        bvRetake.setOnClickListener(() -> onClick(bvRetake));

        barcodeResultListener = new BarcodeScannerProcessor.BarcodeScannerProcessorListener() {
            @Override
            public void onSuccess(List<Barcode> barcodes) {
                // Only the first barcode counts, and only when it has a non-empty raw value; empty
                // results leave the scanner running.
                if (!barcodes.isEmpty() && barcodes.get(0) != null && barcodes.get(0).getRawValue() != null && !barcodes.get(0).getRawValue().isEmpty()) {
                    Log.d(TAG, "barcodes.get(0).getRawValue() - length " + barcodes.get(0).getRawValue().length());
                    currentBarcodeValue = barcodes.get(0).getRawValue();
                    autoCapturePhoto();
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        };

        // Positive adopts the OCR-extracted id as socialId before rechecking. Negative restarts
        // capture in the production environment and rechecks with the extracted id in any other
        // environment.
        checkSocialIdNumberListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                socialId = extractSocialId;
                checkSocialIdQRCode(extractSocialId, nid.getLoaiCmtMatTruoc());
            }

            @Override
            public void onNegativeButtonClick() {
                if (PreferenceService.getInstance(CaptureSocialIdCameraActivity.this).getEnvironment() == BuildVersion.PRODUCTION) {
                    recaptureSocialIdPhotos();
                } else {
                    checkSocialIdQRCode(extractSocialId, nid.getLoaiCmtMatTruoc());
                }
            }
        };

        // Positive stops the scanner and switches to a manual CameraX capture of the QR code;
        // negative re-arms the one-minute timer so scanning continues.
        captureSocialIdQRCodePhotoManualListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                if (cameraSource != null) {
                    cameraSource.release();
                }
                // Must be set before setCaptureView so the QR layout shows the CameraX preview and
                // capture button instead of the scanner preview.
                isCaptureManual = true;
                setCaptureView(false);
                // Cleared so a capture tap before the new binding completes is dropped by
                // takePhoto's null check.
                imageCapture = null;
                startCamera(true);
            }

            @Override
            public void onNegativeButtonClick() {
                handler.postDelayed(captureSocialIdQRCodeManualRunnable, A_MINUTE);
            }
        };

        // Created once and shown by the runnable; its positive button is capture and its negative
        // button is rescan.
        actionDialog = ActionDialog.newInstance(CaptureSocialIdCameraActivity.this, R.drawable.img_error_notification_action_dialog, getString(R.string.announment), null,
                getString(R.string.error_can_not_scan_qr_code), getString(R.string.capture), 0, getString(R.string.re_scan), 0,
                captureSocialIdQRCodePhotoManualListener, ActionDialog.Type.CAPTURE_SOCIAL_ID_QR_CODE_PHOTO_MANUAL);

        // Retry reruns the transaction-code fetch, which on success continues into getOCR.
        retryListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                getTransactionCode();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };

        reCaptureListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                recaptureSocialIdPhotos();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };

        // Agreeing ends the screen through directToCreateAccount with an empty result.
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
     * Binds a new Preview and ImageCapture to the back camera on this activity's lifecycle. The
     * provider future completes asynchronously, so imageCapture keeps its previous value, possibly
     * null, until the listener runs on the main executor.
     */
    private void startCamera(boolean isShowPreview) {
        previewView.setVisibility(View.VISIBLE);

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            ProcessCameraProvider cameraProvider = null;
            try {
                cameraProvider = cameraProviderFuture.get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }

            Preview preview = new Preview.Builder()
                    .build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);
            imageCapture = new ImageCapture.Builder()
                    .build();

            CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

            if (cameraProvider != null) {
                try {
                    // Unbinding first lets this run repeatedly (each resume, retake and recapture)
                    // without the same camera being bound twice.
                    cameraProvider.unbindAll();

                    Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
                    // isShowPreview picks which CameraHelper focus helper is attached to the new
                    // camera.
                    if (!isShowPreview) {
                        CameraHelper.autoFocusCameraX(previewView, camera);
                    } else {
                        CameraHelper.tapToFocusCameraX(previewView, camera);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Saves one still to the target from createOutputOption. With isShowPreview the saved image is
     * shown for Use/Retake confirmation; without it the photo is accepted at once through
     * savePhoto, which is how the automatic QR capture skips confirmation.
     */
    private void takePhoto(boolean isShowPreview) {
        // No capture use case is bound yet, for example right after a retake cleared it, so the
        // request is dropped without feedback.
        if (imageCapture == null) {
            return;
        }
        ImageCapture.OutputFileOptions outputFileOptions = createOutputOption();

        imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                // Both outcomes hide the loading dialog because autoCapturePhoto shows it before
                // capturing.
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showMessage(getString(R.string.error), exception.getMessage());
            }

            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // MediaStore output reports its Uri here; when the result carries none, the Uri
                // that createOutputOption set for file output is kept.
                photoUri = outputFileResults.getSavedUri() != null ? outputFileResults.getSavedUri() : photoUri;
                if (isShowPreview && photoUri != null) {
                    setCaptureView(true);
                    runOnUiThread(() -> imgPreview.setImageURI(photoUri));
                } else {
                    savePhoto();
                }
            }
        });
    }

    /**
     * Called from the scanner callback once a QR value is known. Swaps the scanner for CameraX,
     * then captures without confirmation after 1000 ms, which leaves time for the asynchronous
     * binding started by startCamera.
     */
    private void autoCapturePhoto() {
        if (cameraSource != null) {
            cameraSource.release();
        }
        startCamera(true);
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing), getString(R.string.please_keep_camera_to_scan_qr_code));
        final Handler handler = new Handler();
        handler.postDelayed(() -> takePhoto(false), 1000);
    }

    /**
     * Reuses an existing CameraSource and attaches a processor limited to QR codes. An unknown
     * model, or a RuntimeException while building the processor, leaves the source without a new
     * processor and only logs.
     */
    private void createCameraSource(String model) {
        // If there's no existing cameraSource, create one.
        if (cameraSource == null) {
            cameraSource = new CameraSource(this, graphicOverlay);
        }

        try {
            switch (model) {
                case BARCODE_SCANNING:
                    cameraSource.setMachineLearningFrameProcessor(
                            new BarcodeScannerProcessor(this, barcodeResultListener, Barcode.FORMAT_QR_CODE));
                    break;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Can not create image processor: " + model, e);
        }
    }

    /**
     * Does nothing when no source exists. On an IOException the source is released and nulled, so
     * later calls treat it as absent.
     */
    private void startCameraSource() {
        if (cameraSource != null) {
            try {
                if (cameraSourcePreview == null) {
                    Log.d(TAG, "resume: Preview is null");
                }
                if (graphicOverlay == null) {
                    Log.d(TAG, "resume: graphOverlay is null");
                }
                cameraSourcePreview.start(cameraSource, graphicOverlay, isZoomed);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Builds the capture target. On Android Q (API 29) and later the image goes through MediaStore
     * into DCIM/Camera and its Uri arrives in onImageSaved; earlier versions write a file in the
     * public DCIM/Camera folder and set photoUri and photoPath here. Names follow JPEG_ +
     * yyyyMMdd_HHmmss + _.jpg, formatted in the default locale.
     */
    private ImageCapture.OutputFileOptions createOutputOption() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String fileName = "JPEG_" + dateFormat.format(new Date()) + "_.jpg";
        ImageCapture.OutputFileOptions outputFileOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
            outputFileOptions = new ImageCapture.OutputFileOptions.Builder(
                    getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues).build();
        } else {
            File location = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            File file = new File(location, fileName);
            if (file.getParentFile() != null) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdir();
                }
            }
            // photoUri goes through FileProvider with this authority, while photoPath keeps a
            // file: scheme that savePhoto parses on these older versions.
            photoUri = FileProvider.getUriForFile(this, "vn.velvatec.member.provider", file);
            photoPath = "file:" + file.getAbsolutePath();
            outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
        }
        return outputFileOptions;
    }

    /**
     * Records the current photo and moves the flow on: front advances to the back side, back
     * uploads both sides, QR uploads the QR image. Example: after the back is saved,
     * currentPhotoPaths holds [frontPath, backPath, ""] and uploadDocument("SOCIAL_ID") sends the
     * first two in that order.
     */
    private void savePhoto() {
        // Which field holds the location follows the same API 29 split as createOutputOption.
        Uri uri = Uri.parse(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? photoUri.toString() : this.photoPath);
        String filePath = Utils.getRealPathFromUri(this, uri);
        // When the path can't be resolved, the slot keeps its previous value; if that is still
        // empty, uploadDocument shows an error instead of uploading.
        if (filePath != null) {
            currentPhotoPaths.set(currentPosition, filePath);
        }
        switch (currentPosition) {
            case FRONT_SOCIAL_ID_PHOTO:
                currentPosition = BACK_SOCIAL_ID_PHOTO;
                setCaptureView(false);
                break;
            case BACK_SOCIAL_ID_PHOTO:
                uploadDocument("SOCIAL_ID");
                break;
            case QR_CODE_SOCIAL_ID_PHOTO:
                uploadDocument("SOCIAL_ID_QR_IMAGE");
                break;
            default:
                break;
        }
    }

    /**
     * Shuts down and drops the executor; the CameraX binding itself follows the activity
     * lifecycle.
     */
    private void releaseCaptureCamera() {
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
            cameraExecutor = null;
        }
    }

    /**
     * Nulling lets createCameraSource build a new source on the next scan.
     */
    private void releaseScanCamera() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Switches between the live camera and the captured-image confirmation for the current
     * document type. A null currentDocumentType throws, because a switch on a null String fails;
     * any other unknown value changes nothing.
     */
    private void setCaptureView(boolean isShowPreview) {
        switch (currentDocumentType) {
            case "SOCIAL_ID":
                if (isShowPreview) {
                    tvTopInstruction.setText(R.string.do_you_wish_to_use_photo);
                    previewView.setVisibility(View.GONE);
                    imgPreview.setVisibility(View.VISIBLE);
                    layoutCapture.setVisibility(View.GONE);
                    bvUsePhoto.setVisibility(View.VISIBLE);
                    bvRetake.setVisibility(View.VISIBLE);
                } else {
                    tvTopInstruction.setText(R.string.place_social_id_inside_frame);
                    previewView.setVisibility(View.VISIBLE);
                    imgPreview.setVisibility(View.GONE);
                    layoutCapture.setVisibility(View.VISIBLE);
                    bvUsePhoto.setVisibility(View.GONE);
                    bvRetake.setVisibility(View.GONE);
                    // At the back position the status bar marks the front step done and highlights
                    // the back step; otherwise both steps return to their initial look.
                    if (currentPosition == BACK_SOCIAL_ID_PHOTO) {
                        imgFrontStatus.setVisibility(View.GONE);
                        imgFrontStatusChecked.setVisibility(View.VISIBLE);
                        line.setBackgroundColor(getResources().getColor(R.color.primary_400));
                        imgBackStatus.setVisibility(View.GONE);
                        imgBackStatusOnProgress.setVisibility(View.VISIBLE);
                        tvPositionTitle.setText(getText(R.string.back));
                    } else {
                        imgFrontStatus.setVisibility(View.VISIBLE);
                        imgFrontStatusChecked.setVisibility(View.GONE);
                        line.setBackgroundColor(getResources().getColor(R.color.white));
                        imgBackStatus.setVisibility(View.VISIBLE);
                        imgBackStatusOnProgress.setVisibility(View.GONE);
                        tvPositionTitle.setText(getText(R.string.front));
                    }
                }
                break;
            case "SOCIAL_ID_QR_IMAGE":
                if (isShowPreview) {
                    tvTopInstruction.setText(R.string.do_you_wish_to_use_photo);
                    cameraSourcePreview.setVisibility(View.GONE);
                    imgPreview.setVisibility(View.VISIBLE);
                    bvUsePhoto.setVisibility(View.VISIBLE);
                    bvRetake.setVisibility(View.VISIBLE);
                    layoutCapture.setVisibility(View.GONE);
                    layoutBottomControl.setVisibility(View.VISIBLE);
                } else {
                    imgPreview.setVisibility(View.GONE);
                    layoutStatus.setVisibility(View.GONE);
                    tvPositionTitle.setText(R.string.qr_code_on_social_id);
                    // Scanning mode shows the ML Kit preview with no bottom controls; manual mode
                    // shows the CameraX preview with the capture button but hides Use and Retake.
                    if (!isCaptureManual) {
                        tvTopInstruction.setText(R.string.place_qr_code_inside_frame);
                        cameraSourcePreview.setVisibility(View.VISIBLE);
                        layoutBottomControl.setVisibility(View.GONE);
                    } else {
                        tvTopInstruction.setText(R.string.place_qr_code_inside_frame_and_tap_capture);
                        previewView.setVisibility(View.VISIBLE);
                        layoutBottomControl.setVisibility(View.VISIBLE);
                        layoutCapture.setVisibility(View.VISIBLE);
                        bvUsePhoto.setVisibility(View.GONE);
                        bvRetake.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Enters the QR step: later saves go to slot 2 and upload as SOCIAL_ID_QR_IMAGE. Scanning
     * starts and the manual-capture offer is scheduled 60,000 ms later.
     */
    private void startScanBarcode() {
        currentPosition = QR_CODE_SOCIAL_ID_PHOTO;
        currentDocumentType = "SOCIAL_ID_QR_IMAGE";
        setCaptureView(false);
        createCameraSource(selectedModel);
        startCameraSource();
        handler.postDelayed(captureSocialIdQRCodeManualRunnable, A_MINUTE);
    }

    /**
     * Checks that the needed slots are non-empty before uploading: the QR upload needs slot 2, the
     * card upload needs slots 0 and 1. A missing photo shows an error and the flow stops there
     * until the user acts.
     */
    private void uploadDocument(String documentType) {
        switch (documentType) {
            case "SOCIAL_ID_QR_IMAGE":
                if (currentPhotoPaths.get(QR_CODE_SOCIAL_ID_PHOTO) != null && !currentPhotoPaths.get(QR_CODE_SOCIAL_ID_PHOTO).isEmpty()) {
                    List<String> photos = new ArrayList<>();
                    photos.add(currentPhotoPaths.get(QR_CODE_SOCIAL_ID_PHOTO));
                    // The QR list has one item, so starting at index FRONT_SOCIAL_ID_PHOTO (0)
                    // uploads just that item and ends.
                    uploadPhoto(photos, documentType, FRONT_SOCIAL_ID_PHOTO);
                } else {
                    AppUtils.showMessage(getString(R.string.error), "Need to update content");
                }
                break;
            case "SOCIAL_ID":
                if (currentPhotoPaths.get(FRONT_SOCIAL_ID_PHOTO) != null && !currentPhotoPaths.get(FRONT_SOCIAL_ID_PHOTO).isEmpty()
                        && currentPhotoPaths.get(BACK_SOCIAL_ID_PHOTO) != null && !currentPhotoPaths.get(BACK_SOCIAL_ID_PHOTO).isEmpty()) {
                    List<String> photos = new ArrayList<>();
                    photos.add(currentPhotoPaths.get(FRONT_SOCIAL_ID_PHOTO));
                    photos.add(currentPhotoPaths.get(BACK_SOCIAL_ID_PHOTO));
                    uploadPhoto(photos, documentType, FRONT_SOCIAL_ID_PHOTO);
                } else {
                    AppUtils.showMessage(getString(R.string.error), "Need to update content");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Uploads photos one at a time, recursing on each success; position indexes photos and is
     * stored on each result. Example for the card: index 0 uploads the front, its success recurses
     * with 1, and since 1 equals size - 1 the back's success calls getOCR. The loading dialog
     * opens only at index 0 and stays open until a later callback closes it; any failure closes it
     * and offers a full recapture.
     */
    private void uploadPhoto(final List<String> photos, final String documentType, final int position) {
        typeForm = "1";
        // Each photo is read from its path and base64-encoded right before it is sent.
        String strBase64 = Utils.base64Image(CaptureSocialIdCameraActivity.this, photos.get(position));
        if (position == FRONT_SOCIAL_ID_PHOTO) {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing), getString(R.string.do_not_stop_app));
        }
        MobileGatewayService.getInstance().uploadDocumentOnboard(typeForm, strBase64, documentType, new Callback<UploadDocument>() {
            @Override
            public void onSuccess(UploadDocument result) {
                switch (documentType) {
                    case "SOCIAL_ID":
                        result.setPosition(position);
                        // Appended in upload order, so the front lands at index 0 and the back at
                        // 1 as getOCR expects; recaptureSocialIdPhotos clears the list before a
                        // new attempt.
                        socialIdPhotoUrls.add(result);
                        if (position < photos.size() - 1) {
                            uploadPhoto(photos, documentType, position + 1);
                        } else {
                            getOCR();
                        }
                        break;
                    case "SOCIAL_ID_QR_IMAGE":
                        MOVIMemberApp.getInstance().hideLoadingDialog();
                        socialIdQRCodePhotoUrl = result;
                        finishCapture();
                        break;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                showErrorWithRecapture(e.getMessage());
            }
        });
    }

    /**
     * Fetches the transaction code and then resumes getOCR; a failure closes the loading dialog
     * and offers retry through retryListener.
     */
    private void getTransactionCode() {
        MobileGatewayService.getInstance().getTransactionCode(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                transactionCode = result;
                getOCR();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                showErrorWithRetry(e.getMessage());
            }
        });
    }

    /**
     * Needs a transaction code and both card uploads in socialIdPhotoUrls. Without a code it
     * fetches one first, and that call comes back here, so the two methods alternate until a code
     * exists or a request fails.
     */
    private void getOCR() {
        if (transactionCode != null && !transactionCode.isEmpty()) {
            MobileGatewayService.getInstance().getOCRData(transactionCode, socialIdPhotoUrls.get(0).getAssetUrl(), socialIdPhotoUrls.get(1).getAssetUrl(),
                    socialId, phoneNumber, new Callback<MobileGatewayResponse<Object>>() {
                        @Override
                        public void onSuccess(MobileGatewayResponse<Object> result) {
                            MOVIMemberApp.getInstance().hideLoadingDialog();
                            try {
                                // A Gson round trip turns the typed response into a JsonObject
                                // kept for the result intent; if the conversion fails,
                                // ocrJsonObject is left as it was and processing still continues.
                                String tmpJson = Constants.GSON.toJson(result);
                                ocrJsonObject = Constants.GSON.fromJson(tmpJson, new TypeToken<JsonObject>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            processOCRData(result);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            MOVIMemberApp.getInstance().hideLoadingDialog();
                            e.printStackTrace();
                            // The cause's message carries a code: "03" leads to the dialog that
                            // ends the screen through lockListener, while any other code, or no
                            // cause at all, leads to the recapture dialog.
                            if (e.getCause() != null && e.getCause().getMessage() != null) {
                                switch (e.getCause().getMessage()) {
                                    case "03":
                                        showErrorWithLock(e.getMessage());
                                        break;
                                    default:
                                        showErrorWithRecapture(e.getMessage());
                                        break;
                                }
                            } else {
                                showErrorWithRecapture(e.getMessage());
                            }
                        }
                    });
        } else {
            getTransactionCode();
        }
    }

    /**
     * Builds a fixed sample identity record and a JSON envelope with status, msg and data, stores
     * them as if OCR had returned them, and runs the same QR decision. The sample id has 12
     * characters and the card type is set only when the launch socialId also has 12, so that
     * length alone decides whether scanning follows; socialId must not be null here.
     */
    private void fetchDataOffline() {
        PermanentAddress permanentAddress = new PermanentAddress("Hồ Chí Minh", "Bình Thạnh", "25", "12 Đường Số 3");
        FrontCheckingResult frontCheckingResult = new FrontCheckingResult("0", "0", "0", new ArrayList<>(Arrays.asList("0", "0", "0", "0")), "0", "0", "0", "0", "0", "0", "0");
        BackCheckingResult backCheckingResult = new BackCheckingResult("0");

        String loaiCmtMatTruoc = socialId.length() == NEW_SOCIAL_ID_LENGTH ? "cccd_chip_mt" : "";
        NID nid = new NID("012345678901", "TRẦN VĂN AN", "01/01/2000", "THỤY LÂM, ĐÔNG ANH, HÀ NỘI", "THỤY LÂM, ĐÔNG ANH, HÀ NỘI", "KINH", "Không", "NỐT RUỒI",
                "01/01/2022", "HÀ NỘI", loaiCmtMatTruoc, "", "0", "VIỆT NAM", "", "NAM", permanentAddress, "0", "0", "0", "0",
                "0", "0", "0", "0", "0", "0", "0", "0", frontCheckingResult, backCheckingResult, "0");
        JsonObject jsonData = JsonParser.parseString(Constants.GSON.toJson(nid)).getAsJsonObject();
        new FPTResponse<>(200, "Success", jsonData, null);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("status", "200");
        jsonObject.addProperty("msg", "Success");
        jsonObject.add("data", jsonData);

        this.nid = nid;
        this.ocrJsonObject = jsonObject;
        extractSocialId = nid.getSoCmt();
        checkSocialIdQRCode(extractSocialId, nid.getLoaiCmtMatTruoc());
    }

    /**
     * Decides whether the QR step is needed: it finishes at once unless the id has exactly 12
     * characters and the type matches case-insensitively. Example: a 9-character id finishes; a
     * 12-character id with a matching type starts scanning. The type is read only after the id
     * passes, so it must not be null for 12-character ids.
     */
    private void checkSocialIdQRCode(String socialIdNumber, String typeOfSocialId) {
        if (socialIdNumber == null || socialIdNumber.isEmpty() || socialIdNumber.length() != NEW_SOCIAL_ID_LENGTH || !typeOfSocialId.equalsIgnoreCase("cccd_chip_mt")) {
            finishCapture();
        } else {
            startScanBarcode();
        }
    }

    /**
     * Reads the response data back through Gson as an identity record. A null record or any parse
     * failure offers a full recapture; otherwise the extracted id goes to the QR decision.
     */
    private void processOCRData(MobileGatewayResponse<Object> response) {
        Object object = response.getData();
        try {
            String previewDataJson = Constants.GSON.toJson(object);
            NID nid = Constants.GSON.fromJson(previewDataJson, new TypeToken<NID>() {
            }.getType());
            if (nid != null) {
                extractSocialId = nid.getSoCmt();
                checkSocialIdQRCode(extractSocialId, nid.getLoaiCmtMatTruoc());
            } else {
                showErrorWithRecapture(getString(R.string.error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorWithRecapture(getString(R.string.error));
        }
    }

    /**
     * Returns to the front side with all captured and uploaded state cleared, including the
     * pending manual-capture timer, so nothing from the failed attempt is sent later.
     * transactionCode is kept, so the next getOCR skips fetching a new one.
     */
    private void recaptureSocialIdPhotos() {
        currentPhotoPaths.clear();
        currentPhotoPaths = new ArrayList<>(Arrays.asList("", "", ""));
        socialIdPhotoUrls.clear();
        socialIdQRCodePhotoUrl = null;
        currentBarcodeValue = null;
        isCaptureManual = false;
        handler.removeCallbacks(captureSocialIdQRCodeManualRunnable);
        currentDocumentType = "SOCIAL_ID";
        currentPosition = FRONT_SOCIAL_ID_PHOTO;
        setCaptureView(false);
        imageCapture = null;
        startCamera(true);
    }

    /**
     * Releases both cameras and returns RESULT_OK with the transaction code, card upload list, QR
     * upload, OCR JSON and scanned QR value. Values never set go out as null, and a null
     * ocrJsonObject is written by Gson as the string "null".
     */
    private void finishCapture() {
        releaseCaptureCamera();
        releaseScanCamera();
        Intent data = new Intent();
        data.putExtra("TransactionCode", transactionCode);
        data.putExtra("SocialIdPhoto", (Serializable) socialIdPhotoUrls);
        data.putExtra("QRCCodePhoto", socialIdQRCodePhotoUrl);
        data.putExtra("OCRResult", Constants.GSON.toJson(ocrJsonObject));
        data.putExtra("QRCode", currentBarcodeValue);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Also returns RESULT_OK but with no extras, so the caller can tell it apart from
     * finishCapture only by the missing values.
     */
    private void directToCreateAccount() {
        releaseCaptureCamera();
        releaseScanCamera();

        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The dialog has only a positive button, which restarts the whole capture from the front side.
     */
    private void showErrorWithRecapture(String message) {
        ActionDialog.newInstance(CaptureSocialIdCameraActivity.this, R.drawable.img_error_notification_action_dialog, getString(R.string.sorry), null,
                message, getString(R.string.capture_from_begin), R.drawable.ic_camera, null, 0, reCaptureListener, ActionDialog.Type.CAPTURE_SOCIAL_ID_QR_CODE_PHOTO_MANUAL)
                .show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The dialog has only a retry button, which fetches the transaction code again.
     */
    private void showErrorWithRetry(String message) {
        ActionDialog.newInstance(CaptureSocialIdCameraActivity.this, R.drawable.img_error_notification_action_dialog, getString(R.string.sorry), null,
                message, getString(R.string.retry), 0, null, 0, retryListener, ActionDialog.Type.NORMAL)
                .show(getSupportFragmentManager(), "dialog");
    }

    /**
     * The dialog has only an agree button, which ends the screen with an empty result.
     */
    private void showErrorWithLock(String message) {
        ActionDialog.newInstance(CaptureSocialIdCameraActivity.this, R.drawable.img_error_notification_action_dialog, getString(R.string.sorry), null,
                message, getString(R.string.agree), 0, null, 0, lockListener, ActionDialog.Type.NORMAL)
                .show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onClick(View v) {
        // The capture button, Use and Retake all arrive here; Retake clears imageCapture so no
        // stale capture runs before the rebinding finishes.
        super.onClick(v);
        if (v == layoutCapture) {
            takePhoto(true);
        } else if (v == bvUsePhoto) {
            savePhoto();
        } else if (v == bvRetake) {
            setCaptureView(false);
            imageCapture = null;
            startCamera(true);
        }
    }

    @Override
    public void onResume() {
        // Rebinds CameraX on every resume, and sets the document type on the first one so
        // setCaptureView always has a value.
        super.onResume();
        Log.d(TAG, "onResume");
        if (currentDocumentType == null) {
            currentDocumentType = "SOCIAL_ID";
        }
        startCamera(true);
    }

    @Override
    protected void onPause() {
        // Stops only the scanner preview; cameraSource itself is kept until releaseScanCamera.
        super.onPause();
        if (cameraSourcePreview != null) {
            cameraSourcePreview.stop();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the timer first so the dialog runnable cannot fire after the activity is gone,
        // then frees both cameras.
        super.onDestroy();
        handler.removeCallbacks(captureSocialIdQRCodeManualRunnable);
        releaseScanCamera();
        releaseCaptureCamera();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "CaptureSocialIdCameraScreen";
    }
}
