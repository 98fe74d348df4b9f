/*
 * Opens OrderDetailActivity for an order placed through the shop backend and checks what its
 * product and shipment tabs render. Each test places an order, then moves its status or posts a
 * review through the backend calls. It then builds the detail screen with only the order's
 * increment id and picks a tab by position: 1 for products, 2 for shipment. Each tab's layout is
 * filled asynchronously, so the test waits for its first row before reading any of them.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.RatingModel;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.ui.ShopOrders;
import vn.velvatec.member.ui.ReviewActivityTest;
import vn.velvatec.member.ui.OrderDetailActivity;
import vn.velvatec.stubs.backend.ShopCalls;

/** The product and shipment tabs of OrderDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTabsTest {

    /** The order's detail, as the order list opens it, on the tab the member taps (repayment, product, shipment, support). */
    private static View tab(Order order, int position, Class<? extends Fragment> type) {
        // Only the increment id is passed, so the activity has to fetch the order from it.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), OrderDetailActivity.class).putExtra("IncrementId", order.getIncrementId());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Position and fragment type must agree: 1 with ProductInfoFragment and 2 with
        // ShipmentFragment in these tests.
        return ShopOrders.tab(detail, position, type).getView();
    }

    /**
     * Places an order for a member made with ShopOrders.member(true) and reads it back through the
     * order lookup by increment id. Tests therefore work on the order as the server reports it,
     * not on the placement result.
     */
    private static Order placedOrder() {
        UserModel user = ShopOrders.member(true);
        CreateOrderModel placed = ShopOrders.placeOrder(user);
        return LocalBackend.awaitSuccess(callback -> MagentoService.getInstance().getOrderById(placed.getIncrementId(), callback));
    }

    @Test
    public void theShipmentTabShowsWhenTheOrderIsReadyToPickUp() {
        Order order = placedOrder();
        // Moving the order to shipped is what the test expects to give the ready-to-pick-up step a
        // date.
        ShopCalls.current().setOrderStatus(order.getIncrementId(), "shipped");

        View view = tab(order, 2, ShipmentFragment.class);
        LinearLayout timeline = view.findViewById(R.id.layout_timeline);
        LocalBackend.waitUntil(() -> timeline.getChildCount() > 0);

        // Scans every timeline row and keeps the last one whose status equals the localized
        // ready-to-pick-up label; if no row matches, date stays null and the test fails at the
        // next step.
        String readyToPickUp = view.getContext().getString(R.string.ready_to_pickup);
        TextView date = null;
        for (int i = 0; i < timeline.getChildCount(); i++) {
            View row = timeline.getChildAt(i);
            if (readyToPickUp.equals(((TextView) row.findViewById(R.id.tv_status)).getText().toString())) {
                date = row.findViewById(R.id.tv_date);
            }
        }
        // The matched row's date must differ from the dash placeholder.
        assertNotEquals("-", date.getText().toString());
    }

    /** The server's history skips ready to ship; the step the tab adds for it comes after the order was placed, not before. */
    @Test
    public void aFailedDeliveryShowsItsStepsInTheOrderTheyHappened() {
        Order order = placedOrder();
        ShopCalls.current().setOrderStatus(order.getIncrementId(), "shipped");
        // Two status moves, shipped then delivery_failed; only the first two timeline rows are
        // checked below.
        ShopCalls.current().setOrderStatus(order.getIncrementId(), "delivery_failed");

        View view = tab(order, 2, ShipmentFragment.class);
        LinearLayout timeline = view.findViewById(R.id.layout_timeline);
        LocalBackend.waitUntil(() -> timeline.getChildCount() > 0);

        // Rows are checked by index, so a ready-to-ship step placed before pending fails this
        // first assertion.
        assertEquals(Status.pending.getName(), ((TextView) timeline.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        assertEquals(Status.ready_to_ship.getName(), ((TextView) timeline.getChildAt(1).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void theProductTabShowsTheProductsReviews() {
        Order order = placedOrder();
        ReviewActivityTest.signedInWithProfile();
        // The rating for product id 1001 is posted under the profile sign-in before the tab opens,
        // so the tab's first review load must already include it.
        LocalBackend.<Void>awaitSuccess(callback -> MagentoService.getInstance().postRating(
                new RatingModel(1001, "Worth it", "Works well.", 5), callback));

        View view = tab(order, 1, ProductInfoFragment.class);
        LinearLayout reviews = view.findViewById(R.id.layout_reviews);
        // Reviews load after the tab is shown; waiting for the first row avoids reading an empty
        // layout.
        LocalBackend.waitUntil(() -> reviews.getChildCount() > 0);

        // The product name comes from the fetched order, and the first review row carries the
        // title posted above.
        assertEquals("Phone A1 64GB", ((TextView) view.findViewById(R.id.tv_product_name)).getText().toString());
        assertEquals("Worth it", ((TextView) reviews.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
