package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.Property;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.Constants;

/** icaremember-13, -14, -16, -17: the pickers of the iCare-member wizards and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ICareMemberPickersTest {

    /** The B2B address and OAuth client come from the client params, as after the app's start. */
    public static void loadClientParams() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b0e9d8c7a");
        PreferenceService.getInstance(app).setCountryCode("vn");
        LocalBackend.<ClientParams>awaitSuccess(callback -> MagentoService.getInstance().getClientParams(callback));
    }

    /** A member signed in to the iCare flow of Vietnam (the B2B tenant is the user's country). */
    public static UserModel signIn() {
        UserModel user = Constants.GSON.fromJson("{\"id\": 501, \"full_name\": \"Tran Thi Mai\", \"website_id\": 1, \"store_id\": 2,"
                + " \"organization_id\": 7001, \"country_code\": \"vn\", \"street\": \"12 Le Loi\", \"district\": \"District 1\","
                + " \"city\": \"Ho Chi Minh\"}", UserModel.class);
        PreferenceService.getInstance(MOVIMemberApp.getInstance()).setUser(user);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        return user;
    }

    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps an entry of the list dialog shown last. */
    static void pickFromDialog(int which) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Before
    public void setUp() {
        loadClientParams();
    }

    @Test
    public void searchCompanyByNameAndPickIt() {
        SearchCompanyActivity activity = Robolectric.buildActivity(SearchCompanyActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.edit_search_name);
        search.setText("footwear");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Company company = (Company) shadowOf(activity).getResultIntent().getSerializableExtra("Company");
        assertEquals("Mekong Footwear JSC", company.getCompanyName());
    }

    @Test
    public void blankCompanySearchIsNotSent() {
        SearchCompanyActivity activity = Robolectric.buildActivity(SearchCompanyActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.edit_search_name);
        search.setText("   ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LocalBackend.idleFor(300);
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void chooseBankForCashAdvance() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), BankListActivity.class)
                .putExtra("StoreId", 2L).putExtra("CashAdvance", true);
        BankListActivity activity = Robolectric.buildActivity(BankListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // Only the banks that pay out cash advances are offered.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BankModel bank = (BankModel) shadowOf(activity).getResultIntent().getSerializableExtra("Bank");
        assertEquals("Techcombank", bank.getBankName());
    }

    @Test
    public void searchPropertyListAndPickOne() {
        ArrayList<Property> cities = new ArrayList<>();
        cities.add(new Property(1, "Ha Noi"));
        cities.add(new Property(79, "Ho Chi Minh"));
        Intent intent = new Intent(MOVIMemberApp.getInstance(), ListPropertyActivity.class)
                .putParcelableArrayListExtra("Data", cities).putExtra("Title", "City");
        ListPropertyActivity activity = Robolectric.buildActivity(ListPropertyActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_search)).setText("minh");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();

        Property picked = shadowOf(activity).getResultIntent().getParcelableExtra("Data");
        assertEquals("79", picked.getId());
    }

    @Test
    public void pickContactHoursAndDays() {
        ContactTimeActivity activity = Robolectric.buildActivity(ContactTimeActivity.class).setup().get();
        activity.findViewById(R.id.layout_time_from).performClick();
        pickFromDialog(8);
        activity.findViewById(R.id.layout_time_to).performClick();
        pickFromDialog(3);
        RecyclerView days = activity.findViewById(R.id.recyclerView);
        row(days, 1).findViewById(R.id.tv_date).performClick();
        activity.findViewById(R.id.btn_submit).performClick();

        assertTrue(activity.isFinishing());
        ContactTime time = (ContactTime) shadowOf(activity).getResultIntent().getSerializableExtra("ContactTime");
        assertEquals("08:00", time.getFrom());
        assertEquals("12:00", time.getTo());
        assertEquals(1, time.getRepeat().size());
    }

    @Test
    public void contactTimeWithoutDaysIsRefused() {
        ContactTimeActivity activity = Robolectric.buildActivity(ContactTimeActivity.class).setup().get();
        activity.findViewById(R.id.layout_time_from).performClick();
        pickFromDialog(9);
        activity.findViewById(R.id.layout_time_to).performClick();
        pickFromDialog(0);
        activity.findViewById(R.id.btn_submit).performClick();

        assertFalse(activity.isFinishing());
        assertTrue(dialogMessage(), dialogMessage().contains(activity.getString(R.string.repeat)));
    }
}
