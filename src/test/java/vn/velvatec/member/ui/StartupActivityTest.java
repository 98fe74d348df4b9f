/*
 * Starts the launch screen and checks three things. On first launch the experience-now button
 * starts sign-up and clears the first-open flag. The carousel's page count matches the screen list
 * stored in preferences. A later launch finishes at once and starts the home shell. Preferences
 * written in one launch are read by the next one within the same test.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.member.Screens;
import vn.velvatec.member.services.PreferenceService;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void firstLaunchShowsCarouselThenExperienceNowOpensSignUp() {
        // The package's launcher intent starts the activity as it would be started from the
        // device's launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        StartupActivity activity = controller.get();
        // The click goes to the button view's inner layout_button.
        activity.findViewById(vn.velvatec.member.R.id.bv_experience_shopping).findViewById(vn.velvatec.member.R.id.layout_button).performClick();
        assertEquals(CreateAccountActivity.class.getName(), Screens.nextStartedClass(activity));
        // After the tap the first-open flag is cleared.
        assertTrue(!PreferenceService.getInstance(activity).isFirstTimeOpenApp());
    }

    @Test
    public void carouselShowsTheScreensTheServerLists() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        androidx.viewpager2.widget.ViewPager2 pager = activity.findViewById(vn.velvatec.member.R.id.view_pager);
        // Waits for three pages; the stored screen list must hold the same three.
        vn.velvatec.member.LocalBackend.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3);
        assertEquals(3, PreferenceService.getInstance(activity).getScreenList().size());
    }

    @Test
    public void returningUserGoesStraightToTheHomeShell() {
        // The first launch ended with "experience now".
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartupActivity first = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        first.findViewById(vn.velvatec.member.R.id.bv_experience_shopping).findViewById(vn.velvatec.member.R.id.layout_button).performClick();
        // Reads off the first launch's started screen before the second launch starts.
        Screens.nextStarted(first);

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        // The second launch sees the flag cleared by the first, so it finishes and starts
        // HomeActivity.
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), Screens.nextStartedClass(activity));
    }
}
