package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Test
    public void firstSignInPassesReCaptchaAndOpensTheAppForAMemberWithoutICareForm() {
        SetUpPasswordActivityTest.oldMember(null);
        vn.velvatec.member.MOVIMemberApp.getInstance().setCurrentUser(null);
        vn.velvatec.member.services.PreferenceService.getInstance().setLanguageCode("vi");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Spinner languages = activity.findViewById(R.id.spin_language);
        LocalBackend.waitUntil(() -> languages.getAdapter() != null && languages.getAdapter().getCount() > 0);
        ((EditText) activity.findViewById(R.id.edit_social_id_or_phone)).setText(SOCIAL_ID);
        activity.findViewById(R.id.btn_sign_in).performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        // No iCare registration form is on file for this member, so the app opens without one.
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
