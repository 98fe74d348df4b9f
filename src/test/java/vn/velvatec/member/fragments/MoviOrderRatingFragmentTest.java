/*
 * Checks MoviOrderRatingFragment on a real order. The member signs in and places an order, the
 * order detail is fetched from the order service by increment id, and the fragment built from it
 * is hosted in a SupplierAndProductActivity. A delivered order shows the review form, and sending
 * a four-star rating must show the member's review with its name and a relative date. An order not
 * yet delivered shows a warning and hides the form.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.ui.MoviMyOrdersActivityTest;
import vn.velvatec.member.ui.SupplierAndProductActivity;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class MoviOrderRatingFragmentTest {

    /** The rating tab of an order, in a screen of the app (its own host needs the order's loan). */
    private static MoviOrderRatingFragment ratingOf(String incrementId) {
        // newInstance takes a full Order, so the detail is fetched and awaited before the fragment
        // is built.
        Order order = LocalBackend.awaitSuccess(callback ->
                MobileGatewayOrderService.getInstance().getOrderDetailByOrderNumber(incrementId, callback));
        SupplierAndProductActivity host = Robolectric.buildActivity(SupplierAndProductActivity.class).setup().get();
        MoviOrderRatingFragment fragment = MoviOrderRatingFragment.newInstance(order);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void ratingADeliveredOrderShowsTheReview() {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        MoviCreateOrder placed = MoviMyOrdersActivityTest.placeOrder(account.getCustomerId(), 2002, 1, Collections.emptyList());
        // Only the stub's status changes here, so the fetch below returns the order as delivered.
        ShopCalls.current().setOrderStatus(placed.getIncrementId(), "delivered");

        MoviOrderRatingFragment fragment = ratingOf(placed.getIncrementId());
        View form = fragment.getView().findViewById(R.id.layout_review);
        // Waits for the member profile as well as the form, so the review is sent once the profile
        // has loaded.
        LocalBackend.waitUntil(() -> form.getVisibility() == View.VISIBLE && MOVIMemberApp.getInstance().getMemberProfile() != null);
        ((AppCompatRatingBar) fragment.getView().findViewById(R.id.rating_bar)).setRating(4);
        fragment.getView().findViewById(R.id.layout_send_review).performClick();

        View yourReview = fragment.getView().findViewById(R.id.layout_your_review);
        LocalBackend.waitUntil(() -> yourReview.getVisibility() == View.VISIBLE);
        assertEquals("Customer 079090005678", ((TextView) fragment.getView().findViewById(R.id.tv_review_name)).getText().toString());
        // The expected date is the relative span for now, in seconds. It matches only while the
        // review time and this check fall in the same span.
        assertEquals(Utils.convertToRelativeTimeSpan(System.currentTimeMillis() / 1000).toString(),
                ((TextView) fragment.getView().findViewById(R.id.tv_review_date)).getText().toString());
    }

    @Test
    public void anOrderNotYetDeliveredCannotBeRated() {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        MoviCreateOrder placed = MoviMyOrdersActivityTest.placeOrder(account.getCustomerId(), 2002, 1, Collections.emptyList());

        MoviOrderRatingFragment fragment = ratingOf(placed.getIncrementId());
        View warning = fragment.getView().findViewById(R.id.layout_warning);
        LocalBackend.waitUntil(() -> warning.getVisibility() == View.VISIBLE);
        // The review form must be hidden whenever the warning is shown.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.layout_review).getVisibility());
    }
}
