package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

/**
 * account-24: LoginFragment's phone login. Its fingerprint sign-in, with the demographic check
 * after it, is FingerprintLoginTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentAccountRemainderTest {

    /** The login screen, in a host of its own (no screen of the app shows it). */
    private static AppCompatActivity show() {
        AppCompatActivity host = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commitNow();
        return host;
    }

    @Test
    public void memberChoosesToSignInByPhone() {
        AppCompatActivity host = show();
        host.findViewById(R.id.btn_login_via_phone).performClick();
        Intent next = Screens.nextStarted(host);

        assertEquals(InputPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("LoginViaSocial", false));
    }
}
