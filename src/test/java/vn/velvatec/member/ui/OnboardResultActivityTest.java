/*
 * Robolectric tests of the onboarding result screen, each opened with an intent carrying a social
 * id, phone, company, result Type, transaction id and ReworkResponse. A new member viewing
 * documents is sent to set a password first. The password screen's result is fed back, and this
 * screen then returns RESULT_OK with the password. Choosing shopping returns "success" with the
 * social id. After an error, retrying hides the retry button once the server has the form, and the
 * header reads "complete".
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;

/** account-10: the onboarding result, as CreateAccountActivity, LoginActivity or ReworkActivity open it. */
@RunWith(RobolectricTestRunner.class)
public class OnboardResultActivityTest {
    private static final String PHONE = "0901234567";

    /**
     * transactionId and rework may be null; the tests pass null where the case does not use them.
     */
    private static OnboardResultActivity open(OnboardResultActivity.Type type, String transactionId, ReworkResponse rework) {
        Intent intent = new Intent().putExtra("SocialId", SOCIAL_ID).putExtra("Phone", PHONE)
                .putExtra("Company", new CompanyLite(1, "Velvatec Garment Co.", "7001"))
                .putExtra("Type", type).putExtra("TransactionId", transactionId).putExtra("ReworkResponse", rework);
        return Robolectric.buildActivity(OnboardResultActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int buttonId) {
        LoginActivityTest.click(activity, buttonId);
    }

    @Test
    public void newMemberSetsPasswordBeforeViewingDocuments() {
        JsonObject registration = BackendServer.registerCustomer(SOCIAL_ID, PHONE, null);
        // The transaction id from the registration is what the password screen must receive.
        String transactionId = registration.get("transaction_id").getAsString();
        OnboardResultActivity activity = open(OnboardResultActivity.Type.SUCCESS, transactionId, null);
        click(activity, R.id.bv_view_personal_document);
        // Viewing documents first asks to set a password; the dialog's positive button is pressed
        // through its inner layout_button view.
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.skip_and_remind_later)));
        ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();
        // A one-element array lets the lambda store the started intent it finds.
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        assertEquals(ResetPasswordActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(ResetPasswordActivity.Type.ONBOARD, next[0].getSerializableExtra("Type"));
        assertEquals(transactionId, next[0].getStringExtra("TransactionId"));

        // The member sets the password on the screen opened; its result comes back here.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next[0]).setup().get();
        // The new password is typed twice, matching, before creating it.
        LoginActivityTest.type(reset, R.id.pv_new_password, "246810");
        LoginActivityTest.type(reset, R.id.pv_retype_password, "246810");
        click(reset, R.id.bv_create_password);
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(reset.getString(R.string.congratulation)));
        // Moves the clock 6.5 seconds on past the congratulation, after which the password screen
        // finishes.
        LoginActivityTest.advance(6500);
        LocalBackend.waitUntil(reset::isFinishing);
        // Hands the password screen's result code and intent to this screen, as the system would
        // on return.
        shadowOf(activity).receiveResult(next[0], shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        LoginActivityTest.advance(300);
        // The backend now holds the new password, and this screen passes it on with the
        // "view_document" type.
        assertTrue(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).hasPassword("246810"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("view_document", result.getStringExtra("Type"));
        assertEquals("246810", result.getStringExtra("Password"));
    }

    @Test
    public void newMemberGoesShopping() {
        // No transaction id is needed to go shopping.
        OnboardResultActivity activity = open(OnboardResultActivity.Type.SUCCESS, null, null);
        click(activity, R.id.bv_experience_shopping);

        assertEquals("success", shadowOf(activity).getResultIntent().getStringExtra("Type"));
        assertEquals(SOCIAL_ID, shadowOf(activity).getResultIntent().getStringExtra("SocialId"));
    }

    @Test
    public void retryAfterAnErrorShowsSuccessOnceTheServerHasTheForm() {
        // Registering first means the server already has the form when the retry asks for it.
        BackendServer.registerCustomer(SOCIAL_ID, PHONE, null);
        ReworkResponse rework = Constants.GSON.fromJson("{\"organization_id\":\"7001\",\"isRework\":false}", ReworkResponse.class);
        OnboardResultActivity activity = open(OnboardResultActivity.Type.ERROR, null, rework);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bv_retry).getVisibility());
        click(activity, R.id.bv_retry);
        // The retry button going GONE is the sign that the retry succeeded.
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.bv_retry).getVisibility() == View.GONE);

        assertEquals(activity.getString(R.string.complete), ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
    }
}
