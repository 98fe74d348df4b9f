package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.magento.Country;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;

/** icaremember-15, -16: the member's address editor and the province and country pickers. */
@RunWith(RobolectricTestRunner.class)
public class AddressEditorsTest {
    private UserModel user;

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        user = ICareMemberPickersTest.signIn();
    }

    @Test
    public void pickProvinceFromServerList() {
        ProvinceListActivity activity = Robolectric.buildActivity(ProvinceListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        ((EditText) activity.findViewById(R.id.edit_search)).setText("nang");
        assertEquals(1, list.getAdapter().getItemCount());
        ICareMemberPickersTest.row(list, 0).performClick();

        assertEquals("Da Nang", shadowOf(activity).getResultIntent().getStringExtra("Selected"));
        // The list is kept for the next picker.
        assertTrue(PreferenceService.getInstance(activity).getListProvince().contains("Can Tho"));
    }

    @Test
    public void pickNationalityFromServerList() {
        CountryListActivity activity = Robolectric.buildActivity(CountryListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // Magento's empty "please select" entry is dropped.
        assertEquals(4, list.getAdapter().getItemCount());
        ICareMemberPickersTest.row(list, 1).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("KH", ((Country) result.getSerializableExtra("Country")).getValue());
    }

    @Test
    public void clearingCountriesKeepsTheProvinces() {
        Robolectric.buildActivity(ProvinceListActivity.class).setup();
        PreferenceService preferences = PreferenceService.getInstance(MOVIMemberApp.getInstance());
        LocalBackend.waitUntil(() -> preferences.getListProvince() != null && !preferences.getListProvince().isEmpty());
        Robolectric.buildActivity(CountryListActivity.class).setup();
        LocalBackend.waitUntil(() -> preferences.getListCountry() != null && !preferences.getListCountry().isEmpty());

        preferences.removeListCountry();

        assertTrue(preferences.getListCountry() == null || preferences.getListCountry().isEmpty());
        assertFalse(preferences.getListProvince().isEmpty());
    }

    @Test
    public void editHomeAddressSavesItOnTheMember() {
        ShippingInfo home = user.getAddresses(MOVIMemberApp.getInstance()).get(0);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), AddressActivity.class).putExtra("Address", home);
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_address_line_1)).setText("88 Nguyen Hue");
        activity.findViewById(R.id.btn_confirm).performClick();

        assertTrue(activity.isFinishing());
        UserModel stored = PreferenceService.getInstance(activity).getUser();
        assertEquals("88 Nguyen Hue", stored.getAddresses(activity).get(0).getStreet());
    }

    @Test
    public void addressWithoutDistrictIsRefused() {
        ShippingInfo home = user.getAddresses(MOVIMemberApp.getInstance()).get(0);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), AddressActivity.class).putExtra("Address", home);
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        EditText district = activity.findViewById(R.id.edit_district);
        district.setText("");
        activity.findViewById(R.id.btn_confirm).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_empty_district), district.getError().toString());
    }
}
