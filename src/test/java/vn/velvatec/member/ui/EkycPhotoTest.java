package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.camera.core.CameraXConfig;
import androidx.camera.core.InitializationException;
import androidx.camera.core.RetryPolicy;
import androidx.camera.core.impl.UseCaseConfigFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vn.velvatec.core.Utils;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.Screens;
import vn.velvatec.member.R;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;

/**
 * ekyc-7: the selfie check of a password reset (from its OTP screen). The document photos (ekyc-6)
 * and their full-screen preview (ekyc-8) are taken on the registration's form (FormEkycRemainderTest).
 */
@RunWith(RobolectricTestRunner.class)
public class EkycPhotoTest {

    /**
     * The device has no camera: CameraX starts without one (its provider future fails and the
     * screens bind nothing), and the photos come from the files the test hands over.
     */
    static void noCameraOnDevice() {
        try {
            ProcessCameraProvider.configureInstance(new CameraXConfig.Builder()
                    .setCameraFactoryProvider((context, threadConfig, limiter, timeout, config, calculator) -> {
                        throw new InitializationException(new IllegalStateException("No camera on this device"));
                    })
                    .setDeviceSurfaceManagerProvider((context, manager, ids) -> {
                        throw new InitializationException(new IllegalStateException("No camera on this device"));
                    })
                    .setUseCaseConfigFactoryProvider(context -> UseCaseConfigFactory.EMPTY_INSTANCE)
                    .setCameraProviderInitRetryPolicy(RetryPolicy.NEVER)
                    .build());
        } catch (IllegalStateException alreadyConfigured) {
            // configured by an earlier test in this process
        }
    }

    /** Waits for the backend while the screens' own short delays (uploads are spaced 100-200 ms) pass. */
    static void waitAsTimePasses(java.util.function.BooleanSupplier condition) {
        LocalBackend.waitUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    @Before
    public void setUp() {
        noCameraOnDevice();
    }

    /** A photo file, as the camera would save it. */
    private static File photo(int color) throws IOException {
        return photo("photo", 40, 30, color);
    }

    /** A JPEG file of one colour, of the size, named with the prefix in the app's cache. */
    static File photo(String prefix, int width, int height, int color) throws IOException {
        File file = File.createTempFile(prefix, ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * A member whose portrait is on file forgot the password: on ForgetPasswordActivity (opened as
     * LoginActivity opens it) he types his phone and birth date, and the OTP screen it opens takes
     * the OTP sent, then asks for a selfie (79).
     */
    private static AuthorizeByOTPActivity resetPasswordWithOtp(String socialId, String phone, File portrait) {
        BackendServer.registerCustomer(socialId, phone, "secret123");
        EkycCalls.current().setPortrait(socialId,
                Utils.base64Image(RuntimeEnvironment.getApplication(), portrait.getPath(), Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class, new Intent().putExtra("SocialId", socialId)).setup().get();
        LoginActivityTest.type(forgot, R.id.iv_phone_number, phone);
        LoginActivityTest.type(forgot, R.id.iv_date_of_birth, "01/01/1990");
        forgot.findViewById(R.id.layout_resend_otp).performClick();
        AuthorizeByOTPActivity activity = Robolectric.buildActivity(AuthorizeByOTPActivity.class, nextScreen(forgot, AuthorizeByOTPActivity.class)).setup().get();
        LoginActivityTest.advance(200);
        LoginActivityTest.typeOtp(activity, R.id.rv_otp_digit, BackendServer.lastOtp(phone));
        return activity;
    }

    static Intent nextScreen(Activity activity, Class<?> screen) {
        java.util.concurrent.atomic.AtomicReference<Intent> started = new java.util.concurrent.atomic.AtomicReference<>();
        waitAsTimePasses(() -> started.updateAndGet(i -> i != null ? i : Screens.nextStarted(activity)) != null);
        assertEquals(screen.getName(), started.get().getComponent().getClassName());
        return started.get();
    }

    /** On the selfie screen opened with this intent the countdown ends in a shot: the camera hands over the saved selfie. */
    static FaceRecognitionCameraActivity takeSelfie(Intent intent, File selfie) {
        FaceRecognitionCameraActivity activity = Robolectric.buildActivity(FaceRecognitionCameraActivity.class, intent).setup().get();
        activity.findViewById(R.id.layout_capture).performClick();
        ReflectionHelpers.setField(activity, "photoUri", Uri.fromFile(selfie));
        ReflectionHelpers.callInstanceMethod(activity, "savePhoto");
        return activity;
    }

    @Test
    public void selfieMatchingThePortraitConfirmsThePasswordReset() throws IOException {
        File face = photo(Color.rgb(200, 160, 120));
        AuthorizeByOTPActivity otp = resetPasswordWithOtp("079200005555", "0905555555", face);
        Intent camera = nextScreen(otp, FaceRecognitionCameraActivity.class);

        FaceRecognitionCameraActivity activity = takeSelfie(camera, face);
        waitAsTimePasses(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(otp).receiveResult(camera, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(ResetPasswordActivity.Type.FORGET_PASSWORD,
                nextScreen(otp, ResetPasswordActivity.class).getSerializableExtra("Type"));
    }

    @Test
    public void selfieOfAnotherFaceIsRefusedAndOffersARetake() throws IOException {
        AuthorizeByOTPActivity otp = resetPasswordWithOtp("079200006666", "0906666666", photo(Color.rgb(200, 160, 120)));
        FaceRecognitionCameraActivity activity = takeSelfie(nextScreen(otp, FaceRecognitionCameraActivity.class), photo(Color.BLUE));
        // With no camera on the device a camera error may be shown first; the match result follows.
        waitAsTimePasses(() -> Screens.dialogShown("The face does not match the registered portrait, please try again"));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void selfieIsWrittenToTheAppsOwnCache() throws IOException {
        AuthorizeByOTPActivity otp = resetPasswordWithOtp("079200007777", "0907777777", photo(Color.rgb(200, 160, 120)));
        FaceRecognitionCameraActivity activity = Robolectric.buildActivity(FaceRecognitionCameraActivity.class, nextScreen(otp, FaceRecognitionCameraActivity.class)).setup().get();
        // The camera is handed the place for the shot.
        ReflectionHelpers.callInstanceMethod(activity, "createOutputOption");
        String photoPath = ReflectionHelpers.getField(activity, "photoPath");
        assertTrue("selfie at " + photoPath, photoPath != null && photoPath.startsWith("file:" + activity.getCacheDir().getAbsolutePath()));
    }
}
