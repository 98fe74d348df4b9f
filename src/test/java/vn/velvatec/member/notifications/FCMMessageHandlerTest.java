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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.HomeActivity;
import vn.velvatec.stubs.backend.BackendServer;

/** start-27, start-28: messages and new tokens handed over by Firebase Messaging. */
@RunWith(RobolectricTestRunner.class)
public class FCMMessageHandlerTest {

    public static CustomerLoginResponse signIn(String socialId) {
        BackendServer.registerCustomer(socialId, "0901" + socialId.substring(socialId.length() - 6), "secret123");
        CustomerLoginResponse account = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().customerLogin(socialId, "secret123", callback));
        MOVIMemberApp.getInstance().setAccount(account);
        return account;
    }

    private static FCMMessageHandler handler() {
        return Robolectric.buildService(FCMMessageHandler.class).create().get();
    }

    private static RemoteMessage message(String type, String id, String text) {
        // The gateway sends the payload as JSON under "default" (its SNS message format).
        JsonObject payload = new JsonObject();
        payload.addProperty("message_type", type);
        payload.addProperty("id", Long.parseLong(id));
        payload.addProperty("message", text);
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
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("icmApp", notification.getChannelId());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(42L, opened.getLongExtra("NotificationId", 0));
        int both = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(both, opened.getFlags() & both);
    }

    @Test
    public void pushWhileSignedOutShowsNoUnreadMark() {
        handler().onMessageReceived(message("ORDER", "43", "Your order was delivered"));
        assertFalse(MOVIMemberApp.getInstance().isHaveNotificationFromPreferenceService());
    }

    @Test
    public void forceLogoutPushSignsTheAccountOut() {
        signIn("079090000002");
        handler().onMessageReceived(message("FORCE_LOGOUT", "44", "Signed in on another device"));
        assertNull(MOVIMemberApp.getInstance().getAccount());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newTokenIsRegisteredForTheSignedInCustomer() {
        CustomerLoginResponse account = signIn("079090000003");
        handler().onNewToken("token-new-1");
        assertEquals("token-new-1", MOVIMemberApp.getInstance().getFCMTokenFromPreferenceService());
        LocalBackend.waitUntil(() -> !BackendServer.mobileGateway().pushRegistrations().isEmpty());
        JsonObject registration = BackendServer.mobileGateway().pushRegistrations().get(0);
        assertEquals("token-new-1", registration.get("deviceToken").getAsString());
        assertEquals(account.getCustomerId(), registration.get("customerId").getAsString());
    }

    @Test
    public void newTokenWithoutAnyCustomerIsOnlyStored() {
        handler().onNewToken("token-new-2");
        assertEquals("token-new-2", MOVIMemberApp.getInstance().getFCMTokenFromPreferenceService());
        LocalBackend.idleFor(200);
        assertTrue(BackendServer.mobileGateway().pushRegistrations().isEmpty());
    }
}
