/*
 * Tests the store pickers hosted in the landing WelcomeActivity. One picker is reached by Continue
 * from the sign-in step; the others are added directly through show once the landing has stored
 * its store list. Each test lays out the picker's list, taps the first store and checks where the
 * choice lands: the app singleton's store, preferences' selected store, country and language
 * codes, and the guest login intent. One test puts the stub backend in maintenance to check the
 * step's error state.
 */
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import vn.velvatec.core.models.magento.Store;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.ChooseRegionFragment;
import vn.velvatec.member.fragments.icaremember.BaseNewMemberFragment;
import vn.velvatec.member.fragments.icaremember.RegionSelectionFragment;
import vn.velvatec.member.fragments.icaremember.RegionSelectionFragmentNew;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.BackendServer;

/**
 * start-4, start-6, start-7: the store pickers. The store step (start-6) follows the sign-in step
 * of the landing (WelcomeActivity); the two pickers nothing in the app opens (start-4, start-7)
 * are shown in the landing, the host of the selection steps. The landing loads the store list.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreSelectionFragmentsTest {

    /**
     * Reads preferences through the application context, the same store the activities write to.
     */
    private static PreferenceService prefs() {
        return PreferenceService.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A step (a picker, the air-ticket check) put on top of the landing once it has loaded the stores, as its nextFragment adds steps. */
    static WelcomeActivity show(BaseNewMemberFragment step) {
        // Waits until the landing has saved a non-empty store list before the step is added.
        WelcomeActivity activity = WelcomeActivityTest.landing();
        LocalBackend.waitUntil(() -> !prefs().getListStore().isEmpty());
        activity.addFragment(step);
        LocalBackend.idleFor(50);
        return activity;
    }

    /** The store step, reached by Continue on the landing's sign-in step with Vietnam and a social id. */
    private static WelcomeActivity storeStep() {
        WelcomeActivity activity = WelcomeActivityTest.signInStep();
        ((android.widget.EditText) activity.findViewById(R.id.edit_social_id_or_phone)).setText("079090000070");
        // Continue on the sign-in step, with the social id typed, moves to the store picker.
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> activity.getCurrentFragment() instanceof RegionSelectionFragment);
        return activity;
    }

    /**
     * Casts to RecyclerView and lays it out to 1000 by 2000 so rows exist;
     * findViewHolderForAdapterPosition returns null on a list with no layout, and the chained
     * itemView would then throw.
     */
    private static RecyclerView laidOut(View view) {
        RecyclerView list = (RecyclerView) view;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void memberPicksAStoreOfTheChosenCountryAndShopsAsGuest() {
        WelcomeActivity activity = storeStep();
        RecyclerView stores = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0);
        laidOut(stores).findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.btn_continue).performClick();
        // With a store chosen, Continue starts the login screen as a guest.
        Intent next = Screens.nextStarted(activity);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsGuestLogin", false));
        Store chosen = MOVIMemberApp.getInstance().getStore();
        // The first store has website id 1, and the choice is held both by the app singleton and
        // in preferences, with country code "vn".
        assertEquals(1, chosen.getWebsiteId());
        assertEquals(chosen.getId(), prefs().getSelectedStore().getId());
        assertEquals("vn", prefs().getCountryCode());
    }

    @Test
    public void storePickedBeforeTheScreenTurnsIsStillPickedAfterIt() {
        WelcomeActivity activity = storeStep();
        RecyclerView stores = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0);
        laidOut(stores).findViewHolderForAdapterPosition(0).itemView.performClick();
        // recreate replaces the activity instance as a configuration change would, so the test
        // fetches the new one as the app's current activity.
        activity.recreate();
        LocalBackend.idleFor(300);
        WelcomeActivity turned = (WelcomeActivity) MOVIMemberApp.getInstance().getCurrentActivity();
        turned.findViewById(R.id.btn_continue).performClick();
        // The choice survives the recreation: Continue still proceeds and the app's store is
        // unchanged.
        assertEquals(NewLoginActivity.class.getName(), Screens.nextStartedClass(turned));
        assertEquals(1, MOVIMemberApp.getInstance().getStore().getWebsiteId());
    }

    @Test
    public void continueWithoutAStoreStaysOnTheStoreStep() {
        WelcomeActivity activity = storeStep();
        RecyclerView stores = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> stores.getAdapter() != null);
        // With no store tapped, Continue starts nothing and the store step stays current.
        activity.findViewById(R.id.btn_continue).performClick();
        assertNull(Screens.nextStarted(activity));
        assertTrue(activity.getCurrentFragment() instanceof RegionSelectionFragment);
    }

    /** core-7: a step's progress, error and content views (CoreFragment) while the server is down. */
    @Test
    public void whileTheServerIsDownThePickerShowsItsErrorWithRetry() {
        // The stub answers with 503 so that the picker's load fails.
        BackendServer.setMaintenance(503);
        WelcomeActivity activity = WelcomeActivityTest.landing();
        activity.addFragment(new ChooseRegionFragment());
        // findViewById can return null before the fragment's view exists, so the wait checks for
        // null before visibility.
        LocalBackend.waitUntil(() -> {
            View error = activity.findViewById(R.id.layout_fragment_error);
            return error != null && error.getVisibility() == View.VISIBLE;
        });
        // In the error state the progress bar is gone and the retry button is visible.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_fragment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_fragment_error).getVisibility());
    }

    @Test
    public void visitorTapsAStoreOfVietnamAndItIsRemembered() {
        WelcomeActivity activity = show(new ChooseRegionFragment());
        RecyclerView stores = activity.findViewById(R.id.rv_store_id);
        LocalBackend.waitUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0);
        // Tapping a store in this picker saves it right away, with no Continue.
        laidOut(stores).findViewHolderForAdapterPosition(0).itemView.performClick();
        LocalBackend.idleFor(50);
        Store chosen = prefs().getSelectedStore();
        assertNotNull(chosen);
        assertEquals(chosen.getId(), MOVIMemberApp.getInstance().getStore().getId());
        assertEquals("vn", prefs().getCountryCode());
    }

    @Test
    public void newVisitorPicksAStoreInTheDialogThenBrowsesProducts() {
        WelcomeActivity activity = show(new RegionSelectionFragmentNew());
        // This picker shows its stores in a dialog tagged "dialog"; the list is looked up in the
        // dialog's own window, not the activity's.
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
        // Browsing after the choice in the dialog also sets language code "vi".
        assertEquals("vi", prefs().getLanguageCode());
    }

    @Test
    public void returningVisitorAsksForHelpFromTheLanding() {
        WelcomeActivity activity = show(new RegionSelectionFragmentNew());
        // A 200 ms idle lets the step settle before help is tapped.
        LocalBackend.idleFor(200);
        activity.findViewById(R.id.btn_needs_help).performClick();
        assertEquals(LoginIssueActivity.class.getName(), Screens.nextStartedClass(activity));
    }
}
