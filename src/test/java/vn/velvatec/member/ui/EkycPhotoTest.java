package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import androidx.fragment.app.DialogFragment;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.Screens;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;

/** ekyc-6, ekyc-7, ekyc-8: document photos, the selfie check of a password reset, the full-screen preview. */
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

    private static void click(View buttonView) {
        buttonView.findViewById(R.id.layout_button).performClick();
    }

    /** The camera hands the screen its saved photo (CameraX's OnImageSavedCallback) and the user accepts it. */
    private static void shootAndUse(Activity activity, File file) {
        ReflectionHelpers.setField(activity, "photoUri", Uri.fromFile(file));
        click(activity.findViewById(R.id.bv_use_photo));
    }

    @Test
    public void capturingDocumentPhotosUploadsEachAndReturnsTheirUrls() throws IOException {
        Intent intent = new Intent().putExtra("Position", 0).putExtra("FieldKey", "labour_contract")
                .putExtra("documentType", "LABOUR_CONTRACT").putExtra("documentName", "Labour contract")
                .putExtra("maxFiles", 2).putExtra("typeForm", "CUSTOMER_SELF_ONBOARD");
        CaptureDocumentPhotoActivity activity = Robolectric.buildActivity(CaptureDocumentPhotoActivity.class, intent).setup().get();
        shootAndUse(activity, photo(Color.WHITE));
        shootAndUse(activity, photo(Color.GRAY));
        waitAsTimePasses(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("labour_contract", result.getStringExtra("FieldKey"));
        List<UploadDocument> documents = (List<UploadDocument>) result.getSerializableExtra("Document Url");
        assertEquals(2, documents.size());
        assertTrue(documents.get(0).getAssetUrl().startsWith(BackendServer.url()));
        assertEquals(Arrays.asList("LABOUR_CONTRACT", "LABOUR_CONTRACT"), EkycCalls.current().uploadedDocumentTypes());
    }

    private static String resetTransaction(String socialId, String phone) {
        BackendServer.registerCustomer(socialId, phone, "secret123");
        ResetPassValidateResponse reset = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().customerResetPassValidate(socialId, phone, null, callback));
        return reset.getTransactionId();
    }

    private static FaceRecognitionCameraActivity takeSelfie(String transactionId, File selfie) {
        Intent intent = new Intent().putExtra("TransactionId", transactionId).putExtra("PhotoCount", 1);
        FaceRecognitionCameraActivity activity = Robolectric.buildActivity(FaceRecognitionCameraActivity.class, intent).setup().get();
        activity.findViewById(R.id.layout_capture).performClick();
        // The countdown ends in a shot: the camera hands over the saved selfie.
        ReflectionHelpers.setField(activity, "photoUri", Uri.fromFile(selfie));
        ReflectionHelpers.callInstanceMethod(activity, "savePhoto");
        return activity;
    }

    @Test
    public void selfieMatchingThePortraitConfirmsThePasswordReset() throws IOException {
        File face = photo(Color.rgb(200, 160, 120));
        String transactionId = resetTransaction("079200005555", "0905555555");
        EkycCalls.current().setPortrait("079200005555",
                Utils.base64Image(RuntimeEnvironment.getApplication(), face.getPath(), Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280));

        FaceRecognitionCameraActivity activity = takeSelfie(transactionId, face);
        waitAsTimePasses(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void selfieOfAnotherFaceIsRefusedAndOffersARetake() throws IOException {
        String transactionId = resetTransaction("079200006666", "0906666666");
        EkycCalls.current().setPortrait("079200006666",
                Utils.base64Image(RuntimeEnvironment.getApplication(), photo(Color.rgb(200, 160, 120)).getPath(), Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280));

        FaceRecognitionCameraActivity activity = takeSelfie(transactionId, photo(Color.BLUE));
        // With no camera on the device a camera error may be shown first; the match result follows.
        waitAsTimePasses(() -> Screens.dialogShown("The face does not match the registered portrait, please try again"));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void removingAPhotoInPreviewReturnsTheRemainingOnes() {
        ArrayList<UploadDocument> documents = new ArrayList<>();
        documents.add(new UploadDocument(1L, "http://localhost/1.jpg", new ArrayList<>(), 0));
        documents.add(new UploadDocument(2L, "http://localhost/2.jpg", new ArrayList<>(), 1));
        Intent intent = new Intent().putExtra("Position", 1).putExtra("FieldKey", "labour_contract")
                .putExtra("Document Url", documents).putExtra("Type", FullScreenPreviewPhotoActivity.Type.FULL_FEATURE);
        FullScreenPreviewPhotoActivity activity = Robolectric.buildActivity(FullScreenPreviewPhotoActivity.class, intent).setup().get();

        activity.findViewById(R.id.layout_remove).performClick();
        LocalBackend.idleFor(50);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        click(dialog.getView().findViewById(R.id.bv_positive));
        activity.findViewById(R.id.img_back).performClick();

        List<UploadDocument> left = (List<UploadDocument>) shadowOf(activity).getResultIntent().getSerializableExtra("Document Url");
        assertEquals(1, left.size());
        assertEquals(Long.valueOf(1L), left.get(0).getId());
    }
}
