/*
 * Tests for the capture-login screen that a landing sign-in opens when the typed social id matches
 * no customer. continueWithPhone grants location, takes the Intent that sign-in started, checks
 * that it targets NewCaptureLoginActivity and carries the social id, builds that screen, types a
 * phone and clicks sign-in. The first two tests start from it and then check either the next
 * screen or the upload layout. The third builds the screen without sending, so it can pause and
 * stop it and compare analytics before and after. Each test ends with LocalBackend.idleFor(500) so
 * pending lookups answer inside the test.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.PHONE;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;

@RunWith(RobolectricTestRunner.class)
public class NewCaptureLoginActivityTest {

    /**
     * A social id no customer has, typed on the landing's sign-in step: the capture screen the
     * sign-in opens for it (location allowed), with this phone typed in and sent.
     */
    static NewCaptureLoginActivity continueWithPhone(String socialId, String phone) {
        // Granted on the app before the screen is built, so its creation already sees location
        // allowed.
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent capture = SetUpPasswordActivityTest.awaitNext(WelcomeActivityTest.signIn(socialId));
        assertEquals(NewCaptureLoginActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(socialId, capture.getStringExtra("SocialId"));
        // setup() runs create, start, postCreate, resume and visible, so the views exist for the
        // findViewById calls that follow.
        NewCaptureLoginActivity activity = Robolectric.buildActivity(NewCaptureLoginActivity.class, capture).setup().get();
        ((EditText) activity.findViewById(R.id.edit_social_id_or_phone)).setText(phone);
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    @Test
    public void approvedMemberWithPasscodeGoesOnToThePasscodeByPhone() {
        // The member mistyped their social id; on the capture screen they give their phone.
        SetUpPasswordActivityTest.approvedOldMember("1357");
        // The social id matches nobody, so sign-in reaches the capture screen; PHONE is the phone
        // the following assertion expects on the member set up just before.
        NewCaptureLoginActivity activity = continueWithPhone("079090009999", PHONE);
        Intent next = SetUpPasswordActivityTest.awaitNext(activity);

        assertEquals(NewPasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NewPasscodeActivity.TYPE_AUTH, next.getIntExtra("Type", 0));
        // Default true makes this fail when the extra is missing, not only when it is true.
        assertFalse(next.getBooleanExtra("LoginViaSocial", true));
        assertEquals(PHONE, ((vn.velvatec.member.models.UserModel) next.getSerializableExtra("User")).getTelephone());
        LocalBackend.idleFor(500);
    }

    @Test
    public void unknownPhoneAsksForTheNationalIdCard() {
        NewCaptureLoginActivity activity = continueWithPhone("079090009999", "0988777666");
        // An unknown phone starts no next screen, so the test waits on the upload layout instead
        // of awaitNext.
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.layout_upload).getVisibility() == View.VISIBLE);

        assertNull(Screens.nextStarted(activity));
        // Registering elsewhere is offered outside Vietnam only.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_register).getVisibility());
        // let the screen's other lookups answer within this test
        LocalBackend.idleFor(500);
    }

    @Test
    public void typedPhoneIsNotHandedToAnalyticsWhenTheScreenStops() {
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent capture = SetUpPasswordActivityTest.awaitNext(WelcomeActivityTest.signIn("079090009999"));
        ActivityController<NewCaptureLoginActivity> screen = Robolectric.buildActivity(NewCaptureLoginActivity.class, capture).setup();
        ((EditText) screen.get().findViewById(R.id.edit_social_id_or_phone)).setText("0988777666");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(screen.get());
        // Only events logged after this count are checked below, so events from sign-in and setup
        // are ignored.
        int before = analytics.getLoggedEvents().size();
        // The member leaves the screen.
        screen.pause().stop();

        // Passes when the property is unset as well as when it holds another value.
        assertNotEquals("0988777666", analytics.getUserProperty("phone"));
        List<FirebaseAnalytics.LoggedEvent> events = analytics.getLoggedEvents();
        for (FirebaseAnalytics.LoggedEvent event : events.subList(before, events.size())) {
            assertFalse(event.name, event.params.containsKey("Phone"));
        }
        LocalBackend.idleFor(500);
    }
}
