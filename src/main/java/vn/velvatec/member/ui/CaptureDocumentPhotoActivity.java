/*
 * Runs a camera screen that captures one or more photos of a single document, previews each shot
 * for accept or retake, then uploads the accepted photos one after another and returns the upload
 * results to the caller. Opening the screen or pressing retake binds a back-camera preview and
 * capture use case. Each accepted photo's real path is appended to currentPhotoPaths and
 * currentPosition advances until maxFiles photos exist. The last accepted photo, or choosing to
 * stop from the back dialog, starts a sequential upload whose results collect in uploadDocuments
 * before finishCapture returns them.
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

import java.io.File;
import java.io.Serializable;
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
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.CameraHelper;
import vn.velvatec.member.utils.barcodescanner.CameraSource;
import vn.velvatec.member.utils.barcodescanner.CameraSourcePreview;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.GraphicOverlay;

public class CaptureDocumentPhotoActivity extends BaseActivity {

    private static final String TAG = "CaptureDocumentPhotoActivity";

    private ImageView imgBack;
    private ImageView imgPreview;
    private ImageView imgInstructionStatus;
    private View layoutCapture;
    private TextView tvTopInstruction;
    private View layoutBottomControl;
    private PreviewView previewView;
    private ButtonView bvUsePhoto;
    private ButtonView bvRetake;

    private ExecutorService cameraExecutor;
    private CameraSource cameraSource = null;
    private CameraSourcePreview cameraSourcePreview;
    private GraphicOverlay graphicOverlay;
    private ImageCapture imageCapture;
    /**
     * Upload results in the same order as currentPhotoPaths; its size is also where the next
     * upload run resumes.
     */
    private List<UploadDocument> uploadDocuments = new ArrayList<>();
    private String documentName;
    private String typeForm;
    private String documentType;
    private String fieldKey;
    private Uri photoUri;
    private String photoPath;
    private ActionDialog.ActionDialogListener savePhotoListener;

    /**
     * Resolved file paths of accepted photos; a path is only added once, and a non-empty list
     * makes back ask before leaving.
     */
    private ArrayList<String> currentPhotoPaths = new ArrayList<>();
    private int currentPosition = 0; //Index of current position to capture photo
    private int maxFiles = 1;

    private static final int TIMER_DURATION = 4;
    private static final int INTERVAL_DURATION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_document_photo);
        // A fresh launch reads the caller's extras, while a re-created activity restores the same
        // keys written by onSaveInstanceState so the photo count and accepted paths carry over.
        if (savedInstanceState == null) {
            currentPosition = getIntent().getIntExtra("Position", 0);
            fieldKey = getIntent().getStringExtra("FieldKey");
            documentName = getIntent().getStringExtra("documentName");
            documentType = getIntent().getStringExtra("documentType");
            maxFiles = getIntent().getIntExtra("maxFiles", 1);
            typeForm = getIntent().getStringExtra("typeForm");
        } else {
            currentPosition = savedInstanceState.getInt("Position");
            fieldKey = savedInstanceState.getString("FieldKey");
            documentName = savedInstanceState.getString("documentName");
            documentType = savedInstanceState.getString("documentType");
            maxFiles = savedInstanceState.getInt("maxFiles");
            typeForm = savedInstanceState.getString("typeForm");
            ArrayList<String> savedPaths = savedInstanceState.getStringArrayList("currentPhotoPaths");
            if (savedPaths != null) {
                currentPhotoPaths = savedPaths;
            }
        }
        findViews();
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Position", currentPosition);
        outState.putString("FieldKey", fieldKey);
        outState.putString("documentName", documentName);
        outState.putString("documentType", documentType);
        outState.putInt("maxFiles", maxFiles);
        outState.putString("typeForm", typeForm);
        outState.putStringArrayList("currentPhotoPaths", currentPhotoPaths);
    }

    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        tvTopInstruction = findViewById(R.id.tv_top_instruction);
        previewView = findViewById(R.id.viewFinder);
        imgPreview = findViewById(R.id.img_preview);
        imgInstructionStatus = findViewById(R.id.img_instruction_status);
        cameraSourcePreview = findViewById(R.id.camera_source_preview);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        layoutCapture = findViewById(R.id.layout_capture);
        bvUsePhoto = findViewById(R.id.bv_use_photo);
        bvRetake = findViewById(R.id.bv_retake);
        layoutBottomControl = findViewById(R.id.layout_bottom_control);
    }

    private void setData() {
        // The shown photo number is one-based, so currentPosition 0 reads as photo 1.
        tvTopInstruction.setText(getString(R.string.capture_document_photo_instruction, documentName, currentPosition + 1));
        cameraExecutor = Executors.newSingleThreadExecutor();
        layoutCapture.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        bvUsePhoto.setOnClickListener(() -> onClick(bvUsePhoto));
        bvRetake.setOnClickListener(() -> onClick(bvRetake));
        // The positive button uploads whatever has been accepted so far instead of waiting for
        // maxFiles photos; the negative button does nothing, leaving the user on the capture
        // screen.
        savePhotoListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                savePhoto(true);
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };
    }

    /**
     * Switches between preview mode (review the last shot with use and retake buttons) and capture
     * mode (live viewfinder and shutter); back is disabled while a shot is under review so the
     * user must accept or retake it.
     */
    private void setupScreen(boolean isShowPreview) {
        if (isShowPreview) {
            tvTopInstruction.setText(R.string.do_you_wish_to_use_photo);
            previewView.setVisibility(View.GONE);
            imgPreview.setVisibility(View.VISIBLE);
            layoutCapture.setVisibility(View.GONE);
            bvUsePhoto.setVisibility(View.VISIBLE);
            bvRetake.setVisibility(View.VISIBLE);
            imgBack.setEnabled(false);
        } else {
            tvTopInstruction.setText(getString(R.string.capture_document_photo_instruction, documentName, currentPosition + 1));
            previewView.setVisibility(View.VISIBLE);
            imgPreview.setVisibility(View.GONE);
            layoutCapture.setVisibility(View.VISIBLE);
            bvUsePhoto.setVisibility(View.GONE);
            bvRetake.setVisibility(View.GONE);
            imgBack.setEnabled(true);
        }
    }

    /**
     * Called from onResume and after retake; the provider future completes on the main executor,
     * so the new imageCapture is assigned on the UI thread before takePhoto can use it.
     */
    private void startCamera() {
        previewView.setVisibility(View.VISIBLE);
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(()-> {
            ProcessCameraProvider cameraProvider = null;
            try {
                cameraProvider = cameraProviderFuture.get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);

            // A new ImageCapture replaces the previous one, so a retake discards the old capture
            // use case.
            imageCapture = new ImageCapture.Builder().build();
            CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            if (cameraProvider == null) {
                return;
            }
            // unbindAll drops the use cases bound by an earlier call, since this method can run
            // several times over the activity's life.
            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll();
                // Bind use cases to camera
                Camera camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
                CameraHelper.autoFocusCameraX(previewView, camera);
            } catch (Exception exc) {
                Log.e(TAG, "Use case binding failed - ", exc);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Returns without capturing while imageCapture is null, for example right after retake until
     * the camera rebinds.
     */
    private void takePhoto() {
        if (imageCapture == null)
            return;
        imageCapture.takePicture(createOutputOption(), ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {

            @Override
            public void onError(ImageCaptureException e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showMessage(getString(R.string.error), e.getMessage());
            }

            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // A MediaStore save reports its Uri; when the result has none, the Uri prepared in
                // createOutputOption for the file save is kept.
                photoUri = outputFileResults.getSavedUri() != null ? outputFileResults.getSavedUri() : photoUri;
                if (photoUri != null) {
                    setupScreen(true);
                    runOnUiThread(() -> {
                        imgPreview.setImageURI(photoUri);
                    });
                }
            }
        });
    }

    /**
     * Names the shot from the current time to the second, then saves into DCIM/Camera through
     * MediaStore on Android 10 and later, or as a plain file there on older versions; only the
     * older branch sets photoUri and photoPath up front.
     */
    private ImageCapture.OutputFileOptions createOutputOption() {
        ImageCapture.OutputFileOptions outputFileOptions;
        String fileNameFormat = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date()) + "_" + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameFormat);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
            outputFileOptions = new ImageCapture.OutputFileOptions.Builder(getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues).build();
        } else {
            File imageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            File imageFile = new File(imageFolder, fileNameFormat);
            File parentFile = imageFile.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdir();
            }
            // The content Uri is used to show the preview, while photoPath keeps a file: form that
            // savePhoto parses to find the real path.
            photoUri = FileProvider.getUriForFile(this,
                    "vn.velvatec.member.provider", imageFile);
            photoPath = "file:" + imageFile.getAbsolutePath();
            outputFileOptions = new ImageCapture.OutputFileOptions.Builder(imageFile).build();
        }

        return outputFileOptions;
    }

    /**
     * Uploads files[position] and, on success, calls itself with position + 1, so the photos go up
     * strictly one at a time; with two files starting at 0, the first success uploads index 1 and
     * the second finishes the capture.
     */
    private void uploadPhoto(final List<String> files, final String type, final int position) {
        // The upload always sends "1" as the form type, whatever value came in through extras or
        // saved state.
        typeForm = "1";
        // The image is encoded to Base64 with the width and height limits from Utils before the
        // delayed post, on the calling thread.
        String base64File = Utils.base64Image(this, files.get(position), Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280);
        new Handler().postDelayed(() -> {
            MobileGatewayService.getInstance().uploadDocumentOnboard(typeForm, base64File, type, new Callback<UploadDocument>() {
                @Override
                public void onSuccess(UploadDocument result) {
                    result.setFieldKey(fieldKey);
                    uploadDocuments.add(result);
                    if (position < files.size() - 1) {
                        uploadPhoto(files, type, position + 1);
                    } else {
                        MOVIMemberApp.getInstance().hideLoadingDialog();
                        finishCapture();
                    }
                }

                @Override
                public void onFailed(Throwable error) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    AppUtils.showErrorMessage(error.getMessage());
                }
            });
        }, 100);
    }

    /**
     * isCloseAppStop is true when the user chose to stop from the back dialog; then no new path is
     * recorded and upload starts at once with the photos accepted so far.
     */
    private void savePhoto(boolean isCloseAppStop) {
        if (!isCloseAppStop) {
            // Android 10 and later resolve the MediaStore Uri; older versions parse the file: path
            // built in createOutputOption.
            String mCurrentPhotoPath = Utils.getRealPathFromUri(this, Uri.parse(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? photoUri.toString() : photoPath));
            if (mCurrentPhotoPath == null) {
                AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
                return;
            }
            if (!currentPhotoPaths.contains(mCurrentPhotoPath)) {
                currentPhotoPaths.add(mCurrentPhotoPath);
            }
        }

        // With maxFiles 3, accepting at positions 0 and 1 moves on to the next shot, and accepting
        // at position 2 starts the upload.
        if (!isCloseAppStop && currentPosition != maxFiles - 1) {
            currentPosition++;
            setupScreen(false);
            return;
        }
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing), getString(R.string.do_not_stop_app));
        // Starting at uploadDocuments.size() skips files already uploaded; with three paths and
        // two stored results, only index 2 is sent.
        uploadPhoto(currentPhotoPaths, documentType, uploadDocuments.size());
    }

    /**
     * Hands back the field key and the collected results, with the ArrayList passed as a
     * Serializable extra, and shuts the executor down before finishing.
     */
    private void finishCapture() {
        releaseCaptureCamera();
        Intent data = new Intent();
        data.putExtra("FieldKey", fieldKey);
        data.putExtra("Document Url", (Serializable) uploadDocuments);
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseCaptureCamera() {

        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
            // Nulling the executor makes a later call, such as from onDestroy after finishCapture,
            // skip the shutdown.
            cameraExecutor = null;

        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == layoutCapture) {
            takePhoto();
        } else if (view == bvUsePhoto) {
            savePhoto(false);
        } else if (view == bvRetake) {
            // Clearing imageCapture before rebinding blocks the shutter until startCamera has
            // created the new capture use case.
            setupScreen(false);
            imageCapture = null;
            startCamera();
        } else if (view == imgBack) {
            // Without any accepted photo, back finishes with no result set; otherwise a dialog
            // shows how many photos were taken and lets the user stop and upload them.
            if (currentPhotoPaths.size() == 0) {
                finish();
            } else {
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                ActionDialog.newInstance(activity, R.drawable.img_error_notification_action_dialog,
                        activity.getString(R.string.notifications),
                        null, activity.getString(
                                R.string.you_capture_photo_and_stop, currentPhotoPaths.size()),
                        activity.getString(R.string.stop), 0,
                        activity.getString(R.string.continue_capture), 0, savePhotoListener, ActionDialog.Type.NORMAL)
                        .show(activity.getSupportFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraSourcePreview != null) {
            cameraSourcePreview.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCaptureCamera();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "CaptureDocumentPhotoScreen";
    }
}
