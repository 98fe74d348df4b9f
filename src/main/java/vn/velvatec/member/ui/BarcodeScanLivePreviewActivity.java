/*
 * Scans a QR code from a live camera feed and then takes a photo, returning both to the caller as
 * the activity result. Scan mode runs a CameraSource whose barcode processor reports results to a
 * listener. The first readable value switches to CameraX capture mode and takes a photo on its
 * own. Choosing OK in the back-button dialog enters manual capture instead, where the user takes a
 * photo, reviews it and accepts or retakes it. The flags isCaptureManual and isCaptureAuto decide
 * whether resuming restarts scanning, and the capture use case only appears after an asynchronous
 * bind, so photos wait for it.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.utils.CameraHelper;
import vn.velvatec.member.utils.barcodescanner.CameraSource;
import vn.velvatec.member.utils.barcodescanner.CameraSourcePreview;
import vn.velvatec.member.utils.barcodescanner.VisionImageProcessor;
import vn.velvatec.member.views.GraphicOverlay;
import vn.velvatec.member.views.barcodescanner.BarcodeScannerProcessor;

/**
 * Live camera preview that scans a QR code and captures a photo.
 */
public class BarcodeScanLivePreviewActivity extends BaseActivity
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

  private static final String TAG = "LivePreviewActivity";
  private static final int PERMISSION_REQUESTS = 1;
  private static final String OBJECT_DETECTION = "Object Detection";
  private static final String CUSTOM_AUTOML_OBJECT_DETECTION =
    "Custom AutoML Object Detection (Flower)";
  private static final String OBJECT_DETECTION_CUSTOM = "Custom Object Detection (Bird)";
  private static final String FACE_DETECTION = "Face Detection";
  private static final String TEXT_RECOGNITION = "Text Recognition";
  private static final String POSE_DETECTION = "Pose Detection";
  /**
   * The only model createCameraSource handles; selectedModel starts with this value and nothing
   * shown changes it.
   */
  private static final String BARCODE_SCANNING = "Barcode Scanning";
  private static final String IMAGE_LABELING = "Image Labeling";
  private static final String IMAGE_LABELING_CUSTOM = "Custom Image Labeling (Bird)";
  private static final String CUSTOM_AUTOML_LABELING = "Custom AutoML Image Labeling (Flower)";

  private CameraSourcePreview cameraSourcePreview;
  private PreviewView previewView;
  private GraphicOverlay graphicOverlay;
  private CameraSource cameraSource = null;
  private ToggleButton facingSwitch;
  private Button settingsButton;
  private Button btnBack;
  private FrameLayout previewLayout;
  private ImageView imgPreview;
  private ImageView btnOk;
  private ImageView btnCancel;
  private ImageView btnCapture;
  private TextView tvScanQRCodeInstruction;
  /**
   * savePhoto appends one entry per saved photo, and the whole list goes back to the caller under
   * the "photoPaths" extra.
   */
  private ArrayList<String> currentPhotoPaths = new ArrayList<>();

  /**
   * Passed to the scan preview on every start.
   */
  private boolean isZoomed = true;
  private String selectedModel = BARCODE_SCANNING;
  private VisionImageProcessor imageProcessor;
  private Camera camera;
  private ProcessCameraProvider cameraProvider;
  private Preview previewUseCase;
  private ImageAnalysis analysisUseCase;
  private CameraControl cameraControl;
  /**
   * Replaced with a new use case each time startCamera's provider listener runs, and set to null
   * before a manual retake; takePhoto treats null as "binding not finished yet".
   */
  private ImageCapture imageCapture;
  /**
   * From Android Q on this is filled from the saved output; below Q, createOutputOption sets it to
   * a FileProvider uri before the capture starts.
   */
  private Uri photoUri;
  /**
   * Only assigned below Android Q, where savePhoto returns it instead of the uri.
   */
  private String photoPath;
  private BarcodeScannerProcessor.BarcodeScannerProcessorListener barcodeResultListener;
  private String scanType;
  /**
   * Stays null when a photo is taken in manual mode before any code was scanned, so the "QRCode"
   * extra can be null.
   */
  private String currentBarcodeValue;
  private InformationDialog.InformationDialogListener cancelScanSocialIdQRCodeListener;
  /**
   * Set by the dialog's OK button; it changes how Cancel, Back and onResume behave for the rest of
   * the activity's life.
   */
  private boolean isCaptureManual = false;
  /**
   * Set once auto capture starts, so a later onResume does not restart barcode scanning over the
   * CameraX session.
   */
  private boolean isCaptureAuto = false;
  private ExecutorService cameraExecutor;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_barcode_scan_live_preview);

    findViews();
  }

  private void findViews() {
    cameraSourcePreview = findViewById(R.id.camera_source_preview);
    previewView = findViewById(R.id.preview_view);
    graphicOverlay = findViewById(R.id.graphic_overlay);

    facingSwitch = findViewById(R.id.facing_switch);
    facingSwitch.setOnCheckedChangeListener(this);

    settingsButton = findViewById(R.id.btn_settings);
    settingsButton.setOnClickListener(this);
    btnBack = findViewById(R.id.btn_back);
    btnBack.setOnClickListener(this);

    previewLayout = findViewById(R.id.preview_layout);
    imgPreview = findViewById(R.id.img_preview);
    btnOk = findViewById(R.id.img_ok);
    btnCancel = findViewById(R.id.img_cancel);
    btnCapture = findViewById(R.id.btn_capture);
    tvScanQRCodeInstruction = findViewById(R.id.tv_scan_qr_code_instruction);

    btnOk.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
    btnCapture.setOnClickListener(this);

    barcodeResultListener = new BarcodeScannerProcessor.BarcodeScannerProcessorListener() {
      @Override
      public void onSuccess(List<Barcode> results) {
        // Only the first barcode is read; an empty list or a null or empty raw value leaves
        // scanning running, and a usable value starts auto capture at once.
        if (!results.isEmpty() && results.get(0) != null &&
          results.get(0).getRawValue() != null && !results.get(0).getRawValue().isEmpty()) {
          Log.d("jdoe", "barcodes.get(0).getRawValue() - " + results.get(0).getRawValue());
          currentBarcodeValue = results.get(0).getRawValue();

          //Auto capture photo
          autoCapturePhoto();
        }
      }

      @Override
      public void onFailure(Exception e) {
        e.printStackTrace();
      }
    };

    cancelScanSocialIdQRCodeListener = new InformationDialog.InformationDialogListener() {
      @Override
      public void onPositiveButtonClick() {
        // Manual mode: the scan source is released first because the CameraX bind below needs the
        // same camera, and startCamera(false) uses automatic focus.
        isCaptureManual = true;

        if (cameraSource != null) {
          cameraSource.release();
        }

        startCamera(false);

        showCaptureCamera();
      }

      @Override
      public void onNegativeButtonClick() {
        // Declining the dialog only restores the scan-mode controls and text; scanning itself
        // keeps running.
        hideCaptureCamera();
      }
    };
  }

  /**
   * An existing source is reused and only its frame processor is replaced. Any model other than
   * BARCODE_SCANNING leaves the processor as it was. A RuntimeException from building the
   * processor is logged and shown as a toast, and the source is kept.
   */
  private void createCameraSource(String model) {
    // If there's no existing cameraSource, create one.
    if (cameraSource == null) {
      cameraSource = new CameraSource(this, graphicOverlay);
    }

    try {
      switch (model) {
        case BARCODE_SCANNING:
          Log.i(TAG, "Using Barcode Detector Processor");
          cameraSource.setMachineLearningFrameProcessor(new BarcodeScannerProcessor(this, barcodeResultListener));
          break;
      }
    } catch (RuntimeException e) {
      Log.e(TAG, "Can not create image processor: " + model, e);
      Toast.makeText(
        getApplicationContext(),
        "Can not create image processor: " + e.getMessage(),
        Toast.LENGTH_LONG)
        .show();
    }
  }

  /**
   * Does nothing while cameraSource is null. If starting fails with IOException, the source is
   * released and set to null, so the next createCameraSource builds a fresh one.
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

  private void autoCapturePhoto() {
    // Setting the flag before anything else keeps onResume from starting scanning again while
    // capture is under way.
    isCaptureAuto = true;
    if (cameraSource != null) {
      cameraSource.release();
    }

    startCamera(false);
    MOVIMemberApp.getInstance().showProgressDialog();

    // The capture use case is bound asynchronously in startCamera, and imageCapture is only
    // assigned inside that listener. The one-second delay gives the binding time to finish; if
    // imageCapture is still null, takePhoto tries again after the same delay.
    new Handler().postDelayed(() -> takePhoto(false), 1000);
  }

  /**
   * Each call binds a new Preview and ImageCapture to the back camera on the main thread once the
   * provider future completes. The flag only picks the focus mode: false uses automatic focus for
   * hands-free capture, and true uses tap-to-focus for the manual flow. The preview view is made
   * visible right away, before the bind.
   */
  private void startCamera(boolean isShowPreview) {
    previewView.setVisibility(View.VISIBLE);
    Log.d("jdoe", "Trigger startCamera");
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    cameraProviderFuture.addListener(() -> {
      ProcessCameraProvider cameraProvider = null;
      try {
        // Used to bind the lifecycle of cameras to the lifecycle owner
        cameraProvider = cameraProviderFuture.get();
      } catch (ExecutionException | InterruptedException e) {
        e.printStackTrace();
      }

      // Preview
      Preview previewUseCase = new Preview.Builder()
        .build();
      previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
      previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);

      // This assignment is what ends takePhoto's retry loop, so it must happen on every bind.
      imageCapture = new ImageCapture.Builder().build();

      // Select back camera
      CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

      try {
        if (cameraProvider != null) {
          // Unbind use cases before rebinding
          cameraProvider.unbindAll();

          // Bind use cases to camera
          Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector,
            previewUseCase, imageCapture);

          if (!isShowPreview)
            CameraHelper.autoFocusCameraX(previewView, camera);
          else
            CameraHelper.tapToFocusCameraX(previewView, camera);
        }

      } catch (Exception e) {
        Log.e(TAG, "Use case binding failed - ", e);
      }

    }, ContextCompat.getMainExecutor(this));
  }

  /**
   * With isShowPreview false, a null imageCapture schedules another try one second later and keeps
   * doing so until the bind assigns it. With true, the call just returns, and the user can tap
   * Capture again. On success the photo is either returned at once through savePhoto or shown for
   * review so OK or Cancel can decide.
   */
  private void takePhoto(boolean isShowPreview) {
    Log.d("jdoe", "Trigger takePhoto");
    // Get a stable reference of the modifiable image capture use case
    ImageCapture imageCapture = this.imageCapture;
    if (imageCapture == null) {
      if (!isShowPreview) {
        new Handler().postDelayed(() -> takePhoto(false), 1000);
      }
      return;
    }

    imageCapture.takePicture(createOutputOption(),
      ContextCompat.getMainExecutor(this),
      new ImageCapture.OnImageSavedCallback() {
        @Override
        public void onError(ImageCaptureException error) {
          MOVIMemberApp.getInstance().hideProgressDialog();
          Log.e(TAG, "Photo capture failed: " + error.getLocalizedMessage());
        }

        @Override
        public void onImageSaved(ImageCapture.OutputFileResults output) {
          MOVIMemberApp.getInstance().hideProgressDialog();

          // The file-based output used below Android Q may report no saved uri, so the
          // FileProvider uri set in createOutputOption is kept in that case.
          photoUri = output.getSavedUri() != null ?
            output.getSavedUri() : photoUri;

          // Auto capture skips the review step. A null uri also goes straight to savePhoto,
          // because there is nothing to show.
          if (!isShowPreview || photoUri == null) {
            savePhoto();
          } else {
            previewView.setVisibility(View.GONE);
            previewLayout.setVisibility(View.VISIBLE);

            runOnUiThread(() -> imgPreview.setImageURI(photoUri));
          }
        }
      });
  }

  /**
   * The name is "JPEG_", a timestamp in the yyyyMMdd_HHmmss pattern, "_" and ".jpg", so two
   * captures within the same second get the same display name.
   */
  private ImageCapture.OutputFileOptions createOutputOption() {
    // Create output options object which contains file + metadata
    String photoFileName = "JPEG_"
      + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date())
      + "_"
      + ".jpg";

    // From Android Q on, the photo goes into MediaStore under DCIM/Camera, and its uri is only
    // known once onImageSaved runs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ContentValues contentValues = new ContentValues();
      contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, photoFileName);
      contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
      contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");

      return new ImageCapture.OutputFileOptions.Builder(getContentResolver(),
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        contentValues)
        .build();
    } else {
      // Below Q the photo is written straight into the public DCIM/Camera folder; mkdir creates
      // only that last folder, not any missing parents.
      File dest = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
        photoFileName);

      if (dest.getParentFile() != null) {
        if (!dest.getParentFile().exists()) {
          dest.getParentFile().mkdir();
        }
      }

      photoUri = FileProvider.getUriForFile(this, "vn.velvatec.member.provider", dest);
      // The "file:" prefix makes the returned path usable as a uri string, matching the uri string
      // returned on Q and later.
      photoPath = "file:" + dest.getAbsolutePath();

      return new ImageCapture.OutputFileOptions.Builder(dest).build();
    }
  }

  private void releaseCaptureCamera() {
    if (cameraExecutor != null) {
      cameraExecutor.shutdown();
      cameraExecutor = null;
    }
  }

  private void releaseScanCamera() {
    if (cameraSource != null) {
      cameraSource.release();
      cameraSource = null;
    }
  }

  private void showCaptureCamera() {
    btnCapture.setVisibility(View.VISIBLE);
    facingSwitch.setVisibility(View.GONE);
    btnBack.setVisibility(View.GONE);
    tvScanQRCodeInstruction.setText(R.string.move_camera_to_QR_code);
  }

  private void hideCaptureCamera() {
    btnCapture.setVisibility(View.GONE);
    facingSwitch.setVisibility(View.VISIBLE);
    btnBack.setVisibility(View.VISIBLE);
    tvScanQRCodeInstruction.setText(R.string.please_scan_social_id_qr_code);
  }

  /**
   * Needs photoUri to be non-null from Android Q on, since its string form is returned. Both
   * cameras are released before setResult and finish, so the caller gets the camera back as this
   * activity closes.
   */
  private void savePhoto() {
    // Send back Uri
    String currentPhotoPath;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      currentPhotoPath = photoUri.toString();
    } else {
      currentPhotoPath = photoPath;
    }

    currentPhotoPaths.add(currentPhotoPath);

    //Release camera
    releaseScanCamera();
    releaseCaptureCamera();

    Intent intent = new Intent();
    intent.putExtra("QRCode", currentBarcodeValue);
    intent.putExtra("photoPaths", currentPhotoPaths);
    setResult(RESULT_OK, intent);

    finish();
  }

  @Override
  public void onClick(View v) {
    // The base class handles the click first; this method then only reacts to the views registered
    // in findViews.
    super.onClick(v);

    if (v == settingsButton) {
      Intent intent = new Intent(getApplicationContext(), BarcodeSettingsActivity.class);
      intent.putExtra(
        "extra_launch_source",
        BarcodeSettingsActivity.LaunchSource.LIVE_PREVIEW);
      startActivity(intent);
    } else if (v == btnOk) {
      savePhoto();
    } else if (v == btnCancel) {
      // Cancel throws away the reviewed photo; the MediaStore entry or file written by the capture
      // is not deleted here.
      previewView.setVisibility(View.GONE);
      previewLayout.setVisibility(View.GONE);

      // After an auto capture, Cancel goes back to barcode scanning with the scan controls.
      if (!isCaptureManual) {
        hideCaptureCamera();
        releaseCaptureCamera();

        createCameraSource(selectedModel);
        startCameraSource();
      } else {
        if (cameraSource != null) {
          cameraSource.release();
        }

        // Cleared so a capture tapped before the new bind finishes does nothing, rather than using
        // the old, unbound use case.
        imageCapture = null;
        // Rebinding with tap-to-focus lets the user take another manual photo.
        startCamera(true);

        showCaptureCamera();
      }
    } else if (v == btnBack) {
      onBackPressed();
    } else if (v == btnCapture) {
      takePhoto(true);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    Log.d(TAG, "onResume");
    // In scan mode the processor is recreated on every resume. onPause only stops the preview, and
    // the source is released in onDestroy or when capture starts.
    if (!isCaptureManual && !isCaptureAuto) {
      createCameraSource(selectedModel);
      startCameraSource();
    }
  }

  /**
   * Stops the camera.
   */
  @Override
  protected void onPause() {
    super.onPause();
    // Only the scan preview is stopped here; the CameraX use cases are bound to this activity's
    // lifecycle and stop with it.
    cameraSourcePreview.stop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Runs for every exit path, including one through savePhoto, which has already released both
    // cameras and left the fields null.
    releaseScanCamera();
    releaseCaptureCamera();
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    Log.d(TAG, "Set facing");
    // When no source exists the facing is not changed, and the restart below does nothing.
    if (cameraSource != null) {
      if (isChecked) {
        // Front camera
        cameraSource.setFacing(1);
      } else {
        // Back camera
        cameraSource.setFacing(0);
      }
    }
    // The preview is stopped and started again so the new facing takes effect at once.
    cameraSourcePreview.stop();
    startCameraSource();
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
    super.onPointerCaptureChanged(hasCapture);
  }

  @Override
  public void onBackPressed() {
    // Back never calls the base implementation, so it cannot close the screen directly. In scan
    // mode it offers the switch to manual capture through the dialog, and in manual mode it does
    // nothing.
    if (!isCaptureManual) {
      InformationDialog dialog = InformationDialog.newInstance(this,
        getString(R.string.notifications),
        getString(R.string.please_capture_social_id_qr_code),
        getString(R.string.ok),
        getString(R.string.cancel),
        cancelScanSocialIdQRCodeListener, false,
        2);

      dialog.show(getSupportFragmentManager(), "dialog");
    }
  }

  @Override
  public String getScreenName() {
    return "BarcodeScanCameraLivePreviewScreen";
  }
}
