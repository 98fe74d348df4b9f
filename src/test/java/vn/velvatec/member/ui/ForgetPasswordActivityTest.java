/*
 * Robolectric tests of the forgotten-passcode screen against the stub backend. Each test registers
 * a customer born 1990-05-20, opens the screen with that customer's social id, types a phone and a
 * birth date, and taps the OTP button. A matching birth date leads to the OTP screen for a reset,
 * while a date one day off is refused and no OTP is sent.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;
import static vn.velvatec.member.ui.LoginActivityTest.type;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    private ForgetPasswordActivity open() {
        // The registered birth date 1990-05-20 is what the typed date is checked against.
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810", "Nguyen Van A", "1990-05-20", "7001");
        return Robolectric.buildActivity(ForgetPasswordActivity.class, new Intent().putExtra("SocialId", SOCIAL_ID)).setup().get();
    }

    @Test
    public void memberAsksForResetOtpWithPhoneAndBirthDate() {
        ForgetPasswordActivity activity = open();
        type(activity, R.id.iv_phone_number, "0901234567");
        // The screen takes day/month/year, so 20/05/1990 is the registered date.
        type(activity, R.id.iv_date_of_birth, "20/05/1990");
        activity.findViewById(R.id.layout_resend_otp).performClick();
        // Waits until the stub has issued an OTP to the phone, then idles so the next screen gets
        // started.
        LocalBackend.waitUntil(() -> BackendServer.lastOtp("0901234567") != null);
        LocalBackend.idleFor(200);

        Intent next = Screens.nextStarted(activity);
        assertEquals(AuthorizeByOTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RESET_PASS", next.getStringExtra("Type"));
        // The OTP screen is told this is a passcode reset and is given a transaction id.
        assertNotNull(next.getStringExtra("TransactionId"));
    }

    @Test
    public void birthDateOfAnotherPersonIsRefused() {
        ForgetPasswordActivity activity = open();
        type(activity, R.id.iv_phone_number, "0901234567");
        // One day later than the registered birth date.
        type(activity, R.id.iv_date_of_birth, "21/05/1990");
        activity.findViewById(R.id.layout_resend_otp).performClick();
        LocalBackend.waitUntil(() -> Screens.dialogText().contains("date of birth does not match"));

        // A refused request sends no OTP to the phone.
        assertTrue(BackendServer.lastOtp("0901234567") == null);
    }
}
