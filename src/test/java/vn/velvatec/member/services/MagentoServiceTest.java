/*
 * Tests the Magento client against the local backend, starting from the admin token that setup
 * obtains. Before each test the "vn" client params are loaded, which makes the first Magento call
 * and stores an admin token in PreferenceService; the tests read that token to show whether later
 * calls reuse it, drop it or replace it. The other tests check several behaviours: the website
 * list the client keeps, the location sent when an order is cancelled, the dialog and message for
 * expired tokens and maintenance, and how a company's service fee at social sign-in affects
 * product prices, both fresh and re-read from a reopened database.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.utils.Constants;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductList;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.MoviSettingsActivity;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.CoreCalls;

/** core-11, core-12: the Magento client over HttpService, its admin token and its error statuses. */
@RunWith(RobolectricTestRunner.class)
public class MagentoServiceTest {
    /**
     * The application singleton, refreshed before each test; its preferences hold the admin token
     * and the lists the assertions read.
     */
    private MOVIMemberApp app;

    @Before
    public void loadClientParams() {
        app = MOVIMemberApp.getInstance();
        // The first Magento call of the app: it fetches the admin token first.
        LocalBackend.loadClientParams("vn");
    }

    @Test
    public void laterCallsReuseTheAdminTokenOfTheFirst() {
        // The token is read before the call, so finding the same value afterwards shows
        // getListWebsite used the stored token instead of fetching another.
        String token = PreferenceService.getInstance(app).getMagentoToken();

        LocalBackend.<List<Website>>awaitSuccess(callback -> MagentoService.getInstance().getListWebsite(callback));

        // Without this check, two empty tokens would also pass the equality below.
        assertFalse(TextUtils.isEmpty(token));
        assertEquals(token, PreferenceService.getInstance(app).getMagentoToken());
    }

    @Test
    public void countriesAreKeptWithoutTheAdminWebsite() {
        LocalBackend.<List<Website>>awaitSuccess(callback -> MagentoService.getInstance().getListWebsite(callback));

        List<String> codes = new ArrayList<>();
        // The list is read back from preferences, not from the callback, so this checks what the
        // client stored.
        for (Website website : PreferenceService.getInstance(app).getListWebsite()) {
            codes.add(website.getCode());
        }
        // Only these three codes may be stored, in this order; an admin website entry or any other
        // code makes the list unequal.
        assertEquals(List.of("vn", "kh", "la"), codes);
    }

    @Test
    public void cancellingAnOrderRecordsWhereTheCustomerWas() {
        // The location is taken on the screen the customer is on.
        Robolectric.buildActivity(MoviSettingsActivity.class).setup();
        // The registration's formId is used to approve the form before the login below.
        JsonObject registration = BackendServer.registerCustomer("079090007777", "0907777777", "secret123");
        BackendServer.setFormState(registration.get("formId").getAsString(), "approved", null);
        CustomerLoginResponse account = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().customerLogin("079090007777", "secret123", callback));
        // Both the account and a current user with the same customer id are set, so the order and
        // the cancellation are tied to this customer.
        app.setAccount(account);
        app.setCurrentUser(Constants.GSON.fromJson("{\"id\": " + account.getCustomerId() + ", \"email\": \"an@example.com\"}", UserModel.class));
        // Places one unit of product "2001"; the returned order id and increment id are what
        // cancelOrder takes.
        MoviCreateOrder order = LocalBackend.awaitSuccess(callback -> MobileGatewayOrderService.getInstance().createCDOrder(
                new ArrayList<>(), 0, "12", 0, "", account.getCustomerId(), 1, false, "", "501", 1, "2001", "", "", "", "",
                0, false, "", 0, null, callback));
        // The device knows where it is.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The GPS fix is built after the fine-location permission is granted; its coordinates are
        // the ones the capture must carry to within 1e-6.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.7769);
        here.setLongitude(106.7009);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // The order id arrives as a string and is converted to a Long for cancelOrder.
        LocalBackend.<Void>awaitSuccess(callback -> MagentoService.getInstance().cancelOrder(Long.valueOf(order.getOrderId()),
                order.getIncrementId(), "Changed my mind", "1234", callback));
        // The capture reaches the backend separately from the cancel callback, so the test waits
        // until one exists before reading the first.
        LocalBackend.waitUntil(() -> !CoreCalls.current().captures().isEmpty());

