package vn.velvatec.member.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.ActionContent;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.FPTResponse;
import vn.velvatec.member.models.VideoActionContent;
import vn.velvatec.member.models.request.BiometricsPhotosRequest;
import vn.velvatec.member.models.request.BiometricsRequest;
import vn.velvatec.member.models.request.FaceRecognitionRequest;
import vn.velvatec.member.models.response.BaseResponse;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.FirebaseFirestoreService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;

/**
 * Registered as the click listener of its own buttons, as the dismiss listener that can return a
 * result, and as the compound button listener that switches between front and back cameras.
 */
public class BiometricsDetectionCameraKitActivity extends BaseActivity
        implements DialogInterface.OnDismissListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = BiometricsDetectionCameraKitActivity.class.getSimpleName();

    private static final int TOTAL_VIDEO_DURATION = 11 * 1000;
    private static final int COUNT_DOWN_TIME = 5 * 1000;
    private static final int FIX_TIME = 1;
    private static final int INTERVAL_DURATION = 1000;
    private static final int PORTRAIT_CAMERA_ROTATE_PARAMETER = 90;
    private static final int PORTRAIT_VIDEO_ROTATE_PARAMETER = 180;
    private static final int RECORDER_ROTATE_PARAMETER = 270;
    public static final Integer MEDIA_RECORDER_ERROR = -1;
    public static final Integer MEDIA_RECORDER_DEFAULT = 0;
    public static final Integer MEDIA_RECORDER_WAIT = 1;
    public static final Integer MEDIA_RECORDER_START = 2;

    // Constant
    private static final int WAIT_ACTION = 1;
    private static final int START_ACTION = 2;

    // Variables
    private boolean isRecording = false;
    /**
     * Timer driving one recording run; kept so stopRecording and onDestroy can cancel it before
     * further ticks fire.
     */
    private CountDownTimer countDownTimer;
    /**
     * Recording length in milliseconds, one second more than the action time; the 1000 default
     * stays only when the value from getThoiGianQuayVideo does not parse, and for "10" it becomes
     * 11000.
     */
    private int totalVideoDuration = 1 * 1000;
    private int totalActionDuration = 1 * 1000;
    /**
     * Action time in whole seconds; biometricsPhotos gets one fewer slot than this because the
     * first photo becomes the portrait.
     */
    private int videoDurationForDetection = 1;
    /**
     * Wall-clock milliseconds taken when uploading begins in stopRecording.
     */
    public double startTime;
    private int uploadType;
    private List<String> extractPhotos;
    /**
     * Face match score as a whole percentage, taken from the face recognition response and
     * returned as the BiometricsResult extra.
     */
    private int faceRecognitionResult;
    private InformationDialog.InformationDialogListener listener;
    private UploadBody frontNIDPhoto;
    private UploadBody personalPhoto;
    /**
     * Fixed-size list of upload results, one slot per biometric photo; null marks a slot whose
     * upload has not finished, and the completeness check in uploadPhotoToServer depends on that.
     */
    private ArrayList<UploadBody> biometricsPhotos;
    private Actions actions;
    private String transactionCode;
    /**
     * Set only after verifyBioMetrics gets a response with a message; the dialog callbacks and
     * onBackPressed return a RESULT_OK payload only when it is true.
     */
    private boolean isAllowedContinue = false;
    /**
     * Guard so verifySelfie is started once per run even if several upload callbacks see the list
     * complete; cleared again when a check finishes or fails.
     */
    private boolean isCalledBiometrics = false;
    private String socialId;
    private Button btnBack;
    private int optimalWidth = 0;
    private int optimalHeight = 0;
    List<UploadBody> biometricsPhotosUploadBodies = new ArrayList<>();

    // Camera Variables
    private ExecutorService cameraExecutor;
    private ImageCapture imageCapture;
    /**
     * Camera used by startCamera; onCheckedChanged flips it between front and back.
     */
    private CameraSelector currentCameraPosition = CameraSelector.DEFAULT_FRONT_CAMERA;
    private File outputDirectory;
    private Uri photoUri;
    /**
     * The "file:" path of the most recently prepared output file, used on Android versions below
     * 10 where the saved Uri string is not stored.
     */
    private String photoPath;
    /**
     * Capture results in the order their saves complete; the head becomes the portrait, and
     * uploadPhoto consumes the list from the front.
     */
    private ArrayList<String> currentPhotoPath = new ArrayList<>();
    /**
     * Number of timer ticks that take a photo, equal to the parsed action time; zero when parsing
     * fails.
     */
    private int totalPhotos = 0;

    // UIs Variables
    private PreviewView previewView;
    private ImageView btnStartBiometricsDetection;
    private TextView tvTimer;
    private TextView tvInstruction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometrics_detection_camera_kit);
        // Inputs come from the launching intent on first start and from the bundle written by
        // onSaveInstanceState after recreation, under the same keys; only these five values
        // survive recreation, so captured photos and results start over.
        if (savedInstanceState == null) {
            uploadType = getIntent().getIntExtra("Type", 1);
            frontNIDPhoto = (UploadBody) getIntent().getSerializableExtra("FrontNationalIdPhoto");
            // The Actions extra must be present, since setupData and setupInstructions dereference
            // it without a null check.
            actions = (Actions) getIntent().getSerializableExtra("Actions");
            transactionCode = getIntent().getStringExtra("TransactionCode");
            socialId = getIntent().getStringExtra("SocialId");
        } else {
            uploadType = savedInstanceState.getInt("Type", 1);
            frontNIDPhoto = (UploadBody) savedInstanceState.getSerializable("FrontNationalIdPhoto");
            actions = (Actions) savedInstanceState.getSerializable("Actions");
            transactionCode = savedInstanceState.getString("TransactionCode");
            socialId = savedInstanceState.getString("SocialId");
        }

        findViews();
        setupData();
    }

    /**
     * Both buttons route to onClick, which tells them apart by reference.
     */
    private void findViews() {
        previewView = findViewById(R.id.pv_biometrics);
        btnStartBiometricsDetection = findViewById(R.id.btn_start_biometrics_detection);
        tvInstruction = findViewById(R.id.tv_instruction);
        tvTimer = findViewById(R.id.tv_timer);
        btnBack = findViewById(R.id.btn_back);

        btnStartBiometricsDetection.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * Per-second schedule built by setupInstructions: entry i holds the instruction, timer text
     * and duration to show i seconds into the recording, and onTick indexes it directly by elapsed
     * seconds.
     */
    private List<VideoActionContent> actionContents = new ArrayList<>();

    /**
     * Derives every duration from the single value returned by getThoiGianQuayVideo, sizes
     * biometricsPhotos to match, and prepares the listener for the success dialog.
     */
    private void setupData() {
        outputDirectory = getOutputDirectory();
        cameraExecutor = Executors.newSingleThreadExecutor();
        try {
            // All four values parse the same string, so one failure leaves every one at its field
            // default; with "10" they become 10, 10000 ms, 11000 ms and 10 photos.
            videoDurationForDetection = Integer.parseInt(actions.getHanhDong().getThoiGianQuayVideo());
            totalActionDuration = Integer.parseInt(actions.getHanhDong().getThoiGianQuayVideo()) * 1000;
            totalVideoDuration = totalActionDuration + 1 * 1000;
            totalPhotos = Integer.parseInt(actions.getHanhDong().getThoiGianQuayVideo());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        setupInstructions(totalVideoDuration);

        this.biometricsPhotos = new ArrayList<>();
        // Pre-filling null slots fixes the list size so uploads can set any index in any order;
        // with 10 photos, 9 slots remain because the first photo is the portrait.
        for (int i = 0; i < videoDurationForDetection - 1; i++) {
            this.biometricsPhotos.add(null);
        }
        // Passed to the success dialog shown by verifyBioMetrics; its negative button returns the
        // score, portrait and biometric photos only once isAllowedContinue is set.
        this.listener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onNegativeButtonClick() {
                if (isAllowedContinue) {
                    Intent intent = new Intent();
                    intent.putExtra("BiometricsResult", faceRecognitionResult);
                    intent.putExtra("PersonalPhotoUrl", personalPhoto);
                    intent.putExtra("BiometricsPhotoUrl", biometricsPhotos);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onPositiveButtonClick() {

            }
        };
    }

    /**
     * Expands the action contents into one VideoActionContent per second from 0 through the
     * recording length in whole seconds, so the list has one more entry than that count; each
     * entry carries the action active in that second, a timer value and a duration.
     */
    public void setupInstructions(int totalVideoDuration) {
        // Sorts the actions in place by their start second; values that do not parse count as 0,
        // so such actions sort first.
        Collections.sort(actions.getHanhDong().getNoiDungHanhDongs(), (content1, content2) -> {
            int duration1 = 0;
            int duration2 = 0;
            try {
                duration1 = Integer.parseInt(content1.getThoiGianHanhDong());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                duration2 = Integer.parseInt(content2.getThoiGianHanhDong());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return Utils.compare(duration1, duration2);
        });
        // This local list shadows the field of the same name; entries are read from here and
        // written to the field.
        List<ActionContent> actionContents = actions.getHanhDong().getNoiDungHanhDongs();
        int indexTime = 0;
        int startTime;
        try {
            // startTime holds the start second of the next action; with a single action it is the
            // recording length in seconds, so that action covers the whole run.
            startTime = actionContents.size() > 1 ? Integer.parseInt(actionContents.get(1).getThoiGianHanhDong()) : totalVideoDuration / 1000;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            startTime = 0;
        }
        int timer = 0;
        int indexActionContent = 0;
        int maxLoop = totalVideoDuration / 1000;

        // Trace with an 11000 ms recording and actions starting at 0 and 5: seconds 0 to 4 give
        // the first action with timer 0 to 4 and duration 5, and second 5 moves to the second
        // action with timer 5 and duration 10 - 5 + 1 = 6.
        while (indexTime <= maxLoop) {
            int endTime = maxLoop;
            int nextStartTime;
            // Move to the next action once its start time is reached, except when already on the last action
            if (indexTime >= startTime && (indexTime != startTime || indexActionContent != actionContents.size() - 1)) {
                indexActionContent++;
                try {
                    nextStartTime = actionContents.size() - indexActionContent > 1
                            ? Integer.parseInt(actionContents.get(indexActionContent + 1).getThoiGianHanhDong())
                            : totalVideoDuration / 1000;
                } catch (NumberFormatException e) {
                    nextStartTime = startTime;
                }
            } else {
                nextStartTime = startTime;
            }
            // When the next boundary is the recording end, the last second is excluded from the
            // end time; otherwise the action ends where the next one starts.
            if (nextStartTime == endTime) {
                endTime--;
            } else {
                endTime = nextStartTime;
            }
            int actionDuration = nextStartTime > startTime ? endTime - startTime + 1 : endTime;
            this.actionContents.add(new VideoActionContent(actionContents.get(indexActionContent),
                    String.valueOf(timer),
                    String.valueOf(actionDuration)));

            // The shown timer advances by one each second but never past the current end time.
            if (timer < endTime) {
                timer += 1;
            }
            indexTime += 1;
            startTime = nextStartTime;
        }
    }

    /**
     * Binds the preview and a new ImageCapture on the main thread once the provider is ready;
     * unbindAll first drops earlier use cases so repeated calls from onStart, stopRecording and
     * camera switches rebind with the current selector instead of stacking.
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            ProcessCameraProvider cameraProvider = null;
            try {
                // If the provider cannot be obtained it stays null, nothing is bound and the error
                // is only printed.
                cameraProvider = cameraProviderFuture.get();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }

            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);

            imageCapture = new ImageCapture.Builder().build();

            if (cameraProvider != null) {
                try {
                    cameraProvider.unbindAll();

                    // Binding to the activity lifecycle lets CameraX start and stop the camera
                    // along with the activity.
                    cameraProvider.bindToLifecycle(this, currentCameraPosition,
                            preview,
                            imageCapture);
                } catch (Exception exc) {
                    Log.e(TAG, "Use case binding failed - ", exc);
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    /**
     * Captures one JPEG into the file prepared by createOutputOption and records its location in
     * currentPhotoPath when the save completes, with callbacks on the main thread.
     */
    private void takePhoto() {
        if (imageCapture == null) return;
        ImageCapture.OutputFileOptions outputOptions = createOutputOption();
        // Captured now because the next tick's createOutputOption call overwrites photoPath before
        // this save may finish.
        String preparedPath = photoPath;
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onError(@NonNull ImageCaptureException exc) {
                        // A failed capture only logs, leaving currentPhotoPath shorter than the
                        // tick count; uploadPhoto reports an error later when too few photos
                        // arrive.
                        Log.e(TAG, "Photo capture failed: " + exc.getLocalizedMessage());
                    }

                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {
                        // Falls back to the FileProvider Uri set by createOutputOption when no
                        // saved Uri is reported.
                        photoUri = output.getSavedUri() != null ? output.getSavedUri() : photoUri;
                        if (photoUri != null) {
                            // From Android 10 the Uri string is stored, below it the "file:" path,
                            // and uploadPhoto parses either form back into a Uri.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                currentPhotoPath.add(photoUri.toString());
                            } else {
                                currentPhotoPath.add(preparedPath);
                            }
                        } else {
                            Log.e(TAG, "Cannot get the photo");
                        }
                    }
                }
        );

    }

    /**
     * Returns a "media" folder under the first external media directory, or the internal files
     * directory when there is none or it could not be created.
     */
    private File getOutputDirectory() {
        File dir = null;
        File[] files = getExternalMediaDirs();
        if (files != null && files.length > 0) {
            dir = new File(files[0], "media");
            dir.mkdir();
        }

        if (dir != null && dir.exists()) {
            return dir;
        } else {
            return getFilesDir();
        }
    }

    @NonNull
    private ImageCapture.OutputFileOptions createOutputOption() {
        ImageCapture.OutputFileOptions options = null;
        // Names have second resolution and end with an underscore before the extension.
        String fileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date()) + "_" + ".jpg";

        // Photos are written straight to the app's own cache folder, which other apps cannot read,
        // and photoUri and photoPath are set before the capture starts.
        File photoDirectory = new File(getCacheDir(), "Camera");
        File photoFile = new File(photoDirectory, fileName);
        if (photoFile.getParentFile() != null && !photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdir();
        }
        // The authority must match a FileProvider declared for the app whose paths cover this
        // cache folder, otherwise getUriForFile throws IllegalArgumentException.
        photoUri = FileProvider.getUriForFile(this, "vn.velvatec.member.provider", photoFile);
        photoPath = "file:" + photoFile.getAbsolutePath();
        Log.d("kim", "Before capture photoPath - " + photoPath);
        options = new ImageCapture.OutputFileOptions.Builder(photoFile).build();

        return options;
    }

    /**
     * Marks recording and locks the back button before the timer starts; any exception while
     * starting shows a generic error dialog on the activity the app reports as current.
     */
    private void startRecord() {
        try {
            isRecording = true;
            btnBack.setEnabled(false);
            startTimer(totalVideoDuration);
        } catch (Exception e) {
            e.printStackTrace();
            BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(currentActivity
                    , getString(R.string.error)
                    , getString(R.string.error_something_went_wrong)
                    , 0).show(currentActivity.getSupportFragmentManager(), "dialog");
        }
    }

    private void startTimer(int totalVideoDuration) {
        btnStartBiometricsDetection.setImageDrawable(getResources().getDrawable(R.drawable.ic_white_circle_with_rounded_square));
        // The start button stays disabled until stopRecording re-enables it.
        btnStartBiometricsDetection.setEnabled(false);
        tvTimer.setText("0");
        // Clearing old paths keeps a previous run's photos out of this run's upload.
        currentPhotoPath.clear();

        // Ticks fire at start and then each second; for 11000 ms the first tick has about 11000 ms
        // left, giving index 0, and photos are taken while the index is below totalPhotos.
        countDownTimer = new CountDownTimer(totalVideoDuration, INTERVAL_DURATION) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies to the difference before dividing, so a tick with 6000 of 11000
                // ms left yields (11000 - 6000) / 1000 = 5, the entry for second 5.
                int i = (int) (totalVideoDuration - millisUntilFinished) / 1000;
                tvTimer.setText(actionContents.get(i).getTimer() != null ? actionContents.get(i).getTimer() : "0");
                tvInstruction.setText(getString(R.string.biometric_instruction
                        , actionContents.get(i).getTenHanhDong() != null ? actionContents.get(i).getTenHanhDong().trim() : getString(R.string.error)
                        , actionContents.get(i).getActionDuration() != null ? actionContents.get(i).getActionDuration().trim() : 0));
                if (i < totalPhotos) {
                    takePhoto();
                }
            }

            @Override
            public void onFinish() {
                // The natural end of the recording starts the upload path.
                stopRecording(true);
            }
        }.start();
    }

    /**
     * Common end of every run: cancels the timer, restores the start button, clears the slots
     * through resetCamera and rebinds the camera; with toFinish it starts uploading the collected
     * photos, otherwise it only unlocks the back button.
     */
    private void stopRecording(boolean toFinish) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        btnStartBiometricsDetection.setImageDrawable(getResources().getDrawable(R.drawable.ic_ekyc_12_white_background));
        btnStartBiometricsDetection.setEnabled(true);
        isRecording = false;
        // Slots must be null again before uploading, since uploadPhotoToServer waits until none is
        // null.
        resetCamera();
        startCamera();
        if (toFinish) {
            // No saved photo at all ends the run with an error; showErrorAndRestartCamera
            // re-enters this method with false.
            if (currentPhotoPath.isEmpty()) {
                showErrorAndRestartCamera(getString(R.string.error_get_photo_information));
                return;
            }
            startTime = new Date().getTime();
            MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.uploading));
            // currentPhotoPath itself is passed, so uploadPhoto consumes this field list as it
            // goes.
            uploadPhoto(currentPhotoPath, 0);
        } else {
            btnBack.setEnabled(true);
        }
    }

    /**
     * Uploads photos one after another, each 500 ms after the previous one is prepared: position 0
     * becomes the portrait and position n fills slot n - 1. Uploads overlap, since each is sent
     * before the next is prepared and results arrive through callbacks.
     */
    private void uploadPhoto(List<String> listFilePath, int position) {
        // The head of currentPhotoPath is read here, and listFilePath is the same list, so
        // removing index 0 below advances both.
        String realPath = Utils.getRealPathFromUri(this, Uri.parse(currentPhotoPath.get(0)));
        if (realPath == null) {
            MOVIMemberApp.getInstance().hideProgressDialog();
            showErrorAndRestartCamera(getString(R.string.error_get_photo_information));
            return;
        }
        int which = 0;
        UploadBody item = null;
        if (position == 0) {
            item = new UploadBody(this, realPath
                    , "PERSONAL_PORTRAIT"
                    , uploadType
                    , Utils.MAX_WIDTH_800
                    , Utils.MAX_HEIGHT_1280);
        } else {
            item = new UploadBody(this, realPath
                    , "BIOMETRIC_IMAGES"
                    , uploadType
                    , Utils.MAX_WIDTH_800
                    , Utils.MAX_HEIGHT_1280);
            // With 9 slots, positions 1 to 9 map to slots 0 to 8.
            which = position - 1;
        }
        listFilePath.remove(0);
        int nextPosition = position + 1;
        UploadBody finalItem = item;
        int finalWhich = which;
        // The Handler uses the calling thread's Looper, which is the main thread for the calls
        // made here.
        new Handler().postDelayed(() -> {
            //If we still cannot get the photo information
            if (finalItem.getAssetFile() == null) {
                showErrorAndRestartCamera(getString(R.string.error_get_photo_information));
                btnBack.setEnabled(true);
                return;
            }
            uploadPhotoToServer(finalItem, finalWhich);

            // When the list runs out, nextPosition equals the photos sent; with 9 slots, 10 are
            // needed, so running out at nextPosition 7 reports an error while 10 simply stops.
            if (listFilePath.size() < 1) {
                if (nextPosition <= biometricsPhotos.size()) {
                    showErrorAndRestartCamera(getString(R.string.error_get_photo_information));
                }
                return;
            }
            uploadPhoto(listFilePath, nextPosition);
        }, 500);
    }

    /**
     * Sends one prepared photo and stores the result by the document type set in uploadPhoto, so
     * the portrait goes to personalPhoto and each biometric photo to its slot.
     */
    private void uploadPhotoToServer(UploadBody item, int which) {
        B2BService.getInstance().uploadDocument(item, new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody result) {

                switch (item.getExtraData().get(0).getDocumentType()) {
                    case "PERSONAL_PORTRAIT":
                        personalPhoto = result;
                        break;
                    case "BIOMETRIC_IMAGES":
                        biometricsPhotos.set(which, result);
                        break;
                }

                // Verification starts only when the portrait and every slot have results; with no
                // slots, the portrait alone completes the set.
                boolean isEndUploading = true;
                for (UploadBody photo : biometricsPhotos) {
                    if (photo == null) {
                        isEndUploading = false;
                        break;
                    }
                }

                if (personalPhoto != null && isEndUploading && !isCalledBiometrics) {
                    isCalledBiometrics = true;
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    verifySelfie();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                InformationDialog.newInstance(BiometricsDetectionCameraKitActivity.this
                        , getString(R.string.error)
                        , e.getMessage()
                        , 0).show(getSupportFragmentManager(), "dialog");
                // Failure clears the slots through stopRecording, so the user has to record again.
                stopRecording(false);
            }
        });
    }

    /**
     * First check: compares the uploaded portrait with the front national ID photo, fetching a
     * transaction code first if none was passed in, and continues to verifyBioMetrics on success.
     */
    private void verifySelfie() {
        if (frontNIDPhoto == null) {
            BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(currentActivity
                    , getString(R.string.error)
                    , getString(R.string.error_empty_national_id_photo)
                    , 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            btnBack.setEnabled(true);
            return;
        }

        if (personalPhoto == null) {
            BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(currentActivity
                    , getString(R.string.error)
                    , getString(R.string.error_empty_personal_photo)
                    , 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            btnBack.setEnabled(true);
            return;
        }

        MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.verify));
        // Without a code it fetches one and calls itself again, which then shows its own progress
        // dialog; a failed fetch clears isCalledBiometrics so a new run can trigger verification.
        if (transactionCode == null || transactionCode.isEmpty()) {
            MagentoService.getInstance().getTransactionCode(new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    transactionCode = result;
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    verifySelfie();
                }

                @Override
                public void onFailed(Throwable e) {
                    isCalledBiometrics = false;
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                }
            });

            return;
        }

        FaceRecognitionRequest faceRecognitionRequest = new FaceRecognitionRequest(transactionCode,
                personalPhoto.getAssetUrl(),
                frontNIDPhoto.getAssetUrl(),
                true);
        MagentoService.getInstance().faceRecognition(faceRecognitionRequest, new Callback<FPTResponse<Double>>() {
            @Override
            public void onSuccess(FPTResponse<Double> result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().getCurrentActivity();
                // The response value is scaled to a percentage and truncated, so 0.8765 becomes
                // 87.
                faceRecognitionResult = (int) (result.getData() * 100);

                // The raw response is logged with the request and social ID before the second
                // check.
                FirebaseFirestoreService.getInstance().addLiveNessToFirebaseFirestore(BiometricsDetectionCameraKitActivity.this, faceRecognitionRequest, Constants.GSON.toJson(result), socialId);

                verifyBioMetrics();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();

                isAllowedContinue = false;
                isCalledBiometrics = false;
                btnBack.setEnabled(true);

                //Upload to firebase firestore
                FirebaseFirestoreService.getInstance().addLiveNessToFirebaseFirestore(BiometricsDetectionCameraKitActivity.this, faceRecognitionRequest, e.getMessage(), socialId);

                BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog.newInstance(currentActivity
                        , getString(R.string.verify_selfie_photo_with_social_id)
                        , e.getMessage()
                        , 0).show(currentActivity.getSupportFragmentManager(), "dialog");
                stopRecording(false);
            }
        });
    }

    /**
     * Second check: submits the action set, the national ID photo and every face photo in order; a
     * response with a message counts as passed.
     */
    private void verifyBioMetrics() {
        // An empty slot list fails here, so an action time of 1 second, which leaves no biometric
        // slot, cannot pass this check.
        if (biometricsPhotos == null
                || biometricsPhotos.size() < 1
                || frontNIDPhoto == null
                || frontNIDPhoto.getAssetUrl().isEmpty()
                || personalPhoto == null
                || actions == null
                || actions.getHanhDong() == null) {
            BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(currentActivity
                    , getString(R.string.verify_biometrics)
                    , getString(R.string.error_something_went_wrong)
                    , 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            btnBack.setEnabled(true);
            return;
        }

        if (transactionCode == null || transactionCode.isEmpty()) {
            MagentoService.getInstance().getTransactionCode(new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    transactionCode = result;
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    verifyBioMetrics();
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideProgressDialog();
                    MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                }
            });

            return;
        }

        // The first request field comes from the transaction code stored in preferences, not from
        // the transactionCode field checked above.
        String timeStamp = PreferenceService.getInstance(this).getTransactionCode();

        // With 9 slots the orders are 1 for the portrait and 2 to 10 for slots 0 to 8.
        ArrayList<BiometricsPhotosRequest> facePhotos = new ArrayList<>();
        //The personal photo has order 1
        facePhotos.add(new BiometricsPhotosRequest(1, personalPhoto.getAssetUrl()));
        //Biometrics photo has order start from 2
        for (int i = 0; i < biometricsPhotos.size(); i++) {
            facePhotos.add(new BiometricsPhotosRequest(i + 2, biometricsPhotos.get(i).getAssetUrl()));
        }

        BiometricsRequest biometricsRequest = new BiometricsRequest(timeStamp
                , AppUtils.convertObjToString(actions.getHanhDong())
                , frontNIDPhoto.getAssetUrl()
                , AppUtils.convertListObjToString(facePhotos));
        MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.verify_biometrics));
        MagentoService.getInstance().biometricsDetection(biometricsRequest, new Callback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                btnBack.setEnabled(true);
                isCalledBiometrics = false;

                BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();

                //Upload to Firebase firestore
                FirebaseFirestoreService.getInstance().addFaceCompareToFirebaseFirestore(BiometricsDetectionCameraKitActivity.this, biometricsRequest, Constants.GSON.toJson(result), socialId);

                // Success shows dialog type 3 with the listener, whose negative button finishes
                // with the result; a null message shows an error and clears the slots.
                if (result.getMessage() != null) {
                    isAllowedContinue = true;
                    InformationDialog.newInstance(currentActivity
                            , R.drawable.ekyc_17_no_x
                            , listener
                            , 3).show(currentActivity.getSupportFragmentManager(), "dialog");
                } else {
                    isAllowedContinue = false;
                    InformationDialog.newInstance(currentActivity
                            , getString(R.string.verify_biometrics)
                            , getString(R.string.error)
                            , 0).show(currentActivity.getSupportFragmentManager(), "dialog");

                    resetCamera();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                isAllowedContinue = false;
                isCalledBiometrics = false;
                btnBack.setEnabled(true);

                //Upload to Firebase firestore
                FirebaseFirestoreService.getInstance().addFaceCompareToFirebaseFirestore(BiometricsDetectionCameraKitActivity.this, biometricsRequest, e.getMessage(), socialId);

                BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog.newInstance(currentActivity
                        , getString(R.string.verify_biometrics)
                        , e.getMessage()
                        , 0).show(currentActivity.getSupportFragmentManager(), "dialog");

                stopRecording(false);
            }
        });
    }

    /**
     * Only clears the slot contents and the timer text; the list keeps its size so slot indices
     * stay valid, and rebinding is done by startCamera in stopRecording.
     */
    private void resetCamera() {
        if (biometricsPhotos != null) {
            for (int i = 0; i < biometricsPhotos.size(); i++) {
                biometricsPhotos.set(i, null);
            }
        }
        tvTimer.setText("0");
    }

    /**
     * Shows the error on the activity the app reports as current, then ends the run through
     * stopRecording(false), which rebinds the camera and unlocks the back button.
     */
    private void showErrorAndRestartCamera(String error) {
        MOVIMemberApp.getInstance().hideProgressDialog();
        BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
        InformationDialog.newInstance(currentActivity
                , getString(R.string.error)
                , error
                , 0).show(currentActivity.getSupportFragmentManager(), "dialog");
        stopRecording(false);
    }

    /**
     * The start button stops an active run without uploading or starts a new one; the back button
     * goes through onBackPressed, which also handles a running timer.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == btnStartBiometricsDetection) {
            if (isRecording) {
                btnBack.setEnabled(true);
                stopRecording(false);
            } else {
                startRecord();
            }
        } else if (view == btnBack) {
            Log.d("kim", "Trigger btnBack");
            onBackPressed();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Returns the same payload as the success dialog's negative button when the biometrics check
     * passed; otherwise dismissing leaves the activity open.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (isAllowedContinue) {
            Intent intent = new Intent();
            intent.putExtra("BiometricsResult", faceRecognitionResult);
            intent.putExtra("PersonalPhotoUrl", personalPhoto);
            intent.putExtra("BiometricsPhotoUrl", biometricsPhotos);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Saves only the launch inputs, under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Type", uploadType);
        outState.putSerializable("FrontNationalIdPhoto", frontNIDPhoto);
        outState.putSerializable("Actions", actions);
        outState.putString("TransactionCode", transactionCode);
        outState.putString("SocialId", socialId);
    }

    /**
     * Binds the camera each time the activity becomes visible; the first binding happens here, not
     * in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startCamera();
    }

    /**
     * Cancelling the timer keeps onTick and onFinish from touching views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraExecutor.shutdown();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Ignored until startCamera has created imageCapture; otherwise flips the selector and ends
     * any run, and the startCamera call in stopRecording applies the new camera.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.d("kim", "Trigger onCheckedChanged");
        if (imageCapture == null) return;
        if (currentCameraPosition == CameraSelector.DEFAULT_BACK_CAMERA) {
            currentCameraPosition = CameraSelector.DEFAULT_FRONT_CAMERA;
        } else {
            currentCameraPosition = CameraSelector.DEFAULT_BACK_CAMERA;
        }
        stopRecording(false);
    }

    /**
     * During a run, back only stops it without uploading; otherwise it returns RESULT_OK with the
     * score and photos if the biometrics check passed, or RESULT_CANCELED with an empty intent.
     */
    @Override
    public void onBackPressed() {
        if (isRecording) {
            stopRecording(false);
        } else {
            Intent intent = new Intent();
            if (isAllowedContinue) {
                intent.putExtra("BiometricsResult", faceRecognitionResult);
                intent.putExtra("PersonalPhotoUrl", personalPhoto);
                intent.putExtra("BiometricsPhotoUrl", biometricsPhotos);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "BiometricsDetectionCameraKitScreen";
    }
}
