package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.InformationViewerDialog;
import vn.velvatec.member.fragments.flexibleonboard.FlexibleOnboardResultFragment;
import vn.velvatec.member.fragments.icaremember.RegionSelectionFragment;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.FinanceCalls;

/** ekyc-10 .. ekyc-12: the server-configured air-ticket onboarding, from its first step to its result. */
@RunWith(RobolectricTestRunner.class)
public class EkycFlexibleOnboardTest {
    private static final String SOCIAL_ID = "079123456789";
    static final String PHONE = "0912345678";

    @Before
    public void setUp() {
        EkycFlexibleFieldsTest.cameraOnDevice();
    }

    /** The air-ticket onboarding screen as the sign-up opens it (startOnboardingForm). */
    static FlexibleOnboardActivity startOnboarding() {
        return startOnboardingForm().get();
    }

    /** The next screen of this class the activity (or the app) starts, others skipped. */
    public static Intent awaitStarted(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        LocalBackend.waitUntil(() -> {
            Intent next;
            while (found[0] == null && (next = Screens.nextStarted(activity)) != null) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The air-ticket onboarding as a visitor reaches it: on a first visit to the landing
     * (WelcomeActivity) he picks English, then on the sign-in and store steps Vietnam and its Ho
     * Chi Minh City store; back on the landing's product chooser he takes the air ticket and signs
     * up with his social id and phone (AirTicketSignInSignUpActivity), which checks them with the
     * server and opens the onboarding on its first step. The screen comes with its lifecycle (it
     * resumes when a screen it opened hands back).
     */
    static ActivityController<FlexibleOnboardActivity> startOnboardingForm() {
        EkycIcmKycTest.englishChosen();

        WelcomeActivity landing = Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("SocialId", SOCIAL_ID)).setup().get();
        LocalBackend.waitUntil(() -> ((android.widget.Spinner) landing.findViewById(R.id.spin_language)).getAdapter() != null
                && PreferenceService.getInstance().getClientParams() != null);
        landing.findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> landing.getCurrentFragment() instanceof RegionSelectionFragment);
        RecyclerView stores = landing.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0);
        EkycFlexibleFieldsTest.clickItem(stores, "Ho Chi Minh City");
        landing.findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> PreferenceService.getInstance().getSelectedStore() != null);
        return onboardingForm(SOCIAL_ID, PHONE);
    }

    /**
     * On the landing's product chooser (the store chosen) the visitor takes the air ticket and
     * signs up with this social id and phone: the onboarding on its first step.
     */
    private static ActivityController<FlexibleOnboardActivity> onboardingForm(String socialId, String phone) {
        WelcomeActivity chooser = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LocalBackend.idleFor(50);
        chooser.findViewById(R.id.layout_error_3).performClick();
        AirTicketSignInSignUpActivity signUp = Robolectric.buildActivity(AirTicketSignInSignUpActivity.class,
                awaitStarted(chooser, AirTicketSignInSignUpActivity.class)).setup().get();
        ((EditText) signUp.findViewById(R.id.edit_social_id)).setText(socialId);
        ((EditText) signUp.findViewById(R.id.edit_phone_number)).setText(phone);
        signUp.findViewById(R.id.btn_continue).performClick();
        Intent intent = awaitStarted(signUp, FlexibleOnboardActivity.class);
        assertEquals("VJA_PRE_ONBOARD_CHECKING", intent.getStringExtra("TransactionCode"));
        ActivityController<FlexibleOnboardActivity> form = Robolectric.buildActivity(FlexibleOnboardActivity.class, intent).setup();
        LocalBackend.idleFor(300);
        return form;
    }

    /** The row (a direct child of a list) whose title reads this text. */
    private static View row(View root, String title) {
        laidOut(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView tvTitle = child.findViewById(R.id.tv_title);
                if (group instanceof androidx.recyclerview.widget.RecyclerView && tvTitle != null && title.contentEquals(tvTitle.getText())) {
                    return child;
                }
                View found = row(child, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void laidOut(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 1920));
        }
    }

    private static View field(FlexibleOnboardActivity activity, String title) {
        return row(shown(activity).getView(), title);
    }

    private static View buttonRow(View root) {
        laidOut(root);
        if (root instanceof TextView && root.getId() == R.id.btn_continue && "Register".contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = buttonRow(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void register(FlexibleOnboardActivity activity, String fullName) {
        ((EditText) field(activity, "Full name").findViewById(R.id.edit_content)).setText(fullName);
        buttonRow(shown(activity).getView()).performClick();
    }

    private static Fragment shown(FlexibleOnboardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    /** The user's ID card read and face checked on the form, then the form sent. */
    private static FlexibleOnboardActivity registered(String fullName) throws IOException {
        ActivityController<FlexibleOnboardActivity> form = startOnboardingForm();
        EkycFlexibleFieldsTest.verifyIdCardAndFace(form);
        register(form.get(), fullName);
        return form.get();
    }

    /** The terms accepted on the dialog Register shows: the screen the form opens for the code sent by SMS. */
    private static Intent acceptTerms(FlexibleOnboardActivity activity) {
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof InformationViewerDialog);
        android.app.Dialog terms = ((InformationViewerDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((CheckBox) terms.findViewById(R.id.cb_agree_terms_and_conditions)).setChecked(true);
        terms.findViewById(R.id.btn_continue).performClick();
        return EkycFlexibleFieldsTest.opened(activity, NewAuthenticateActivity.class);
    }

    /** The code the last SMS brought to the phone. */
    private static String codeSent(String phone) {
        LocalBackend.waitUntil(() -> BackendServer.b2b().lastSms(phone) != null);
        return BackendServer.b2b().lastSms(phone).replaceAll("\\D", "");
    }

    /** Register's terms accepted and the code sent to the applicant's phone typed: the form gets it back and sends itself half a second later. */
    static void confirmTermsAndCode(ActivityController<FlexibleOnboardActivity> form) {
        Intent opened = acceptTerms(form.get());
        NewAuthenticateActivity screen = Robolectric.buildActivity(NewAuthenticateActivity.class, opened).setup().get();
        AuthenticateActivityTest.typeCode(screen, codeSent(opened.getStringExtra("Phone")));
        LocalBackend.waitUntil(screen::isFinishing);
        EkycFlexibleFieldsTest.returnTo(form, opened, screen);
        LoginActivityTest.advance(500);
    }

    private static int onboardSuccessEvents() {
        int count = 0;
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getInstance(MOVIMemberApp.getInstance()).getLoggedEvents()) {
            count += event.name.equals("successful_onboard_vietjet_android") && SOCIAL_ID.equals(event.params.getString("onboard_id")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void registeringOnFlexibleFormShowsCongratulationAndLimit() throws IOException {
        int successes = onboardSuccessEvents();
        FlexibleOnboardActivity activity = registered("Pham Van Long");
        LocalBackend.waitUntil(() -> shown(activity) instanceof FlexibleOnboardResultFragment);
        LocalBackend.idleFor(300);
        View result = shown(activity).getView();
        assertEquals(activity.getString(R.string.congratulation_sign_up_success),
                ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.tv_current_movi_limit_amount)).getText().toString().contains("5"));
        // He has no booking awaiting payment.
        assertEquals(activity.getString(R.string.notification_onboard_success_with_no_ticket),
                ((TextView) result.findViewById(R.id.tv_rework_tip)).getText().toString());
        assertNotNull(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
        // The production app counts the onboarding, and its link opens the airline's live site.
        assertEquals(successes + 1, onboardSuccessEvents());
        result.findViewById(R.id.layout_button_hyper_link).performClick();
        Intent browser;
        do {
            browser = shadowOf(activity).getNextStartedActivity();
        } while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction()));
        assertEquals("https://www.vietjetair.com/vi", browser.getDataString());
    }

    @Test
    public void experiencingProductAfterOnboardingSignsInToSetPassword() throws IOException {
        FlexibleOnboardActivity activity = registered("Pham Van Long");
        LocalBackend.waitUntil(() -> shown(activity) instanceof FlexibleOnboardResultFragment);
        LocalBackend.idleFor(300);
        shown(activity).getView().findViewById(R.id.tv_experience_product).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        LocalBackend.waitUntil(() -> started.updateAndGet(i -> i != null && SetUpPasswordActivity.class.getName().equals(i.getComponent().getClassName())
                ? i : Screens.nextStarted(activity)) != null
                && SetUpPasswordActivity.class.getName().equals(started.get().getComponent().getClassName()));
        assertEquals(1, started.get().getIntExtra("Type", 0));
    }

    /** A traveller with a booking accepts the terms and types the code sent to his phone before the form is sent; a mistyped code is refused. */
    @Test
    public void travellerWithABookingConfirmsTheCodeSentToHisPhoneBeforeTheFormIsSent() throws IOException {
        FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Pham Van Long", 1800000);
        ActivityController<FlexibleOnboardActivity> form = startOnboardingForm();
        EkycFlexibleFieldsTest.verifyIdCardAndFace(form);
        register(form.get(), "Pham Van Long");
        Intent opened = acceptTerms(form.get());
        NewAuthenticateActivity screen = Robolectric.buildActivity(NewAuthenticateActivity.class, opened).setup().get();
        String code = codeSent(PHONE);

        // The first digit mistyped.
        AuthenticateActivityTest.typeCode(screen, (char) ('1' + (code.charAt(0) - '0') % 9) + code.substring(1));
        assertFalse(screen.isFinishing());
        assertEquals("", ((EditText) screen.findViewById(R.id.edit_pin_1)).getText().toString());
        AuthenticateActivityTest.typeCode(screen, code);
        LocalBackend.waitUntil(screen::isFinishing);
        assertNull(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
        EkycFlexibleFieldsTest.returnTo(form, opened, screen);

        EkycPhotoTest.waitAsTimePasses(() -> shown(form.get()) instanceof FlexibleOnboardResultFragment);
        assertNotNull(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
        assertEquals(form.get().getString(R.string.congratulation_sign_up_success),
                ((TextView) shown(form.get()).getView().findViewById(R.id.tv_result_title)).getText().toString());
    }

    /** An applicant under 18 by his ID card is refused, with no booking: the result screen says so and no account is made. */
    @Test
    public void applicantUnder18IsRefusedOnTheResultScreen() throws IOException {
        ActivityController<FlexibleOnboardActivity> form = startOnboardingForm();
        String born = LocalDate.now().minusYears(17).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        EkycFlexibleFieldsTest.verifyIdCardAndFace(form, SOCIAL_ID, born);
        register(form.get(), "Pham Van Long");
        LocalBackend.waitUntil(() -> shown(form.get()) instanceof FlexibleOnboardResultFragment);
        LocalBackend.idleFor(300);

        View result = shown(form.get()).getView();
        assertEquals(form.get().getString(R.string.onboard_fail_title), ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
        assertEquals(form.get().getString(R.string.notification_onboard_fail_with_no_ticket),
                ((TextView) result.findViewById(R.id.tv_rework_tip)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.tv_current_movi_limit).getVisibility());
        assertNull(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
    }

    /** The traveller's ID card (of a holder born on this day, dd/MM/yyyy) read and his face checked on the form, then the form sent. */
    private static void onboard(ActivityController<FlexibleOnboardActivity> form, String socialId, String born) throws IOException {
        EkycFlexibleFieldsTest.verifyIdCardAndFace(form, socialId, born);
        register(form.get(), "Pham Van Long");
        LocalBackend.waitUntil(() -> shown(form.get()) instanceof FlexibleOnboardResultFragment);
    }

    /**
     * The traveller signs in on the login screen (as the Account tab's Login opens it) the first
     * time: Agree on its offer to set a password, the code sent to his phone, a selfie like his
     * onboarding portrait, the new password; the login screen then signs him in. On Home's Account
     * tab he opens his profile, reads his birth date there and logs out.
     */
    private static String profileBirthDate(String socialId, String phone) throws IOException {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivityTest.type(login.get(), R.id.iv_social_id, socialId);
        LoginActivityTest.click(login.get(), R.id.bv_login);
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(login.get().getString(R.string.agree)));
        ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();
        Intent otpIntent = awaitStarted(login.get(), AuthorizeByOTPActivity.class);
        ActivityController<AuthorizeByOTPActivity> otp = LoginActivityTest.typeSmsCode(otpIntent, phone);
        Intent camera = EkycPhotoTest.nextScreen(otp.get(), FaceRecognitionCameraActivity.class);
        FaceRecognitionCameraActivity selfie = EkycPhotoTest.takeSelfie(camera, EkycSocialIdTest.face());
        EkycPhotoTest.waitAsTimePasses(selfie::isFinishing);
        LoginActivityTest.handBack(otp, camera, selfie);
        LoginActivityTest.setNewPassword(login, otpIntent, otp, "135246");
        LoginActivityTest.advance(300);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, awaitStarted(login.get(), HomeActivity.class)).setup().get();

        HomeActivityTest.accountMenu(home).findViewHolderForAdapterPosition(0).itemView.performClick();
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class, awaitStarted(home, PersonalProfileActivity.class)).setup().get();
        TextView socialIdShown = profile.findViewById(R.id.tv_social_id);
        LocalBackend.waitUntil(() -> socialId.contentEquals(socialIdShown.getText()));
        String born = ((TextView) profile.findViewById(R.id.tv_birth_date)).getText().toString();
        HomeActivityTest.accountMenu(home).findViewHolderForAdapterPosition(6).itemView.performClick();
        LocalBackend.idleFor(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();
        LocalBackend.idleFor(50);
        return born;
    }

    /** Two travellers onboard, born on other days; each then signs in: his profile shows the birth date on his ID card. */
    @Test
    public void eachTravellersProfileShowsTheBirthDateOnHisIdCard() throws IOException {
        onboard(startOnboardingForm(), SOCIAL_ID, "12/03/1988");
        onboard(onboardingForm("079123456788", "0912345679"), "079123456788", "25/11/1995");
        assertEquals("12/03/1988", profileBirthDate(SOCIAL_ID, PHONE));
        assertEquals("25/11/1995", profileBirthDate("079123456788", "0912345679"));
    }

    @Test
    public void nameWithoutGivenNameIsRefusedByServer() throws IOException {
        registered("Long");
        LocalBackend.waitUntil(() -> Screens.dialogShown("family name and given name"));
        assertNull(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
    }
}