        JsonObject capture = CoreCalls.current().captures().get(0);
        // The capture uses the keys "orderId", "customerId", "lat" and "long".
        assertEquals(order.getOrderId(), capture.get("orderId").getAsString());
        assertEquals(account.getCustomerId(), capture.get("customerId").getAsString());
        assertEquals(10.7769, capture.get("lat").getAsDouble(), 1e-6);
        assertEquals(106.7009, capture.get("long").getAsDouble(), 1e-6);
    }

    @Test
    public void expiredAdminTokenIsDroppedAndAsksToSignInAgain() {
        // A screen is set up first so the invalid-token dialog has somewhere to appear.
        Robolectric.buildActivity(MoviSettingsActivity.class).setup();
        // The token from setup, kept to show that the one fetched after the failure is different.
        String expired = PreferenceService.getInstance(app).getMagentoToken();
        BackendServer.expireTokens();

        LocalBackend.<List<Website>>awaitFailure(callback -> MagentoService.getInstance().getListWebsite(callback));
        // The dialog is posted to the main looper, so idling it lets dialogShown find the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Screens.dialogShown(app.getString(R.string.dialog_message_access_token_invalid)));
        // The next call fetches a new admin token.
        LocalBackend.<List<Website>>awaitSuccess(callback -> MagentoService.getInstance().getListWebsite(callback));
        // The success above, after the failure, means the expired token was dropped and a new one
        // stored.
        assertNotEquals(expired, PreferenceService.getInstance(app).getMagentoToken());
    }

    @Test
    public void serverUnderMaintenanceFailsWithTheMaintenanceMessage() {
        // With the backend answering 503, the failure's message is the app's maintenance string,
        // not the server's text.
        BackendServer.setMaintenance(503);

        Throwable error = LocalBackend.<List<Website>>awaitFailure(callback -> MagentoService.getInstance().getListWebsite(callback));

        assertEquals(app.getString(R.string.server_maintenance), error.getMessage());
    }

    /** A partner company's service fee, read at sign-in, is added to the prices its members see. */
    @Test
    public void memberOfACompanyWithAServiceFeeSeesPricesWithIt() {
        // The customer belongs to company "7002", whose fee is read at sign-in.
        BackendServer.registerCustomer("079090000222", "0909000222", null, "Tran Van B", "1990-01-01", "7002");
        // loginWithSocial yields the UserModel directly; here it carries the fee percent.
        UserModel user = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().loginWithSocial("079090000222", 1L, cb));
        app.setCurrentUser(user);

        // A fee of 2 means 2 percent.
        assertEquals(2, user.getServiceFeePercent());
        // A product parsed with price 1,000,000 reads back as 1,020,000, that is 1,000,000 plus 2
        // percent, because the current user set above carries the fee.
        assertEquals(1020000, Constants.GSON.fromJson("{\"price\":1000000}", Product.class).getPrice(), 0.01);
    }

    /** The products such a member's search stored carry the fee once when read back on a later launch. */
    @Test
    public void storedProductsOfAMemberWithAServiceFeeCarryTheFeeOnce() {
        BackendServer.registerCustomer("079090000222", "0909000222", null, "Tran Van B", "1990-01-01", "7002");
        app.setCurrentUser(LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().loginWithSocial("079090000222", 1L, cb)));
        // An empty search for page 1; its products are both returned and written to the database.
        ProductList list = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getListProduct("", null, null, null, 1, cb));
        // The first product, whose id is looked up again after the reopen.
        Product fetched = list.getProducts().get(0);

        // A later launch opens the database afresh, as a new process would.
        DatabaseService.instance = null;
        // Nulling the instance just above makes getInstance open the database anew, so this read
        // goes through storage, not a cached object.
        Product stored = DatabaseService.getInstance().getProductById(fetched.getId());
        // Equal prices mean the fee already in the stored price is not added again when it is read
        // back.
        assertEquals(fetched.getPrice(), stored.getPrice(), 0.01);
        // The original price is checked too, since it is stored alongside the price.
        assertEquals(fetched.getOrgPrice(), stored.getOrgPrice(), 0.01);
    }
}
