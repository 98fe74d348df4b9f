/*
 * Checks the order detail screen, which is built from an Order passed as the "Order" extra. One
 * test cancels a freshly placed order in the shop stub, fetches it back through the order service,
 * and reads the status label. The other opens the status-history dialog from the detail fragment
 * and recreates the activity, as a screen rotation does. It then expects the dialog gone and the
 * status text unchanged.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.OrderStatusHistoryDialog;
import vn.velvatec.member.fragments.MoviOrderDetailFragment;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class MoviOrderDetailActivityTest {

    @Test
    public void aCanceledOrderShowsItsStatus() {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        MoviCreateOrder placed = MoviMyOrdersActivityTest.placeOrder(account.getCustomerId(), 2001, 1, Collections.emptyList());
        // The stub returns true when it cancelled the order with the given reason.
        assertTrue(ShopCalls.current().cancelOrder(placed.getIncrementId(), "Out of delivery area"));
        // The order is fetched after cancelling, so the Order passed to the screen carries the
        // canceled status.
        Order order = LocalBackend.awaitSuccess(callback ->
                MobileGatewayOrderService.getInstance().getOrderDetailByOrderNumber(placed.getIncrementId(), callback));

        MoviOrderDetailActivity activity = Robolectric.buildActivity(MoviOrderDetailActivity.class,
                new Intent().putExtra("Order", order)).setup().get();
        assertEquals(activity.getString(R.string.order_status_canceled),
                ((TextView) activity.findViewById(R.id.tv_order_status)).getText().toString());

    }

    @Test
    public void turningTheScreenWithTheStatusHistoryOpenKeepsTheOrder() {
        // ShopRemainderTest supplies an order that is already financed.
        Order order = ShopRemainderTest.financedOrder();
        ActivityController<MoviOrderDetailActivity> controller = Robolectric.buildActivity(MoviOrderDetailActivity.class,
                new Intent().putExtra("Order", order)).setup().visible();
        // The status is captured before recreation so it can be compared afterwards.
        String status = ((TextView) controller.get().findViewById(R.id.tv_order_status)).getText().toString();
        // The click target lives in the view of the fragment tagged "f0", so both the fragment and
        // its view are awaited.
        LocalBackend.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("f0") instanceof MoviOrderDetailFragment
                && controller.get().getSupportFragmentManager().findFragmentByTag("f0").getView() != null);
        controller.get().getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.layout_view_order_status_history).performClick();
        LocalBackend.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof OrderStatusHistoryDialog);

        // recreate() destroys the activity and rebuilds it from saved state, as a configuration
        // change does.
        MoviOrderDetailActivity turned = controller.recreate().get();
        LocalBackend.idleFor(200);
        // After the rebuild, no fragment is found under the dialog's tag.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(status, ((TextView) turned.findViewById(R.id.tv_order_status)).getText().toString());
    }
}
