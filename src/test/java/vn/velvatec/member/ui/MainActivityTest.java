package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.DashboardFragment;
import vn.velvatec.member.fragments.SettingsFragment;
import vn.velvatec.member.fragments.onboarding.OnBoardingFragment2;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.Constants;

/** start-19, start-20, start-23, start-24: the old signed-in shell. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity open(Intent intent) {
        LocalBackend.loadClientParams("vn");
        // The member as the Magento sign-in answers it.
        MOVIMemberApp.getInstance().setCurrentUser(Constants.GSON.fromJson("{\"id\":7,\"full_name\":\"Nguyen Van A\","
                + "\"telephone\":\"0901000030\",\"country_code\":\"vn\",\"store_code\":\"vn_vi\",\"store_id\":2,"
                + "\"website_id\":1,\"organization_id\":7001,\"is_active\":1,\"client_id\":0}", UserModel.class));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void signedInMemberSeesTheDashboard() {
        MainActivity activity = open(new Intent());
        assertTrue(activity.getCurrentFragment() instanceof DashboardFragment);
        // start-21: the dashboard opens on its Overall tab.
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pager.getAdapter().getCount() >= 1);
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
        MainActivity activity = open(new Intent().putExtra("DemoGraphic", true));
        LocalBackend.idleFor(50);
        View tour = activity.findViewById(R.id.layout_on_boarding);
        assertEquals(View.VISIBLE, tour.getVisibility());
        for (int page = 0; page < 4; page++) {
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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), Screens.nextStartedClass(activity));
    }
}
