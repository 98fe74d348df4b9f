/*
 * Opens the settings list in MainActivity for a member signed in through
 * SetUpPasswordActivityTest.oldMember and checks four entries. These are the home address,
 * preferred talk time, language and the supporter entry behind a long press on the version row.
 * settings() returns the host activity and row() finds a row by its title. Each test then presses
 * a row and inspects the started intent, the dialog or the stored preference.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.AddressActivity;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.ui.PickTimeActivity;
import vn.velvatec.member.ui.SetUpPasswordActivityTest;
import vn.velvatec.stubs.backend.AccountCalls;

/** account-25: the address, contact time, language and supporter rows of the settings list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountRemainderTest {

    /** An old-flow member signs in; Settings in the old shell's menu: its settings list. */
    private static AppCompatActivity settings() {
        SetUpPasswordActivityTest.oldMember("1357");
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.layout_settings).performClick();
        // Idles for 50 so the settings list, shown after the menu tap, is in place before row()
        // looks it up.
        LocalBackend.idleFor(50);
        return host;
    }

    /** The row whose title is this text. */
    private static View row(AppCompatActivity host, int titleId) {
        RecyclerView list = host.findViewById(R.id.recycler_view);
        // A layout 6000 pixels tall lets the RecyclerView bind enough rows to reach the lower
        // ones, such as the version row; a row that is not bound is reported as missing.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            // Compares against the localized title string; rows with no title view are skipped.
            if (title != null && host.getString(titleId).contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        // The message carries the title's text, so a failure names the missing row.
        throw new AssertionError("no row " + host.getString(titleId));
    }

    @Test
    public void memberOpensTheirHomeAddress() {
        AppCompatActivity host = settings();
        row(host, R.string.home_address).performClick();
        Intent next = Screens.nextStarted(host);

        assertEquals(AddressActivity.class.getName(), next.getComponent().getClassName());
        // The address screen receives the member's home address, whose id here is 1.
        assertEquals(1, ((ShippingInfo) next.getSerializableExtra("Address")).getId());
    }

    @Test
    public void memberOpensTheirPreferredTalkTime() {
        AppCompatActivity host = settings();
        row(host, R.string.preferred_talk_time).performClick();
        Intent next = Screens.nextStarted(host);

        assertEquals(PickTimeActivity.class.getName(), next.getComponent().getClassName());
        // The preference handed on has the talk-time title as its type.
        assertEquals(host.getString(R.string.preferred_talk_time), ((UserModel.Preference) next.getSerializableExtra("Preference")).getType());
    }

    @Test
    public void memberSwitchesTheLanguageAndTheAppReopens() {
        AppCompatActivity host = settings();
        row(host, R.string.settings_language).performClick();
        // Picks the third language in the dialog's list, which stores the code vi and restarts
        // MainActivity.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        assertEquals("vi", PreferenceService.getInstance().getLanguageCode());
        assertEquals(MainActivity.class.getName(), Screens.nextStartedClass(host));
    }

    @Test
    public void memberNamesTheEmployeeWhoHelpedThem() {
        AppCompatActivity host = settings();
        UserModel user = vn.velvatec.member.MOVIMemberApp.getInstance().getCurrentUser();
        // A long press on the version row opens the supporter email dialog; idling the main looper
        // lets it show.
        row(host, R.string.version).performLongClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.edit_email)).setText("lan.nguyen@icarebenefits.vn");
        // Accepting the email leads to a second dialog, whose positive button confirms it; the
        // test then waits until the supporter reaches the backend.
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LocalBackend.waitUntil(() -> AccountCalls.supporterOf(user.getId()) != null);

        assertEquals("lan.nguyen@icarebenefits.vn", AccountCalls.supporterOf(user.getId()));
        // The member is also marked as supported in local preferences, keyed by user id.
        assertTrue(PreferenceService.getInstance().isSupported(user.getId()));
    }

    @Test
    public void emailOutsideTheCompanyIsRefused() {
        AppCompatActivity host = settings();
        row(host, R.string.version).performLongClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = input.findViewById(R.id.edit_email);
        email.setText("friend@example.com");
        // An email outside the company domain sets an error on the field and leaves the dialog
        // open.
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(host.getString(R.string.error_invalid_email), email.getError().toString());
        assertTrue(input.isShowing());
    }
}
