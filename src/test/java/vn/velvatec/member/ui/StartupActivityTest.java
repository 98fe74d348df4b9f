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
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        StartupActivity activity = controller.get();
        activity.findViewById(vn.velvatec.member.R.id.bv_experience_shopping).findViewById(vn.velvatec.member.R.id.layout_button).performClick();
        assertEquals(CreateAccountActivity.class.getName(), Screens.nextStartedClass(activity));
        assertTrue(!PreferenceService.getInstance(activity).isFirstTimeOpenApp());
    }
}
