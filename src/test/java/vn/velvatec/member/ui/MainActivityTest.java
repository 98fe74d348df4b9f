/*
 * Checks the main shell after a real sign-in through the landing screen. open() takes the intent
 * that WelcomeActivityTest.signInToMain returns, merges the test's extras into it and builds
 * MainActivity, so the app already holds a signed-in member. The tests cover the dashboard tabs
 * and the member record filled from the backend, the order filter's earliest date, the settings
 * entry in the side menu, and the tour shown for the "DemoGraphic" extra. They also cover the
 * redirect to the landing when no one is signed in. Short idleFor pauses let posted work, such as
 * fragment transactions, run between taps.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.DashboardFragment;
import vn.velvatec.member.fragments.SettingsFragment;
import vn.velvatec.member.fragments.onboarding.OnBoardingFragment2;
import vn.velvatec.member.models.UserModel;

/** start-19, start-20, start-21, start-23, start-24: the old signed-in shell, signed in from the landing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Signed in from the landing (WelcomeActivity), then opened with the given extras. */
    private static MainActivity open(Intent extras) {
        Intent main = WelcomeActivityTest.signInToMain("079090000030");
        // putExtras adds the test's extras to the intent from the sign-in, so the signed-in state
        // and the extras arrive together.
        return Robolectric.buildActivity(MainActivity.class, main.putExtras(extras)).setup().get();
    }

    @Test
    public void signedInMemberSeesTheDashboard() {
        MainActivity activity = open(new Intent());
        assertTrue(activity.getCurrentFragment() instanceof DashboardFragment);
        // start-21: the dashboard opens on its Overall tab.
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        // Item 0 of the pager is the Overall tab.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pager.getAdapter().getCount() >= 1);
        // The member record (sign-in, Overall's refresh) carries the core-banking client and credit.
        LocalBackend.waitUntil(() -> MOVIMemberApp.getInstance().getCurrentUser().getClientId() == 4101);
        assertEquals(20000000, MOVIMemberApp.getInstance().getCurrentUser().getCreditLimit(), 0);
        // Overall's server sections: the deal of the day (the discounted rice cooker), the store's banner.
        androidx.recyclerview.widget.RecyclerView deals = activity.findViewById(R.id.rv_deals_of_the_day);
        // The deals list and the banner's progress view finish on their own schedules, so both are
        // awaited in one condition before the banner's visibility is read.
        LocalBackend.waitUntil(() -> deals.getAdapter() != null && deals.getAdapter().getItemCount() == 1
                && activity.findViewById(R.id.progress_promotion_banner).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_promotion_banner).getVisibility());
    }

    /** start-20: the order filter of the My order tab offers dates from the day the member joined. */
    @Test
    public void orderFilterStartsOnTheDayTheMemberJoined() {
        MainActivity activity = open(new Intent());
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab 1 holds the My order list, whose filter button is tapped next.
        tabs.getTabAt(1).select();
        LocalBackend.idleFor(50);
        activity.findViewById(R.id.fab_filter).performClick();
        LocalBackend.idleFor(50);
        // Tapping the from-date row opens a DatePickerDialog, which then becomes the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_from_date).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's minimum is the member's creation time in milliseconds, so earlier days
        // cannot be picked.
        assertEquals(MOVIMemberApp.getInstance().getICareMember().getCreateAt().getTime(), picker.getDatePicker().getMinDate());
    }

    @Test
    public void leftMenuSettingsShowsTheSettingsPage() {
        MainActivity activity = open(new Intent());
        activity.findViewById(R.id.layout_settings).performClick();
        LocalBackend.idleFor(50);
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
    }

    @Test
    public void newMemberTapsThroughTheAppTour() {
        // The "DemoGraphic" extra set to true makes the shell show the tour.
        MainActivity activity = open(new Intent().putExtra("DemoGraphic", true));
        LocalBackend.idleFor(50);
        View tour = activity.findViewById(R.id.layout_on_boarding);
        assertEquals(View.VISIBLE, tour.getVisibility());
        // Four taps move through the tour: after the first the second page must be showing, and
        // after the fourth the tour layout is gone.
        for (int page = 0; page < 4; page++) {
            // The page fragment is looked up again on each pass because each tap replaces it in
            // the container.
            activity.getSupportFragmentManager().findFragmentById(R.id.layout_on_boarding).getView().performClick();
            LocalBackend.idleFor(20);
            if (page == 0) {
                assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_on_boarding) instanceof OnBoardingFragment2);
            }
        }
        assertEquals(View.GONE, tour.getVisibility());
    }

    @Test
    public void withoutSignedInUserTheWelcomeOpens() {
        // Built with no sign-in and no extras, the shell is expected to finish itself and start
        // the landing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), Screens.nextStartedClass(activity));
    }
}
