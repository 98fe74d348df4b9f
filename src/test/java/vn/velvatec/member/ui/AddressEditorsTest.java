/*
 * Drives the signed-in member's settings screens end to end. Helpers open the settings list from
 * the shell's left menu and find a row by its title after forcing a layout. They then catch the
 * Intent the tap started and launch the target activity with ICareMemberPickersTest, handing the
 * Intent back later so the result reaches the caller. The tests check several flows: editing the
 * home address with a searched province saves it on the stored user and updates the row, an empty
 * district is refused, and clearing the cached countries leaves the provinces. For talk times, two
 * picked slots are returned and saved, while a pick without one keeps the screen open.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;

/** icaremember-15, -16, -17: the member's settings: address editor with the province picker, talk times. */
@RunWith(RobolectricTestRunner.class)
public class AddressEditorsTest {

    /** The settings list of the signed-in member's shell (its left menu's "Settings"). */
    static RecyclerView settings(MainActivity shell) {
        // The click swaps in the settings fragment; the 50 ms idle lets that transaction finish
        // before its view is read.
        shell.findViewById(R.id.layout_settings).performClick();
        LocalBackend.idleFor(50);
        // The list is the current fragment's RecyclerView, so this only works after the swap
        // above.
        return shell.getCurrentFragment().getView().findViewById(R.id.recycler_view);
    }

    /** The settings row with this title. */
    static View settingsRow(RecyclerView list, String title) {
        // A RecyclerView has no child rows until measured and laid out; the tall 5000-pixel frame
        // lets rows further down be bound as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // Only laid-out children are searched, so a row outside the frame would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_title);
            // contentEquals compares against the view's CharSequence directly, and rows without a
            // title view are skipped.
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // Failing with the title makes a missing or renamed row easy to spot.
        throw new AssertionError("No settings row " + title);
    }

    /** The signed-in member taps their home address in the settings. */
    private static AddressActivity openHomeAddress(MainActivity shell, Intent[] opened) {
        settingsRow(settings(shell), shell.getString(R.string.home_address)).performClick();
        // The caught Intent is stored in opened[0] so the test can later hand it back to returnTo.
        opened[0] = ICareMemberPickersTest.opened(shell, AddressActivity.class);
        return ICareMemberPickersTest.start(AddressActivity.class, opened[0]);
    }

    @Test
    public void editHomeAddressPickingTheProvinceSavesItOnTheMember() {
        MainActivity shell = ICareMemberPickersTest.signedInMember("{}");
        // A one-element array lets openHomeAddress pass the opened Intent out beside its return
        // value.
        Intent[] opened = new Intent[1];
        AddressActivity activity = openHomeAddress(shell, opened);
        ((EditText) activity.findViewById(R.id.edit_address_line_1)).setText("88 Nguyen Hue");
        ((EditText) activity.findViewById(R.id.edit_district)).setText("District 1");
        // icaremember-16: the province from the server's list, searched.
        pickProvince(activity, "nang");
        // The search "nang" leaves a single province, so this field shows that province's name.
        assertEquals("Da Nang", ((TextView) activity.findViewById(R.id.tv_province)).getText().toString());
        // The list is kept for the next picker.
        assertTrue(PreferenceService.getInstance(activity).getListProvince().contains("Can Tho"));
        // Confirm saves the address onto the user kept in preferences, which the lines below read.
        activity.findViewById(R.id.btn_confirm).performClick();

        UserModel stored = PreferenceService.getInstance(activity).getUser();
        // The first address of the stored user holds both the typed street and the picked province
        // as its city.
        assertEquals("88 Nguyen Hue", stored.getAddresses(activity).get(0).getStreet());
        assertEquals("Da Nang", stored.getAddresses(activity).get(0).getCity());
        // Back in the settings, the home address shows the new street.
        ICareMemberPickersTest.returnTo(shell, opened[0], activity);
        View home = settingsRow(shell.getCurrentFragment().getView().findViewById(R.id.recycler_view), shell.getString(R.string.home_address));
        assertTrue(((TextView) home.findViewById(R.id.tv_description)).getText().toString().contains("88 Nguyen Hue"));
    }

    /** Taps the province, searches the server's list the picker shows and takes its only match. */
    private static void pickProvince(AddressActivity activity, String search) {
        activity.findViewById(R.id.layout_province).performClick();
        Intent provinces = ICareMemberPickersTest.opened(activity, ProvinceListActivity.class);
        ProvinceListActivity picker = ICareMemberPickersTest.start(ProvinceListActivity.class, provinces);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The adapter is set only once the province list has loaded, so the search must wait for
        // it.
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        ((EditText) picker.findViewById(R.id.edit_search)).setText(search);
        // Exactly one match is required, so taking row 0 picks the searched province.
        assertEquals(1, list.getAdapter().getItemCount());
        ICareMemberPickersTest.row(list, 0).performClick();
        // Returning to the address screen delivers the picked province to it.
        ICareMemberPickersTest.returnTo(activity, provinces, picker);
    }

