/*
 * Robolectric tests of the OTP screen that confirms a registration form sent back for rework.
 * reworkOtp() registers a customer and moves the form to the rework state. It then reads the
 * onboarding status through MobileGatewayService and builds the intent from the resulting
 * ReworkResponse and EKYC data, with a changed full name. shown() waits until the resend hint is
 * visible. typeOtp() fills the digit fields and lets the half-second send delay pass. The tests
 * check a correct code, before and after a recreate, and a wrong code.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.MobileGatewayBackend;

/** account-9: confirming a form sent back for rework with the onboarding OTP, as CreateAccountActivity opens it (76). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class OnboardOTPActivityTest {
    /**
     * The same social id and phone identify the customer in the backend; the phone is also how
     * lastOtp finds the code sent.
     */
    private static final String SOCIAL_ID = "079200008888";
    private static final String PHONE = "0908888888";

    private static OnboardOTPActivity openForRework() {
        return shown(reworkOtp().get());
    }

    private static ActivityController<OnboardOTPActivity> reworkOtp() {
        // Registers the customer under organization code "7001", the code later passed to
        // checkOnboardStatus and to the CompanyLite.
        JsonObject registration = BackendServer.registerCustomer(SOCIAL_ID, PHONE, null, "Nguyen Lan", "1990-01-01", "7001");
        // The rework detail has no reasons and no step codes, only the submit transaction code.
        JsonObject detail = new JsonObject();
        detail.add("reasons", new JsonArray());
        detail.add("rework_step_code", new JsonArray());
        detail.addProperty("rework_submit_trans_code", "REWORK_OTP_SUBMIT");
        // Puts the registered form into the rework state, so the status check below reports a
        // rework.
        BackendServer.setFormState(registration.get("formId").getAsString(), MobileGatewayBackend.FORM_REWORK, detail);
        JsonObject status = LocalBackend.awaitSuccess(callback -> MobileGatewayService.getInstance().checkOnboardStatus("7001", PHONE, SOCIAL_ID, callback));
        // The raw status JSON is mapped onto ReworkResponse, whose form rework id and type go into
        // the onboarding body.
        ReworkResponse rework = Constants.GSON.fromJson(status, ReworkResponse.class);

        JsonObject data = new EKYCOnboardBody(SOCIAL_ID, PHONE, rework.getOrganizationId(), MOVIMemberApp.getInstance().getDeviceId_2(),
                rework.isRework(), rework.getFormReworkId(), rework.getFormReworkType()).getData();
        // The full name differs from the registered "Nguyen Lan", so the success test can see that
        // the reworked data reached the backend.
        data.addProperty("fullName", "Nguyen Thi Lan");
        Intent intent = new Intent().putExtra("SocialId", SOCIAL_ID).putExtra("Phone", PHONE)
                .putExtra("Company", new CompanyLite(1, "Velvatec Garment Co.", "7001"))
                .putExtra("ReworkResponse", rework).putExtra("OnboardData", Constants.GSON.toJson(data));
        // setup() returns the controller so the rotation test can call recreate() before the
        // screen is shown.
        return Robolectric.buildActivity(OnboardOTPActivity.class, intent).setup();
    }

    private static OnboardOTPActivity shown(OnboardOTPActivity activity) {
        // The resend hint turning visible is the sign that the screen is ready for input; 200 ms
        // more lets pending work finish.
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.tv_resend_otp_description).getVisibility() == View.VISIBLE);
        LocalBackend.idleFor(200);
        return activity;
    }

    /** Types the code; it is sent half a second after its last digit. */
    private static void typeOtp(OnboardOTPActivity activity, String otp) {
        // Each digit holder must already be laid out for findViewHolderForAdapterPosition to
        // return it, which the tall screen of the @Config qualifiers gives room for.
        RecyclerView digits = activity.findViewById(R.id.rv_otp_digit);
        for (int i = 0; i < otp.length(); i++) {
            ((EditText) digits.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.edit_digit)).setText(String.valueOf(otp.charAt(i)));
        }
        // Advances the main looper by the 500 ms the screen waits after the last digit before
        // sending.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    @Test
    public void memberConfirmsReworkedFormWithTheOtp() {
        // The device has its push token (FirebaseMessaging hands it over at start).
        MOVIMemberApp.getInstance().setFCMTokenFromPreferenceService("fcm-device-token");
        OnboardOTPActivity activity = openForRework();
        typeOtp(activity, BackendServer.lastOtp(PHONE));
        // Finishing is how the screen reports the outcome, so the test waits for it before reading
        // the result intent.
        EkycPhotoTest.waitAsTimePasses(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(OnboardResultActivity.Type.SUCCESS, result.getSerializableExtra("Type"));
        MobileGatewayBackend.Customer customer = BackendServer.mobileGateway().findBySocialId(SOCIAL_ID);
        assertEquals("Nguyen Thi Lan", customer.fullName);
        // A confirmed rework moves the form from FORM_REWORK to FORM_PROCESSING and stores the
        // changed full name.
        assertEquals(MobileGatewayBackend.FORM_PROCESSING, customer.form.state);
    }

    @Test
    public void theOtpIsConfirmedAfterARotation() {
        MOVIMemberApp.getInstance().setFCMTokenFromPreferenceService("fcm-device-token");
        // recreate() rebuilds the activity as a rotation would, before it is shown and the code is
        // typed.
        OnboardOTPActivity activity = shown(reworkOtp().recreate().get());
        typeOtp(activity, BackendServer.lastOtp(PHONE));
        EkycPhotoTest.waitAsTimePasses(activity::isFinishing);

        assertEquals(OnboardResultActivity.Type.SUCCESS, shadowOf(activity).getResultIntent().getSerializableExtra("Type"));
    }

    @Test
    public void wrongOtpIsShownAndTheFormStaysSentBack() {
        OnboardOTPActivity activity = openForRework();
        String otp = BackendServer.lastOtp(PHONE);
        // Picks a code that differs from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        typeOtp(activity, otp.equals("000000") ? "111111" : "000000");
        EkycPhotoTest.waitAsTimePasses(() -> ((TextView) activity.findViewById(R.id.tv_otp_error)).getText().length() > 0);

        assertTrue(((TextView) activity.findViewById(R.id.tv_otp_error)).getText().toString().contains("incorrect"));
        assertTrue(!activity.isFinishing());
        // A rejected code leaves the screen open and the form still in FORM_REWORK.
        assertEquals(MobileGatewayBackend.FORM_REWORK, BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).form.state);
    }
}
