/*
 * Feeds FCMMessageHandler, a Firebase messaging service built through Robolectric, with
 * RemoteMessages and new tokens, then checks what the app did: the unread flag, the posted
 * notifications and their tap intents, sign-out on a force-logout push, and token registration
 * with the gateway. Tests that need an account call signIn first, and the others run with none.
 * Every message carries its JSON payload under the bundle key "default". message builds that
 * payload by hand; pushed takes it from the gateway held by BackendServer for a notification
 * stored there.
 */
package vn.velvatec.member.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;
import vn.velvatec.member.ui.HomeActivity;
import vn.velvatec.member.ui.MoviMyOrdersActivityTest;
import vn.velvatec.member.ui.MoviOrderDetailActivity;
import vn.velvatec.stubs.backend.BackendServer;

/** start-27, start-28: messages and new tokens handed over by Firebase Messaging. */
@RunWith(RobolectricTestRunner.class)
public class FCMMessageHandlerTest {

    /**
     * Registers the social id with a phone number made from "0901" plus its last six characters,
     * e.g. "079090000001" gives "0901000001". It then logs in with the same password and makes the
     * returned account the app's. An id shorter than six characters makes substring throw.
     */
    public static CustomerLoginResponse signIn(String socialId) {
        BackendServer.registerCustomer(socialId, "0901" + socialId.substring(socialId.length() - 6), "secret123");
        CustomerLoginResponse account = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().customerLogin(socialId, "secret123", callback));
        MOVIMemberApp.getInstance().setAccount(account);
        return account;
    }

    private static FCMMessageHandler handler() {
        // Each call builds and creates a new service instance, so a test that calls it twice hands
        // its two pushes to two handlers.
        return Robolectric.buildService(FCMMessageHandler.class).create().get();
    }

    private static RemoteMessage message(String type, String id, String text) {
        // The gateway sends the payload as JSON under "default" (its SNS message format).
        JsonObject payload = new JsonObject();
        payload.addProperty("message_type", type);
        // The id is parsed to a number, so a non-numeric id throws NumberFormatException before
        // any message exists. It travels as a JSON number and comes back as the long extra
        // "NotificationId" checked below.
        payload.addProperty("id", Long.parseLong(id));
        payload.addProperty("message", text);
        // Every hand-built message refers to the same entity, "ORD-1"; only type, id and text vary
        // between tests.
        payload.addProperty("entity_id", "ORD-1");
        Bundle bundle = new Bundle();
        bundle.putString("default", payload.toString());
        return new RemoteMessage(bundle);
    }

    @Test
    public void orderPushMarksUnreadAndShowsNotificationOpeningHome() {
        signIn("079090000001");
        handler().onMessageReceived(message("ORDER", "42", "Your order was delivered"));
        // Woken by the push with no screen open, the app starts no service (Android forbids it there).
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        assertTrue(MOVIMemberApp.getInstance().isHaveNotificationFromPreferenceService());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, on channel "icmApp". Its content intent must
        // open HomeActivity with the push id and a fresh task.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("icmApp", notification.getChannelId());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(42L, opened.getLongExtra("NotificationId", 0));
        int both = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags requires both to be set while allowing any others, e.g. flags
        // 0x10008000 & both equals both, but 0x10000000 & both does not.
        assertEquals(both, opened.getFlags() & both);
    }

    @Test
    public void tappingTheOlderOfTwoPushesOpensItsOwnMessage() {
        signIn("079090000005");
        handler().onMessageReceived(message("ORDER", "45", "Your order was confirmed"));
        handler().onMessageReceived(message("ORDER", "46", "Your order was delivered"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two pushes must give two notifications, not one replacing the other. The older one is
        // found by its text, and its intent must still carry 45, not the newer 46.
        assertEquals(2, shadowOf(manager).size());
        Notification older = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("confirmed"))
                .findFirst().get();
        assertEquals(45L, shadowOf(older.contentIntent).getSavedIntent().getLongExtra("NotificationId", 0));
    }

    /** The app as Firebase hands it a push the server sent for one of its notifications. */
    private static RemoteMessage pushed(long notificationId) {
        // The payload is the one the gateway builds for that stored notification, so this path
        // exercises the gateway's own format rather than the hand-built one in message.
        Bundle bundle = new Bundle();
        bundle.putString("default", BackendServer.mobileGateway().pushMessage(notificationId));
        return new RemoteMessage(bundle);
    }

    @Test
    public void tappingAFreshOrderPushOpensThatOrder() {
        JsonObject registration = BackendServer.registerCustomer("079090000004", "0901000004", "secret123");
        // The registration's form is approved before logging in; approvedAt records the second
        // this happened.
        BackendServer.setFormState(registration.get("formId").getAsString(), "approved", null);
        // Whole seconds since the epoch, e.g. 12345678 ms gives 12345; the wait below spins until
        // the clock has moved past this second.
        long approvedAt = System.currentTimeMillis() / 1000;
        HomeActivity home = vn.velvatec.member.ui.HomeActivityTest.logIn("079090000004");
        String customerId = MOVIMemberApp.getInstance().getAccount().getCustomerId();
        // The order's increment id is what the push text, the push entity and the opened screen
        // are all matched on.
        MoviCreateOrder order = MoviMyOrdersActivityTest.placeOrder(customerId, 2001, 1, Collections.emptyList());
        // The app numbers the notifications it stores by the second they were sent (one of a second
        // replaces the other): the order's is sent after the second of the approval's.
        LocalBackend.waitUntil(() -> System.currentTimeMillis() / 1000 > approvedAt);
        // Stores an ORDER notification for the customer on the gateway and returns its id, which
        // pushed turns into the delivered payload.
        long id = BackendServer.mobileGateway().notifyCustomer(Long.parseLong(customerId), "ORDER",
                "Your order " + order.getIncrementId() + " is confirmed", order.getIncrementId());
        handler().onMessageReceived(pushed(id));
        // The push's notification is stored with the app's history, where the home shell looks it up.
        LocalBackend.waitUntil(() -> !MoviDatabaseService.getInstance(home).notificationDao().getAll().subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet().isEmpty());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // HomeActivity is launched with exactly the intent the tapped notification holds, as the
        // system would start it.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, opened).setup().get();
        // next is a one-slot array so the lambda can keep the last started intent. The wait ends
        // only once that intent targets MoviOrderDetailActivity, so other screens started first
        // are passed over.
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = vn.velvatec.member.Screens.nextStarted(activity)) != null
                && next[0].getComponent().getClassName().equals(MoviOrderDetailActivity.class.getName()));
        // The order detail screen receives the order as a Serializable "Order" extra, compared
        // here by increment id.
        assertEquals(order.getIncrementId(), ((vn.velvatec.core.models.mobilegateway.Order) next[0].getSerializableExtra("Order")).getIncrementId());
    }

    @Test
    public void pushWhileSignedOutShowsNoUnreadMark() {
        // With no signIn the app has no account in this test; the push is still handled but must
        // leave the unread flag false.
        handler().onMessageReceived(message("ORDER", "43", "Your order was delivered"));
        assertFalse(MOVIMemberApp.getInstance().isHaveNotificationFromPreferenceService());
    }

    @Test
    public void forceLogoutPushSignsTheAccountOut() {
        signIn("079090000002");
        handler().onMessageReceived(message("FORCE_LOGOUT", "44", "Signed in on another device"));
        // The force-logout push clears the account and starts HomeActivity as the next activity.
        assertNull(MOVIMemberApp.getInstance().getAccount());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newTokenIsRegisteredForTheSignedInCustomer() {
        CustomerLoginResponse account = signIn("079090000003");
        // Both token tests expect the token in preferences. With an account it is also registered
        // with the gateway asynchronously, which is why the test waits for the first registration.
        handler().onNewToken("token-new-1");
        assertEquals("token-new-1", MOVIMemberApp.getInstance().getFCMTokenFromPreferenceService());
        LocalBackend.waitUntil(() -> !BackendServer.mobileGateway().pushRegistrations().isEmpty());
        JsonObject registration = BackendServer.mobileGateway().pushRegistrations().get(0);
        assertEquals("token-new-1", registration.get("deviceToken").getAsString());
        // The registration must be tied to the customer id of the account signed in at the start.
        assertEquals(account.getCustomerId(), registration.get("customerId").getAsString());
    }

    @Test
    public void newTokenWithoutAnyCustomerIsOnlyStored() {
        handler().onNewToken("token-new-2");
        assertEquals("token-new-2", MOVIMemberApp.getInstance().getFCMTokenFromPreferenceService());
        // The absence of a call cannot be awaited, so the test idles a fixed 200 ms before
        // checking that no registration arrived.
        LocalBackend.idleFor(200);
        assertTrue(BackendServer.mobileGateway().pushRegistrations().isEmpty());
    }
}
