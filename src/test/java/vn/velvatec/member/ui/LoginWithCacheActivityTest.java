/*
 * Tests the quick-login screen with the typing, clicking and error-reading helpers shared from
 * LoginActivityTest and with the stub backend. One test seeds a member remembered on the device,
 * so the screen forwards to the main screen during setup without any input. The other tests
 * register a customer with BackendServer, fill in the id and password, and check one of three
 * things: the outcome shown in the dialog text, the local id-length check, or the extras of the
 * forgotten-password intent.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;
import static vn.velvatec.member.ui.LoginActivityTest.click;
import static vn.velvatec.member.ui.LoginActivityTest.errorOf;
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

/** account-4: quick login for a cached user. */
@RunWith(RobolectricTestRunner.class)
public class LoginWithCacheActivityTest {

    @Test
    public void cachedUserGoesStraightToMain() {
        // An old-flow member signed in on this device earlier: the app keeps them.
        SetUpPasswordActivityTest.oldMember("1357");
        LoginWithCacheActivity activity = Robolectric.buildActivity(LoginWithCacheActivity.class).setup().get();

        // A finishing activity plus a started MainActivity shows the screen redirected straight
        // away instead of showing its form.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), Screens.nextStartedClass(activity));
    }

    @Test
    public void memberLogsInWithSocialIdAndPassword() {
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        LoginWithCacheActivity activity = Robolectric.buildActivity(LoginWithCacheActivity.class).setup().get();
        type(activity, R.id.iv_social_id, SOCIAL_ID);
        type(activity, R.id.iv_password, "246810");
        click(activity, R.id.bv_login);

        // Success is read from the dialog text and matched against the localized verify_success
        // string, so the check holds in any locale.
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.verify_success)));
    }

    @Test
    public void wrongPasswordShowsTheServersReason() {
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        LoginWithCacheActivity activity = Robolectric.buildActivity(LoginWithCacheActivity.class).setup().get();
        type(activity, R.id.iv_social_id, SOCIAL_ID);
        type(activity, R.id.iv_password, "135790");
        click(activity, R.id.bv_login);

        // The reason text comes from the server, so only the fragment "incorrect" is matched.
        LocalBackend.waitUntil(() -> Screens.dialogText().contains("incorrect"));
    }

    @Test
    public void socialIdOfWrongLengthIsRefusedBeforeSending() {
        LoginWithCacheActivity activity = Robolectric.buildActivity(LoginWithCacheActivity.class).setup().get();
        // Five digits fail the 9-or-12 length rule on the device, so no customer is registered:
        // the request is refused before any call.
        type(activity, R.id.iv_social_id, "12345");
        type(activity, R.id.iv_password, "246810");
        click(activity, R.id.bv_login);

        assertEquals(activity.getString(R.string.error_social_id_length_must_be_9_or_12), errorOf(activity, R.id.iv_social_id));
    }

    @Test
    public void forgottenPasswordOpensForgetPasswordWithTheTypedId() {
        LoginWithCacheActivity activity = Robolectric.buildActivity(LoginWithCacheActivity.class).setup().get();
        type(activity, R.id.iv_social_id, SOCIAL_ID);
        activity.findViewById(R.id.tv_forget_password).performClick();

        Intent next = Screens.nextStarted(activity);
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The typed id travels to the next screen in the "SocialId" extra.
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
    }
}
