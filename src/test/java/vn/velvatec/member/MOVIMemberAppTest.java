package vn.velvatec.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.FinishActivity;
import vn.velvatec.member.ui.HomeActivity;
import vn.velvatec.member.ui.LoginActivity;
import vn.velvatec.member.ui.WelcomeActivity;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.stubs.backend.BackendServer;

/** core-1, core-4, start-32: the application's start, sign-out, logout and forced close. */
@RunWith(RobolectricTestRunner.class)
public class MOVIMemberAppTest {

    public static class FinishListener {
        final AtomicBoolean received = new AtomicBoolean();

        @Subscribe
        public void onFinish(FinishEvent event) {
            received.set(true);
        }
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void appStartSetsUpLanguageRealmClientsAndRelationships() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        assertEquals("en", java.util.Locale.getDefault().getLanguage());
        assertEquals(6, app.relationships.size());
        // The gateway client answers from the backend it was pointed at.
        LocalBackend.<vn.velvatec.core.models.mobilegateway.MoviClientParams>awaitSuccess(callback -> MobileGatewayService.getInstance().getMobileParams(callback));
    }

    @Test
    public void logoutUnregistersPushClearsTheAccountAndOpensHome() {
        BackendServer.registerCustomer("079090000010", "0901000010", "secret123");
        CustomerLoginResponse account = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().customerLogin("079090000010", "secret123", callback));
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        app.setAccount(account);
        app.setFCMTokenFromPreferenceService("device-token-1");
        LocalBackend.<Void>awaitSuccess(callback -> MobileGatewayService.getInstance().pushNotificationRegister(account.getCustomerId(), callback));
        assertEquals(1, BackendServer.mobileGateway().pushRegistrations().size());
        FinishListener listener = new FinishListener();
        EventBus.getDefault().register(listener);

        app.logout();

        EventBus.getDefault().unregister(listener);
        assertTrue(listener.received.get());
        assertNull(app.getAccount());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        LocalBackend.waitUntil(() -> BackendServer.mobileGateway().pushRegistrations().isEmpty());
    }

    @Test
    public void logoutToAGivenScreenOpensThatScreen() {
        MOVIMemberApp.getInstance().logout(LoginActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signOutForgetsTheUserAndOpensWelcome() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        UserModel user = new UserModel();
        PreferenceService.getInstance(app).setUser(user);
        app.setCurrentUser(user);
        app.signOut();
        assertNull(app.getCurrentUser());
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forceCloseLeavesOnlyTheFinishScreenWhichCloses() {
        MOVIMemberApp.getInstance().forceCloseApp();
        Intent intent = nextStarted();
        assertEquals(FinishActivity.class.getName(), intent.getComponent().getClassName());
        int both = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(both, intent.getFlags() & both);
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
        assertTrue(finish.isFinishing());
    }

    @Test
    public void hotlineFollowsTheMembersCountry() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        assertEquals("+84 10000000", app.getCSPhoneNumber());
        app.setCurrentUser(vn.velvatec.member.utils.Constants.GSON.fromJson(
                "{\"id\":8,\"country_code\":\"la\",\"store_code\":\"la\"}", UserModel.class));
        assertEquals("+856 20 0000000", app.getCSPhoneNumber());
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        String first = app.getDeviceId_2();
        assertNotNull(first);
        assertEquals(first, app.getDeviceId_2());
        assertEquals(first, PreferenceService.getInstance(app).getDeviceId());
    }
}
