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
    public void guestLeavesTheShopWithTheBackButtonAndMovesOnToSignIn() {
        LocalBackend.loadClientParams("vn");
        // Opened the way ChooseProductFragment opens it for a guest (request 60).
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class, new Intent().putExtra("IsGuestLogin", true)).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof SearchProductFragment);
        activity.findViewById(R.id.btn_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
