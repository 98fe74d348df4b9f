/*
 * Robolectric tests of the phone sign-in screen. signInByPhone prepares an old member by calling
 * SetUpPasswordActivityTest.oldMember with null, sets the Vietnam website, builds the screen with
 * the number in the "Phone" extra and presses continue. Each test then checks which screen, if
 * any, the activity starts next.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.PHONE;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class InputPhoneActivityTest {

    /** Opened the way LoginFragment opens it, after the member picked Vietnam. */
    private static InputPhoneActivity signInByPhone(String phone) {
        SetUpPasswordActivityTest.oldMember(null);
        MOVIMemberApp.getInstance().setWebsite(Constants.GSON.fromJson("{\"id\":1,\"code\":\"vn\",\"name\":\"Vietnam\"}", Website.class));
        InputPhoneActivity activity = Robolectric.buildActivity(InputPhoneActivity.class, new Intent().putExtra("Phone", phone)).setup().get();
        activity.findViewById(R.id.btn_continue).performClick();
        return activity;
    }

    @Test
    public void memberWithoutPasscodeSignsInByPhoneAndGetsAnSmsCheck() {
        InputPhoneActivity activity = signInByPhone(PHONE);
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture locals that are effectively final.
        Intent[] next = new Intent[1];
        // Polls until the sign-in has answered and a next screen has been started.
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        assertEquals(AuthenticateActivity.class.getName(), next[0].getComponent().getClassName());
        // Only the length of the verification code is checked (4), not its value.
        assertEquals(4, next[0].getStringExtra("VerificationCode").length());
        assertEquals(PHONE, PreferenceService.getInstance().getPhoneNumber());
    }

    @Test
    public void unknownPhoneNumberStaysOnTheScreen() {
        InputPhoneActivity activity = signInByPhone("0988777666");
        // This waits a fixed time instead of using waitUntil, because the expected outcome is that
        // no screen starts, and there is nothing to poll for.
        LocalBackend.idleFor(1000);

        assertNull(Screens.nextStarted(activity));
        // The number that was typed is still in the field.
        assertEquals("0988777666", ((EditText) activity.findViewById(R.id.edit_social_id_or_phone)).getText().toString());
    }
}
