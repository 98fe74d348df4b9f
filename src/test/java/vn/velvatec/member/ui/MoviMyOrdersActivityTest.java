/*
 * Covers the order list. signedIn registers a customer, approves its sign-up form and signs in
 * through ShopOrders. placeOrder creates an order through the order service so the list has
 * content; other test classes reuse both helpers. The tests check three things: a row's status
 * text and the detail intent it starts; that a push arriving after a failed first load (the
 * backend in 503 maintenance) fills the list; and that a search entered before any successful load
 * is kept and applied when a tab switch reloads the list.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.models.mobilegateway.OptionValue;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.notifications.FCMMessageHandler;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class MoviMyOrdersActivityTest {

    /** An approved customer, signed in on the sign-in screen. */
    public static CustomerLoginResponse signedIn() {
        JsonObject registration = BackendServer.registerCustomer("079090005678", "0907654321", "secret123");
        // The registration's formId is used to mark the form approved before sign-in, so the
        // account that signs in is already approved.
        BackendServer.setFormState(registration.get("formId").getAsString(), "approved", null);
        return ShopOrders.signIn("079090005678", "secret123");
    }

    /** Places an order for one item with the chosen option values, picked up at MOVI centre 501. */
    public static MoviCreateOrder placeOrder(String customerId, long productId, int quantity, List<OptionValue> options) {
        // Most positional arguments are fixed. The ones that vary are the option values, the
        // customer id, the quantity and the product id, which is passed as a string. awaitSuccess
        // hands back the service's success value.
        return LocalBackend.awaitSuccess(callback -> MobileGatewayOrderService.getInstance().createCDOrder(options, 0, "12", 0,
                "", customerId, quantity, false, "", "501", 1, String.valueOf(productId), "", "", "", "",
                0, false, "", 0, null, callback));
    }

    private MoviMyOrdersActivity openOrders() {
        MoviMyOrdersActivity activity = Robolectric.buildActivity(MoviMyOrdersActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_order_list);
        // The adapter is only set once the first load has answered, so its presence marks the list
        // as ready.
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void myOrdersListsThePlacedOrderAndOpensItsDetail() {
        CustomerLoginResponse account = signedIn();
        MoviCreateOrder order = placeOrder(account.getCustomerId(), 2001, 1, Collections.emptyList());

        MoviMyOrdersActivity activity = openOrders();
        RecyclerView list = activity.findViewById(R.id.rv_order_list);
        assertEquals(1, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());
        // Measuring and laying out at 1080x1920 makes the RecyclerView create its row views;
        // without this, getChildAt(0) would have nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView status = list.getChildAt(0).findViewById(R.id.tv_order_status);
        assertEquals(activity.getString(R.string.order_status_pending), status.getText().toString());
        // Cross-checks that the shop stub holds the same order, by increment id, as pending,
        // matching the label on the row.
        assertEquals("pending", ShopCalls.current().orderStatus(order.getIncrementId()));

        list.getChildAt(0).performClick();
        AtomicReference<Intent> detail = new AtomicReference<>();
        // The click may start the detail screen only after posted work runs, so the intent is
        // polled; compareAndSet keeps the first intent found so a later poll cannot overwrite it.
        LocalBackend.waitUntil(() -> {
            detail.compareAndSet(null, Screens.nextStarted(activity));
            return detail.get() != null;
        });
        assertEquals(MoviOrderDetailActivity.class.getName(), detail.get().getComponent().getClassName());
        // The detail screen receives the whole Order as the serializable "Order" extra.
        assertEquals(order.getIncrementId(), ((Order) detail.get().getSerializableExtra("Order")).getIncrementId());
    }

    @Test
    public void anOrderPushAfterAFailedFirstLoadListsTheOrders() {
        CustomerLoginResponse account = signedIn();
        MoviCreateOrder order = placeOrder(account.getCustomerId(), 2001, 1, Collections.emptyList());
        // With the backend answering 503, the list's first load fails.
        BackendServer.setMaintenance(503);
        MoviMyOrdersActivity activity = Robolectric.buildActivity(MoviMyOrdersActivity.class).setup().get();
        // The first load is answered (with the maintenance error) meanwhile.
        LocalBackend.idleFor(500);
        BackendServer.setMaintenance(0);

        // The gateway pushes the order's notification while the list is open.
        long id = BackendServer.mobileGateway().notifyCustomer(Long.parseLong(account.getCustomerId()), "ORDER",
                "Your order " + order.getIncrementId() + " is confirmed", order.getIncrementId());
        Bundle push = new Bundle();
        push.putString("default", BackendServer.mobileGateway().pushMessage(id));
        // The message handler service is created by Robolectric and given the push directly, in
        // place of delivery by Firebase.
        Robolectric.buildService(FCMMessageHandler.class).create().get().onMessageReceived(new RemoteMessage(push));

        RecyclerView list = activity.findViewById(R.id.rv_order_list);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // One row means the push made the list load the order even though the first attempt had
        // failed.
        assertEquals(1, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());
    }

    @Test
    public void aSearchBeforeTheListHasLoadedIsAppliedWhenItLoads() {
        CustomerLoginResponse account = signedIn();
        placeOrder(account.getCustomerId(), 2001, 1, Collections.emptyList());
        BackendServer.setMaintenance(503);
        MoviMyOrdersActivity activity = Robolectric.buildActivity(MoviMyOrdersActivity.class).setup().get();
        // The first load is answered (with the maintenance error) meanwhile.
        LocalBackend.idleFor(500);
        BackendServer.setMaintenance(0);
        EditText search = activity.findViewById(R.id.et_search);
        search.setText("no such order");
        // IME_ACTION_SEARCH submits the query as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Going to another tab and back loads the first tab again.
        TabLayout tabs = activity.findViewById(R.id.tab_layout_order_filter);
        // Leaving tab 0 and coming back reloads it; "no such order" matches nothing, so 0 rows
        // shows the earlier search was kept and applied.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        RecyclerView list = activity.findViewById(R.id.rv_order_list);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());
    }
}
