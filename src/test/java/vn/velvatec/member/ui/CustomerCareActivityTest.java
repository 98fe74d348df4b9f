/*
 * Checks, under Robolectric, that a signed-in member reaches customer care from the dashboard, and
 * that calling the hotline shows a confirmation dialog before the number goes to the dialer.
 * Robolectric records started activities instead of launching them, so the intent the dashboard
 * started is replayed to build the customer care screen.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;

/** support-27: the customer care of a signed-in member, opened from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCareActivityTest {

    @Test
    public void callCustomerCareOpensDialerWithHotline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, EkycIcmKycTest.signedIn("079090000091")).setup().get();
        LocalBackend.idleFor(50);
        main.findViewById(R.id.layout_customer_care).performClick();
        Intent next = EkycFlexibleOnboardTest.awaitStarted(main, CustomerCareActivity.class);
        CustomerCareActivity activity = Robolectric.buildActivity(CustomerCareActivity.class, next).setup().get();
        assertEquals("+84 10000000", ((TextView) activity.findViewById(R.id.tv_hotline)).getText().toString());

        activity.findViewById(R.id.btn_call).performClick();
        LocalBackend.idleFor(50);
        // The confirmation is looked up by the fragment tag "dialog". If it is not there after the
        // idle, findFragmentByTag returns null and the next line fails with a
        // NullPointerException.
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        confirm.getDialog().findViewById(R.id.btn_ok).performClick();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The hotline is shown as "+84 10000000" but dialled without its space, as
        // "tel:+8410000000".
        assertEquals("tel:+8410000000", dial.getDataString());
    }
}
