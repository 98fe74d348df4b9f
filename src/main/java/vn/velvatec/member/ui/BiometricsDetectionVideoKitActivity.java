package vn.velvatec.member.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.ActionContent;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.FPTResponse;
import vn.velvatec.member.models.FrameFromVideoParam;
import vn.velvatec.member.models.VideoActionContent;
import vn.velvatec.member.models.request.BiometricsPhotosRequest;
import vn.velvatec.member.models.request.BiometricsRequest;
import vn.velvatec.member.models.request.FaceRecognitionRequest;
import vn.velvatec.member.models.response.BaseResponse;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.CameraHelper;
import vn.velvatec.member.utils.VideoFrameUtils;

/**
 * Implements OnDismissListener so that closing a result dialog can return the verification outcome
 * to the caller when isAllowedContinue is set.
 */
public class BiometricsDetectionVideoKitActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    private Camera camera;
    private TextureView preview;
    private MediaRecorder mediaRecorder;
    private Button btnBack;
    private ImageView btnStartBiometricsDetection;
    private TextView tvInstruction;
    private TextView tvTimer;
    private boolean isRecording = false;
    /**
     * Recording length in milliseconds: the action duration plus one second, set in setupData; it
     * sets the CountDownTimer length and the number of instruction entries.
     */
    private int totalVideoDuration = 1 * 1000;
    private int totalActionDuration = 1 * 1000;
    /**
     * Number of seconds of actions to check. It sizes the biometric slots (one fewer than this)
     * and is the minimum frame count accepted from extraction.
     */
    private int videoDurationForDetection = FIX_TIME;
    private static final int COUNT_DOWN_TIME = 5 * 1000; // 5 seconds
    private static final int INTERVAL_DURATION = 1 * 1000; // 1 second ~ 1000 milliseconds
    private static final int FIX_TIME = 1;
    /**
     * One entry per second of video, indexed by elapsed seconds in startTimer's onTick.
     */
    private List<VideoActionContent> actionContents = new ArrayList<>();
    private File outputFile;
    private static final String TAG = "Recorder";
    private static final String START_ACTION = "StartAction";
    private static final String WAIT_ACTION = "WaitAction";
    public static final Integer MEDIA_RECORDER_ERROR = -1;
    public static final Integer MEDIA_RECORDER_DEFAULT = 0;
    public static final Integer MEDIA_RECORDER_WAIT = 1;
    public static final Integer MEDIA_RECORDER_START = 2;
    private UploadBody personalPhoto;
    /**
     * Upload slots for every frame after the first; a null slot means that upload has not
     * succeeded yet, so verification waits until no slot is null.
     */
    private ArrayList<UploadBody> biometricsPhotos;
    private int uploadType;
    private Actions actions;
    private UploadBody frontNIDPhoto;
    private String frontNIDPhotoBase64;
    private List<String> extractPhotosBase64 = new ArrayList<>();
    /**
     * Face match score on a 0–100 scale; it stays 100 when the selfie check is skipped outside
     * production.
     */
    private double faceRecognitionResult = 100;
    /**
     * Decides whether the dialog, dismiss and back handlers return RESULT_OK with the photos or
     * just finish or cancel.
     */
    private boolean isAllowedContinue = false;
    private InformationDialog.InformationDialogListener listener;
    /**
     * Guards against starting verification twice in one round, since every successful upload
     * callback re-checks whether all uploads are done.
     */
    private boolean isCalledBiometrics = false;
    private static final int RECORDER_ROTATE_PARAMETER = 270;
    private static final int CAMERA_ROTATE_PARAMETER = 90;
    /**
     * Frame size for extraction, filled in prepareVideoRecorder with the recorder's width and
     * height swapped.
     */
    private int optimalWidth = 0;
    private int optimalHeight = 0;
    private static final int TOTAL_VIDEO_DURATION = 11 * 1000; // 11 seconds ~ 11000 milliseconds
    /**
     * Upload bodies for the extracted frames in frame order: index 0 becomes the personal photo,
     * and index i goes to biometric slot i - 1.
     */
    List<UploadBody> biometricsPhotosUploadBodies = new ArrayList<>();
    private List<String> extractPhotos;
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_kit);
        // A fresh launch reads the transaction inputs from the intent; a recreated activity reads
        // the same keys back from the state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            // Type defaults to 1 and is later passed into every UploadBody built from an extracted
            // frame.
            uploadType = getIntent().getIntExtra("Type", 1);
            frontNIDPhoto = (UploadBody) getIntent().getSerializableExtra("FrontNationalIdPhoto");
            frontNIDPhotoBase64 = getIntent().getStringExtra("FrontNationalIdBase64Photo");
            actions = (Actions) getIntent().getSerializableExtra("Actions");
        } else {
            uploadType = savedInstanceState.getInt("Type", 1);
            frontNIDPhoto = (UploadBody) savedInstanceState.getSerializable("FrontNationalIdPhoto");
            frontNIDPhotoBase64 = savedInstanceState.getString("FrontNationalIdBase64Photo");
            actions = (Actions) savedInstanceState.getSerializable("Actions");
        }
        findView();
        setupData();
        // prepare to record action video before the timer starts
        prepareCamera(WAIT_ACTION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("Type", uploadType);
        outState.putSerializable("FrontNationalIdPhoto", frontNIDPhoto);
        outState.putSerializable("FrontNationalIdBase64Photo", frontNIDPhotoBase64);
        outState.putSerializable("Actions", actions);
    }

    public void findView() {
        preview = findViewById(R.id.surface_view);
        btnStartBiometricsDetection = findViewById(R.id.btn_start_biometrics_detection);
        tvInstruction = findViewById(R.id.tv_instruction);
        tvTimer = findViewById(R.id.tv_timer);
        btnBack = findViewById(R.id.btn_back);
        // The activity itself handles clicks through onClick, which tells the two buttons apart by
        // comparing view references.
        btnStartBiometricsDetection.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    public void setupData() {

        try {
            // All three durations come from the same string of seconds, e.g. "5" gives 5 detection
            // seconds, a 5000 ms action time and a 6000 ms video; if it is not a number, an
            // exception skips the remaining assignments, leaving the 1 and 1000 ms defaults.
            videoDurationForDetection = Integer.parseInt(actions.getHanhDong().getThoiGianQuayVideo());
            totalActionDuration = Integer.parseInt(actions.getHanhDong().getThoiGianQuayVideo()) * 1000; // *1000 ~ milliseconds
            totalVideoDuration = (Integer.parseInt(actions.getHanhDong().getThoiGianQuayVideo()) + 1) * 1000; // one extra second on top of the action duration
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Must run after the durations are parsed, because the instruction list length depends on
        // totalVideoDuration.
        setupInstructions(totalVideoDuration);
        // Pre-fills videoDurationForDetection - 1 null slots so that uploads finishing in any
        // order can set their own index; e.g. 5 seconds give 4 slots, while the default of 1 gives
        // none.
        biometricsPhotos = new ArrayList<>();
        // fill null data before set new data
        for (int i = 0; i < videoDurationForDetection - 1; i++) {
            biometricsPhotos.add(null);
        }
        // The negative button and onDismiss return the same result extras, so either way of
        // leaving a success dialog finishes with RESULT_OK.
        listener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {

            }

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
        };
    }

    /**
     * Expands the action list into one VideoActionContent per second, from 0 to videoDuration/1000
     * inclusive. Example with actions at 0 s (A) and 3 s (B) and a 6000 ms video: seconds 0–2 give
     * (A, timer 0/1/2, duration 3), second 3 gives (B, 3, 3), and seconds 4–6 give (B, 4/5/5,
     * duration 5). The timer stops at 5 because the last action ends one second before the video
     * does.
     */
    public void setupInstructions(int videoDuration) {
        // Orders the actions by start second in place; a start time that cannot be parsed counts
        // as 0, so such actions sort first.
        Collections.sort(actions.getHanhDong().getNoiDungHanhDongs(), (ActionContent first, ActionContent second) -> {
            int firstTime = 0, secondTime = 0;
            try {
                firstTime = Integer.parseInt(first.getThoiGianHanhDong());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                secondTime = Integer.parseInt(second.getThoiGianHanhDong());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return Utils.compare(firstTime, secondTime);
        });

        List<ActionContent> actionContentList = actions.getHanhDong().getNoiDungHanhDongs();
        // Start time of the next action; with a single action it is the end of the video
        int nextActionDuration;
        try {
            // nextActionDuration holds the start second of the action after the current one; with
            // a single action it is the video length, so no switch happens inside the loop.
            nextActionDuration = actionContentList.size() > 1 ? Integer.parseInt(actionContentList.get(1).getThoiGianHanhDong()) : videoDuration / 1000;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            nextActionDuration = 0;
        }
        int timer = 0;
        int actionSequence = 0;
        // Add one instruction for every second of the video
        for (int i = 0; i <= videoDuration / 1000; i++) {
            int endActionTime = videoDuration / 1000;
            int newNextActionDuration;
            // Moves on to the next action once the current second reaches that action's start. The
            // second part of the condition stops the index from moving past the last action when
            // the loop reaches the final boundary, e.g. second 6 in the example above while B is
            // already current.
            if (i >= nextActionDuration && (i != nextActionDuration || actionSequence != actionContentList.size() - 1)) {
                actionSequence += 1;
                try {
                    // If the current action is the last element, the next action time is the end of the video
                    newNextActionDuration = actionContentList.size() - actionSequence > 1
                            ? Integer.parseInt(actionContentList.get(actionSequence + 1).getThoiGianHanhDong())
                            : videoDuration / 1000;
                } catch (NumberFormatException e) {
                    newNextActionDuration = nextActionDuration;
                }
            } else {
                newNextActionDuration = nextActionDuration;
            }
            // The last action ends one second before the end of the video
            if (newNextActionDuration == endActionTime) {
                endActionTime--;
            } else {
                endActionTime = newNextActionDuration;
            }
            // On the second where a new action starts, the duration is its span counted
            // inclusively (B: 5 - 3 + 1 = 3); on other seconds it is the end second of the current
            // action.
            int actionDuration = newNextActionDuration > nextActionDuration ? endActionTime - nextActionDuration + 1 : endActionTime;
            actionContents.add(new VideoActionContent(actionContentList.get(actionSequence), String.valueOf(timer), String.valueOf(actionDuration)));
            // The timer text counts elapsed seconds but never passes the current action's end,
            // which is why the last two seconds in the example both show 5.
            if (timer < endActionTime) {
                timer += 1;
            }
            nextActionDuration = newNextActionDuration;
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == btnStartBiometricsDetection) {
            // While recording, the same button stops without finishing, so no frames are extracted
            // and nothing is uploaded.
            if (isRecording) {
                // stop recording and release camera
                btnBack.setEnabled(true);
                stopRecording(false);
            } else {
                // initialize video camera
                startRecord();
            }
        } else if (view == btnBack) {
            onBackPressed();
        }
    }

    /**
     * If the recorder prepared in onCreate is still there, recording starts right away on the main
     * thread. Otherwise it is rebuilt in the background with START_ACTION, and the timer is then
     * started from onPostExecute.
     */
    private void startRecord() {
        if (mediaRecorder == null) {
            prepareCamera(START_ACTION);
        } else {
            mediaRecorder.start();
            isRecording = true;
            btnBack.setEnabled(false);
            // Going to start timer
            startTimer(totalVideoDuration);
        }
    }

    /**
     * With WAIT_ACTION the background task only prepares the recorder and shows the start button;
     * with START_ACTION it also starts recording.
     */
    public void prepareCamera(String newAction) {
        if (isRecording) {
            // stop recording and release camera
            stopRecording(false);
        } else {
            // initialize video camera
            new MediaPrepareTask().execute(newAction, null, null); // with START_ACTION the video starts once prepared
        }
    }

    /**
     * isFinish is true only when the countdown ends, which is the one path that goes on to frame
     * extraction; manual stops and back presses pass false.
     */
    private void stopRecording(boolean isFinish) {

        // stop recording and release camera
        if (countDownTimer != null) countDownTimer.cancel();
        // Cancelling the timer first means no further ticks update the UI while the recorder is
        // being torn down.
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // RuntimeException is thrown when stop() is called immediately after start().
            // In this case the output file is not properly constructed ans should be deleted.
            Log.d(TAG, "RuntimeException: stop() is called immediately after start()");

            //noinspection ResultOfMethodCallIgnored
            outputFile.delete();
        }
        // The recorder is released, and the camera relocked inside releaseMediaRecorder, before
        // the camera itself is released, matching the unlock order used when recording was set up.
        releaseMediaRecorder(); // release the MediaRecorder object
        btnStartBiometricsDetection.setImageDrawable(getDrawable(R.drawable.ic_ekyc_12_white_background));
        isRecording = false;
        releaseCamera();
        // outputFile still points at the file this recording wrote, so frames come from the video
        // just stopped.
        if (isFinish) {
            // get frames from video, then upload them for verification
            getFramesFromVideo(outputFile.getAbsolutePath());
        }
    }

    /**
     * Does nothing when no recorder exists, so onPause, back and failure paths can call it
     * repeatedly.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();   // clear recorder configuration
            mediaRecorder.release(); // release the recorder object
            mediaRecorder = null;
            try {
                camera.stopPreview();
            } catch (Exception e) {

            }
            // Takes the camera back from MediaRecorder after it was unlocked in
            // prepareVideoRecorder, which is needed before the camera can be released.
            camera.lock();           // lock camera for later use
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();        // release the camera for other applications
            camera = null;
        }
    }

    /**
     * Opens the front camera, sizes and rotates the preview and the recording, then configures and
     * prepares a MediaRecorder that writes to a new file. It runs inside MediaPrepareTask and
     * returns false on any setup failure so the task can report an error; preview start failures
     * are only logged.
     */
    private boolean prepareVideoRecorder() {
        int degrees = 0;

        try {
            this.camera = CameraHelper.getDefaultFrontFacingCameraInstance();
        } catch (Exception e) {
            // return error back to the intent
            e.printStackTrace();
            return false;
        }

        Camera.Parameters parameters = this.camera.getParameters();
        List<Camera.Size> mPreviewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> videoSize = parameters.getSupportedVideoSizes();
        // Picks a recording size from the sizes the camera supports for video and preview, matched
        // to the on-screen TextureView size.
        Camera.Size optimalSize = CameraHelper.getOptimalVideoSize(videoSize, mPreviewSizes, preview.getWidth(), preview.getHeight());

        CamcorderProfile profile;
        try {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The high-quality profile keeps its encoder settings, but its frame size is replaced with
        // the chosen size.
        profile.videoFrameWidth = optimalSize.width;
        profile.videoFrameHeight = optimalSize.height;
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        int result = 0;
        // Converts the display rotation constant into degrees, e.g. ROTATION_90 becomes 90; any
        // other value leaves 0.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (camInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (camInfo.orientation - degrees + 360) % 360;
        }

        // The displayed preview gets a fixed 90 degrees on top of the computed angle.
        result += CAMERA_ROTATE_PARAMETER;
        this.camera.setDisplayOrientation(result);
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 + camInfo.orientation + degrees) % 360;
        } else {
            result = (360 + camInfo.orientation - degrees) % 360;
        }
        // The angle for saved pictures and the recorder's orientation hint gets a fixed 270
        // degrees on top.
        result += RECORDER_ROTATE_PARAMETER;
        parameters.set("orientation", "portrait");
        parameters.setRotation(result);
        parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        this.camera.setParameters(parameters);
        // Width and height are stored swapped for frame extraction; a zero dimension leaves the
        // earlier value in place.
        if (profile.videoFrameWidth != 0) {
            optimalHeight = profile.videoFrameWidth;
        }
        if (profile.videoFrameHeight != 0) {
            optimalWidth = profile.videoFrameHeight;
        }
        try {
            this.camera.setPreviewTexture(preview.getSurfaceTexture());
        } catch (IOException ioException) {
            Log.e(TAG, "Surface texture is unavailable or unsuitable" + ioException.getMessage());
            return false;
        }

        mediaRecorder = new MediaRecorder();
        try {
            // Preview start errors are logged but do not stop recorder setup.
            this.camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Start `preview` error " + e.getMessage());
        }
        // MediaRecorder can only use the camera after this unlock; releaseMediaRecorder relocks
        // it.
        this.camera.unlock();
        // Set sources
        mediaRecorder.setCamera(this.camera);
        // Audio and video sources are set before setProfile, since the profile applies encoder
        // settings for both sources.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOrientationHint(result);
        // Set a CamcorderProfile
        mediaRecorder.setProfile(profile);
        // Set the output file (2 = video)
        outputFile = CameraHelper.getOutputMediaFile(2);
        // Without an output file the recorder cannot be prepared, so setup reports failure.
        if (outputFile == null) {
            return false;
        }
        mediaRecorder.setOutputFile(outputFile.getPath());

        // set the video max duration - 11 seconds
        mediaRecorder.setMaxDuration(TOTAL_VIDEO_DURATION);
        // Prepare configured MediaRecorder
        try {
            // Both failure types release the recorder and relock the camera before returning
            // false.
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * Runs camera and recorder setup off the main thread and maps the outcome to one of the
     * MEDIA_RECORDER codes, which onPostExecute handles on the main thread.
     */
    class MediaPrepareTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // initialize video camera
            String newAction = params[0];

            // On failure, prepareVideoRecorder may already have released the recorder; calling
            // releaseMediaRecorder again is harmless because it does nothing once the recorder is
            // null.
            if (prepareVideoRecorder()) {
                switch (newAction) {
                    case START_ACTION:
                        // Camera is available and unlocked, MediaRecorder is prepared,
                        // now you can start recording
                        mediaRecorder.start();
                        isRecording = true;
                        return MEDIA_RECORDER_START;
                    case WAIT_ACTION:
                        return MEDIA_RECORDER_WAIT;
                }
            } else {
                // prepare didn't work, release the camera
                releaseMediaRecorder();
                return MEDIA_RECORDER_ERROR;
            }
            // Reached only for an action string other than the two constants; onPostExecute
            // ignores this code.
            return MEDIA_RECORDER_DEFAULT;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The codes are boxed Integers, so they are compared with equals rather than ==.
            if (result.equals(MEDIA_RECORDER_WAIT)) {
                // enable to start recording
                btnStartBiometricsDetection.setVisibility(View.VISIBLE);
            } else if (result.equals(MEDIA_RECORDER_START)) {
                // Let's start a timer, update timer text view every second
                startTimer(totalVideoDuration);
            } else if (result.equals(MEDIA_RECORDER_ERROR)) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }

    }

    /**
     * Ticks once per second for the whole video. Each tick shows the instruction for the elapsed
     * second, e.g. with 6000 ms the tick at 5000 ms remaining reads entry 1. Finishing stops the
     * recording with extraction.
     */
    private void startTimer(int millisInFuture) {
        btnStartBiometricsDetection.setImageDrawable(getDrawable(R.drawable.ic_white_circle_with_rounded_square));
        tvTimer.setText(0 + "");
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long l) {
                // The elapsed milliseconds are divided down to a whole second index into
                // actionContents, which has totalVideoDuration/1000 + 1 entries.
                int timeSequence = (int) (millisInFuture - l) / 1000;
                tvTimer.setText(actionContents.get(timeSequence).getTimer() != null ? actionContents.get(timeSequence).getTimer() : "0");
                tvInstruction.setText(getString(R.string.biometric_instruction, actionContents.get(timeSequence).getTenHanhDong() != null ? actionContents.get(timeSequence).getTenHanhDong() : R.string.error, actionContents.get(timeSequence).getActionDuration() != null ? actionContents.get(timeSequence).getActionDuration() : 0));
            }

            @Override
            public void onFinish() {
                // This is the normal end of a recording and the only caller that passes true.
                stopRecording(true);
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recorder is released first because releasing it also relocks the camera, which
        // releaseCamera then frees.
        releaseMediaRecorder();       // if you are using MediaRecorder, release it first
        releaseCamera();              // release the camera immediately on pause event
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Returns the stored result only after a successful round; dismissing an error dialog
        // leaves the screen open for another try.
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
    public void onBackPressed() {
        // While recording, this only stops without extraction; otherwise it sets OK with the
        // photos after a successful round, or cancelled with an empty intent.
        super.onBackPressed();
        if (isRecording) { // if video is recording
            stopRecording(false);
        } else {
            releaseMediaRecorder();
            releaseCamera();
            Intent intent = new Intent();
            if (isAllowedContinue) {
                intent.putExtra("BiometricsResult", faceRecognitionResult);
                intent.putExtra("PersonalPhotoUrl", personalPhoto);
                intent.putExtra("BiometricsPhotoUrl", biometricsPhotos);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    }

    // just support for 1 photo at the time
    private void uploadPhoto(UploadBody uploadBody, int type, int oderPhoto) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.uploading));
        UploadBody newBody;

        // 1001 tags the upload as the portrait and 1005 as one biometric image; other types get an
        // empty tag.
        switch (type) {
            case 1001: // personal photo
                newBody = new UploadBody(uploadBody.getAssetFile(), "PERSONAL_PORTRAIT", uploadBody.getType());
                break;
            case 1005: // biometrics photo
                newBody = new UploadBody(uploadBody.getAssetFile(), "BIOMETRIC_IMAGES", uploadBody.getType());
                break;
            default:
                newBody = new UploadBody(uploadBody.getAssetFile(), "", uploadBody.getType());
                break;
        }

        B2BService.getInstance().uploadDocument(newBody, new Callback<UploadBody>() {
            @Override
            public void onSuccess(UploadBody response) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                switch (type) {
                    case 1001:
                        personalPhoto = response;
                        break;
                    case 1005:
                        biometricsPhotos.set(oderPhoto, response);
                        break;
                }

                // Uploads finish in any order, so each success re-scans all slots, and only the
                // callback that finds none empty can start verification.
                boolean isBiometricsDone = true;
                for (UploadBody body : biometricsPhotos) {
                    if (body == null) {
                        isBiometricsDone = false;
                        break;
                    }
                }
                // Needs the portrait, every slot filled, and no verification already started in
                // this round; the flag is set before the calls so later callbacks skip this step.
                if (personalPhoto != null && isBiometricsDone && !isCalledBiometrics) {
                    isCalledBiometrics = true;
                    // Outside production the remote checks are skipped and the success dialog is
                    // shown at once with the default score of 100.
                    if (PreferenceService.getInstance().getEnvironment() == BuildVersion.PRODUCTION) {
                        verifySelfie();
                    } else {
                        isAllowedContinue = true;
                        InformationDialog.newInstance(BiometricsDetectionVideoKitActivity.this, R.drawable.ekyc_17_no_x, listener, 3).show(getSupportFragmentManager(), "dialog");
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // A failed upload leaves its slot or the portrait null, so verification does not
                // start for this round.
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    /**
     * Waits 3 seconds, then extracts totalActionDuration/1000 frames at the swapped recording
     * size. With too few frames it shows an error; otherwise it resets this round's upload state
     * and uploads all frames after a further delay.
     */
    private void getFramesFromVideo(String videoPath) {
        MOVIMemberApp.getInstance().showProgressDialog(getString(R.string.analysing_data));
        new Handler().postDelayed(() -> new VideoFrameUtils(photos -> {
            extractPhotos = photos;
            // Fewer frames than videoDurationForDetection cannot fill the portrait plus every
            // slot, e.g. 5 seconds need at least 5 frames.
            if (Utils.isEmpty(extractPhotos) || extractPhotos.size() < videoDurationForDetection) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog.newInstance(currentActivity, getString(R.string.error), getString(R.string.error_something_went_wrong), 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            } else {
                // Clearing the bodies and slots here means a new recording never mixes its frames
                // with those of an earlier round.
                biometricsPhotosUploadBodies.clear();
                // An earlier round's personal photo and slots are emptied, so only this round's
                // uploads can fill them and start verification
                personalPhoto = null;
                Collections.fill(biometricsPhotos, null);
                // collect the biometric photos in form list of UploadBody
                for (String photoUrl : extractPhotos) {
                    biometricsPhotosUploadBodies.add(new UploadBody(photoUrl, uploadType));
                }

                // async upload the photos to Server
                if (Utils.isNotEmpty(biometricsPhotosUploadBodies)) {
                    // The upload start is delayed by 200 ms per frame, e.g. 5 frames wait 1000 ms.
                    new Handler().postDelayed(() -> {
                        // Frame 0 goes up as the portrait, and frame i (i ≥ 1) goes into slot i -
                        // 1, so 5 frames fill the portrait and slots 0–3.
                        for (int i = 0; i < biometricsPhotosUploadBodies.size(); i++) {
                            // upload photo to Server with first element is personal photo
                            if (i == 0) {
                                uploadPhoto(biometricsPhotosUploadBodies.get(0), 1001, i);
                            } else {
                                uploadPhoto(biometricsPhotosUploadBodies.get(i), 1005, i - 1);
                            }
                        }
                    }, 200 * biometricsPhotosUploadBodies.size());
                }
            }
        }).execute(new FrameFromVideoParam(videoPath, totalActionDuration / 1000, optimalWidth, optimalHeight)), 3000);
    }

    /**
     * Compares the uploaded portrait with the national ID photo. On success it stores the score
     * and goes straight on to verifyBioMetrics; on failure it resets the round flags so that a new
     * recording can try again.
     */
    private void verifySelfie() {
        if (frontNIDPhoto == null) {
            BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(currentActivity, getString(R.string.error), getString(R.string.error_empty_national_id_photo), 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            return;
        }
        if (personalPhoto == null) {
            BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(currentActivity, getString(R.string.error), getString(R.string.error_empty_personal_photo), 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            return;
        }
        MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.verify));
        // Both remote checks use the transaction code from preferences.
        String transactionId = PreferenceService.getInstance(this).getTransactionCode();
        FaceRecognitionRequest faceRecognitionRequest = new FaceRecognitionRequest(transactionId, personalPhoto.getAssetUrl(), frontNIDPhoto.getAssetUrl(), true);
        MagentoService.getInstance().faceRecognition(faceRecognitionRequest, new Callback<FPTResponse<Double>>() {
            @Override
            public void onSuccess(FPTResponse<Double> fptResponse) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().getCurrentActivity();
                // The 0–1 score is scaled and cut to a whole number, e.g. 0.876 becomes 87.
                faceRecognitionResult = (int) (fptResponse.getData() * 100);
                verifyBioMetrics();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                isAllowedContinue = false;
                // Clearing isCalledBiometrics lets the next round's uploads start verification
                // again.
                isCalledBiometrics = false;
                btnBack.setEnabled(true);
                BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog.newInstance(currentActivity, getString(R.string.verify_selfie_photo_with_social_id), e.getMessage(), 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Sends the action script, the ID photo and all uploaded frame URLs for the liveness check,
     * and shows a success or error dialog depending on the reply.
     */
    private void verifyBioMetrics() {
        // Any missing input shows a generic error and sends nothing.
        if (biometricsPhotos == null || biometricsPhotos.size() < 1 || frontNIDPhoto == null || frontNIDPhoto.getAssetUrl().isEmpty() || personalPhoto == null || actions == null || actions.getHanhDong() == null) {
            BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(currentActivity, getString(R.string.verify_biometrics), getString(R.string.error_something_went_wrong), 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            return;
        }
        String transactionCode = PreferenceService.getInstance(this).getTransactionCode();
        List<BiometricsPhotosRequest> biometricsPhotosRequests = new ArrayList<>();
        // Photo order numbers start at 1 for the portrait; slot i is sent as i + 2, e.g. 4 slots
        // become 2–5.
        biometricsPhotosRequests.add(new BiometricsPhotosRequest(1, personalPhoto.getAssetUrl())); // the first file is personal photo
        for (int i = 0; i < biometricsPhotos.size(); i++) {
            biometricsPhotosRequests.add(new BiometricsPhotosRequest(i + 2, biometricsPhotos.get(i).getAssetUrl()));
        }
        BiometricsRequest biometricsRequest = new BiometricsRequest(transactionCode, AppUtils.convertObjToString(actions.getHanhDong()), frontNIDPhoto.getAssetUrl(), AppUtils.convertListObjToString(biometricsPhotosRequests));
        MOVIMemberApp.getInstance().showProgressDialog(getResources().getString(R.string.verify_biometrics));
        MagentoService.getInstance().biometricsDetection(biometricsRequest, new Callback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                btnBack.setEnabled(true);
                // The flag is cleared on both success and failure, so a later recording can run
                // verification again.
                isCalledBiometrics = false;
                BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                // A non-null message counts as a pass; only then do the dialog, dismiss and back
                // handlers return RESULT_OK.
                if (response.getMessage() != null) {
                    isAllowedContinue = true;
                    InformationDialog.newInstance(currentActivity, R.drawable.ekyc_17_no_x, listener, 3).show(currentActivity.getSupportFragmentManager(), "dialog");
                } else {
                    isAllowedContinue = false;
                    InformationDialog.newInstance(currentActivity, getString(R.string.verify_biometrics), getString(R.string.error), 0).show(currentActivity.getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                isAllowedContinue = false;
                isCalledBiometrics = false;
                btnBack.setEnabled(true);
                BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog.newInstance(currentActivity, getString(R.string.verify_biometrics), e.getMessage(), 0).show(currentActivity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public String getScreenName() {
        return "BiometricsDetection";
    }
}
