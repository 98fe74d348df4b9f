/*
 * Checks the gateway's rules for pricing, placing and confirming orders for a customer signed in
 * through MoviMyOrdersActivityTest.signedIn. Orders are placed through the create helper, which
 * fills createCDOrder's many fixed arguments and varies only the customer, product, quantity and
 * options. The cases are a sold-out option, a quantity over the credit limit when priced, credit
 * freed by cancelling an order, and a wrong password.
 */
package vn.velvatec.member.services.mobilegateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.OptionValue;
import vn.velvatec.core.models.mobilegateway.OrderList;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.MoviOrderSummary;
import vn.velvatec.member.ui.MoviMyOrdersActivityTest;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.stubs.backend.ShopCalls;

/** The rules the gateway applies when an order is priced and placed. */
@RunWith(RobolectricTestRunner.class)
public class MobileGatewayOrderServiceTest {
    /**
     * Option attribute "1" with value "11"; three units of product 1002 with it can be ordered.
     */
    private static final List<OptionValue> BLACK = Collections.singletonList(new OptionValue("1", "11"));
    /**
     * The same attribute with value "12", which is out of stock for product 1002.
     */
    private static final List<OptionValue> WHITE = Collections.singletonList(new OptionValue("1", "12"));

    /**
     * Wraps createCDOrder; the product id is passed as a string in the position the cancel test in
     * MagentoServiceTest also uses for "2001".
     */
    private static void create(String customerId, long productId, int quantity, List<OptionValue> options, Callback<MoviCreateOrder> callback) {
        MobileGatewayOrderService.getInstance().createCDOrder(options, 0, "12", 0, "", customerId, quantity, false, "", "501", 1,
                String.valueOf(productId), "", "", "", "", 0, false, "", 0, null, callback);
    }

    @Test
    public void aSoldOutOptionCannotBeOrdered() {
        String customerId = MoviMyOrdersActivityTest.signedIn().getCustomerId();
        Throwable error = LocalBackend.<MoviCreateOrder>awaitFailure(callback -> create(customerId, 1002, 1, WHITE, callback));
        assertTrue(error.getMessage(), error.getMessage().contains("out of stock"));
    }

    @Test
    public void anOrderOverTheCreditLimitIsRefusedWhenPriced() {
        String customerId = MoviMyOrdersActivityTest.signedIn().getCustomerId();
        // calculateCDOrder prices without placing; four units of 1002 are over the limit, while
        // three are accepted in the next test.
        Throwable error = LocalBackend.awaitFailure((Callback<MoviOrderSummary> callback) -> MobileGatewayOrderService.getInstance()
                .calculateCDOrder(BLACK, 0, "12", 0, "", customerId, 4, false, "", "501", 1, "1002", "", "", "", "", 0, null, callback));
        assertTrue(error.getMessage(), error.getMessage().contains("credit limit"));
    }

    @Test
    public void cancelingAnOrderFreesItsCreditForTheNextOne() {
        String customerId = MoviMyOrdersActivityTest.signedIn().getCustomerId();
        // Three units take up enough credit that the order of product 2001 just after fails.
        MoviCreateOrder first = LocalBackend.awaitSuccess(callback -> create(customerId, 1002, 3, BLACK, callback));
        assertNotNull(LocalBackend.awaitFailure((Callback<MoviCreateOrder> callback) -> create(customerId, 2001, 1, Collections.emptyList(), callback)));

        // The cancellation goes straight to the shop backend and returns true once it succeeds.
        assertTrue(ShopCalls.current().cancelOrder(first.getIncrementId(), "Too expensive"));
        // The same order that failed before now succeeds, showing the cancelled order's credit was
        // freed.
        LocalBackend.awaitSuccess((Callback<MoviCreateOrder> callback) -> create(customerId, 2001, 1, Collections.emptyList(), callback));
        // Page 1 of up to 10 pending orders; only the new order remains pending, so the total is
        // 1.
        OrderList pending = LocalBackend.awaitSuccess(callback -> MobileGatewayOrderService.getInstance().getOrderList(1, 10, 0, "pending", callback));
        assertEquals(1, pending.getTotal());
    }

    @Test
    public void aWrongPasswordDoesNotConfirmTheOrder() {
        MoviMyOrdersActivityTest.signedIn();
        // verifyCustomerPinCode is checked here with an account password.
        Throwable error = LocalBackend.<Void>awaitFailure(callback -> MobileGatewayOrderService.getInstance().verifyCustomerPinCode("wrong-pass", callback));
        assertEquals("The password is incorrect", error.getMessage());
    }
}
