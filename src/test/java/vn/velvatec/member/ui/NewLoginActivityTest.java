/*
 * A guest opens the shop from the landing's browse tile and leaves it with the back button. The
 * test checks the guest flag on the intent, the product search fragment in the container, and that
 * the screen finishes with RESULT_OK.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.SearchProductFragment;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

    @Test
    public void guestLeavesTheShopWithTheBackButton() {
        // The guest taps the browse tile of the landing's product chooser (request 60).
        WelcomeActivity landing = WelcomeActivityTest.landing();
        landing.findViewById(R.id.layout_error_1).performClick();
        // awaitNext returns the intent the landing starts next, once it has been started.
        Intent shop = SetUpPasswordActivityTest.awaitNext(landing);
        assertTrue(shop.getBooleanExtra("IsGuestLogin", false));
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class, shop).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof SearchProductFragment);
        activity.findViewById(R.id.btn_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Lets delayed work posted during the finish run for 300 ms inside the test.
        LocalBackend.idleFor(300);
    }
}
