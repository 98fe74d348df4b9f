package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.Utils;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NewAuthenticateActivityTest {
    private static final String PHONE = "0907654321";

    @Test
    public void applicantTypesTheOnboardingCodeReceivedBySms() {
        // The session started on the landing, which loads the client params; its sign-in step
        // chose the country, whose B2B address and account the SMS goes through.
        WelcomeActivityTest.signInStep();
        // Opened the way FlexibleOnboardFragment opens it, with the code it made.
        NewAuthenticateActivity activity = Robolectric.buildActivity(NewAuthenticateActivity.class, new Intent()
                .putExtra("Phone", PHONE).putExtra("VerificationCode", "5372").putExtra("TemplateCode", "VJA_ONBOARD_OTP")).setup().get();
        String[] sms = new String[1];
        LocalBackend.waitUntil(() -> (sms[0] = BackendServer.b2b().lastSms(Utils.formatPhoneNumber(PHONE))) != null);
        AuthenticateActivityTest.typeCode(activity, sms[0].replaceAll("\\D", ""));
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("Phone"));
    }
}
