/*
 * Tests the video liveness screen end to end against the stub backend. idCardWithPortrait starts a
 * transaction, gives the stub a card record holding the portrait, and uploads a white front photo,
 * returning that upload. recordVideo installs a back and a front camera with a recording profile
 * and builds the screen with the card and three actions. It waits for the recorder to be prepared,
 * registers one frame per second in the given colours for the output file, and presses start. The
 * tests then poll the InformationDialog found by dialog and dialogMessage, or check that no dialog
 * appears. followActions is the photo-series variant that other tests call.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.EkycCalls;

/**
 * ekyc-19: the video of the liveness check, its frames uploaded and matched against the ID card.
 * The timed photo series (ekyc-18) is taken from the form's face check (EkycFlexibleFieldsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class EkycBiometricsTest {

    @Before
    public void setUp() {
        // Each test starts from EkycPhotoTest.noCameraOnDevice. recordVideo adds its own camera
        // infos afterwards.
        EkycPhotoTest.noCameraOnDevice();
        LocalBackend.loadClientParams("vn");
    }

    private static File photo(int color) throws IOException {
        // The photos are single colours. In these tests, a first frame of the portrait's colour is
        // accepted as the same face and one of another colour is refused.
        return EkycPhotoTest.photo("face", 48, 64, color);
    }

    /**
     * The ID card's front, uploaded earlier in the form, with its printed portrait held in front of
     * the camera; the form read it in its eKYC transaction (kept by the app).
     */
    private static UploadBody idCardWithPortrait(File portrait) throws IOException {
        // A transaction code is requested before the card is held. The portrait enters the card
        // JSON as a base64 image bounded by Utils.MAX_WIDTH_800 and Utils.MAX_HEIGHT_1280.
        LocalBackend.<String>awaitSuccess(callback -> MagentoService.getInstance().getTransactionCode(callback));
        JsonObject card = new JsonObject();
        card.addProperty("soCmt", "201234567");
        card.addProperty("anhChanDung", Utils.base64Image(RuntimeEnvironment.getApplication(), portrait.getPath(), Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280));
        EkycCalls.current().holdIdCard(card);
        // The uploaded front is a white photo, not the portrait. The portrait reaches the match
        // only through the card held in EkycCalls.
        UploadBody front = new UploadBody(RuntimeEnvironment.getApplication(), photo(Color.WHITE).getPath(), "FRONT_NATIONAL_ID", 1,
                Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280);
        return LocalBackend.awaitSuccess(callback -> B2BService.getInstance().uploadDocument(front, callback));
    }

    /** On the screen opened with this intent (FlexibleOnboardFragment.startBiometrics), the user starts and the camera saves one shot a second. */
    static BiometricsDetectionCameraKitActivity followActions(Intent intent, File... shots) {
        BiometricsDetectionCameraKitActivity activity = Robolectric.buildActivity(BiometricsDetectionCameraKitActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_start_biometrics_detection).performClick();
        // The private currentPhotoPath list is read by reflection. getField returns the screen's
        // own list, so appending the shots' file URIs puts them where the screen keeps its saved
        // photos.
        List<String> saved = ReflectionHelpers.getField(activity, "currentPhotoPath");
        for (File shot : shots) {
            saved.add(Uri.fromFile(shot).toString());
        }
        return activity;
    }

    private static Actions threeActions() {
        // Three actions with codes 1 to 3 and times 0, 1 and 2, plus a top-level value of 3. All
        // are given as strings and parsed into Actions with the app's Gson.
        return Constants.GSON.fromJson("{\"hanhDong\":{\"thoiGianQuayVideo\":\"3\",\"noiDungHanhDongs\":["
                + "{\"maHanhDong\":\"1\",\"tenHanhDong\":\"Look straight\",\"thoiGianHanhDong\":\"0\"},"
                + "{\"maHanhDong\":\"2\",\"tenHanhDong\":\"Turn left\",\"thoiGianHanhDong\":\"1\"},"
                + "{\"maHanhDong\":\"3\",\"tenHanhDong\":\"Turn right\",\"thoiGianHanhDong\":\"2\"}]}}", Actions.class);
    }

    /** A phone with a back and a front camera that record video, and storage to keep it. */
    private static void videoCameraOnDevice() {
        // Storage is reported as mounted so the recording has somewhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Ids 0 and 1 are the back and front cameras. Camera 0 gets a high-quality profile of 640
        // by 480 video at 30 frames per second and 2000000 bits per second, with mono audio at
        // 44100 Hz.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                11, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    /**
     * ekyc-19: the screen records while the user follows the actions; the recorded video holds a
     * frame a second of these colours, which the screen extracts and uploads.
     */
    private static BiometricsDetectionVideoKitActivity recordVideo(UploadBody front, int... frameColours) {
        videoCameraOnDevice();
        Intent intent = new Intent().putExtra("Type", 1).putExtra("FrontNationalIdPhoto", front).putExtra("Actions", threeActions());
        BiometricsDetectionVideoKitActivity activity = Robolectric.buildActivity(BiometricsDetectionVideoKitActivity.class, intent).setup().get();
        // The recorder is prepared off the main thread.
        EkycPhotoTest.waitAsTimePasses(() -> {
            // The recorder field and its shadow's state are read by reflection and polled with
            // EkycPhotoTest.waitAsTimePasses until the state is STATE_PREPARED.
            Object recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
            return recorder != null && (int) ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(recorder), "state")
                    == ShadowMediaRecorder.STATE_PREPARED;
        });
        // The frames are keyed to the screen's own output file and its chosen size, so that
        // extracting frames from that file finds them. Those values are read only after the
        // recorder is prepared.
        File video = ReflectionHelpers.getField(activity, "outputFile");
        int width = ReflectionHelpers.getField(activity, "optimalWidth");
        int height = ReflectionHelpers.getField(activity, "optimalHeight");
        for (int second = 0; second < frameColours.length; second++) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(frameColours[second]);
            // Frame n is registered at n seconds expressed in microseconds, so three colours give
            // frames at 0, 1000000 and 2000000.
            ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(video.getPath()), second * 1_000_000L, width, height, frame);
        }
        activity.findViewById(R.id.btn_start_biometrics_detection).performClick();
        return activity;
    }

    static InformationDialog dialog(Activity activity) {
        Fragment fragment = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
        // Returns null unless the tag "dialog" holds an InformationDialog whose Dialog exists, so
        // waits can poll this before anything is shown.
        return fragment instanceof InformationDialog && ((InformationDialog) fragment).getDialog() != null ? (InformationDialog) fragment : null;
    }

    static String dialogMessage(Activity activity) {
        InformationDialog dialog = dialog(activity);
        // A null at either step gives null, so the value stays null until a message is on screen.
        TextView content = dialog == null ? null : dialog.getDialog().findViewById(R.id.tv_content);
        return content == null ? null : content.getText().toString();
    }

    /** The first frame (the portrait) is matched with the card's portrait, then the moving frames pass the liveness check. */
    @Test
    public void recordingActionsOnVideoUploadsItsFramesAndReturnsThem() throws IOException {
        // The card portrait and the first frame share this colour, so the face matches. The two
        // darker frames that follow differ from it.
        int skin = Color.rgb(200, 160, 120);
        UploadBody front = idCardWithPortrait(photo(skin));
        BiometricsDetectionVideoKitActivity activity = recordVideo(front, skin, Color.rgb(170, 130, 90), Color.rgb(140, 100, 60));
        // The wait is for the InformationDialog of type 3. Closing it ends the screen with
        // RESULT_OK.
        EkycPhotoTest.waitAsTimePasses(() -> dialog(activity) != null && dialog(activity).getType() == 3);

        dialog(activity).getDialog().findViewById(R.id.img_close_popup).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries a score of 98.0, the personal photo upload with an asset URL, and a
        // list of two biometrics photo uploads.
        assertEquals(98.0, result.getDoubleExtra("BiometricsResult", 0), 0.001);
        assertNotNull(((UploadBody) result.getSerializableExtra("PersonalPhotoUrl")).getAssetUrl());
        assertEquals(2, ((List<UploadBody>) result.getSerializableExtra("BiometricsPhotoUrl")).size());
    }

    @Test
    public void videoOfAnotherFaceIsRefused() throws IOException {
        UploadBody front = idCardWithPortrait(photo(Color.rgb(200, 160, 120)));
        // A blue first frame differs from the portrait's colour, so the face message is shown and
        // the screen stays open.
        BiometricsDetectionVideoKitActivity activity = recordVideo(front, Color.BLUE, Color.rgb(170, 130, 90), Color.rgb(140, 100, 60));
        EkycPhotoTest.waitAsTimePasses(() -> dialogMessage(activity) != null);

        assertEquals("Your face does not match the photo on the ID card", dialogMessage(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void videoShorterThanTheActionsIsRefused() throws IOException {
        UploadBody front = idCardWithPortrait(photo(Color.WHITE));
        // Only two frames for three actions is expected to be refused with the generic error
        // string.
        BiometricsDetectionVideoKitActivity activity = recordVideo(front, Color.rgb(200, 160, 120), Color.rgb(170, 130, 90));
        EkycPhotoTest.waitAsTimePasses(() -> dialogMessage(activity) != null);

        assertEquals(activity.getString(R.string.error_something_went_wrong), dialogMessage(activity));
        assertFalse(activity.isFinishing());
    }

    /** The user stops the recording early: when its time would have run out, the stopped video is not analysed. */
    @Test
    public void aRecordingTheUserStopsIsNotAnalysed() throws IOException {
        UploadBody front = idCardWithPortrait(photo(Color.WHITE));
        BiometricsDetectionVideoKitActivity activity = recordVideo(front, Color.rgb(200, 160, 120), Color.rgb(170, 130, 90), Color.rgb(140, 100, 60));
        // This second press on start stops the recording that recordVideo started.
        activity.findViewById(R.id.btn_start_biometrics_detection).performClick();
        // The three actions' video would have run four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNull(ShadowDialog.getLatestDialog());
    }
}
