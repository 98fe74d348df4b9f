package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.member.dialogs.InformationViewerDialog;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.stubs.backend.AccountCalls;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.FinanceCalls;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.ChooseProductFragment;
import vn.velvatec.member.fragments.icaremember.CountrySelectionFragment;
import vn.velvatec.member.fragments.icaremember.LanguageSelectionFragment;
import vn.velvatec.member.services.PreferenceService;

/** start-2, start-3, start-5, start-8: the old signed-out landing and its first steps. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static WelcomeActivity open(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /**
     * The landing as the app opens it for a signed-out visitor (MOVIMemberApp.signOut, a deep
     * link): on a first visit English is picked on the language step, which reopens the screen in
     * that language on its next step; the product chooser.
     */
    public static WelcomeActivity landing() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup();
        if (controller.get().getCurrentFragment() instanceof LanguageSelectionFragment) {
            androidx.recyclerview.widget.RecyclerView languages = controller.get().findViewById(R.id.recycler_view);
            languages.measure(0, 0);
            languages.layout(0, 0, 1000, 2000);
            languages.findViewHolderForAdapterPosition(0).itemView.performClick();
            controller.get().findViewById(R.id.btn_continue).performClick();
            LocalBackend.idleFor(100);
        }
        return controller.get();
    }

    /**
     * "Already have an account" on the product chooser: the sign-in step (start-5), once it shows
     * the countries and the landing's client params (the B2B address the sign-in uses) are in.
     */
    public static WelcomeActivity signInStep() {
        WelcomeActivity activity = landing();
        activity.findViewById(R.id.tv_already_have_an_account).performClick();
        LocalBackend.waitUntil(() -> activity.getCurrentFragment() instanceof CountrySelectionFragment
                && ((android.widget.Spinner) activity.findViewById(R.id.spin_language)).getAdapter() != null
                && PreferenceService.getInstance(activity).getClientParams() != null);
        return activity;
    }

    /** The sign-in step as a member fills it in: social id typed, Sign in tapped. */
    public static WelcomeActivity signIn(String socialId) {
        WelcomeActivity activity = signInStep();
        ((android.widget.EditText) activity.findViewById(R.id.edit_social_id_or_phone)).setText(socialId);
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    @Test
    public void firstVisitorPicksEnglishAndGetsTheProductChooser() {
        WelcomeActivity activity = landing();
        assertEquals("en", PreferenceService.getInstance(activity).getLanguageCode());
        assertTrue(activity.getCurrentFragment() instanceof ChooseProductFragment);
    }

    @Test
    public void continueWithoutALanguageStaysOnTheLanguageStep() {
        WelcomeActivity activity = open(new Intent());
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.idleFor(100);
        assertTrue(android.text.TextUtils.isEmpty(PreferenceService.getInstance(activity).getLanguageCode()));
        assertTrue(activity.getCurrentFragment() instanceof LanguageSelectionFragment);
    }

    @Test
    public void guestBrowsesProductsFromTheChooser() {
        WelcomeActivity activity = landing();
        activity.findViewById(R.id.layout_error_1).performClick();
        Intent next = Screens.nextStarted(activity);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsGuestLogin", false));
    }

    @Test
    public void justRegisteredMemberLandsOnSignIn() {
        // As the sign-in screens open it when a registration hands back the new member.
        WelcomeActivity activity = open(new Intent().putExtra("SocialId", "079090000020").putExtra("Phone", "0901000020"));
        assertTrue(activity.getCurrentFragment() instanceof CountrySelectionFragment);
        assertEquals("079090000020", activity.getICareMemberBody().getSocialId());
    }

    /** The approved members' birth date: their birthday is half a year away, so the dashboard does not greet them. */
    static final String BIRTH_DATE = java.time.LocalDate.now().minusYears(36).plusMonths(6).toString();

    /**
     * A member of the old flow as the back office left them: iCare member 8101 of company 1,
     * approved, with core-banking client 4101 (credit limit 20,000,000); passcode 1357 set in an
     * earlier session.
     */
    static long approvedMember(String socialId) {
        BackendServer.registerCustomer(socialId, "0901" + socialId.substring(6), "secret123", "Customer " + socialId, BIRTH_DATE, "7001");
        long customerId = BackendServer.mobileGateway().findBySocialId(socialId).id;
        FinanceCalls.current().openClient(4101, 20000000);
        FinanceCalls.current().approveMember(1, customerId, 8101, 4101, 12000000);
        AccountCalls.setPasscode(customerId, "1357");
        return customerId;
    }

    /** Signs an approved member in from the landing: social id, passcode, KYC; the MainActivity intent. */
    public static Intent signInToMain(String socialId) {
        approvedMember(socialId);
        WelcomeActivity welcome = signIn(socialId);
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(welcome)) != null);
        NewPasscodeActivity passcode = Robolectric.buildActivity(NewPasscodeActivity.class, next[0]).setup().get();
        PassCodeActivityTest.tapKeys(passcode, "1357");
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(passcode)) != null);
        IcmKycInformationActivity kyc = Robolectric.buildActivity(IcmKycInformationActivity.class, next[0]).setup().get();
        // The screen reloads the member and asks for the terms and conditions not accepted yet; the
        // member sees them here, so they do not open later over whatever screen the test is on.
        LocalBackend.waitUntil(() -> kyc.getSupportFragmentManager().findFragmentByTag("dialog") instanceof InformationViewerDialog);
        kyc.findViewById(R.id.btn_confirm).performClick();
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(kyc)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void approvedMemberSignsInWithTheSocialIdAndIsAskedForThePasscode() {
        long customerId = approvedMember("079090000080");
        WelcomeActivity activity = signIn("079090000080");
        Intent[] started = new Intent[1];
        LocalBackend.waitUntil(() -> (started[0] = Screens.nextStarted(activity)) != null);
        Intent next = started[0];
        // The iCare member was found through the B2B address of the client params the landing loaded.
        assertEquals(NewPasscodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NewPasscodeActivity.TYPE_AUTH, next.getIntExtra("Type", 0));
        assertEquals(customerId, ((vn.velvatec.member.models.UserModel) next.getSerializableExtra("User")).getId());
        assertEquals("079090000080", PreferenceService.getInstance(RuntimeEnvironment.getApplication()).getSocialId());
        // The passcode screen shows the flag of the member's country.
        NewPasscodeActivity passcode = Robolectric.buildActivity(NewPasscodeActivity.class, next).setup().get();
        assertNotNull(((android.widget.ImageView) passcode.findViewById(R.id.ic_country)).getDrawable());
    }

    @Test
    public void unknownSocialIdIsSentToTheCaptureSignUp() {
        WelcomeActivity activity = signIn("079090000081");
        Intent[] started = new Intent[1];
        LocalBackend.waitUntil(() -> (started[0] = Screens.nextStarted(activity)) != null);
        // The server answers "Customer not found.", on which the step routes to the capture sign-up.
        assertEquals(NewCaptureLoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("079090000081", started[0].getStringExtra("SocialId"));
    }

    @Test
    public void invalidSocialIdIsRejectedBeforeAnyRequest() {
        WelcomeActivity activity = signIn("12");
        LocalBackend.idleFor(300);
        assertEquals(null, Screens.nextStarted(activity));
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
