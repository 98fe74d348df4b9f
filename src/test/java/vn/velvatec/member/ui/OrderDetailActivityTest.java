package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /** The detail as the order list opens it, once the order has loaded. */
    private static OrderDetailActivity open(String incrementId) {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), OrderDetailActivity.class).putExtra("IncrementId", incrementId);
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TextView orderId = activity.findViewById(R.id.tv_order_id);
        LocalBackend.waitUntil(() -> orderId.getText().length() > 0);
        return activity;
    }

    private static void confirmWithPin(OrderDetailActivity activity) {
        activity.findViewById(R.id.btn_confirm).performClick();
        Intent passcode = ShopOrders.nextScreen(activity);
        assertEquals(AuthenticatePassCodeActivity.class.getName(), passcode.getComponent().getClassName());
        shadowOf(activity).receiveResult(passcode, Activity.RESULT_OK, new Intent().putExtra("PinCode", "123456"));
        // The confirmation is posted 150 ms after the PIN comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void confirmingAPendingOrderWithThePinStartsIt() {
        UserModel user = ShopOrders.member(true);
        CreateOrderModel placed = ShopOrders.placeOrder(user);
        OrderDetailActivity activity = open(placed.getIncrementId());
        assertEquals(activity.getString(R.string.format_order_id, placed.getIncrementId()),
                ((TextView) activity.findViewById(R.id.tv_order_id)).getText().toString());

        confirmWithPin(activity);
        LocalBackend.waitUntil(() -> "processing".equals(ShopCalls.current().orderStatus(placed.getIncrementId())));
        // the app's answer arrives after the server has changed the order
        LocalBackend.waitUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        // the screen reloads the order: let that answer arrive within this test
        LocalBackend.idleFor(500);
    }

    @Test
    public void anOrderCanceledMeanwhileCannotBeConfirmed() {
        UserModel user = ShopOrders.member(true);
        CreateOrderModel placed = ShopOrders.placeOrder(user);
        OrderDetailActivity activity = open(placed.getIncrementId());
        ShopCalls.current().cancelOrder(placed.getIncrementId(), "Out of stock");

        confirmWithPin(activity);
        String refusal = activity.getString(R.string.confirm_order_failed);
        LocalBackend.waitUntil(() -> Screens.dialogShown(refusal));
        assertEquals("canceled", ShopCalls.current().orderStatus(placed.getIncrementId()));
        LocalBackend.idleFor(500);
    }
}
