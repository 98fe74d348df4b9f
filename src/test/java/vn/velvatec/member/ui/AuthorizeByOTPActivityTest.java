/*
 * Tests the OTP screen opened for a password reset. It is reached through LoginActivityTest's
 * forgot-password helpers, with the backend stub supplying the SMS code through
 * BackendServer.lastOtp. The tests cover three cases: the right code, which goes on to
 * ResetPasswordActivity; a wrong code, which is marked on the digits; and a resent code, after
 * which the first code no longer works. Every test first calls open, which registers the customer
 * and builds the activity.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;
import static vn.velvatec.member.ui.LoginActivityTest.advance;
import static vn.velvatec.member.ui.LoginActivityTest.typeOtp;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeByOTPActivityTest {
    private static final String PHONE = "0901234567";

    /** Opened by ForgetPasswordActivity, reached from the login screen's "Forgot password", after the server sent the reset OTP. */
    private AuthorizeByOTPActivity open() {
        // Each test registers the customer again, so it does not depend on state left by another
        // test.
        BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810");
        Intent intent = LoginActivityTest.forgotPassword(LoginActivityTest.passwordStep(SOCIAL_ID), PHONE);
        // The forgot-password flow must hand over the reset type; otherwise the screen would not
        // be in reset mode.
        assertEquals("RESET_PASS", intent.getStringExtra("Type"));
        AuthorizeByOTPActivity activity = Robolectric.buildActivity(AuthorizeByOTPActivity.class, intent).setup().get();
        advance(200);
        return activity;
    }

    private static int resendColour(AuthorizeByOTPActivity activity) {
        // The colour of the button background's top-left pixel stands in for its enabled state,
        // because the button is a custom layout and not a plain Button.
        BitmapDrawable background = (BitmapDrawable) activity.findViewById(R.id.bv_resend_otp).findViewById(R.id.layout_button).getBackground();
        return background.getBitmap().getPixel(0, 0);
    }

    @Test
    public void memberTypesTheSmsOtpAndGoesOnToSetANewPassword() {
        AuthorizeByOTPActivity activity = open();
        typeOtp(activity, R.id.rv_otp_digit, BackendServer.lastOtp(PHONE));
        advance(600);
        LocalBackend.waitUntil(() -> BackendServer.lastOtp(PHONE) != null && ((TextView) activity.findViewById(R.id.tv_otp_error)).getText().length() > 0);
        advance(1100);

        Intent next = Screens.nextStarted(activity);
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ResetPasswordActivity.Type.FORGET_PASSWORD, next.getSerializableExtra("Type"));
    }

    @Test
    public void wrongOtpIsMarkedOnTheDigits() {
        AuthorizeByOTPActivity activity = open();
        // Picks a code whose first digit differs from the real one, so it can never match: a real
        // "135790" gives "222222", and a real "246810" gives "111111".
        String wrong = BackendServer.lastOtp(PHONE).startsWith("1") ? "222222" : "111111";
        typeOtp(activity, R.id.rv_otp_digit, wrong);
        advance(600);
        TextView error = activity.findViewById(R.id.tv_otp_error);
        LocalBackend.waitUntil(() -> error.getText().length() > 0);

        assertTrue(error.getText().toString().contains("incorrect"));
        assertEquals(null, Screens.nextStarted(activity));
    }

    @Test
    public void resentOtpReplacesTheOldOne() {
        AuthorizeByOTPActivity activity = open();
        String first = BackendServer.lastOtp(PHONE);
        int waiting = resendColour(activity);
        // Moves past the resend countdown so that the button becomes usable.
        advance(62000);
        // Disabled during the countdown, the resend button does not look like the enabled one.
        assertNotEquals(waiting, resendColour(activity));
        activity.findViewById(R.id.bv_resend_otp).findViewById(R.id.layout_button).performClick();
        // Waits until the stub has issued a new code, so that the old one is known to be replaced.
        LocalBackend.waitUntil(() -> !first.equals(BackendServer.lastOtp(PHONE)));
        // Typing the first code after the resend must be rejected as incorrect.
        typeOtp(activity, R.id.rv_otp_digit, first);
        advance(600);
        TextView error = activity.findViewById(R.id.tv_otp_error);
        LocalBackend.waitUntil(() -> error.getText().length() > 0);

        assertTrue(error.getText().toString().contains("incorrect"));
    }
}