    @Test
    public void addressWithoutDistrictIsRefused() {
        AddressActivity activity = openHomeAddress(ICareMemberPickersTest.signedInMember("{}"), new Intent[1]);
        ((EditText) activity.findViewById(R.id.edit_address_line_1)).setText("88 Nguyen Hue");
        pickProvince(activity, "nang");
        EditText district = activity.findViewById(R.id.edit_district);
        // The district is emptied after the province pick, so the only missing field is the
        // district.
        district.setText("");
        activity.findViewById(R.id.btn_confirm).performClick();

        // The screen stays open and the district field shows the empty-district error.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_empty_district), district.getError().toString());
    }

    @Test
    public void clearingCountriesKeepsTheProvinces() {
        ICareMemberPickersTest.signedInMember("{}");
        ICareMemberPickersTest.start(ProvinceListActivity.class, new Intent(MOVIMemberApp.getInstance(), ProvinceListActivity.class));
        PreferenceService preferences = PreferenceService.getInstance(MOVIMemberApp.getInstance());
        // Opening the province picker fills the cached province list; the test waits until it is
        // non-empty.
        LocalBackend.waitUntil(() -> preferences.getListProvince() != null && !preferences.getListProvince().isEmpty());
        ICareMemberPickersTest.start(CountryListActivity.class, new Intent(MOVIMemberApp.getInstance(), CountryListActivity.class));
        // The same wait for the country list, so both caches exist before one is cleared.
        LocalBackend.waitUntil(() -> preferences.getListCountry() != null && !preferences.getListCountry().isEmpty());

        // Clears only the cached countries; the province cache must survive it.
        preferences.removeListCountry();

        assertTrue(preferences.getListCountry() == null || preferences.getListCountry().isEmpty());
        assertFalse(preferences.getListProvince().isEmpty());
    }

    /** icaremember-17: the member picks their preferred talk hours from the settings. */
    @Test
    public void pickPreferredTalkTimes() {
        MainActivity shell = ICareMemberPickersTest.signedInMember("{}");
        Intent[] opened = new Intent[1];
        PickTimeActivity activity = openTalkTime(shell, opened);
        RecyclerView slots = activity.findViewById(R.id.recycler_view);
        // Three rows are tapped, in this order; the result below holds two slots, starting at
        // hours 11 and 18.
        ICareMemberPickersTest.row(slots, 10).performClick();
        ICareMemberPickersTest.row(slots, 0).performClick();
        ICareMemberPickersTest.row(slots, 3).performClick();
        // Confirm returns the picked slots in the result intent and finishes the screen.
        activity.findViewById(R.id.btn_confirm).performClick();

        assertTrue(activity.isFinishing());
        // The picked slots come back as a serialized Preference under the "Preference" extra.
        UserModel.Preference picked = (UserModel.Preference) org.robolectric.Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("Preference");
        assertEquals(2, picked.getTimes().size());
        assertEquals(11, picked.getTimes().get(0).getFrom());
        assertEquals(18, picked.getTimes().get(1).getFrom());
        // The same two slots are saved on the stored user's first preference.
        assertEquals(2, PreferenceService.getInstance(activity).getUser().getPreferences(activity).get(0).getTimes().size());
        // Hands the result back to the shell so the settings screen sees the finished picker.
        ICareMemberPickersTest.returnTo(shell, opened[0], activity);
    }

    @Test
    public void talkTimeWithNoSlotIsNotSaved() {
        PickTimeActivity activity = openTalkTime(ICareMemberPickersTest.signedInMember("{}"), new Intent[1]);
        // With only row 0 tapped, confirm is refused and the screen stays open.
        ICareMemberPickersTest.row(activity.findViewById(R.id.recycler_view), 0).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();

        assertFalse(activity.isFinishing());
    }

    /** The signed-in member taps their preferred talk time in the settings. */
    private static PickTimeActivity openTalkTime(MainActivity shell, Intent[] opened) {
        // Opens the picker the same way openHomeAddress does, through the talk-time row's title.
        settingsRow(settings(shell), shell.getString(R.string.preferred_talk_time)).performClick();
        opened[0] = ICareMemberPickersTest.opened(shell, PickTimeActivity.class);
        return ICareMemberPickersTest.start(PickTimeActivity.class, opened[0]);
    }
}
