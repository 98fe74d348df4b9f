package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.ChooseProductFragment;
import vn.velvatec.member.fragments.icaremember.CountrySelectionFragment;
import vn.velvatec.member.fragments.icaremember.LanguageSelectionFragment;
import vn.velvatec.member.services.PreferenceService;

/** start-2, start-3, start-8: the old signed-out landing and its first steps. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static WelcomeActivity open(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    @Test
    public void firstVisitorPicksEnglishAndGetsTheProductChooser() {
        WelcomeActivity activity = open(new Intent());
        assertTrue(activity.getCurrentFragment() instanceof LanguageSelectionFragment);
        androidx.recyclerview.widget.RecyclerView languages = activity.findViewById(R.id.recycler_view);
        languages.measure(0, 0);
        languages.layout(0, 0, 1000, 2000);
        languages.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.idleFor(100);
        assertEquals("en", PreferenceService.getInstance(activity).getLanguageCode());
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
        PreferenceService.getInstance(RuntimeEnvironment.getApplication()).setLanguageCode("en");
        WelcomeActivity activity = open(new Intent());
        assertTrue(activity.getCurrentFragment() instanceof ChooseProductFragment);
        activity.findViewById(R.id.layout_error_1).performClick();
        Intent next = Screens.nextStarted(activity);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsGuestLogin", false));
    }

    @Test
    public void justRegisteredMemberLandsOnSignIn() {
        PreferenceService.getInstance(RuntimeEnvironment.getApplication()).setLanguageCode("en");
        WelcomeActivity activity = open(new Intent().putExtra("SocialId", "079090000020").putExtra("Phone", "0901000020"));
        assertTrue(activity.getCurrentFragment() instanceof CountrySelectionFragment);
        assertEquals("079090000020", activity.getICareMemberBody().getSocialId());
    }

    /** The sign-in step (start-5) as a member fills it in: country loaded, social id typed. */
    private static WelcomeActivity signIn(String socialId) {
        PreferenceService.getInstance(RuntimeEnvironment.getApplication()).setLanguageCode("en");
        // A device has an Android id; the Magento requests send it.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c2a1b0e9d8c7a");
        WelcomeActivity activity = open(new Intent().putExtra("SocialId", socialId));
        LocalBackend.waitUntil(() -> ((android.widget.Spinner) activity.findViewById(R.id.spin_language)).getAdapter() != null);
        ((android.widget.EditText) activity.findViewById(R.id.edit_social_id_or_phone)).setText(socialId);
        ((android.widget.CheckBox) activity.findViewById(R.id.skip_captcha)).setChecked(true);
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    @Test
    public void registeredMemberSignsInWithTheSocialId() {
        BackendServer.registerCustomer("079090000080", "0901000080", "secret123");
        WelcomeActivity activity = signIn("079090000080");
        Intent[] started = new Intent[1];
        LocalBackend.waitUntil(() -> (started[0] = Screens.nextStarted(activity)) != null);
        Intent next = started[0];
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("079090000080", PreferenceService.getInstance(RuntimeEnvironment.getApplication()).getSocialId());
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
