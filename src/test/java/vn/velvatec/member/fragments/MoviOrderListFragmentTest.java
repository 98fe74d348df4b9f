/*
 * Builds a MoviOrderListFragment for one order type inside a SupplierAndProductActivity and reads
 * its list once the adapter is set. A member signs in and places one shop order first. Type 1, the
 * buy-now-pay-later tab, must list exactly that order, and type 2, the cash-advance tab, must list
 * none.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.ui.MoviMyOrdersActivityTest;
import vn.velvatec.member.ui.SupplierAndProductActivity;

@RunWith(RobolectricTestRunner.class)
public class MoviOrderListFragmentTest {

    /** One tab of the account's order pager, in a screen of the app. */
    private static RecyclerView ordersOfType(int orderType) {
        SupplierAndProductActivity host = Robolectric.buildActivity(SupplierAndProductActivity.class).setup().get();
        MoviOrderListFragment fragment = MoviOrderListFragment.newInstance(orderType, 1, null, false, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_order_list);
        // The adapter is set only after the orders load, so a null adapter means loading is still
        // under way, not that there are no orders.
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void theBuyNowPayLaterTabListsTheCustomersOrders() {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        // The listed item must carry the increment id returned when the order was placed.
        String incrementId = MoviMyOrdersActivityTest.placeOrder(account.getCustomerId(), 2001, 1, Collections.emptyList()).getIncrementId();

        ArrayRecyclerAdapter<?, ?> adapter = (ArrayRecyclerAdapter<?, ?>) ordersOfType(1).getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals(incrementId, ((Order) adapter.getItem(0)).getIncrementId());
    }

    @Test
    public void theCashAdvanceTabHasNoShopOrders() {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        MoviMyOrdersActivityTest.placeOrder(account.getCustomerId(), 2001, 1, Collections.emptyList());

        // An order was placed, so the empty count shows the type filter at work rather than an
        // empty account.
        assertEquals(0, ((ArrayRecyclerAdapter<?, ?>) ordersOfType(2).getAdapter()).getCount());
    }
}
