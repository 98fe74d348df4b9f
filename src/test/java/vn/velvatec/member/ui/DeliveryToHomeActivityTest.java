/*
 * Checks how the home-delivery screen prices a chosen address. addressBookIn signs a member in,
 * creates one address in the given city through the order service, then reads back the address
 * list and a product. It packs them into the extras the screen is built with. openWithAddressIn
 * builds the screen and taps that address in its list. Each test then waits either for the screen
 * to finish with a result holding the centre and shipping amount, or for an ActionDialog when the
 * city has no centre.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.Collections;

import vn.velvatec.core.models.mobilegateway.MoviShippingInfo;
import vn.velvatec.core.models.mobilegateway.OptionValue;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.models.mobilegateway.MoviOrderSummary;
import vn.velvatec.member.models.mobilegateway.response.ListAddressCustomerResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayProductService;

@RunWith(RobolectricTestRunner.class)
public class DeliveryToHomeActivityTest {

    /** The delivery screen as the order form opens it, with the customer's one address in the city. */
    private static DeliveryToHomeActivity openWithAddressIn(String city) {
        // visible() attaches the activity's window, so the address list lays out rows that can be
        // found and clicked.
        DeliveryToHomeActivity activity = Robolectric.buildActivity(DeliveryToHomeActivity.class, addressBookIn(city)).setup().visible().get();
        View address = MoviOrderInformationActivityTest.find(activity.findViewById(R.id.rv_shipping_address), "Nguyen Van An");
        assertNotNull("the address is listed", address);
        address.performClick();
        return activity;
    }

    private static Intent addressBookIn(String city) {
        MoviMyOrdersActivityTest.signedIn();
        // The address is created before the list is fetched, so the book passed to the screen
        // contains it. The first and last name given here are the text the test later searches the
        // list for.
        LocalBackend.<MoviShippingInfo>awaitSuccess(callback -> MobileGatewayOrderService.getInstance().createCustomerAddress("", "",
                "0907654321", "Nguyen", "Van An", "vn", city, "District 1", "Ward Ben Nghe", "12 Nguyen Hue", "", "", true, callback));
        ListAddressCustomerResponse book = LocalBackend.awaitSuccess(callback -> MobileGatewayOrderService.getInstance().getListAddressCustomer(callback));
        Product product = LocalBackend.awaitSuccess(callback -> MobileGatewayProductService.getInstance().getProductDetail(1002, callback));
        // The keys must match the ones the screen reads. Casting the list to Serializable selects
        // the putExtra overload that accepts it.
        return new Intent().putExtra("MOVIShippingInfoList", (Serializable) book.getList())
                .putExtra("productionOption", (Serializable) Collections.singletonList(new OptionValue("1", "11")))
                .putExtra("Product", product).putExtra("Voucher", "");
    }

    @Test
    public void choosingAHomeAddressPricesTheDeliveryFromTheCityCentre() {
        DeliveryToHomeActivity activity = openWithAddressIn("Ho Chi Minh City");
        // Choosing the address is expected to price the delivery and close the screen by itself,
        // so the result is read only after the screen is finishing.
        LocalBackend.waitUntil(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("501", result.getStringExtra("MOVICenterAddressId"));
        assertEquals(30000, ((MoviOrderSummary) result.getSerializableExtra("MOVIOderSummary")).getShippingAmount());
    }

    @Test
    public void anAddressInACityWithoutACentreCannotBeDeliveredTo() {
        DeliveryToHomeActivity activity = openWithAddressIn("Da Nang");
        // For a city without a centre, the screen shows an ActionDialog under the tag "dialog" and
        // stays open instead of returning a result.
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ActionDialog);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anAddressChosenAfterTurningTheScreenIsStillPriced() {
        DeliveryToHomeActivity activity = Robolectric.buildActivity(DeliveryToHomeActivity.class, addressBookIn("Ho Chi Minh City"))
                .setup().visible().recreate().get();
        // The recreated screen gets time to list the addresses again before the row is searched
        // for.
        LocalBackend.idleFor(300);
        MoviOrderInformationActivityTest.find(activity.findViewById(R.id.rv_shipping_address), "Nguyen Van An").performClick();
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals("501", shadowOf(activity).getResultIntent().getStringExtra("MOVICenterAddressId"));
    }
}
