/*
 * Tests OrderSummaryActivity as opened with a customer, a phone product, iCare centre address 501
 * and pickup, waiting until the total is shown. placedPending places and confirms an order for a
 * member registered as iCare member 8101 and waits for the dialog that offers to complete the form
 * or cancel the order. The increment id comes out through a one-element array because the helper
 * returns the activity. Two tests take each button of that dialog and check the next screen and
 * the order status. Two more apply discount codes and check the shown total against the order the
 * server stores.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.ShopCalls;

/**
 * shop-23: the old order summary's rules. Placing and confirming an order with the PIN, from the
 * form the summary is opened from, is CreateOrderActivityTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderSummaryActivityTest {

    /** The summary as CreateOrderActivity opens it: phone picked up at iCare centre 501. */
    private static ActivityController<OrderSummaryActivity> open(UserModel user) {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), OrderSummaryActivity.class)
                .putExtra("Customer", user).putExtra("Product", ShopOrders.phone())
                .putExtra("IcareCenterAddressId", 501L).putExtra("Pickup", true);
        ActivityController<OrderSummaryActivity> controller = Robolectric.buildActivity(OrderSummaryActivity.class, intent).setup();
        TextView total = controller.get().findViewById(R.id.tv_order_total);
        // The total is filled only after the summary has computed it, so every test starts from a
        // ready screen.
        LocalBackend.waitUntil(() -> total.getText().length() > 0);
        return controller;
    }

    /**
     * A member whose registration form the back office reopened places the order (pending),
     * confirms it with his passcode and the SMS code, and is asked to complete his form.
     */
    private static OrderSummaryActivity placedPending(String[] incrementId) {
        UserModel user = ShopOrders.member(false);
        // The member is registered under ShopOrders.ORGANIZATION_ID with iCare id 8101, the id
        // later expected in the form's ICareMember extra.
        ShopCalls.current().registerICareMember(ShopOrders.ORGANIZATION_ID, user.getId(), 8101);
        ActivityController<OrderSummaryActivity> controller = open(user);
        OrderSummaryActivity activity = controller.get();
        activity.findViewById(R.id.btn_confirm).performClick();
        Intent passcode = ShopOrders.nextScreen(activity);
        // The passcode screen's "OrderId" extra is what the tests then use to read the order
        // status, and is kept before the confirmation runs.
        incrementId[0] = passcode.getStringExtra("OrderId");
        ShopOrders.confirmWithPin(controller, passcode);
        // The wait ends only when the latest dialog contains btn_cancel_my_order, so an earlier
        // dialog without it does not end it.
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_my_order) != null);
        return activity;
    }

    @Test
    public void memberWithAnIncompleteFormIsSentToCompleteItAfterOrdering() {
        // The one-element array is filled by placedPending and read back here after the call.
        String[] incrementId = new String[1];
        OrderSummaryActivity activity = placedPending(incrementId);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete_registration_form).performClick();
        Intent form = ShopOrders.nextScreen(activity);
        assertEquals(NewICareMemberNewActivity.class.getName(), form.getComponent().getClassName());
        // getBooleanExtra defaults to false, so true proves "RegistrationForm" was set by the
        // summary.
        assertEquals(true, form.getBooleanExtra("RegistrationForm", false));
        assertEquals(8101, ((ICareMember) form.getSerializableExtra("ICareMember")).getId());
        // Going to complete the form leaves the placed order pending on the server.
        assertEquals("pending", ShopCalls.current().orderStatus(incrementId[0]));
        LocalBackend.idleFor(500);
    }

    @Test
    public void memberWithAnIncompleteFormCancelsTheOrderPlaced() {
        String[] incrementId = new String[1];
        OrderSummaryActivity activity = placedPending(incrementId);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_my_order).performClick();
        Intent home = ShopOrders.nextScreen(activity);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Cancelling from the dialog both sends the member home and cancels the order on the
        // server.
        assertEquals("canceled", ShopCalls.current().orderStatus(incrementId[0]));
        LocalBackend.idleFor(500);
    }

    private static void applyCode(OrderSummaryActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.edit_discount_code)).setText(code);
        activity.findViewById(R.id.btn_apply).performClick();
        // The apply button is a CircularProgressButton; its return to IDLE marks the end of the
        // code check, so callers read the screen only after it.
        CircularProgressButton apply = activity.findViewById(R.id.btn_apply);
        LocalBackend.waitUntil(() -> apply.getState() == CircularProgressButton.State.IDLE);
    }

    @Test
    public void aDiscountCodeLowersTheOrderPlaced() {
        UserModel user = ShopOrders.member(true);
        OrderSummaryActivity activity = open(user).get();
        // The known code takes 100,000 off: 3,990,000 without a code, as the next test shows,
        // becomes 3,890,000.
        applyCode(activity, "icare100k");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_discount_amount).getVisibility());
        assertEquals(AppUtils.formatCurrency(3890000, activity),
                ((TextView) activity.findViewById(R.id.tv_order_total)).getText().toString());

        activity.findViewById(R.id.btn_confirm).performClick();
        Intent passcode = ShopOrders.nextScreen(activity);
        Order placed = LocalBackend.awaitSuccess((Callback<Order> callback) ->
                MagentoService.getInstance().getOrderById(passcode.getStringExtra("OrderId"), callback));
        // Totals come back as doubles, so they are compared within 0.5.
        assertEquals(3890000, placed.getGrandTotal(), 0.5);
        assertEquals(100000, placed.getDiscountAmount(), 0.5);
        LocalBackend.idleFor(500);
    }

    @Test
    public void anUnknownDiscountCodeKeepsTheSummary() {
        UserModel user = ShopOrders.member(true);
        OrderSummaryActivity activity = open(user).get();
        applyCode(activity, "NOSUCHCODE");
        // An unknown code shows no discount row, keeps the total at 3,990,000 and leaves the typed
        // code in the field.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_discount_amount).getVisibility());
        assertEquals(AppUtils.formatCurrency(3990000, activity),
                ((TextView) activity.findViewById(R.id.tv_order_total)).getText().toString());
        assertEquals("NOSUCHCODE", ((EditText) activity.findViewById(R.id.edit_discount_code)).getText().toString());
        LocalBackend.idleFor(500);
    }
}
