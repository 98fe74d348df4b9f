/*
 * Captures one or more photos of a social ID document with CameraX and returns their locations to
 * the caller as a "photoPaths" string list. onCreate reads the document description and page
 * extras and sets the labels, and onStart binds a back-camera preview and an ImageCapture use
 * case. A capture tap saves a JPEG and switches to a preview where the user accepts or retakes.
 * Accepting appends the photo's URI or path to currentPhotoPath, then either moves on to the next
 * page or finishes. photoUri and photoPath are shared by createOutputOption, the save callback and
 * the accept handler, so a capture must complete before accept reads them.
 */
package vn.velvatec.member.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.velvatec.core.CoreActivity;
import vn.velvatec.core.models.b2b.DocumentDescription;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;

public class SocialDocOCRCameraKitActivity extends CoreActivity {

    private static final String TAG = SocialDocOCRCameraKitActivity.class.getSimpleName();

    private ImageView imgCapture;
    private FrameLayout cameraLayout;
    private FrameLayout previewLayout;
    private ImageView imgPreview;
    private ImageView btnOk;
    private ImageView btnCancel;
    private ImageView imgBack;
    private DocumentDescription documentDescription;
    private TextView instruction;
    private String documentName;

    /**
     * Null until the camera provider listener in startCamera runs, and takePhoto ignores taps
     * until then.
     */
    private ImageCapture imageCapture;

