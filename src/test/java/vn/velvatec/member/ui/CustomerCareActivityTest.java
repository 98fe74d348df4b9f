package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

@RunWith(RobolectricTestRunner.class)
public class CustomerCareActivityTest {

    @Test
    public void callCustomerCareOpensDialerWithHotline() {
        ListIssueActivityTest.signIn();
        CustomerCareActivity activity = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        assertEquals("+84 10000000", ((TextView) activity.findViewById(R.id.tv_hotline)).getText().toString());

        activity.findViewById(R.id.btn_call).performClick();
        LocalBackend.idleFor(50);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        confirm.getDialog().findViewById(R.id.btn_ok).performClick();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+8410000000", dial.getDataString());
    }
}
