package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.adapters.UploadSocialPhotoAdapter;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.EkycCalls;

/**
 * account-14: a newcomer photographs their ID card on NewCaptureLoginActivity, as users run it (PRODUCTION: camera only,
 * OCR of both sides), and goes on to register.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureLoginAccountRemainderTest {
    private static final String NEW_PHONE = "0988777666";
    private static final String NEW_SOCIAL_ID = "079188004321";

    /** Whether the photo of this slot (0 front, 1 back) reached the B2B document store. */
    private static boolean uploaded(UploadSocialPhotoAdapter adapter, int slot) {
        return adapter.getData().stream().anyMatch(p -> p.getPosition() == slot && p.getAssetUrl().startsWith("http"));
    }

    /** The ID card the newcomer holds in front of the camera, as the eKYC vendor reads it. */
    private static JsonObject card(String number) {
        JsonObject nid = new JsonObject();
        nid.addProperty("soCmt", number);
        nid.addProperty("hoVaTen", "NGUYEN VAN BINH");
        nid.addProperty("namSinh", "02/03/1988");
        return nid;
    }

    /** Taps an ID-card slot: the screen only takes photos from the camera, whose stand-in saves one of this colour where it was asked to. */
    private static void photograph(NewCaptureLoginActivity activity, int slot, int color) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_national_id);
        // each cell fills the list's width: the user scrolls to the back side's slot
        list.scrollToPosition(slot);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(slot).itemView.performClick();
        Intent capture;
        do {
            capture = shadowOf(activity).getNextStartedActivity();
        } while (capture != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        String path = ReflectionHelpers.getStaticField(AppUtils.class, "currentPhotoPath");
        Files.copy(EkycPhotoTest.photo("idcard", 64, 40, color).toPath(), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // the upload starts half a second after the photo comes back
        LoginActivityTest.advance(600);
    }

    /** Both sides photographed and uploaded; the second upload sends them to OCR. */
    private static void photographBothSides(NewCaptureLoginActivity activity) throws Exception {
        UploadSocialPhotoAdapter adapter = (UploadSocialPhotoAdapter) ((RecyclerView) activity.findViewById(R.id.rv_national_id)).getAdapter();
        photograph(activity, 0, Color.WHITE);
        LocalBackend.waitUntil(() -> uploaded(adapter, 0));
        photograph(activity, 1, Color.DKGRAY);
        LocalBackend.waitUntil(() -> uploaded(adapter, 1));
    }

    /**
     * A newcomer types their social id on the landing's sign-in step; on the capture screen the
     * sign-in opens for it, a phone no member has: the screen asks for the ID card.
     */
    private static NewCaptureLoginActivity unknownPhone() {
        NewCaptureLoginActivity activity = NewCaptureLoginActivityTest.continueWithPhone(NEW_SOCIAL_ID, NEW_PHONE);
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.layout_upload).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void newcomerPhotographsTheirIdCardAndGoesOnToRegister() throws Exception {
        EkycCalls.current().holdIdCard(card(NEW_SOCIAL_ID));
        NewCaptureLoginActivity activity = unknownPhone();
        photographBothSides(activity);
        // the card's reading fills in the form
        EditText name = activity.findViewById(R.id.edit_full_name);
        LocalBackend.waitUntil(() -> name.getText().length() > 0);
        assertEquals(NEW_SOCIAL_ID, ((EditText) activity.findViewById(R.id.edit_social_id)).getText().toString());
        assertEquals("02/03/1988", ((android.widget.TextView) activity.findViewById(R.id.tv_date_of_birth)).getText().toString());

        activity.findViewById(R.id.btn_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView stores = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog"))
                .getDialog().findViewById(R.id.rv_store_id);
        stores.measure(0, 0);
        stores.layout(0, 0, 1080, 1200);
        stores.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = Screens.nextStarted(activity);

        assertEquals(NewICareMemberNewActivity.class.getName(), next.getComponent().getClassName());
        ICareMemberBody body = MOVIMemberApp.getInstance().getiCareMemberBody();
        assertEquals(NEW_SOCIAL_ID, body.getSocialId());
        assertEquals("NGUYEN VAN BINH", body.getFullName());
        assertEquals(NEW_SOCIAL_ID, body.getExtractId());
        assertTrue(body.getImages().size() >= 2);
        assertTrue(body.getImages().stream().allMatch(p -> p.getAssetUrl().startsWith("http")));
        LocalBackend.idleFor(500);
    }

    @Test
    public void unreadableIdCardIsRefused() throws Exception {
        EkycCalls.current().holdIdCard(null);
        NewCaptureLoginActivity activity = unknownPhone();
        photographBothSides(activity);
        LocalBackend.waitUntil(() -> Screens.dialogShown("The ID card cannot be read."));

        activity.findViewById(R.id.btn_sign_in).performClick();
        LocalBackend.waitUntil(() -> Screens.dialogShown(activity.getString(R.string.provide_information)));
        assertEquals(null, Screens.nextStarted(activity));
        LocalBackend.idleFor(500);
    }

    @Test
    public void continuingWithoutIdCardPhotosIsRefused() {
        NewCaptureLoginActivity activity = unknownPhone();
        activity.findViewById(R.id.btn_sign_in).performClick();

        android.widget.TextView error = activity.findViewById(R.id.tv_upload_nid_photos_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.error_empty_national_id_photo), error.getText().toString());
        assertEquals(null, Screens.nextStarted(activity));
        LocalBackend.idleFor(500);
    }
}
