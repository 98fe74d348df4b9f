/*
 * Exercises the ID-card and face steps of a new registration on a device with no camera. Photos
 * are JPEG files handed to the camera screens by setting their photoUri field, then pressing the
 * use-photo button or calling savePhoto. EkycCalls decides what the OCR returns: nothing, another
 * number, or a card whose portrait is a chosen face. Refusals show as a dialog fragment tagged
 * "dialog" whose text dialogMessage reads. atFaceStep chains the ID-card step into the face
 * instructions, and the face tests build on it. Other tests make gateway calls fail, or block one
 * until the screen is torn down, and check that the loading dialog goes and nothing crashes.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.EkycOnboardingTest.SOCIAL_ID;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vn.velvatec.core.Utils;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.registeraccount.FaceDetectionInstructionFragment;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.MobileGatewayBackend;

/**
 * ekyc-3, ekyc-4: the ID card read by OCR and the liveness photos matched against it, on the
 * camera screens RegisterAccountActivity opens (78, 79). The accepted path is the registration
 * of EkycOnboardingTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class EkycSocialIdTest {

    @Before
    public void setUp() {
        // Each test starts CameraX without a camera and grants the camera and image-reading
        // permissions up front.
        EkycPhotoTest.noCameraOnDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    static File photo(int color) throws IOException {
        // ID-card photos are single-colour 64x40 JPEGs with the idcard prefix, written to the
        // app's cache.
        return EkycPhotoTest.photo("idcard", 64, 40, color);
    }

    static JsonObject card(String number) {
        // Only the number varies between tests; a number other than SOCIAL_ID is what draws the
        // does-not-match refusal in idCardOfAnotherPersonIsRefused.
        JsonObject nid = new JsonObject();
        nid.addProperty("soCmt", number);
        nid.addProperty("hoVaTen", "NGUYEN THI LAN");
        nid.addProperty("namSinh", "01/01/1990");
        nid.addProperty("loaiCmtMatTruoc", "cmnd_09_front");
        return nid;
    }

    /** Front and back, on the screen opened with this intent: the camera hands over each saved photo and the user keeps it. */
    static CaptureSocialIdCameraActivity photographIdCard(Intent intent) throws IOException {
        CaptureSocialIdCameraActivity activity = Robolectric.buildActivity(CaptureSocialIdCameraActivity.class, intent).setup().get();
        photographSides(activity);
        return activity;
    }

    static void photographSides(CaptureSocialIdCameraActivity activity) throws IOException {
        // White then dark grey, in that order: each is set as the saved photo and confirmed with
        // the use-photo button, so the first click keeps the front and the second the back.
        for (File side : new File[]{photo(Color.WHITE), photo(Color.DKGRAY)}) {
            ReflectionHelpers.setField(activity, "photoUri", Uri.fromFile(side));
            activity.findViewById(R.id.bv_use_photo).findViewById(R.id.layout_button).performClick();
        }
    }

    private static String dialogMessage(Activity activity) {
        // Looks up the dialog fragment tagged "dialog" and reads its tv_content. It returns null
        // while that fragment is absent or its Dialog is not yet created, and the wait loops poll
        // for that null to end.
        DialogFragment dialog = (DialogFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null || dialog.getDialog() == null ? null
                : ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    /** A new customer's registration on its ID-card step: the camera screen it opens (78). */
    private static Intent idCardStep(RegisterAccountActivity activity) {
        // clickUntilStarted returns the intent of the screen the registration starts; on this step
        // it must be the ID-card camera.
        Intent camera = EkycOnboardingTest.clickUntilStarted(activity);
        assertEquals(CaptureSocialIdCameraActivity.class.getName(), camera.getComponent().getClassName());
        return camera;
    }

    private static RegisterAccountActivity newRegistration() {
        // Only the registration activity is kept from EkycOnboardingTest's result, with that
        // class's fixed id and phone.
        return EkycOnboardingTest.register(SOCIAL_ID, EkycOnboardingTest.PHONE, false, 0).register;
    }

    @Test
    public void unreadableIdCardAsksToPhotographItAgain() throws IOException {
        // With no card held for the OCR the photographed sides cannot be read, so the dialog asks
        // for them again and the camera screen stays open.
        EkycCalls.current().holdIdCard(null);
        CaptureSocialIdCameraActivity activity = photographIdCard(idCardStep(newRegistration()));
        EkycPhotoTest.waitAsTimePasses(() -> dialogMessage(activity) != null);
        assertEquals("The ID card cannot be read.", dialogMessage(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void idCardOfAnotherPersonIsRefused() throws IOException {
        // A readable card whose number differs from the registering customer's.
        EkycCalls.current().holdIdCard(card("209999999"));
        CaptureSocialIdCameraActivity activity = photographIdCard(idCardStep(newRegistration()));
        EkycPhotoTest.waitAsTimePasses(() -> dialogMessage(activity) != null);
        assertTrue(dialogMessage(activity).contains("does not match"));
        assertFalse(activity.isFinishing());
    }

    /** The face of the card's owner, a photo. */
    static File face() throws IOException {
        return photo(Color.rgb(200, 160, 120));
    }

    /** The card of this number, its printed portrait the photo of this face. */
    static JsonObject cardWithPortrait(String number, File face) {
        JsonObject card = card(number);
        // The printed portrait is the face photo as base64, scaled within Utils' 800 by 1280
        // limits, so a shot from a file of the same colour can match it.
        card.addProperty("anhChanDung", Utils.base64Image(RuntimeEnvironment.getApplication(), face.getPath(), Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280));
        return card;
    }

    /** On the screen opened with this intent, the user follows the actions, the first shot being the portrait. */
    static FaceDetectionCameraActivity followFaceActions(Intent intent, File portrait) throws IOException {
        FaceDetectionCameraActivity activity = Robolectric.buildActivity(FaceDetectionCameraActivity.class, intent).setup().get();
        // Look straight, turn left, look straight, turn right: the camera hands over each timed shot.
        File[] shots = {portrait, photo(Color.rgb(190, 150, 110)), photo(Color.rgb(201, 161, 121)), photo(Color.rgb(180, 140, 100))};
        for (File shot : shots) {
            ReflectionHelpers.setField(activity, "photoUri", Uri.fromFile(shot));
            ReflectionHelpers.callInstanceMethod(activity, "savePhoto");
        }
        return activity;
    }

    /** A newcomer whose ID card (with its portrait) was read reaches the face step. */
    private static ActivityController<RegisterAccountActivity> atFaceStep() throws IOException {
        // The card read carries the portrait of face(), a skin-toned photo, which the later face
        // shots are compared against.
        EkycCalls.current().holdIdCard(cardWithPortrait(SOCIAL_ID, face()));
        ActivityController<RegisterAccountActivity> screen = EkycOnboardingTest.register(SOCIAL_ID, EkycOnboardingTest.PHONE, false, 0).registerScreen;
        RegisterAccountActivity registration = screen.get();
        Intent idCapture = idCardStep(registration);
        // handBack returns the camera screen's result to the registration; waiting for the
        // instruction fragment makes sure the face step is showing before the caller clicks on.
        EkycOnboardingTest.handBack(registration, idCapture, photographIdCard(idCapture));
        EkycPhotoTest.waitAsTimePasses(() -> registration.getCurrentFragment() instanceof FaceDetectionInstructionFragment);
        return screen;
    }

    @Test
    public void faceNotMatchingIdCardIsRefused() throws IOException {
        RegisterAccountActivity registration = atFaceStep().get();

        Intent faceCapture = EkycOnboardingTest.clickUntilStarted(registration);
        assertEquals(FaceDetectionCameraActivity.class.getName(), faceCapture.getComponent().getClassName());
        // A blue first shot cannot match the skin-toned portrait on the card, so the refusal
        // dialog is shown and the screen does not finish.
        FaceDetectionCameraActivity activity = followFaceActions(faceCapture, photo(Color.BLUE));
        EkycPhotoTest.waitAsTimePasses(() -> dialogMessage(activity) != null && dialogMessage(activity).contains("does not match"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedActionFetchTakesTheLoadingDialogAway() throws IOException {
        // Every GET_EKYC_ACTION call fails with SYSTEM_ERROR from here on. Reaching the face step
        // makes that call, so the test expects the retry dialog and no loading dialog left behind.
        BackendServer.mobileGateway().register("GET_EKYC_ACTION", call -> {
            throw new MobileGatewayBackend.Failure(MobileGatewayBackend.SYSTEM_ERROR, "The service is busy");
        });
        RegisterAccountActivity registration = atFaceStep().get();
        EkycPhotoTest.waitAsTimePasses(() -> Screens.dialogShown("Please try again"));
        assertFalse(Screens.dialogShown(registration.getString(R.string.loading)));
    }

    /** Turned on the face step, the screen asks for a transaction code again; the user leaves before it is refused. */
    @Test
    public void leavingTheTurnedFaceStepBeforeItsCodeIsRefusedDoesNotCrash() throws IOException, InterruptedException {
        ActivityController<RegisterAccountActivity> screen = atFaceStep();
        CountDownLatch left = new CountDownLatch(1);
        CountDownLatch refused = new CountDownLatch(1);
        // The handler holds the GET_EKYC_TRANSACTION reply until left is released, so the failure
        // arrives only after the screen is gone; refused confirms it was sent within five seconds.
        BackendServer.mobileGateway().register("GET_EKYC_TRANSACTION", call -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            refused.countDown();
            throw new MobileGatewayBackend.Failure(MobileGatewayBackend.SYSTEM_ERROR, "The service is busy");
        });
        // Recreating issues the held request; pausing, stopping and destroying the controller then
        // tears the screen down before left is released.
        screen.recreate();
        screen.pause().stop().destroy();
        left.countDown();
        assertTrue(refused.await(5, TimeUnit.SECONDS));

        // An empty action is run for 1000 ms to catch any uncaught throwable, so a late failure
        // callback that touches the destroyed screen shows up as a crash.
        Throwable crash = LocalBackend.uncaughtWhile(() -> { }, 1000);
        if (crash != null) {
            throw new AssertionError("the app crashed", crash);
        }
    }

    @Test
    public void facePhotosAreWrittenToTheAppsOwnCache() throws IOException {
        RegisterAccountActivity registration = atFaceStep().get();

        FaceDetectionCameraActivity activity = Robolectric.buildActivity(FaceDetectionCameraActivity.class, EkycOnboardingTest.clickUntilStarted(registration)).setup().get();
        // The camera is handed the place for the timed shot.
        ReflectionHelpers.callInstanceMethod(activity, "createOutputOption");
        String photoPath = ReflectionHelpers.getField(activity, "photoPath");
        assertTrue("photo at " + photoPath, photoPath != null && photoPath.startsWith("file:" + activity.getCacheDir().getAbsolutePath()));
    }
}
