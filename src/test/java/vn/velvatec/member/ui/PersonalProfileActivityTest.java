/*
 * Tests PersonalProfileActivity for a signed-in customer registered through BackendServer. The
 * first and last tests clear the app's cached profile, so the screen must load it: one checks the
 * shown details, the other puts the backend into maintenance and checks the error dialog and the
 * empty name. The middle test approves the form after sign-in and opens the screen with
 * SHOW_MOVI_FORM. It then follows the started TermAndConditionDetailActivity until a PDF page is
 * drawn.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.MobileGatewayBackend;

/** account-12: the member's profile, opened from AccountFragment (request 86). */
@RunWith(RobolectricTestRunner.class)
public class PersonalProfileActivityTest {

    /**
     * Reads a view's text as a String, so empty and filled labels compare directly.
     */
    private static String text(PersonalProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void memberOpensProfileAndSeesTheirDetails() {
        // The customer is registered with a social id, phone, passcode, full name, birth date and
        // "7001", then signed in with the same passcode.
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810", "Nguyen Thi Lan", "1990-01-01", "7001");
        LoginActivityTest.signIn(SOCIAL_ID, "246810");
        // Clearing the kept profile forces the screen to load it from the backend.
        MOVIMemberApp.getInstance().setMemberProfile(null);
        PersonalProfileActivity activity = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        LocalBackend.waitUntil(() -> !text(activity, R.id.tv_full_name).isEmpty());

        assertEquals("Nguyen Thi Lan", text(activity, R.id.tv_full_name));
        assertEquals(SOCIAL_ID, text(activity, R.id.tv_social_id));
        // The company is not among the registration arguments, so it comes from the backend's
        // record of the member.
        assertEquals("Velvatec Garment Co.", text(activity, R.id.tv_company));
        // A registration still in review has no e-MOVI form yet.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_view_movi_form).getVisibility());
    }

    @Test
    @Config(shadows = {SupportRemainderTest.DevicePdfRenderer.class, SupportRemainderTest.DevicePdfPage.class})
    public void approvedMemberAskingForTheMoviFormSeesItOpened() {
        // The returned registration JSON carries the "formId" used to approve the form and to
        // check the download URL.
        JsonObject registration = BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        // The profile the app keeps from sign-in predates the approval: it has no form yet.
        LoginActivityTest.signIn(SOCIAL_ID, "246810");
        // The form is approved only after sign-in, so the screen must fetch the current state to
        // find it.
        BackendServer.setFormState(registration.get("formId").getAsString(), MobileGatewayBackend.FORM_APPROVED, null);
        PersonalProfileActivity activity = Robolectric.buildActivity(PersonalProfileActivity.class,
                new Intent().putExtra("Type", PersonalProfileActivity.Type.SHOW_MOVI_FORM)).setup().get();

        Intent[] opened = new Intent[1];
        LocalBackend.waitUntil(() -> (opened[0] = Screens.nextStarted(activity)) != null);
        Intent next = opened[0];
        assertEquals(TermAndConditionDetailActivity.class.getName(), next.getComponent().getClassName());
        LegalDocumentUrl document = (LegalDocumentUrl) next.getSerializableExtra("Document Url");
        // The download URL must end with the form id plus ".pdf".
        assertTrue(document.getDownloadUrl().endsWith(registration.get("formId").getAsString() + ".pdf"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_view_movi_form).getVisibility());
        // The device's storage is mounted: the form the stand-in serves is downloaded and shown as a PDF page.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The recorded intent is replayed by hand, because Robolectric does not launch started
        // activities.
        TermAndConditionDetailActivity form = Robolectric.buildActivity(TermAndConditionDetailActivity.class, next).setup().get();
        // A drawable on the page view shows the PDF was downloaded and its page drawn.
        LocalBackend.waitUntil(() -> ((ImageView) form.findViewById(R.id.img_page_view)).getDrawable() != null);
    }

    @Test
    public void profileThatCannotBeLoadedShowsTheReason() {
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        LoginActivityTest.signIn(SOCIAL_ID, "246810");
        MOVIMemberApp.getInstance().setMemberProfile(null);
        // Maintenance with status 503 makes the profile load fail; it is switched off once the
        // error dialog shows, so later calls succeed.
        BackendServer.setMaintenance(503);
        PersonalProfileActivity activity = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        LocalBackend.waitUntil(() -> !Screens.dialogText().isEmpty());
        BackendServer.setMaintenance(0);

        // After the failed load the name label stays empty.
        assertEquals("", text(activity, R.id.tv_full_name));
    }
}
