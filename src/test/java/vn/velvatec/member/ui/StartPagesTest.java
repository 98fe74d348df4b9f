/*
 * Covers two entry screens: the new-member wizard's welcome page, whose buttons start the help
 * screen or finish the wizard, and a debug page in HomeActivity, whose buttons call the backend
 * and log the result. The helpers open each screen and assert that the expected fragment is
 * current before a test clicks. loggedAfter returns the first log entry added under the tag after
 * a count taken before the click, so earlier entries are skipped.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.home.PromotionFragment;
import vn.velvatec.member.fragments.icaremember.WelcomeFragment;

/** start-9 (the new-member wizard's welcome page) and start-18 (the home shell's debug page). */
@RunWith(RobolectricTestRunner.class)
public class StartPagesTest {

    private static NewICareMemberActivity openWizard() {
        NewICareMemberActivity activity = Robolectric.buildActivity(NewICareMemberActivity.class).setup().get();
        // A 50 ms idle lets the first fragment commit before the check.
        LocalBackend.idleFor(50);
        assertTrue(activity.getCurrentFragment() instanceof WelcomeFragment);
        return activity;
    }

    @Test
    public void newMemberAsksForHelpOnTheWelcomePage() {
        NewICareMemberActivity activity = openWizard();
        activity.findViewById(R.id.btn_help_me).performClick();
        assertEquals(LoginIssueActivity.class.getName(), Screens.nextStartedClass(activity));
    }

    @Test
    public void loginOnTheWelcomePageLeavesTheWizard() {
        NewICareMemberActivity activity = openWizard();
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(activity.isFinishing());
    }

    private static HomeActivity openDebugPage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The debug page is placed by hand on the home shell.
        activity.replaceFragment(PromotionFragment.newInstance());
        LocalBackend.idleFor(50);
        assertTrue(activity.getCurrentFragment() instanceof PromotionFragment);
        return activity;
    }

    /**
     * before is the tag's entry count taken just before the click; this waits until an entry
     * exists at that index and returns its message, the first logged after the click.
     */
    private static String loggedAfter(int before) {
        LocalBackend.waitUntil(() -> ShadowLog.getLogsForTag("jdoe").size() > before);
        return ShadowLog.getLogsForTag("jdoe").get(before).msg;
    }

    @Test
    public void testerFetchesTheNewProductsAndTheyAreLogged() {
        HomeActivity activity = openDebugPage();
        int before = ShadowLog.getLogsForTag("jdoe").size();
        // The button is a compound view, so the click goes to its inner layout_button.
        activity.findViewById(R.id.btn_get_new_products).findViewById(R.id.layout_button).performClick();
        String logged = loggedAfter(before);
        // The new-products response is logged with the "ProductCategory - " prefix and includes a
        // products key.
        assertTrue(logged, logged.startsWith("ProductCategory - ") && logged.contains("\"products\""));
    }

    @Test
    public void productDetailOfAnUnknownProductLogsTheError() {
        HomeActivity activity = openDebugPage();
        int before = ShadowLog.getLogsForTag("jdoe").size();
        activity.findViewById(R.id.btn_get_product_detail).findViewById(R.id.layout_button).performClick();
        String logged = loggedAfter(before);
        // This button asks for a product the backend lacks, so the entry must begin with "Error -
        // ".
        assertTrue(logged, logged.startsWith("Error - "));
    }
}
