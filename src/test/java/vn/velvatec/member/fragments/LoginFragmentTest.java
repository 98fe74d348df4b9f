/*
 * Hosts LoginFragment alone in a CustomerCareActivity and checks where its sign-in buttons lead.
 * The social-id button must open the phone input screen flagged for social login. The fingerprint
 * button, with no stored account, must open nothing and leave the host open.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.ui.CustomerCareActivity;
import vn.velvatec.member.ui.InputPhoneActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private static AppCompatActivity show() {
        AppCompatActivity host = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its buttons can be found as soon as
        // this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commitNow();
        return host;
    }

    @Test
    public void memberChoosesToSignInBySocialId() {
        AppCompatActivity host = show();
        host.findViewById(R.id.btn_login_via_social).performClick();
        Intent next = Screens.nextStarted(host);

        assertEquals(InputPhoneActivity.class.getName(), next.getComponent().getClassName());
        // The default of false means a missing extra fails the check.
        assertTrue(next.getBooleanExtra("LoginViaSocial", false));
    }

    @Test
    public void fingerprintWithoutAStoredAccountOpensNothing() {
        AppCompatActivity host = show();
        host.findViewById(R.id.btn_finger_print).performClick();

        assertNull(Screens.nextStarted(host));
        assertFalse(host.isFinishing());
    }
}