    private File outputDirectory;
    private PreviewView previewView;
    private ExecutorService cameraExecutor;
    /**
     * On versions below Q this is set before capture by createOutputOption. It is replaced by the
     * saved URI when the capture result carries one. On Q and later it is what the accept button
     * records.
     */
    private Uri photoUri;
    /**
     * A "file:" prefixed absolute path, built only on versions below Q, where the accept button
     * records it.
     */
    private String photoPath;
    private ImageView btnSocialDocOCInstruction;
    private TextView tvCameraTitle;
    private ImageView imgSocialPhotoTemplate;
    private TextView tvTemplateTitle;
    private File photoFile;
    /**
     * Zero-based index of the page being captured, shown to the user as this value plus one.
     */
    private int currentDocumentPosition = 0;
    /**
     * Page index requested by the caller, or -1 when pages are captured in order from the first.
     * Index 1 switches the labels and template image to the back of the ID.
     */
    private int selectedDocumentPosition = -1;
    /**
     * Gets one entry per accepted photo. The whole list is returned both when the last page is
     * accepted and on back.
     */
    private ArrayList<String> currentPhotoPath = new ArrayList<>();
    /**
     * Lets a caller that selected page 0 go on to later pages instead of stopping after one photo.
     */
    private boolean isMultiCapture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_doc_ocr_camera_kit_new);
        documentDescription = (DocumentDescription) getIntent().getSerializableExtra("DocumentInformation");
        selectedDocumentPosition = getIntent().getIntExtra("SelectedDocument", -1);
        isMultiCapture = getIntent().getBooleanExtra("MultiCapture", false);
        findViews();
        setupData();
    }

    private void findViews() {
        imgCapture = findViewById(R.id.img_capture_photo);
        cameraLayout = findViewById(R.id.layout_camera_kit_view);
        previewLayout = findViewById(R.id.preview_layout);
        imgPreview = findViewById(R.id.img_preview);
        btnOk = findViewById(R.id.img_ok);
        btnCancel = findViewById(R.id.img_cancel);
        imgBack = findViewById(R.id.img_back);
        previewView = findViewById(R.id.viewFinder);
        btnSocialDocOCInstruction = findViewById(R.id.btn_social_doc_ocr_instruction);
        tvCameraTitle = findViewById(R.id.tv_camera_title);
        imgSocialPhotoTemplate = findViewById(R.id.img_social_photo_template);
        tvTemplateTitle = findViewById(R.id.tv_template_title);
        instruction = findViewById(R.id.tv_instruction);

        imgCapture.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        btnSocialDocOCInstruction.setOnClickListener(this);

    }

    private void setupData() {
        setupTitle();
        outputDirectory = getOutputDirectory();
        cameraExecutor = Executors.newSingleThreadExecutor();

        if (selectedDocumentPosition == 1) {
            tvCameraTitle.setText(getString(R.string.back_social_id));
            imgSocialPhotoTemplate.setImageDrawable(getDrawable(R.drawable.ic_back_social_id));
            tvTemplateTitle.setText(getString(R.string.back_social_photo_template));
        } else {
            tvCameraTitle.setText(getString(R.string.front_social_id));
            imgSocialPhotoTemplate.setImageDrawable(getDrawable(R.drawable.ic_front_social_id));
            tvTemplateTitle.setText(getString(R.string.front_social_photo_template));
        }
    }

    private void setupTitle() {
        // Prefers the explicit document name. Otherwise it picks the Vietnamese or English name by
        // the stored language code, and uses an empty string when that name is missing.
        if (documentDescription.getDocumentName() != null && !documentDescription.getDocumentName().isEmpty()) {
            documentName = documentDescription.getDocumentName();
        } else {
            boolean isVi = PreferenceService.getInstance(this).getLanguageCode().equalsIgnoreCase("vi");
            if (isVi) {
                documentName = documentDescription.getNameVn() != null ? documentDescription.getNameVn() : "";
            } else {
                documentName = documentDescription.getNameEn() != null ? documentDescription.getNameEn() : "";
            }
        }

        String title;
        // A single-file document gets no page suffix. Otherwise the suffix shows the selected page
        // if one was given, else the current page, so selectedDocumentPosition 1 is shown as page
        // 2.
        if (documentDescription.getMaxFiles() == 1) {
            title = getResources().getString(R.string.capture_photo_at_position, documentName);

        } else {
            if (selectedDocumentPosition != -1) {
                title = getResources().getString(R.string.capture_photo_at_position, documentName) + " " + getResources().getString(R.string.surrounded_parenthesis_page_number, selectedDocumentPosition + 1);
            } else {
                title = getResources().getString(R.string.capture_photo_at_position, documentName) + " " + getResources().getString(R.string.surrounded_parenthesis_page_number, currentDocumentPosition + 1);
            }
        }
        instruction.setText(title);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == imgCapture) {
            takePhoto();

        } else if (v == btnOk) {
            // Q and later save through MediaStore, so only a content URI is known. Older versions
            // keep the file path built in createOutputOption.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                currentPhotoPath.add(photoUri.toString());
            } else {
                currentPhotoPath.add(photoPath);
            }

            // Stays on the camera for another page only while pages remain and the caller either
            // selected no page or selected page 0 with multi capture. Example: maxFiles 2 and no
            // selection. The first accept passes 0 < 1 and moves to page 1; the second fails 1 < 1
            // and returns both paths.
            if ((currentDocumentPosition < documentDescription.getMaxFiles() - 1) && (selectedDocumentPosition == -1 || (isMultiCapture && selectedDocumentPosition == 0))) {
                cameraLayout.setVisibility(View.VISIBLE);
                previewLayout.setVisibility(View.GONE);
                currentDocumentPosition++;
                String title = getResources().getString(R.string.capture_photo_at_position, documentName) + " " + getResources().getString(R.string.surrounded_parenthesis_page_number, currentDocumentPosition + 1);
                instruction.setText(title);
            } else {
                final Intent outData = new Intent();
                outData.putStringArrayListExtra("photoPaths", currentPhotoPath);
                setResult(RESULT_OK, outData);
                finish();
            }

        } else if (v == btnCancel) {
            // Nothing is removed from currentPhotoPath because the previewed photo was never added
            // to it. The next capture overwrites photoUri and photoPath.
            cameraLayout.setVisibility(View.VISIBLE);
            previewLayout.setVisibility(View.GONE);

        } else if (v == imgBack) {
            onBackPressed();

        } else if (v == btnSocialDocOCInstruction) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Instruction", true);
            // Opens the instruction screen in explanation mode, where its continue button only
            // closes it.
            MOVIMemberApp.getInstance().startActivityForResult(SocialDocOCRInstructionActivity.class, bundle, 62);
        }
    }

    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The listener runs on the main executor because the binding below works with views and
        // the activity lifecycle.
        cameraProviderFuture.addListener(() -> {
            // Used to bind the lifecycle of cameras to the lifecycle owner
            ProcessCameraProvider cameraProvider = null;
            try {
                // If the future fails, cameraProvider stays null, and the use cases below are
                // built but not bound.
                cameraProvider = cameraProviderFuture.get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }

            // Preview
            Preview preview = new Preview.Builder()
                    .build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);

            imageCapture = new ImageCapture.Builder()
                    .build();

            // Select back camera as a default
            CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

            // Unbind use cases before rebinding
            if (cameraProvider != null) {
                try {
                    // Unbinding first keeps a repeated startCamera call, which happens on each
                    // onStart, from stacking use cases on the camera. Binding to this activity
                    // ties the camera to its lifecycle.
                    cameraProvider.unbindAll();
                    cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
                } catch (Exception exc) {
                    Log.e(TAG, "Use case binding failed - ", exc);
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void takePhoto() {
        if (imageCapture == null) {
            return;
        }

        // Callbacks arrive on the main executor, so onImageSaved can change view visibility
        // directly.
        imageCapture.takePicture(createOutputOption(), ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onError(ImageCaptureException exception) {
                Log.e(TAG, "Photo capture failed: " + exception.getLocalizedMessage());
            }

            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                // If the result carries no saved URI, the URI prepared in createOutputOption is
                // kept.
                photoUri = outputFileResults.getSavedUri() != null ?
                        outputFileResults.getSavedUri() : photoUri;

                if (photoUri != null) {
                    setupLayout(photoUri);
                } else {
                    Log.e(TAG, "Cannot get the photo");
                }
            }
        });
    }

    private void setupLayout(String path) {
        cameraLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);

        AppUtils.displayImage(this, imgPreview, path);
    }

    private void setupLayout(Uri imagePath) {
        cameraLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);

        // runOnUiThread runs the update at once when already on the main thread, as it is when
        // called from the capture callback.
        runOnUiThread(() -> {
            imgPreview.setImageURI(imagePath);
        });
    }

    /**
     * Uses a "media" folder inside the first external media directory and creates it if needed. It
     * falls back to the app's internal files directory when that folder does not exist afterwards.
     */
    private File getOutputDirectory() {
        File mediaDir = null;
        File[] mediaDirs = getExternalMediaDirs();

        if (mediaDirs != null) {
            mediaDir = new File(mediaDirs[0], "media");
            mediaDir.mkdir();
        }

        if (mediaDir != null && mediaDir.exists()) {
            return mediaDir;
        } else {
            return getFilesDir();
        }
    }

    /**
     * Returns null when external storage is not mounted or the DCIM/Media folder cannot be
     * created. Otherwise it returns a file named IMG_ plus a yyyyMMdd_HHmmss timestamp and .jpg.
     */
    public File getOutputMediaFile() {
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            return null;
        File mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_DCIM +
                File.separator + "Media");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Media", "Failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    private ImageCapture.OutputFileOptions createOutputOption() {
        ImageCapture.OutputFileOptions outputFileOptions = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name is JPEG_, the yyyyMMdd_HHmmss timestamp, an underscore, then .jpg.
        String imageFileName = "JPEG_" + timeStamp + "_" + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The relative path puts the image in the shared DCIM/Camera collection.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");

            outputFileOptions =
                    new ImageCapture.OutputFileOptions.Builder(
                            getContentResolver(),
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues).build();
        } else {
            File file = null;
            File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

            file = new File(imagePath, imageFileName);
            // mkdir creates only the Camera folder itself, so the public DCIM directory must
            // already exist.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }
            // getUriForFile throws unless the authority matches a provider declared for this app
            // and the file lies under a path it exposes.
            photoUri = FileProvider.getUriForFile(this, "vn.velvatec.member.provider", file);
            photoPath = "file:" + file.getAbsolutePath();
            Log.d("devlog", "Before capture photoPath - " + photoPath);
            outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
        }
        return outputFileOptions;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is bound again on every start, and the lifecycle binding releases it when the
        // activity stops.
        startCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the single-thread executor created in setupData.
        cameraExecutor.shutdown();
    }

    /**
     * Back also returns RESULT_OK, with whatever photos were accepted so far, possibly none. The
     * caller must therefore handle fewer photos than maxFiles.
     */
    @Override
    public void onBackPressed() {
        final Intent outData = new Intent();
        outData.putStringArrayListExtra("photoPaths", currentPhotoPath);
        setResult(RESULT_OK, outData);
        finish();
    }
}
