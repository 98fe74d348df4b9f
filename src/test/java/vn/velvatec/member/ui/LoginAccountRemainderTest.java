package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.ReworkCannotContactInstructionDialog;
import vn.velvatec.member.dialogs.ReworkInstructionDialog;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.MobileGatewayBackend;

/** account-3: LoginActivity's onboarding routes for a registration made on this device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class LoginAccountRemainderTest {
    private static final String SOCIAL_ID = "079200006666";
    private static final String PHONE = "0906666666";

    /** A member who registered on this device and whose form was sent back with this detail. */
    private static void registeredFormSentBack(JsonObject detail) {
        JsonObject registration = BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810", "Nguyen Lan", "1990-01-01", "7001");
        MOVIMemberApp.getInstance().addRegisterHistory(new RegisterHistory(SOCIAL_ID, PHONE, new CompanyLite(1, "Velvatec Garment Co.", "7001"),
                "1990-01-01", registration.get("transaction_id").getAsString(), registration.get("formId").getAsString(),
                registration.get("formType").getAsString(), registration.get("customer_id").getAsString()));
        BackendServer.setFormState(registration.get("formId").getAsString(), MobileGatewayBackend.FORM_REWORK, detail);
    }

    /** Opens the login screen and presses the button of the instruction dialog it shows. */
    private static LoginActivity openAndFollowInstruction(Class<?> dialogClass) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LocalBackend.waitUntil(() -> dialogClass.isInstance(activity.getSupportFragmentManager().findFragmentByTag("dialog")));
        LocalBackend.idleFor(300);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.bv_i_understood).findViewById(R.id.layout_button).performClick();
        return activity;
    }

    private static Intent awaitNext(Activity activity) {
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        return next[0];
    }

    @Test
    public void memberWhoseFormWasSentBackIsTakenToRework() {
        registeredFormSentBack(EkycReworkTest.personalInformationSentBack());

        Intent next = awaitNext(openAndFollowInstruction(ReworkInstructionDialog.class));

        assertEquals(ReworkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
        assertEquals(EkycCalls.REWORK_PERSONAL_INFO, ((ReworkResponse) next.getSerializableExtra("ReworkResponse")).getReasons().get(0).getStepCode());
        assertNotNull(next.getParcelableExtra("OnboardStepData"));
        LocalBackend.idleFor(300);
    }

    @Test
    public void memberWhoCouldNotBeReachedConfirmsThePhoneAndSeesTheResult() {
        JsonObject detail = new JsonObject();
        detail.add("reasons", new JsonArray());
        detail.add("rework_step_code", new JsonArray());
        detail.addProperty("rework_submit_trans_code", "REWORK_OTP_SUBMIT");
        detail.addProperty("isConfirmPhoneUsing", true);
        registeredFormSentBack(detail);

        LoginActivity activity = openAndFollowInstruction(ReworkCannotContactInstructionDialog.class);
        Intent otp = awaitNext(activity);
        assertEquals(OnboardOTPActivity.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getStringExtra("OnboardData").contains(SOCIAL_ID));

        // The OTP screen confirms the form; its outcome is shown on the result screen.
        shadowOf(activity).receiveResult(otp, Activity.RESULT_OK, new Intent()
                .putExtra("Type", OnboardResultActivity.Type.SUCCESS).putExtra("TransactionId", "tx-1"));
        LoginActivityTest.advance(300);
        Intent result = awaitNext(activity);
        assertEquals(OnboardResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(OnboardResultActivity.Type.SUCCESS, result.getSerializableExtra("Type"));
        assertEquals(PHONE, result.getStringExtra("Phone"));
        LocalBackend.idleFor(300);
    }

    @Test
    public void memberWhoseFormIsUnderReviewJustSeesTheLogin() {
        JsonObject registration = BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810", "Nguyen Lan", "1990-01-01", "7001");
        MOVIMemberApp.getInstance().addRegisterHistory(new RegisterHistory(SOCIAL_ID, PHONE, new CompanyLite(1, "Velvatec Garment Co.", "7001"),
                "1990-01-01", registration.get("transaction_id").getAsString(), registration.get("formId").getAsString(),
                registration.get("formType").getAsString(), registration.get("customer_id").getAsString()));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LocalBackend.idleFor(500);

        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(null, Screens.nextStarted(activity));
    }
}
