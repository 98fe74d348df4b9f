/*
 * Robolectric tests of the four-pin SMS code screen. open builds AuthenticateActivity with the
 * user and a code in its intent, then waits until the stub backend records an SMS to the member's
 * formatted phone. typeCode fills the four pins and confirms. The right code finishes the screen
 * with RESULT_OK and the phone, while a wrong one keeps it open with the pins cleared.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.core.Utils;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateActivityTest {

    /** Opened the way VerifyPhoneNumberActivity opens it, with the code it made. */
    private static AuthenticateActivity open(UserModel user, String code) {
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class,
                new Intent().putExtra("User", user).putExtra("VerificationCode", code)).setup().get();
        // Blocks until the SMS exists, so a test can read the code from it.
        LocalBackend.waitUntil(() -> BackendServer.b2b().lastSms(Utils.formatPhoneNumber(PHONE)) != null);
        return activity;
    }

    /**
     * The code needs at least four characters, one per pin: "4821" puts 4, 8, 2 and 1 in the four
     * fields. After Confirm it idles and advances the clock 1000 ms so delayed work runs.
     */
    static void typeCode(Activity activity, String code) {
        int[] pins = {R.id.edit_pin_1, R.id.edit_pin_2, R.id.edit_pin_3, R.id.edit_pin_4};
        for (int i = 0; i < pins.length; i++) {
            ((EditText) activity.findViewById(pins[i])).setText(code.substring(i, i + 1));
        }
        activity.findViewById(R.id.btn_confirm).performClick();
        LocalBackend.idleFor(500);
        LoginActivityTest.advance(1000);
    }

    @Test
    public void memberTypesTheCodeReceivedBySms() {
        AuthenticateActivity activity = open(oldMember(null), "4821");
        String sms = BackendServer.b2b().lastSms(Utils.formatPhoneNumber(PHONE));
        // Every non-digit is removed, so the typed code is what the SMS carries, which only works
        // if the SMS holds no other digits.
        typeCode(activity, sms.replaceAll("\\D", ""));
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("Phone"));
    }

    @Test
    public void wrongCodeKeepsTheMemberOnTheScreen() {
        AuthenticateActivity activity = open(oldMember(null), "4821");
        // 4822 differs in its last digit from the code passed in the intent.
        typeCode(activity, "4822");

        assertFalse(activity.isFinishing());
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_pin_1)).getText().toString());
    }
}
