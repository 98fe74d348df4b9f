package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.stubs.backend.EkycCalls;

/** ekyc-3, ekyc-4: photos of the ID card read by OCR, then the liveness photos matched against it. */
@RunWith(RobolectricTestRunner.class)
public class EkycSocialIdTest {
    private static final String SOCIAL_ID = "201234567";

    @Before
    public void setUp() {
        EkycPhotoTest.noCameraOnDevice();
    }

    static File photo(int color) throws IOException {
        return EkycPhotoTest.photo("idcard", 64, 40, color);
    }

    static JsonObject card(String number) {
        JsonObject nid = new JsonObject();
        nid.addProperty("soCmt", number);
        nid.addProperty("hoVaTen", "NGUYEN THI LAN");
        nid.addProperty("namSinh", "01/01/1990");
        nid.addProperty("loaiCmtMatTruoc", "cmnd_09_front");
        return nid;
    }

    /** As RegisterAccountActivity opens the screen (78). */
    private static CaptureSocialIdCameraActivity photographIdCard() throws IOException {
        return photographIdCard(new Intent().putExtra("SocialId", SOCIAL_ID).putExtra("Phone", "0901234567")
                .putExtra("typeForm", "CUSTOMER_SELF_ONBOARD"));
    }

    /** Front and back, on the screen opened with this intent: the camera hands over each saved photo and the user keeps it. */
    static CaptureSocialIdCameraActivity photographIdCard(Intent intent) throws IOException {
        CaptureSocialIdCameraActivity activity = Robolectric.buildActivity(CaptureSocialIdCameraActivity.class, intent).setup().get();
        for (File side : new File[]{photo(Color.WHITE), photo(Color.DKGRAY)}) {
            ReflectionHelpers.setField(activity, "photoUri", Uri.fromFile(side));
            activity.findViewById(R.id.bv_use_photo).findViewById(R.id.layout_button).performClick();
        }
        return activity;
    }

    private static String dialogMessage(Activity activity) {
        DialogFragment dialog = (DialogFragment) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null || dialog.getDialog() == null ? null
                : ((TextView) dialog.getDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void photographingIdCardReturnsPhotosAndItsReading() throws IOException {
        EkycCalls.current().holdIdCard(card(SOCIAL_ID));
        CaptureSocialIdCameraActivity activity = photographIdCard();
        EkycPhotoTest.waitAsTimePasses(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, ((List<UploadDocument>) result.getSerializableExtra("SocialIdPhoto")).size());
        assertNotNull(result.getStringExtra("TransactionCode"));
        assertTrue(result.getStringExtra("OCRResult").contains("NGUYEN THI LAN"));
    }

    @Test
    public void unreadableIdCardAsksToPhotographItAgain() throws IOException {
        EkycCalls.current().holdIdCard(null);
        CaptureSocialIdCameraActivity activity = photographIdCard();
        EkycPhotoTest.waitAsTimePasses(() -> dialogMessage(activity) != null);
        assertEquals("The ID card cannot be read, please take the photos again", dialogMessage(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void idCardOfAnotherPersonIsRefused() throws IOException {
        EkycCalls.current().holdIdCard(card("209999999"));
        CaptureSocialIdCameraActivity activity = photographIdCard();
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
        card.addProperty("anhChanDung", Utils.base64Image(RuntimeEnvironment.getApplication(), face.getPath(), Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280));
        return card;
    }

    /** ekyc-4: the liveness photos after the ID card, as RegisterAccountActivity opens the screen (79). */
    private static FaceDetectionCameraActivity followFaceActions(File portrait) throws IOException {
        File face = face();
        EkycCalls.current().holdIdCard(cardWithPortrait(SOCIAL_ID, face));
        CaptureSocialIdCameraActivity idCapture = photographIdCard();
        EkycPhotoTest.waitAsTimePasses(idCapture::isFinishing);
        Intent idResult = shadowOf(idCapture).getResultIntent();
        String transactionCode = idResult.getStringExtra("TransactionCode");
        Actions actions = LocalBackend.awaitSuccess(callback -> MobileGatewayService.getInstance().getEKYCAction(transactionCode, callback));

        Intent intent = new Intent().putExtra("TransactionCode", transactionCode).putExtra("Actions", actions.getHanhDong())
                .putExtra("MultiCapture", ((List<UploadDocument>) idResult.getSerializableExtra("SocialIdPhoto")).get(0).getAssetUrl())
                .putExtra("typeForm", "CUSTOMER_SELF_ONBOARD").putExtra("SocialId", SOCIAL_ID).putExtra("Phone", "0901234567");
        return followFaceActions(intent, portrait == null ? face : portrait);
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

    @Test
    public void followingFaceActionsReturnsPortraitAndMatchScore() throws IOException {
        FaceDetectionCameraActivity activity = followFaceActions(null);
        EkycPhotoTest.waitAsTimePasses(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result.getSerializableExtra("PersonalPhotoUrl"));
        assertEquals(3, ((List<UploadDocument>) result.getSerializableExtra("BiometricsPhotoUrl")).size());
        assertEquals(98, result.getIntExtra("BiometricsResult", 0));
    }

    @Test
    public void faceNotMatchingIdCardIsRefused() throws IOException {
        FaceDetectionCameraActivity activity = followFaceActions(photo(Color.BLUE));
        EkycPhotoTest.waitAsTimePasses(() -> dialogMessage(activity) != null && dialogMessage(activity).contains("does not match"));
        assertFalse(activity.isFinishing());
    }
}
