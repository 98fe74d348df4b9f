/*
 * Registers a customer with no form record, runs the shared sign-in flow and checks that the first
 * screen started is MainActivity.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Test
    public void firstSignInOpensTheAppForAMemberWithoutICareForm() {
        // Only the customer is registered here, unlike the other sign-in tests, which also store a
        // form record.
        BackendServer.registerCustomer(SOCIAL_ID, SetUpPasswordActivityTest.PHONE, "246810");
        SignInActivity activity = SignInAccountRemainderTest.signIn();
        Intent next = SetUpPasswordActivityTest.awaitNext(activity);
        // A short idle lets trailing work run before the assertion.
        LocalBackend.idleFor(300);

        // No iCare registration form is on file for this member, so the app opens without one.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
