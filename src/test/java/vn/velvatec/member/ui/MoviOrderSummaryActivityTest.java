/*
 * Checks the order summary screen that follows a placed order. A signed-in customer's order is
 * handed to MoviOrderSummaryActivity as an extra, and the screen fills in the pickup centre once
 * its data arrives. Tapping the watch-order button then starts HomeActivity with that order and
 * closes the summary.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;

@RunWith(RobolectricTestRunner.class)
public class MoviOrderSummaryActivityTest {

    @Test
    public void thePlacedOrderShowsTheCentreToCollectItFrom() {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        // The order is created through the shared helper of MoviMyOrdersActivityTest, so its
        // increment id can later be compared with what the summary passes on.
        MoviCreateOrder order = MoviMyOrdersActivityTest.placeOrder(account.getCustomerId(), 2002, 1, Collections.emptyList());

        // With PreOrder set to false, the summary is opened as for an ordinary order.
        Intent intent = new Intent().putExtra("CreateOrder", order).putExtra("PreOrder", false);
        MoviOrderSummaryActivity activity = Robolectric.buildActivity(MoviOrderSummaryActivity.class, intent).setup().get();
        TextView centre = activity.findViewById(R.id.tv_movi_center);
        // The centre name is filled only after setup returns, so the test waits for non-empty text
        // before reading either label.
        LocalBackend.waitUntil(() -> centre.getText().length() > 0);

        assertEquals("MOVI Center District 1", centre.getText().toString());
        assertEquals("12 Le Loi, District 1, Ho Chi Minh City",
                ((TextView) activity.findViewById(R.id.tv_address_detail)).getText().toString());

        // "Watch order": the tap lands on the ButtonView's inner button.
        activity.findViewById(R.id.bv_watch_order).findViewById(R.id.layout_button).performClick();
        Intent home = Screens.nextStarted(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeActivity.Type.VIEW_ORDER, home.getSerializableExtra("Type"));
        // Comparing increment ids ties the Order extra to the order placed above, not just to any
        // order.
        assertEquals(order.getIncrementId(), ((Order) home.getSerializableExtra("Order")).getIncrementId());
        // The summary closes itself when it hands over to the home screen.
        assertTrue(activity.isFinishing());
    }
}
