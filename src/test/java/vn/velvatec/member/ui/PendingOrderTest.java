package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.OverallFragment;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.LoginResponse;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.ShopCalls;

/** start-22: the pending order on the old dashboard's Overall page, confirmed or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderTest {

    /** A member with an order waiting, as the Magento sign-in answers it, on the dashboard. */
    private static MainActivity dashboardWithPendingOrder(String[] incrementId) {
        UserModel user = ShopOrders.member(true);
        CreateOrderModel placed = ShopOrders.placeOrder(user);
        incrementId[0] = placed.getIncrementId();
        Order pending = LocalBackend.awaitSuccess((vn.velvatec.member.services.http.Callback<Order> callback) ->
                MagentoService.getInstance().getLastPendingOrder(callback));
        assertEquals(incrementId[0], pending.getIncrementId());
        MOVIMemberApp.getInstance().setLoginResponse(Constants.GSON.fromJson(
                "{\"last_pending_order\":" + Constants.GSON.toJson(pending) + "}", LoginResponse.class));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView orderId = overall(activity).getView().findViewById(R.id.tv_order_approve_order_id);
        LocalBackend.waitUntil(() -> incrementId[0].equals(orderId.getText().toString()));
        return activity;
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return fragment;
            if (fragment.isAdded()) {
                Fragment child = find(fragment.getChildFragmentManager(), type);
                if (child != null) return child;
            }
        }
        return null;
    }

    private static OverallFragment overall(MainActivity activity) {
        LocalBackend.waitUntil(() -> find(activity.getSupportFragmentManager(), OverallFragment.class) != null);
        return (OverallFragment) find(activity.getSupportFragmentManager(), OverallFragment.class);
    }

    private static void returnPin(MainActivity activity, Class<?> screen, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        LocalBackend.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(screen.getName(), next[0].intent.getComponent().getClassName());
        assertEquals(requestCode, next[0].requestCode);
        shadowOf(activity).receiveResult(next[0].intent, Activity.RESULT_OK, new Intent().putExtra("PinCode", "123456"));
    }

    /** The card reloads the member's last pending order: there is none left. */
    private static void assertCardGone(MainActivity activity) {
        View card = overall(activity).getView().findViewById(R.id.layout_order);
        LocalBackend.waitUntil(() -> card.getVisibility() == View.GONE);
        LocalBackend.idleFor(200);
    }

    @Test
    public void memberCancelsThePendingOrderWithAReason() {
        String[] incrementId = new String[1];
        MainActivity activity = dashboardWithPendingOrder(incrementId);
        overall(activity).getView().findViewById(R.id.btn_cancel).performClick();
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment reasons = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((Spinner) reasons.getDialog().findViewById(R.id.spin_reason)).setSelection(1);
        LocalBackend.idleFor(50);
        reasons.getDialog().findViewById(R.id.btn_cancel).performClick();
        returnPin(activity, SetUpPasswordActivity.class, 8);
        LocalBackend.waitUntil(() -> !"pending".equals(ShopCalls.current().orderStatus(incrementId[0])));
        assertEquals("canceled", ShopCalls.current().orderStatus(incrementId[0]));
        assertCardGone(activity);
    }

    @Test
    public void memberConfirmsThePendingOrderWithThePin() {
        String[] incrementId = new String[1];
        MainActivity activity = dashboardWithPendingOrder(incrementId);
        overall(activity).getView().findViewById(R.id.btn_confirm).performClick();
        returnPin(activity, AuthenticatePassCodeActivity.class, 20);
        LocalBackend.waitUntil(() -> !"pending".equals(ShopCalls.current().orderStatus(incrementId[0])));
        assertEquals("processing", ShopCalls.current().orderStatus(incrementId[0]));
        assertCardGone(activity);
    }

    @Test
    public void aWrongPinLeavesTheOrderPending() {
        String[] incrementId = new String[1];
        MainActivity activity = dashboardWithPendingOrder(incrementId);
        overall(activity).getView().findViewById(R.id.btn_confirm).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        LocalBackend.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        shadowOf(activity).receiveResult(next[0].intent, Activity.RESULT_OK, new Intent().putExtra("PinCode", "12"));
        LocalBackend.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("pending", ShopCalls.current().orderStatus(incrementId[0]));
        assertNotNull(overall(activity).getView().findViewById(R.id.layout_order));
        assertEquals(View.VISIBLE, overall(activity).getView().findViewById(R.id.layout_order).getVisibility());
    }
}
