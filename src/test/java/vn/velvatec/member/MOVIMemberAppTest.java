/*
 * Robolectric tests of the app object: what start-up leaves in place, the two ways a member leaves
 * the account (logout from Home's Account tab, sign-out from the main shell), how the
 * customer-care number follows the user's country, and how the device id is kept. Tests drive real
 * screens by clicking views and confirming dialogs. They then check what the app object,
 * preferences and backend hold, and which screen was started next. Waits and idles go through
 * LocalBackend because requests and database work finish off the test thread.
 */
package vn.velvatec.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.notifications.FCMMessageHandler;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.HomeActivityTest;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.ui.SetUpPasswordActivityTest;
import vn.velvatec.member.ui.HomeActivity;
import vn.velvatec.member.ui.LoginActivity;
import vn.velvatec.member.ui.WelcomeActivity;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.stubs.backend.BackendServer;

/** core-1, core-4: the application's start, sign-out and logout (the forced close, start-32: BaseActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class MOVIMemberAppTest {

    /**
     * Records whether a FinishEvent reached the default EventBus while this listener was
     * registered; the flag is atomic because EventBus's default POSTING mode delivers on whatever
     * thread posted the event.
     */
    public static class FinishListener {
        final AtomicBoolean received = new AtomicBoolean();

        @Subscribe
        public void onFinish(FinishEvent event) {
            received.set(true);
        }
    }

    /**
     * Reads the application's queue of started activities, for starts made without an activity,
     * such as logout called on the app object; each call takes one intent off the queue and
     * returns null once the queue is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void appStartSetsUpLanguageRealmClientsAndRelationships() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        // The test expects start-up to leave the default locale's language as English.
        assertEquals("en", java.util.Locale.getDefault().getLanguage());
        assertEquals(6, app.relationships.size());
        // The gateway client answers from the backend it was pointed at.
        LocalBackend.<vn.velvatec.core.models.mobilegateway.MoviClientParams>awaitSuccess(callback -> MobileGatewayService.getInstance().getMobileParams(callback));
    }

    @Test
    public void logoutClearsTheAccountAndOpensHome() {
        // Starts from a Home screen with an account already signed in, built by HomeActivityTest's
        // helper.
        HomeActivity home = HomeActivityTest.signedInHome("079090000010");
        // Firebase Messaging hands the app this device's token; the app registers it for the account.
        Robolectric.buildService(FCMMessageHandler.class).create().get().onNewToken("device-token-1");
        // Token registration finishes asynchronously, so the test waits for exactly one
        // registration before logging out; the last assertion compares against this count.
        LocalBackend.waitUntil(() -> BackendServer.mobileGateway().pushRegistrations().size() == 1);
        // Registered before the logout click so the FinishEvent can be caught.
        FinishListener listener = new FinishListener();
        EventBus.getDefault().register(listener);

        // Logout at the end of the Account tab's menu, confirmed.
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_account);
        // Gives the tab switch time to load the account menu before the list is read.
        LocalBackend.idleFor(50);
        RecyclerView menu = home.findViewById(R.id.rv_account_menu_item);
        // Seven rows are expected; the logout entry is the last one, at adapter position 6.
        LocalBackend.waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 7);
        // RecyclerView creates view holders only during layout, so without this measure and a
        // 4000-pixel-tall layout findViewHolderForAdapterPosition could return null for the
        // seventh row.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 4000);
        menu.findViewHolderForAdapterPosition(6).itemView.performClick();
        LocalBackend.idleFor(50);
        // Confirms in the latest dialog; the click goes to the layout_button view inside the
        // bv_positive view.
        ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();
        LocalBackend.idleFor(50);

        // Unregistered before the asserts so events from later tests never reach this listener.
        EventBus.getDefault().unregister(listener);
        assertTrue(listener.received.get());
        // After logout the account is gone, and Home, not Login, is the next screen started.
        assertNull(MOVIMemberApp.getInstance().getAccount());
        assertEquals(HomeActivity.class.getName(), Screens.nextStartedClass(home));
        // Home keeps the member's registration form in the device's history (to follow its
        // status); with a registration on the device the push registration is kept.
        assertEquals(1, MOVIMemberApp.getInstance().getRegisterHistory().size());
        // Waits a further 300 ms so any push-registration change the logout sends has time to
        // reach the backend before the count is checked again.
        LocalBackend.idleFor(300);
        assertEquals(1, BackendServer.mobileGateway().pushRegistrations().size());
    }

    @Test
    public void logoutToAGivenScreenOpensThatScreen() {
        // The start is made from the app object, so the application's queue is read rather than an
        // activity's.
        MOVIMemberApp.getInstance().logout(LoginActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signOutForgetsTheUserAndOpensWelcome() {
        // Stores a member through SetUpPasswordActivityTest's helper before the shell is built, so
        // there is a user to sign out.
        SetUpPasswordActivityTest.oldMember("1357");
        MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
        shell.findViewById(R.id.layout_sign_out).performClick();
        LocalBackend.idleFor(50);
        // Every AlertDialog still showing gets its positive button pressed, so the confirmation is
        // accepted whichever dialog was created last.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        LocalBackend.idleFor(50);

        // Sign-out must clear both the in-memory user and the one stored in preferences.
        assertNull(MOVIMemberApp.getInstance().getCurrentUser());
        assertNull(PreferenceService.getInstance().getUser());
        assertEquals(WelcomeActivity.class.getName(), Screens.nextStartedClass(shell));
    }

    /** A rule of the hub: the stand-in's members are all Vietnamese, so a Lao member is given as their record reads. */
    @Test
    public void hotlineFollowsTheMembersCountry() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        // With no user set, the default number is returned; setting a user whose country_code is
        // la must switch it, so the lookup follows the user's country.
        assertEquals("+84 10000000", app.getCSPhoneNumber());
        app.setCurrentUser(vn.velvatec.member.utils.Constants.GSON.fromJson(
                "{\"id\":8,\"country_code\":\"la\",\"store_code\":\"la\"}", UserModel.class));
        assertEquals("+856 20 0000000", app.getCSPhoneNumber());
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        // The first call creates the id; the second must return the same value, and preferences
        // must hold it too, where later reads find it.
        String first = app.getDeviceId_2();
        assertNotNull(first);
        assertEquals(first, app.getDeviceId_2());
        assertEquals(first, PreferenceService.getInstance(app).getDeviceId());
    }
}
