package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.InformationViewerDialog;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;

/** ekyc-20: the KYC information of a member who signs in on the landing, confirmed into the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EkycIcmKycTest {
    private static final String SOCIAL_ID = "079200007777";

    /** A first visit to the landing (WelcomeActivity): the visitor picks English on its language step. */
    static void englishChosen() {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        RecyclerView languages = first.findViewById(R.id.recycler_view);
        languages.measure(0, 0);
        languages.layout(0, 0, 1000, 2000);
        languages.findViewHolderForAdapterPosition(0).itemView.performClick();
        first.findViewById(R.id.btn_continue).performClick();
        LocalBackend.idleFor(100);
        assertEquals("en", PreferenceService.getInstance().getLanguageCode());
    }

    /**
     * A member of the old flow, approved by the back office with his passcode set earlier
     * (WelcomeActivityTest.approvedMember: passcode 1357), signs in on the landing's sign-in step
     * with his social id: the passcode screen it opens.
     */
    public static Intent passcodeAfterSigningIn(String socialId) {
        englishChosen();
        WelcomeActivity landing = Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("SocialId", socialId)).setup().get();
        // The landing is ready: countries shown, client params (B2B address) in.
        LocalBackend.waitUntil(() -> ((Spinner) landing.findViewById(R.id.spin_language)).getAdapter() != null
                && PreferenceService.getInstance().getClientParams() != null);
        ((EditText) landing.findViewById(R.id.edit_social_id_or_phone)).setText(socialId);
        landing.findViewById(R.id.btn_sign_in).performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(landing)) != null);
        assertEquals(NewPasscodeActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** ... then types his passcode: the KYC information screen the passcode screen opens. */
    public static Intent kycAfterSigningIn(String socialId) {
        NewPasscodeActivity passcode = Robolectric.buildActivity(NewPasscodeActivity.class, passcodeAfterSigningIn(socialId)).setup().get();
        PassCodeActivityTest.tapKeys(passcode, "1357");
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(passcode)) != null);
        assertEquals(IcmKycInformationActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * An approved member of the old flow (iCare member 8101 of company 1, core-banking client 4101
     * with a 20,000,000 credit limit, passcode 1357) signed in for real: landing, passcode, KYC
     * information confirmed. The MainActivity intent the KYC screen starts.
     */
    public static Intent signedIn(String socialId) {
        WelcomeActivityTest.approvedMember(socialId);
        IcmKycInformationActivity kyc = Robolectric.buildActivity(IcmKycInformationActivity.class, kycAfterSigningIn(socialId)).setup().get();
        kyc.findViewById(R.id.btn_confirm).performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(kyc)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The approved member signs in; the KYC screen reloads him and, the terms not confirmed yet, asks him to. */
    private static IcmKycInformationActivity kycWithTerms() {
        WelcomeActivityTest.approvedMember(SOCIAL_ID);
        IcmKycInformationActivity activity = Robolectric.buildActivity(IcmKycInformationActivity.class, kycAfterSigningIn(SOCIAL_ID)).setup().get();
        LocalBackend.waitUntil(() -> terms(activity) != null && terms(activity).getDialog() != null);
        return activity;
    }

    private static long customerId() {
        return BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).id;
    }

    @Test
    public void memberConfirmsTheTermsAndTheKycInformationIntoTheMainScreen() {
        IcmKycInformationActivity activity = kycWithTerms();
        ((CheckBox) terms(activity).getDialog().findViewById(R.id.cb_agree_terms_and_conditions)).setChecked(true);
        terms(activity).getDialog().findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> EkycCalls.current().hasConfirmedTerms(customerId()));
        LocalBackend.waitUntil(() -> terms(activity) == null || terms(activity).getDialog() == null || !terms(activity).getDialog().isShowing());

        activity.findViewById(R.id.btn_confirm).performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(customerId(), MOVIMemberApp.getInstance().getCurrentUser().getId());
    }

    @Test
    public void termsAreNotTakenWithoutTheBoxTicked() {
        IcmKycInformationActivity activity = kycWithTerms();
        CheckBox agree = terms(activity).getDialog().findViewById(R.id.cb_agree_terms_and_conditions);
        terms(activity).getDialog().findViewById(R.id.btn_continue).performClick();
        assertEquals(activity.getString(R.string.error_check_accept_terms_and_conditions), agree.getError().toString());
        LocalBackend.idleFor(200);
        assertFalse(EkycCalls.current().hasConfirmedTerms(customerId()));
        assertTrue(terms(activity).getDialog().isShowing());
    }

    private static DialogFragment terms(IcmKycInformationActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof InformationViewerDialog
                ? (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog") : null;
    }
}
