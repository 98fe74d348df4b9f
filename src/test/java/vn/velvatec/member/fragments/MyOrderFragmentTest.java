/*
 * Checks the order tab of MainActivity for a shop member. An order is placed through the shop
 * helpers, and the MyOrderFragment tab is taken from the host. Once its list has an adapter, the
 * first item must be that order. A fresh order lists as pending, and one canceled through
 * MagentoService lists as canceled.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.OrderAdapter;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.ui.ShopOrders;
import vn.velvatec.member.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MyOrderFragmentTest {

    /** The order tab of the signed-in member's dashboard (as the sign-in opens it), once the first page has loaded. */
    private static OrderAdapter myOrders() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyOrderFragment fragment = ShopOrders.tab(host, 1, MyOrderFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // The adapter is set only after the first page loads, so the counts below read loaded
        // data.
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        return (OrderAdapter) list.getAdapter();
    }

    @Test
    public void myOrdersListThePlacedOrder() {
        UserModel user = ShopOrders.member(true);
        CreateOrderModel placed = ShopOrders.placeOrder(user);

        OrderAdapter orders = myOrders();
        assertEquals(1, orders.getCount());
        // The placed order's increment id identifies it in the list.
        assertEquals(placed.getIncrementId(), orders.getItem(0).getIncrementId());
        assertEquals(Status.pending, orders.getItem(0).getStatus());
    }

    @Test
    public void aCanceledOrderIsListedAsCanceled() {
        UserModel user = ShopOrders.member(true);
        CreateOrderModel placed = ShopOrders.placeOrder(user);
        // The cancel is awaited before the screen is built, so the first load already sees the
        // canceled status.
        LocalBackend.<Void>awaitSuccess(callback -> MagentoService.getInstance().cancelOrder(placed.getOrderId(),
                placed.getIncrementId(), "Changed my mind", "123456", callback));

        Order order = myOrders().getItem(0);
        assertEquals(placed.getIncrementId(), order.getIncrementId());
        assertEquals(Status.canceled, order.getStatus());
    }
}
