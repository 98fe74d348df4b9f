package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.ChooseRegionFragment;
import vn.velvatec.member.fragments.icaremember.BaseNewMemberFragment;
import vn.velvatec.member.fragments.icaremember.RegionSelectionFragment;
import vn.velvatec.member.fragments.icaremember.RegionSelectionFragmentNew;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.MagentoService;

/**
 * start-4, start-6, start-7: the store pickers, shown in WelcomeActivity, the landing that hosts
 * the selection steps (the app has no other host for them).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreSelectionFragmentsTest {

    private static PreferenceService prefs() {
        return PreferenceService.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The landing with a step put on top, as WelcomeActivity.nextFragment adds its steps. */
    private static WelcomeActivity show(BaseNewMemberFragment step, Website website) {
        loadStores();
        return showWithoutStores(step, website);
    }

    /** The store list as the sign-in screens load and cache it (MagentoService.getListStore). */
    private static void loadStores() {
        LocalBackend.loadClientParams("vn");
        LocalBackend.awaitSuccess((Callback<List<Store>> callback) -> MagentoService.getInstance().getListStore(callback));
    }

    private static WelcomeActivity showWithoutStores(BaseNewMemberFragment step, Website website) {
        prefs().setLanguageCode("en");
        LocalBackend.loadClientParams("vn");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup().get();
        activity.getICareMemberBody().setWebsite(website);
        activity.addFragment(step);
        LocalBackend.idleFor(50);
        return activity;
    }

    private static Website vietnam() {
        LocalBackend.loadClientParams("vn");
        List<Website> websites = LocalBackend.awaitSuccess((Callback<List<Website>> callback) -> MagentoService.getInstance().getListWebsite(callback));
        for (Website website : websites) {
            if ("vn".equalsIgnoreCase(website.getCode())) return website;
        }
        return websites.get(0);
    }

    private static RecyclerView laidOut(View view) {
        RecyclerView list = (RecyclerView) view;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void memberPicksAStoreOfTheChosenCountryAndShopsAsGuest() {
        Website website = vietnam();
        WelcomeActivity activity = show(new RegionSelectionFragment(), website);
        RecyclerView stores = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0);
        laidOut(stores).findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.btn_continue).performClick();
        Intent next = Screens.nextStarted(activity);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsGuestLogin", false));
        Store chosen = MOVIMemberApp.getInstance().getStore();
        assertEquals(website.getId(), chosen.getWebsiteId());
        assertEquals(chosen.getId(), prefs().getSelectedStore().getId());
    }

    @Test
    public void continueWithoutAStoreStaysOnTheStoreStep() {
        WelcomeActivity activity = show(new RegionSelectionFragment(), vietnam());
        RecyclerView stores = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> stores.getAdapter() != null);
        activity.findViewById(R.id.btn_continue).performClick();
        assertNull(Screens.nextStarted(activity));
        assertTrue(activity.getCurrentFragment() instanceof RegionSelectionFragment);
    }

    /** core-7: a step's progress, error and content views (CoreFragment). */
    @Test
    public void withoutCachedStoresTheStepShowsAnErrorAndRetryShowsTheStores() {
        WelcomeActivity activity = showWithoutStores(new RegionSelectionFragment(), vietnam());
        View error = activity.findViewById(R.id.layout_fragment_error);
        LocalBackend.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_fragment_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_fragment).getVisibility());
        loadStores();
        activity.findViewById(R.id.btn_fragment_error).performClick();
        RecyclerView stores = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fragment_content).getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void visitorTapsAStoreOfVietnamAndItIsRemembered() {
        WelcomeActivity activity = show(new ChooseRegionFragment(), null);
        RecyclerView stores = activity.findViewById(R.id.rv_store_id);
        LocalBackend.waitUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0);
        laidOut(stores).findViewHolderForAdapterPosition(0).itemView.performClick();
        LocalBackend.idleFor(50);
        Store chosen = prefs().getSelectedStore();
        assertNotNull(chosen);
        assertEquals(chosen.getId(), MOVIMemberApp.getInstance().getStore().getId());
        assertEquals("vn", prefs().getCountryCode());
    }

    @Test
    public void newVisitorPicksAStoreInTheDialogThenBrowsesProducts() {
        WelcomeActivity activity = show(new RegionSelectionFragmentNew(), null);
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        laidOut(picker.getDialog().findViewById(R.id.rv_store_id)).findViewHolderForAdapterPosition(0).itemView.performClick();
        LocalBackend.idleFor(50);
        Store chosen = prefs().getSelectedStore();
        assertNotNull(chosen);
        activity.findViewById(R.id.browse_product_btn).performClick();
        Intent next = Screens.nextStarted(activity);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsGuestLogin", false));
        assertEquals(chosen.getId(), MOVIMemberApp.getInstance().getStore().getId());
        assertEquals("vi", prefs().getLanguageCode());
    }

    @Test
    public void returningVisitorAsksForHelpFromTheLanding() {
        WelcomeActivity activity = show(new RegionSelectionFragmentNew(), null);
        LocalBackend.idleFor(200);
        activity.findViewById(R.id.btn_needs_help).performClick();
        assertEquals(LoginIssueActivity.class.getName(), Screens.nextStartedClass(activity));
    }
}
