/*
 * Robolectric tests of the phone check that the landing's sign-in opens for a first sign-in.
 * open() seeds an approved member and signs in with SOCIAL_ID, then builds this screen from the
 * intent the sign-in started. One test types the phone on file and reads the SMS the backend stub
 * recorded. It types that code on AuthenticateActivity, hands the code screen's result back by
 * hand, and checks what this screen returns. The other test types a different number and expects a
 * field error and no next screen.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.PHONE;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.awaitNext;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.Utils;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.stubs.backend.BackendServer;

/** account-22: the phone check of a first sign-in. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNumberActivityTest {

    /** The phone check the landing's sign-in opens for an approved member who has no passcode yet. */
    private static VerifyPhoneNumberActivity open() {
        SetUpPasswordActivityTest.approvedOldMember(null);
        Intent verify = awaitNext(WelcomeActivityTest.signIn(SOCIAL_ID));
        // This fails here if the sign-in routed somewhere else, instead of failing later on a view
        // that is not there.
        assertEquals(VerifyPhoneNumberActivity.class.getName(), verify.getComponent().getClassName());
        return Robolectric.buildActivity(VerifyPhoneNumberActivity.class, verify).setup().get();
    }

    @Test
    public void memberRetypesThePhoneOnFileAndConfirmsTheSmsCode() {
        VerifyPhoneNumberActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText(PHONE);
        activity.findViewById(R.id.btn_confirm).performClick();
        Intent next = awaitNext(activity);
        assertEquals(AuthenticateActivity.class.getName(), next.getComponent().getClassName());
        // The code step receives a four-character VerificationCode extra.
        assertEquals(4, next.getStringExtra("VerificationCode").length());

        AuthenticateActivity code = Robolectric.buildActivity(AuthenticateActivity.class, next).setup().get();
        String[] sms = new String[1];
        // On each poll the lambda stores the last SMS sent to the formatted phone in sms[0]. The
        // one-element array is needed because a lambda cannot assign a local variable. waitUntil
        // keeps polling until a message is there.
        LocalBackend.waitUntil(() -> (sms[0] = BackendServer.b2b().lastSms(Utils.formatPhoneNumber(PHONE))) != null);
        // Every non-digit is stripped, so only the digits of the SMS text are typed. For example,
        // "Code: 1234" gives "1234".
        AuthenticateActivityTest.typeCode(code, sms[0].replaceAll("\\D", ""));
        // The code screen finishing is the point at which its result code and intent are set.
        LocalBackend.waitUntil(code::isFinishing);
        // Robolectric does not deliver results between activities that were built separately. So
        // the code screen's result code and intent are passed to the phone screen by hand, with
        // next as the request intent.
        shadowOf(activity).receiveResult(next, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());

        // After the code is accepted, the phone screen sets RESULT_OK and puts the phone and the
        // signed-in member in its result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("Phone"));
        assertEquals(SOCIAL_ID, ((UserModel) shadowOf(activity).getResultIntent().getSerializableExtra("User")).getSocialId());
    }

    @Test
    public void anotherPhoneIsRefused() {
        VerifyPhoneNumberActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText("0907654321");
        activity.findViewById(R.id.btn_confirm).performClick();

        // The refusal appears as the error on the phone field itself, not as a dialog.
        assertEquals(activity.getString(R.string.error_phone_number_invalid), ((EditText) activity.findViewById(R.id.edit_phone_number)).getError().toString());
        // No next screen is started after the refusal.
        assertNull(Screens.nextStarted(activity));
    }
}
