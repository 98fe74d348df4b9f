package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;

@RunWith(RobolectricTestRunner.class)
public class NewPasscodeActivityTest {

    /** Opened the way SignInActivity opens it for a member whose passcode is active. */
    private static NewPasscodeActivity open(UserModel user) {
        return Robolectric.buildActivity(NewPasscodeActivity.class, new Intent().putExtra("Type", NewPasscodeActivity.TYPE_AUTH)
                .putExtra("User", user).putExtra("LoginViaSocial", true)).setup().get();
    }

    @Test
    public void memberSignsInWithTheirPasscode() {
        UserModel user = SetUpPasswordActivityTest.oldMember("1357");
        MOVIMemberApp.getInstance().setCurrentUser(null);
        NewPasscodeActivity activity = open(user);
        PassCodeActivityTest.tapKeys(activity, "1357");
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        // No iCare member record is on file, so the app opens without one.
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(user.getId(), MOVIMemberApp.getInstance().getCurrentUser().getId());
    }

    @Test
    public void wrongPasscodeKeepsTheMemberSignedOut() {
        UserModel user = SetUpPasswordActivityTest.oldMember("1357");
        MOVIMemberApp.getInstance().setCurrentUser(null);
        vn.velvatec.member.services.PreferenceService.getInstance().removeUser();
        NewPasscodeActivity activity = open(user);
        PassCodeActivityTest.tapKeys(activity, "1358");
        LocalBackend.idleFor(1000);

        assertNull(Screens.nextStarted(activity));
        assertNull(MOVIMemberApp.getInstance().getCurrentUser());
    }
}
