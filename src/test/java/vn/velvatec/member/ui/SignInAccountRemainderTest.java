package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.EkycCalls;

/** account-13: SignInActivity routes by the iCare form's approval and the passcode status. */
@RunWith(RobolectricTestRunner.class)
public class SignInAccountRemainderTest {

    /** An old-flow member (passcode or none) whose iCare form has this approval state, signed out. */
    private static UserModel member(String passcode, int approved) {
        UserModel user = SetUpPasswordActivityTest.oldMember(passcode);
        EkycCalls.current().saveICareMember(user.getOrganizationId(), user.getId(), JsonParser.parseString(
                "{\"id\": 502, \"social_id\": \"" + SOCIAL_ID + "\", \"is_i_care_form_approved\": " + approved + "}").getAsJsonObject());
        MOVIMemberApp.getInstance().setCurrentUser(null);
        PreferenceService.getInstance().setLanguageCode("vi");
        return user;
    }

    /** Types the social id on the sign-in screen and presses sign in. */
    private static SignInActivity signIn() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Spinner languages = activity.findViewById(R.id.spin_language);
        LocalBackend.waitUntil(() -> languages.getAdapter() != null && languages.getAdapter().getCount() > 0);
        ((EditText) activity.findViewById(R.id.edit_social_id_or_phone)).setText(SOCIAL_ID);
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    private static Intent awaitNext(SignInActivity activity) {
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        LocalBackend.idleFor(500);
        return next[0];
    }

    @Test
    public void memberWithUnapprovedFormIsSentToCompleteTheCapture() {
        member(null, 0);
        Intent next = awaitNext(signIn());

        assertEquals(NewCaptureLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
        assertTrue(next.getBooleanExtra("CreateFakeOrder", false));
    }

    @Test
    public void memberWithFormPendingApprovalIsToldToWait() {
        member(null, 1);
        SignInActivity activity = signIn();
        LocalBackend.waitUntil(() -> Screens.dialogShown(activity.getString(R.string.have_registration_form_pending_approval)));
        LocalBackend.idleFor(500);

        assertEquals(null, Screens.nextStarted(activity));
    }

    @Test
    public void approvedMemberWithPasscodeEntersIt() {
        UserModel user = member("1357", 2);
        Intent next = awaitNext(signIn());

        assertEquals(NewPasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("Type", 0));
        assertEquals(user.getId(), ((UserModel) next.getSerializableExtra("User")).getId());
    }

    @Test
    public void approvedMemberWithoutPasscodeVerifiesThePhoneThenSetsOne() {
        member(null, 2);
        SignInActivity activity = signIn();
        Intent verify = awaitNext(activity);
        assertEquals(VerifyPhoneNumberActivity.class.getName(), verify.getComponent().getClassName());

        org.robolectric.Shadows.shadowOf(activity).receiveResult(verify, android.app.Activity.RESULT_OK,
                new Intent().putExtra("User", verify.getSerializableExtra("User")));
        Intent setUp = Screens.nextStarted(activity);
        assertEquals(SetUpPasswordActivity.class.getName(), setUp.getComponent().getClassName());
        assertEquals(1, setUp.getIntExtra("Type", 0));
    }

    @Test
    public void unknownSocialIdIsSentToTheCaptureForm() {
        android.provider.Settings.Secure.putString(MOVIMemberApp.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        LocalBackend.loadClientParams("vn");
        PreferenceService.getInstance().setLanguageCode("vi");
        Intent next = awaitNext(signIn());

        assertEquals(NewCaptureLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
        assertEquals(null, next.getSerializableExtra("ICareMember"));
    }
}
