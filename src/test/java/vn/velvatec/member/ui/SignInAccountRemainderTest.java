/*
 * Drives sign-in against the stub backend for each approval state of a member's registration form
 * and with or without a passcode, asserting which screen comes next. The member helper registers a
 * customer, stores a form record with the given approval value and can add a passcode. signIn
 * opens the landing first, waits for its client params, then opens SignInActivity with the social
 * id and phone extras and taps Sign in. In these tests approval 0 leads to the capture screen, 1
 * to a pending-approval dialog with no new screen, and 2 to passcode entry or phone verification,
 * depending on whether a passcode is set.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;
import static vn.velvatec.member.ui.SetUpPasswordActivityTest.PHONE;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.AccountCalls;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;

/** account-13: SignInActivity routes by the iCare form's approval and the passcode status. */
@RunWith(RobolectricTestRunner.class)
public class SignInAccountRemainderTest {

    /** An old-flow member as the back office left them: their iCare form in this approval state, a passcode or none. */
    private static long member(String passcode, int approved) {
        // The registration response's customer_id is the id that the form record and the passcode
        // are tied to.
        long customerId = BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810").get("customer_id").getAsLong();
        // The approval argument is spliced into the JSON form record, so each test picks its state
        // through that value.
        EkycCalls.current().saveICareMember(1, customerId, JsonParser.parseString(
                "{\"id\": 502, \"social_id\": \"" + SOCIAL_ID + "\", \"is_i_care_form_approved\": " + approved + "}").getAsJsonObject());
        // A null passcode leaves the member without one, the case that goes to phone verification
        // once approved.
        if (passcode != null) {
            AccountCalls.setPasscode(customerId, passcode);
        }
        return customerId;
    }

    /**
     * SignInActivity as SplashAirTicketFragment opens it (the ids typed there), in a session that
     * started on the landing (which loads the client params the sign-in's B2B calls use); Sign in
     * tapped once the countries are shown.
     */
    static SignInActivity signIn() {
        // The landing has to run first; the wait polls preferences until the client params are
        // stored.
        WelcomeActivity landing = WelcomeActivityTest.landing();
        LocalBackend.waitUntil(() -> PreferenceService.getInstance(landing).getClientParams() != null);
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class,
                new Intent().putExtra("SocialId", SOCIAL_ID).putExtra("Phone", PHONE)).setup().get();
        Spinner languages = activity.findViewById(R.id.spin_language);
        // Sign in is tapped only after the language spinner has entries, so the screen's own load
        // has finished first.
        LocalBackend.waitUntil(() -> languages.getAdapter() != null && languages.getAdapter().getCount() > 0);
        // Confirms the SocialId extra filled the input before the tap.
        assertEquals(SOCIAL_ID, ((EditText) activity.findViewById(R.id.edit_social_id_or_phone)).getText().toString());
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    private static Intent awaitNext(SignInActivity activity) {
        // Waits through the shared helper for the next started intent, then idles 500 ms so work
        // queued after the navigation runs before the test asserts.
        Intent next = SetUpPasswordActivityTest.awaitNext(activity);
        LocalBackend.idleFor(500);
        return next;
    }

    @Test
    public void memberWithUnapprovedFormIsSentToCompleteTheCapture() {
        member(null, 0);
        Intent next = awaitNext(signIn());

        assertEquals(NewCaptureLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
        // The capture screen also gets CreateFakeOrder set to true.
        assertTrue(next.getBooleanExtra("CreateFakeOrder", false));
    }

    @Test
    public void memberWithFormPendingApprovalIsToldToWait() {
        member(null, 1);
        SignInActivity activity = signIn();
        LocalBackend.waitUntil(() -> Screens.dialogShown(activity.getString(R.string.have_registration_form_pending_approval)));
        LocalBackend.idleFor(500);

        // nextStarted returns null here, so nothing was started after the dialog.
        assertEquals(null, Screens.nextStarted(activity));
    }

    @Test
    public void approvedMemberWithPasscodeEntersIt() {
        long customerId = member("1357", 2);
        Intent next = awaitNext(signIn());

        assertEquals(NewPasscodeActivity.class.getName(), next.getComponent().getClassName());
        // Passcode entry opens with Type 4 and carries the member, matched by customer id.
        assertEquals(4, next.getIntExtra("Type", 0));
        assertEquals(customerId, ((UserModel) next.getSerializableExtra("User")).getId());
    }

    @Test
    public void approvedMemberWithoutPasscodeVerifiesThePhoneThenSetsOne() {
        member(null, 2);
        SignInActivity activity = signIn();
        Intent verify = awaitNext(activity);
        assertEquals(VerifyPhoneNumberActivity.class.getName(), verify.getComponent().getClassName());

        // passPhoneCheck completes the verification from the verify intent; the set-up screen is
        // then started from the sign-in activity.
        SetUpPasswordActivityTest.passPhoneCheck(activity, verify);
        Intent setUp = Screens.nextStarted(activity);
        assertEquals(SetUpPasswordActivity.class.getName(), setUp.getComponent().getClassName());
        // Password set-up opens with Type 1 and the member matched by social id.
        assertEquals(1, setUp.getIntExtra("Type", 0));
        assertEquals(SOCIAL_ID, ((UserModel) setUp.getSerializableExtra("User")).getSocialId());
    }

    @Test
    public void unknownSocialIdIsSentToTheCaptureForm() {
        // No customer is seeded, so the backend does not know this social id.
        Intent next = awaitNext(signIn());

        assertEquals(NewCaptureLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
        // With no form record there is no ICareMember extra.
        assertEquals(null, next.getSerializableExtra("ICareMember"));
    }
}
