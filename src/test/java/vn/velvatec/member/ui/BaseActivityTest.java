/*
 * Tests the behaviour every screen gets from BaseActivity and from the MOVIMemberApp hub. This
 * covers the maintenance dialog that closes the app, the invalid-token dialog that signs the
 * member out, a token failure on the home tab that shows no dialog, the confirm dialog, opening
 * screens for a result, and copying to the clipboard. Server answers are forced through the
 * BackendServer stub. Dialogs are found through Robolectric's ShadowDialog, and started activities
 * through shadowOf.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService;
import vn.velvatec.stubs.backend.BackendServer;

/** core-2, core-5, core-6: what every screen gets from BaseActivity and the app hub. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Builds the home screen with no sign-in set up here, so there is a current activity for the
     * app hub to work on.
     */
    private static HomeActivity openHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static android.app.Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static boolean tokenDialogShown(HomeActivity activity) {
        return shownDialog(activity, R.string.dialog_message_access_token_invalid) != null;
    }

    /**
     * Scans every dialog shown so far and returns the first one still showing whose message
     * exactly matches the string resource, or null if there is none. Dialogs without a message
     * view are skipped.
     */
    private static AlertDialog shownDialog(HomeActivity activity, int messageId) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null
                    && activity.getString(messageId).equals(message.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void maintenanceAnswerShowsTheMaintenanceDialogWhichClosesTheApp() {
        HomeActivity activity = openHome();
        LocalBackend.idleFor(300);
        // From this point the stub answers the gateway's calls with its maintenance status.
        BackendServer.setMaintenance(426);
        // Any gateway call will do. The callbacks are empty because only the dialog the app shows
        // is checked.
        MobileGatewayMemberInfoService.getInstance().getMemberProfile(new Callback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile result) {
            }

            @Override
            public void onFailed(Throwable throwable) {
            }
        });
        LocalBackend.waitUntil(() -> shownDialog(activity, R.string.dialog_message_under_maintain) != null);
        // The negative button of the maintenance dialog is the one that closes the app.
        shownDialog(activity, R.string.dialog_message_under_maintain).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LocalBackend.idleFor(10);
        Intent next;
        // Drains the activities the app started until it finds the FinishActivity intent, or none
        // is left. Intents without a component are skipped.
        do {
            next = shadowOf(MOVIMemberApp.getInstance()).getNextStartedActivity();
        } while (next != null && !FinishActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        assertTrue(next != null);
        // start-32: the app closes to the finish screen alone, which closes.
        int both = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each of them is set, whatever other flags the intent
        // carries.
        assertEquals(both, next.getFlags() & both);
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, next).setup().get();
        // FinishActivity finishes itself as soon as it is set up.
        assertTrue(finish.isFinishing());
    }

    @Test
    public void expiredSignInShowsTheInvalidTokenDialogWhoseOkLogsOut() {
        HomeActivity activity = HomeActivityTest.signedInHome("079090000070");
        LocalBackend.idleFor(300);
        // Every token the stub has issued stops being accepted.
        BackendServer.expireTokens();

        // The account tab reloads the profile with the expired sign-in.
        ((com.google.android.material.bottomnavigation.BottomNavigationView) activity.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.page_account);
        LocalBackend.waitUntil(() -> tokenDialogShown(activity));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LocalBackend.idleFor(10);

        assertNull(MOVIMemberApp.getInstance().getAccount());
        // After logout the app starts the home screen again.
        assertEquals(HomeActivity.class.getName(), Screens.nextStartedClass(activity));
    }

    @Test
    public void expiredSignInOnTheHomeTabStaysQuiet() {
        HomeActivity activity = HomeActivityTest.signedInHome("079090000072");
        LocalBackend.idleFor(300);
        BackendServer.expireTokens();
        AtomicBoolean failed = new AtomicBoolean();
        // The same expired call made directly while the home tab is showing reaches onFailed, but
        // brings up no dialog and keeps the account.
        MobileGatewayMemberInfoService.getInstance().getMemberProfile(new Callback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile result) {
            }

            @Override
            public void onFailed(Throwable throwable) {
                failed.set(true);
            }
        });
        LocalBackend.idleFor(500);
        assertTrue(failed.get());
        assertTrue(!tokenDialogShown(activity));
        assertTrue(MOVIMemberApp.getInstance().getAccount() != null);
    }

    @Test
    public void confirmDialogRunsTheActionOnYes() {
        HomeActivity activity = openHome();
        AtomicBoolean confirmed = new AtomicBoolean();
        // The action only runs from the dialog's positive button.
        MOVIMemberApp.getInstance().showConfirmDialog("Delete the address?", (dialog, which) -> confirmed.set(true));
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Delete the address?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idleFor(10);
        assertTrue(confirmed.get());
    }

    @Test
    public void screensOpenFromTheCurrentActivityWithExtras() {
        HomeActivity activity = openHome();
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("SocialId", "079090000071");
        MOVIMemberApp.getInstance().startActivityForResult(LoginActivity.class, extras, 73);
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        do {
            // Skips started intents that carry no component until the LoginActivity request
            // appears.
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null);
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("079090000071", started.intent.getStringExtra("SocialId"));
        // The request code given to the hub reaches the started-for-result record unchanged.
        assertEquals(73, started.requestCode);
        LocalBackend.idleFor(500);
    }

    @Test
    public void copiedTextLandsOnTheClipboard() {
        openHome();
        // The copied text should be the first item of the primary clip.
        MOVIMemberApp.getInstance().copyText("ORD-100000901");
        ClipboardManager clipboard = (ClipboardManager) MOVIMemberApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ORD-100000901", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        LocalBackend.idleFor(500);
    }
}
