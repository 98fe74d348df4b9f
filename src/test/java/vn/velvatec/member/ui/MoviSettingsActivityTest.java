/*
 * Checks two settings of a signed-in member. The change-password row opens ResetPasswordActivity
 * in change mode for that member. The fingerprint switch stores, and later removes, the member's
 * security data in DatabaseService.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;
import static vn.velvatec.member.ui.LoginActivityTest.signIn;

import android.content.Intent;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MoviSettingsActivityTest {

    /**
     * Registers and signs in the member with the shared SOCIAL_ID before building the screen, so
     * the settings belong to a known account; each test calls it once.
     */
    private MoviSettingsActivity open() {
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        signIn(SOCIAL_ID, "246810");
        return Robolectric.buildActivity(MoviSettingsActivity.class).setup().get();
    }

    @Test
    public void memberOpensChangePassword() {
        MoviSettingsActivity activity = open();
        activity.findViewById(R.id.layout_change_password).performClick();

        Intent next = Screens.nextStarted(activity);
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ResetPasswordActivity.Type.CHANGE_PASSWORD, next.getSerializableExtra("Type"));
        // The social id is passed on so the password screen acts on the signed-in member.
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
    }

    @Test
    public void memberTurnsFingerprintLoginOnAndOff() {
        MoviSettingsActivity activity = open();
        CompoundButton fingerprint = activity.findViewById(R.id.sm_finger_print_authentication);
        fingerprint.setChecked(true);
        // Setting the switch in code fires its listener. The security data may be saved after that
        // call returns, so the test waits until it appears.
        LocalBackend.waitUntil(() -> DatabaseService.getInstance().getSecurityData(SOCIAL_ID) != null);
        assertNotNull(DatabaseService.getInstance().getSecurityData(SOCIAL_ID));

        fingerprint.setChecked(false);
        // Turning the switch off removes the entry, so the lookup returns to null.
        LocalBackend.waitUntil(() -> DatabaseService.getInstance().getSecurityData(SOCIAL_ID) == null);
        assertNull(DatabaseService.getInstance().getSecurityData(SOCIAL_ID));
    }
}
