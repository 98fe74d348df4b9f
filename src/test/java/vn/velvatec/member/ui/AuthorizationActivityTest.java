/*
 * Robolectric tests of the authorization screen that confirms an update by SMS code. start builds
 * AuthorizationActivity with the old member and a UserInformation whose only field is a count of
 * tries left. The tests read the code from the stub backend's last SMS to the formatted phone and
 * type it with AuthenticateActivityTest.typeCode. A correct code finishes with RESULT_OK and the
 * phone, including after the screen is recreated, and with no tries left no SMS is sent at all.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.PHONE;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.UserInformation;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {

    private static ActivityController<AuthorizationActivity> start(int remainingTries) {
        // Gson builds the model from JSON holding only the count, so every other field keeps its
        // default.
        UserInformation information = Constants.GSON.fromJson("{\"count\":" + remainingTries + "}", UserInformation.class);
        return Robolectric.buildActivity(AuthorizationActivity.class, new Intent()
                .putExtra("User", SetUpPasswordActivityTest.oldMember(null)).putExtra("UserInformation", information)).setup();
    }

    private static AuthorizationActivity open(int remainingTries) {
        return start(remainingTries).get();
    }

    @Test
    public void memberConfirmsTheUpdateWithTheCodeReceivedBySms() {
        AuthorizationActivity activity = open(3);
        // A one-element array lets the lambda store the SMS it found, since a lambda can only
        // capture effectively final locals.
        String[] sms = new String[1];
        LocalBackend.waitUntil(() -> (sms[0] = BackendServer.b2b().lastSms(Utils.formatPhoneNumber(PHONE))) != null);
        AuthenticateActivityTest.typeCode(activity, sms[0].replaceAll("\\D", ""));
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PHONE, shadowOf(activity).getResultIntent().getStringExtra("Phone"));
    }

    @Test
    public void theCodeReceivedBeforeTheScreenTurnsStillConfirmsTheUpdate() {
        ActivityController<AuthorizationActivity> controller = start(3);
        String[] sms = new String[1];
        LocalBackend.waitUntil(() -> (sms[0] = BackendServer.b2b().lastSms(Utils.formatPhoneNumber(PHONE))) != null);
        // Recreated after the SMS arrives; the code from before the turn must still be accepted.
        controller.recreate();
        LocalBackend.idleFor(500);
        AuthorizationActivity activity = controller.get();
        AuthenticateActivityTest.typeCode(activity, sms[0].replaceAll("\\D", ""));
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void noTriesLeftSendsNoCode() {
        // A count of 0 leaves no tries, so no SMS is recorded and the screen stays open.
        AuthorizationActivity activity = open(0);
        LocalBackend.idleFor(500);

        assertNull(BackendServer.b2b().lastSms(Utils.formatPhoneNumber(PHONE)));
        assertFalse(activity.isFinishing());
    }
}
