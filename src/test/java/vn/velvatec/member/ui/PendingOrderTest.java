/*
 * Tests the pending-order card on the Overall page of MainActivity. dashboardWithPendingOrder
 * places an order, opens the dashboard and waits until the card shows that order's increment id.
 * Cancel goes through a reason dialog and SetUpPasswordActivity (request 8); confirm goes through
 * AuthenticatePassCodeActivity (request 20). The result is handed back, and the server status and
 * the card are checked. find searches nested fragment managers, because OverallFragment may sit
 * below another fragment.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.OverallFragment;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.stubs.backend.ShopCalls;

/** start-22: the pending order on the old dashboard's Overall page, confirmed or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderTest {

    /**
     * A member with an order waiting signs in: his dashboard (opened as after the sign-in) shows
     * the pending order it loads.
     */
    private static ActivityController<MainActivity> dashboardWithPendingOrder(String[] incrementId) {
        // The order is placed before the dashboard opens, so its first load finds it.
        UserModel user = ShopOrders.member(true);
        incrementId[0] = ShopOrders.placeOrder(user).getIncrementId();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView orderId = overall(controller.get()).getView().findViewById(R.id.tv_order_approve_order_id);
        // The card shows the increment id exactly, so matching it proves this order was loaded and
        // not another.
        LocalBackend.waitUntil(() -> incrementId[0].equals(orderId.getText().toString()));
        return controller;
    }

    /**
     * Depth-first search: a fragment of the wanted type is returned at once; otherwise only added
     * fragments have their child managers searched. Null means no match anywhere.
     */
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
        // The page may be attached after setup, so the search is repeated until it finds the
        // fragment.
        LocalBackend.waitUntil(() -> find(activity.getSupportFragmentManager(), OverallFragment.class) != null);
        return (OverallFragment) find(activity.getSupportFragmentManager(), OverallFragment.class);
    }

    /** The passcode screen the dashboard opened for a result (the very intent). */
    private static Intent passcodeScreen(MainActivity activity, Class<?> screen, int requestCode) {
        // The one-element array lets the polling lambda keep the intent it found.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        LocalBackend.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(screen.getName(), next[0].intent.getComponent().getClassName());
        // The request code ties the screen to the action: 8 for the cancel passcode, 20 for the
        // confirm PIN.
        assertEquals(requestCode, next[0].requestCode);
        return next[0].intent;
    }

    /** The card reloads the member's last pending order: there is none left. */
    private static void assertCardGone(MainActivity activity) {
        View card = overall(activity).getView().findViewById(R.id.layout_order);
        LocalBackend.waitUntil(() -> card.getVisibility() == View.GONE);
        // The extra idle lets the card's reload finish within the test.
        LocalBackend.idleFor(200);
    }

    @Test
    public void memberCancelsThePendingOrderWithAReason() {
        String[] incrementId = new String[1];
        ActivityController<MainActivity> controller = dashboardWithPendingOrder(incrementId);
        MainActivity activity = controller.get();
        overall(activity).getView().findViewById(R.id.btn_cancel).performClick();
        // The reason picker is a DialogFragment added under the tag "dialog".
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment reasons = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((Spinner) reasons.getDialog().findViewById(R.id.spin_reason)).setSelection(1);
        // The idle lets the spinner's selection be delivered before the cancel button reads it.
        LocalBackend.idleFor(50);
        reasons.getDialog().findViewById(R.id.btn_cancel).performClick();
        // The member confirms with his passcode.
        Intent confirm = passcodeScreen(activity, SetUpPasswordActivity.class, 8);
        // The dashboard is paused, as it would be under the passcode screen, before that screen is
        // built.
        controller.pause();
        SetUpPasswordActivity passcode = Robolectric.buildActivity(SetUpPasswordActivity.class, confirm).setup().get();
        ((EditText) passcode.findViewById(R.id.edit_password)).setText(ShopOrders.PASSCODE);
        passcode.findViewById(R.id.btn_confirm).performClick();
        LocalBackend.waitUntil(passcode::isFinishing);
        // handBack returns the passcode screen's result to the dashboard for request 8.
        ShopOrders.handBack(controller, confirm, passcode);
        // The wait is on leaving "pending", so a wrong final status fails the next assertion
        // instead of timing out.
        LocalBackend.waitUntil(() -> !"pending".equals(ShopCalls.current().orderStatus(incrementId[0])));
        assertEquals("canceled", ShopCalls.current().orderStatus(incrementId[0]));
        assertCardGone(activity);
    }

    @Test
    public void memberConfirmsThePendingOrderWithThePin() {
        String[] incrementId = new String[1];
        ActivityController<MainActivity> controller = dashboardWithPendingOrder(incrementId);
        MainActivity activity = controller.get();
        overall(activity).getView().findViewById(R.id.btn_confirm).performClick();
        // ShopOrders.confirmWithPin completes the PIN screen the dashboard started for request 20.
        ShopOrders.confirmWithPin(controller, passcodeScreen(activity, AuthenticatePassCodeActivity.class, 20));
        LocalBackend.waitUntil(() -> !"pending".equals(ShopCalls.current().orderStatus(incrementId[0])));
        assertEquals("processing", ShopCalls.current().orderStatus(incrementId[0]));
        assertCardGone(activity);
    }

    @Test
    public void aWrongPasscodeLeavesTheOrderPending() {
        String[] incrementId = new String[1];
        ActivityController<MainActivity> controller = dashboardWithPendingOrder(incrementId);
        MainActivity activity = controller.get();
        overall(activity).getView().findViewById(R.id.btn_confirm).performClick();
        Intent started = passcodeScreen(activity, AuthenticatePassCodeActivity.class, 20);
        controller.pause();
        AuthenticatePassCodeActivity pin = Robolectric.buildActivity(AuthenticatePassCodeActivity.class, started).setup().get();
        ((EditText) pin.findViewById(R.id.edit_pin_code)).setText("9999");
        ((EditText) pin.findViewById(R.id.edit_otp_code)).setText(ShopOrders.smsCode(started));
        // 9999 is a wrong passcode while the SMS code is the one sent, so only the passcode is at
        // fault.
        pin.findViewById(R.id.btn_confirm).performClick();
        CircularProgressButton confirm = pin.findViewById(R.id.btn_confirm);
        // Each poll advances time by 100 ms so delayed work on the PIN screen runs while waiting
        // for the button to go back to IDLE.
        LocalBackend.waitUntil(() -> {
            LoginActivityTest.advance(100);
            return confirm.getState() == CircularProgressButton.State.IDLE;
        });
        // The passcode screen refuses it and stays; nothing reaches the dashboard.
        assertFalse(pin.isFinishing());
        assertEquals("pending", ShopCalls.current().orderStatus(incrementId[0]));
        // The card is still visible because no result reached the dashboard.
        assertEquals(View.VISIBLE, overall(activity).getView().findViewById(R.id.layout_order).getVisibility());
        LocalBackend.idleFor(200);
    }
}
