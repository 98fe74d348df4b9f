/*
 * Checks the app's local stores. PreferenceService keeps the account, gateway token and
 * first-launch flag in its backing file across a new singleton, and DatabaseService.clearDatabase
 * removes stored orders and notifications. A new process is imitated by nulling the static field
 * "instance" through reflection, which forces the next getInstance to read the file again. That
 * step depends on the field keeping that exact name.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;

/** core-19, core-20: the preferences file and the greenDAO/Realm database. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void signedInAccountAndTokenSurviveANewProcess() {
        BackendServer.registerCustomer("079090000040", "0901000040", "secret123");
        CustomerLoginResponse account = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().customerLogin("079090000040", "secret123", callback));
        // The account is stored through PreferenceService directly, and that call also keeps the
        // login token read back below.
        PreferenceService.getInstance(context()).setAccount(account);

        // A new process reads the same file again.
        ReflectionHelpers.setStaticField(PreferenceService.class, "instance", null);
        PreferenceService preferences = PreferenceService.getInstance(context());
        assertEquals(account.getCustomerId(), preferences.getAccount().getCustomerId());
        // The gateway token must equal the token of the login response.
        assertEquals(account.getToken(), preferences.getMobileGatewayToken());

        // logout must clear both the account and the token.
        preferences.logout();
        assertNull(preferences.getAccount());
        assertNull(preferences.getMobileGatewayToken());
    }

    @Test
    public void firstLaunchFlagIsSetUntilTheCarouselClearsIt() {
        PreferenceService preferences = PreferenceService.getInstance(context());
        // The flag is true on a fresh install; Robolectric starts each test with empty
        // preferences.
        assertTrue(preferences.isFirstTimeOpenApp());
        preferences.setFirstTimeOpenApp(false);
        ReflectionHelpers.setStaticField(PreferenceService.class, "instance", null);
        // After the reset the flag is read back from the file, so the false written above must
        // persist.
        assertTrue(!PreferenceService.getInstance(context()).isFirstTimeOpenApp());
    }

    @Test
    public void clearDatabaseEmptiesOrdersAndNotifications() {
        DatabaseService database = DatabaseService.getInstance();
        // The order is parsed with the app's Gson, so only the three fields in the JSON are set.
        vn.velvatec.member.models.Order order = Constants.GSON.fromJson(
                "{\"entity_id\":901,\"increment_id\":\"100000901\",\"status\":\"pending\"}", vn.velvatec.member.models.Order.class);
        database.addOrUpdateListOrder(Collections.singletonList(order));
        PushNotification notification = Constants.GSON.fromJson(
                "{\"id\":77,\"message_type\":\"ORDER\",\"message\":\"Order shipped\"}", PushNotification.class);
        database.addOrUpdateNotification(notification, 1000);
        // The notification is written asynchronously, so the test waits for its one row; the order
        // is read back at once.
        LocalBackend.waitUntil(() -> database.getListNotifications().size() == 1);
        assertEquals("100000901", database.getOrderByIncrementId("100000901").getIncrementId());

        database.clearDatabase();

        // After clearDatabase both stores must be empty: the order lookup gives null and the
        // notification list is empty.
        assertNull(database.getOrderByIncrementId("100000901"));
        assertTrue(database.getListNotifications().isEmpty());
    }
}
