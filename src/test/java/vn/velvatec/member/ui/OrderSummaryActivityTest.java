package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.ShopCalls;

/** shop-23: the old order summary places the order, then confirms it with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class OrderSummaryActivityTest {

    /** The summary as CreateOrderActivity opens it: phone picked up at iCare centre 501. */
    private static OrderSummaryActivity open(UserModel user) {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), OrderSummaryActivity.class)
                .putExtra("Customer", user).putExtra("Product", ShopOrders.phone())
                .putExtra("IcareCenterAddressId", 501L).putExtra("Pickup", true);
        OrderSummaryActivity activity = Robolectric.buildActivity(OrderSummaryActivity.class, intent).setup().get();
        TextView total = activity.findViewById(R.id.tv_order_total);
        LocalBackend.waitUntil(() -> total.getText().length() > 0);
        return activity;
    }

    @Test
    public void memberPlacesAndConfirmsTheOrderWithThePin() {
        UserModel user = ShopOrders.member(true);
        OrderSummaryActivity activity = open(user);
        assertEquals("Phone A1 64GB - SKU: PHONE-A1",
                ((TextView) activity.findViewById(R.id.layout_products).findViewById(R.id.tv_product_name)).getText().toString());
        activity.findViewById(R.id.btn_confirm).performClick();
        Intent passcode = ShopOrders.nextScreen(activity);
        assertEquals(AuthenticatePassCodeActivity.class.getName(), passcode.getComponent().getClassName());
        String incrementId = passcode.getStringExtra("OrderId");
        assertEquals("pending", ShopCalls.current().orderStatus(incrementId));

        shadowOf(activity).receiveResult(passcode, Activity.RESULT_OK, new Intent().putExtra("PinCode", "123456"));
        LocalBackend.waitUntil(() -> activity.isFinishing());
        assertEquals("processing", ShopCalls.current().orderStatus(incrementId));
        CreateOrderModel created = (CreateOrderModel) shadowOf(activity).getResultIntent().getSerializableExtra("CreateOrder");
        assertEquals(incrementId, created.getIncrementId());
        LocalBackend.idleFor(500);
    }

    /** A member whose form is not approved places the order (pending) and is asked to complete his form. */
    private static OrderSummaryActivity placedPending(String[] incrementId) {
        UserModel user = ShopOrders.member(false);
        ShopCalls.current().registerICareMember(ShopOrders.ORGANIZATION_ID, user.getId(), 8101);
        OrderSummaryActivity activity = open(user);
        activity.findViewById(R.id.btn_confirm).performClick();
        Intent passcode = ShopOrders.nextScreen(activity);
        incrementId[0] = passcode.getStringExtra("OrderId");
        shadowOf(activity).receiveResult(passcode, Activity.RESULT_OK, new Intent().putExtra("PinCode", "123456"));
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_my_order) != null);
        return activity;
    }

    @Test
    public void memberWithAnIncompleteFormCompletesItAfterOrdering() {
        String[] incrementId = new String[1];
        OrderSummaryActivity activity = placedPending(incrementId);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete_registration_form).performClick();
        Intent form = ShopOrders.nextScreen(activity);
        assertEquals(NewICareMemberNewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(true, form.getBooleanExtra("RegistrationForm", false));
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, new Intent());
        assertEquals(true, activity.isFinishing());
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
        assertEquals("canceled", ShopCalls.current().orderStatus(incrementId[0]));
        LocalBackend.idleFor(500);
    }

    private static void applyCode(OrderSummaryActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.edit_discount_code)).setText(code);
        activity.findViewById(R.id.btn_apply).performClick();
        CircularProgressButton apply = activity.findViewById(R.id.btn_apply);
        LocalBackend.waitUntil(() -> apply.getState() == CircularProgressButton.State.IDLE);
    }

    @Test
    public void aDiscountCodeLowersTheOrderPlaced() {
        UserModel user = ShopOrders.member(true);
        OrderSummaryActivity activity = open(user);
        applyCode(activity, "icare100k");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_discount_amount).getVisibility());
        assertEquals(AppUtils.formatCurrency(3890000, activity),
                ((TextView) activity.findViewById(R.id.tv_order_total)).getText().toString());

        activity.findViewById(R.id.btn_confirm).performClick();
        Intent passcode = ShopOrders.nextScreen(activity);
        Order placed = LocalBackend.awaitSuccess((Callback<Order> callback) ->
                MagentoService.getInstance().getOrderById(passcode.getStringExtra("OrderId"), callback));
        assertEquals(3890000, placed.getGrandTotal(), 0.5);
        assertEquals(100000, placed.getDiscountAmount(), 0.5);
        LocalBackend.idleFor(500);
    }

    @Test
    public void anUnknownDiscountCodeKeepsTheSummary() {
        UserModel user = ShopOrders.member(true);
        OrderSummaryActivity activity = open(user);
        applyCode(activity, "NOSUCHCODE");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_discount_amount).getVisibility());
        assertEquals(AppUtils.formatCurrency(3990000, activity),
                ((TextView) activity.findViewById(R.id.tv_order_total)).getText().toString());
        assertEquals("NOSUCHCODE", ((EditText) activity.findViewById(R.id.edit_discount_code)).getText().toString());
        LocalBackend.idleFor(500);
    }
}
