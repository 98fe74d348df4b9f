/*
 * Robolectric tests of the order confirmation screen, which needs both the member's passcode and
 * an SMS code. open sets up the member with passcode "1357" and starts the screen with the phone,
 * the code "7315" and an order number. It then waits until the stub backend has sent an SMS.
 * confirm types both values and presses Confirm; a match finishes the screen with RESULT_OK, while
 * a wrong SMS code clears that field and keeps the screen open.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.PHONE;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.oldMember;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.core.Utils;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatePassCodeActivityTest {

    /** Opened the way the order screens open it: phone, their code and the order number. */
    private static ActivityController<AuthenticatePassCodeActivity> open() {
        // "1357" is the passcode the tests then type into the pin field.
        oldMember("1357");
        ActivityController<AuthenticatePassCodeActivity> controller = Robolectric.buildActivity(AuthenticatePassCodeActivity.class,
                new Intent().putExtra("Phone", PHONE).putExtra("VerificationCode", "7315").putExtra("OrderId", "100000123")).setup();
        // The SMS must be sent before the controller is handed back; the first test also checks
        // that it names the order.
        LocalBackend.waitUntil(() -> BackendServer.b2b().lastSms(Utils.formatPhoneNumber(PHONE)) != null);
        return controller;
    }

    /**
     * Idles 300 ms and advances the clock 1000 ms after Confirm so the check and any delayed work
     * complete.
     */
    static void confirm(Activity activity, String passcode, String code) {
        ((EditText) activity.findViewById(R.id.edit_pin_code)).setText(passcode);
        ((EditText) activity.findViewById(R.id.edit_otp_code)).setText(code);
        activity.findViewById(R.id.btn_confirm).performClick();
        LocalBackend.idleFor(300);
        LoginActivityTest.advance(1000);
    }

    @Test
    public void memberConfirmsAnOrderWithPasscodeAndSmsCode() {
        AuthenticatePassCodeActivity activity = open().get();
        assertTrue(BackendServer.b2b().lastSms(Utils.formatPhoneNumber(PHONE)).contains("100000123"));
        confirm(activity, "1357", "7315");
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The passcode typed is handed back to the caller as PinCode.
        assertEquals("1357", shadowOf(activity).getResultIntent().getStringExtra("PinCode"));
    }

    @Test
    public void smsCodeStillMatchesAfterTheScreenIsRecreated() {
        // The screen is recreated before typing, so "7315" still matching means the expected code
        // survives the recreation.
        AuthenticatePassCodeActivity activity = open().recreate().get();
        confirm(activity, "1357", "7315");
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("Phone"));
    }

    @Test
    public void wrongSmsCodeIsClearedAndNothingReturns() {
        AuthenticatePassCodeActivity activity = open().get();
        // 7316 is one digit off the expected 7315.
        confirm(activity, "1357", "7316");
        // Waits for the SMS code field to be emptied, the sign that the wrong code was rejected.
        LocalBackend.waitUntil(() -> ((EditText) activity.findViewById(R.id.edit_otp_code)).getText().length() == 0);

        assertFalse(activity.isFinishing());
    }
}
