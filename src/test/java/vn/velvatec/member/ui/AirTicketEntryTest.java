/*
 * Robolectric tests that drive the air-ticket entry screens against the local backend stubs. Each
 * test first seeds the stubs, either a booking through FinanceCalls or a registered customer
 * through BackendServer. It then opens the landing, the sign-in/sign-up check, the onboarding form
 * or the member's booking list. It checks the outcome through the intents started, the result
 * handed back or the views shown. The private helpers build each screen state step by step, and
 * LocalBackend.waitUntil and idleFor give the asynchronous calls time to land before anything is
 * asserted.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.AirTicketOnBoardDialog;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.fragments.ChooseProductFragment;
import vn.velvatec.member.fragments.PlaceOrderAirTicketFragment;
import vn.velvatec.member.fragments.SplashAirTicketFragment;
import vn.velvatec.member.fragments.icaremember.RegionSelectionFragment;
import vn.velvatec.member.fragments.flexibleonboard.FlexibleOnboardResultFragment;
import vn.velvatec.member.models.BookingData;
import vn.velvatec.member.models.onboard.B2BOnboard;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.FinanceCalls;

/** finance-12 .. finance-14: the air-ticket entry screens, from the social id check to the installment order. */
@RunWith(RobolectricTestRunner.class)
public class AirTicketEntryTest {
    /**
     * Twelve digits; the wrong-length test types only the first ten of them to trip the field
     * check.
     */
    private static final String SOCIAL_ID = "079201004455";
    /**
     * Used on the landing and the sign-up check; the tests that sign in to MainActivity book with
     * LoanAgreementActivityTest.PHONE instead, so the booking matches the signed-in member.
     */
    private static final String PHONE = "0938123456";

    /**
     * Runs before each test, so the secure setting is in place before any activity or fragment is
     * built.
     */
    @Before
    public void setUp() {
        // The device's id, sent with every Magento call (a device always has one).
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c2a1b0e9d8c7a");
    }

    /**
     * Idles first so a dialog raised by an asynchronous reply is attached, clicks OK on every
     * InformationDialog found (none if none is shown), then idles again so whatever the click
     * starts or finishes has happened before the caller asserts.
     */
    private static void tapDialogOk(FragmentActivity activity) {
        LocalBackend.idleFor(10);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InformationDialog) {
                ((InformationDialog) fragment).getDialog().findViewById(R.id.btn_ok).performClick();
            }
        }
        LocalBackend.idleFor(10);
    }

    /** The air-ticket landing as WelcomeActivity would show it, with the ids typed and sent. */
    private static WelcomeActivity splashCheck(String socialId, String phone) {
        // Set before the fragment is created, so the screen is built with English texts.
        PreferenceService.getInstance().setLanguageCode("en");
        SplashAirTicketFragment splash = new SplashAirTicketFragment();
        // The visitor waits for the landing to load its stores, which a booking's sign-up reads.
        WelcomeActivity welcome = StoreSelectionFragmentsTest.show(splash);
        ((EditText) splash.getView().findViewById(R.id.edit_social_id)).setText(socialId);
        ((EditText) splash.getView().findViewById(R.id.edit_phone_number)).setText(phone);
        // The check runs asynchronously; callers wait on its outcome instead of reading it here.
        splash.getView().findViewById(R.id.btn_sign_up).performClick();
        return welcome;
    }

    /**
     * On an earlier visit of the landing the visitor chose a store: "I have an account", the
     * social id and Continue on the sign-in step, the first store of Vietnam and Continue (which
     * opens the shop as a guest).
     */
    private static void storeChosenEarlier() {
        // Starts from a fresh landing already on the sign-in step, as WelcomeActivityTest builds
        // it.
        WelcomeActivity earlier = WelcomeActivityTest.signInStep();
        ((EditText) earlier.findViewById(R.id.edit_social_id_or_phone)).setText(SOCIAL_ID);
        earlier.findViewById(R.id.btn_continue).performClick();
        // The store list appears only after the id is checked, so the test waits for the screen
        // and then for at least one store.
        LocalBackend.waitUntil(() -> earlier.getCurrentFragment() instanceof RegionSelectionFragment);
        RecyclerView stores = earlier.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 0);
        // Without a measure and layout pass, the RecyclerView creates no rows and
        // findViewHolderForAdapterPosition would return null.
        stores.measure(0, 0);
        stores.layout(0, 0, 1000, 2000);
        stores.findViewHolderForAdapterPosition(0).itemView.performClick();
        earlier.findViewById(R.id.btn_continue).performClick();
        // Continue must open NewLoginActivity as its next started activity; the store picked is
        // then kept in PreferenceService for later visits.
        assertEquals(NewLoginActivity.class.getName(), Screens.nextStartedClass(earlier));
        assertNotNull(PreferenceService.getInstance().getSelectedStore());
    }

    /** The air-ticket check as the landing's product chooser opens it, with the ids typed. */
    private static AirTicketSignInSignUpActivity signUpScreen(String socialId) {
        // Runs first so a store is already saved when the next WelcomeActivity is built, which is
        // then expected to open on the product chooser.
        storeChosenEarlier();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits until the client parameters are loaded into PreferenceService before reading the
        // current fragment.
        LocalBackend.waitUntil(() -> PreferenceService.getInstance().getClientParams() != null);
        assertTrue(welcome.getCurrentFragment() instanceof ChooseProductFragment);
        welcome.findViewById(R.id.layout_error_3).performClick();
        // Reads the intent the landing started for a result and builds the check from that same
        // intent, so the screen gets exactly the extras the landing sends.
        Intent intent = LoanAgreementActivityTest.startedForResult(welcome, AirTicketSignInSignUpActivity.class);
        AirTicketSignInSignUpActivity activity = Robolectric.buildActivity(AirTicketSignInSignUpActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_social_id)).setText(socialId);
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText(PHONE);
        return activity;
    }

    /**
     * Both ids are valid here; Continue sends them to the backend, and callers wait for the reply.
     */
    private static AirTicketSignInSignUpActivity signUpCheck() {
        AirTicketSignInSignUpActivity activity = signUpScreen(SOCIAL_ID);
        activity.findViewById(R.id.btn_continue).performClick();
        return activity;
    }

    /**
     * The traveller of the booking onboards on the form the check opens: ID card and face check
     * (EkycFlexibleFieldsTest), full name, Register, the terms and the code sent to his phone;
     * the form once the booking sheet is shown.
     */
    private static ActivityController<FlexibleOnboardActivity> onboardedToTheBookingSheet() throws java.io.IOException {
        // The form is built from the intent the check started, and the controller is kept so a
        // caller can recreate the activity later.
        Intent start = EkycFlexibleOnboardTest.awaitStarted(signUpCheck(), FlexibleOnboardActivity.class);
        ActivityController<FlexibleOnboardActivity> form = Robolectric.buildActivity(FlexibleOnboardActivity.class, start).setup();
        FlexibleOnboardActivity onboarding = form.get();
        LocalBackend.idleFor(300);
        // The camera has to be present before the ID card and face check can run.
        EkycFlexibleFieldsTest.cameraOnDevice();
        EkycFlexibleFieldsTest.verifyIdCardAndFace(form, SOCIAL_ID);
        ((EditText) row(onboarding.findViewById(R.id.layout_container), "Full name").findViewById(R.id.edit_content)).setText("Le Van Nam");
        // Several views share the btn_continue id, so registerButton also matches on the
        // "Register" text.
        registerButton(onboarding.findViewById(R.id.layout_container)).performClick();
        EkycFlexibleOnboardTest.confirmTermsAndCode(form);
        // Waits for the booking sheet to be attached and its view created; both are checked
        // because the dialog can exist before its view does.
        LocalBackend.waitUntil(() -> sheet(onboarding) != null && sheet(onboarding).getView() != null);
        LocalBackend.idleFor(300);
        return form;
    }

    /**
     * The traveller, a member signed in for real (MainActivity's intent), opens "Place order air
     * ticket" in the left menu: the list once it shows this many bookings.
     */
    static RecyclerView bookings(Intent signedIn, int count) {
        // Returns the list only once its adapter holds exactly count rows, then lays it out at
        // 1080x1920 so the rows exist for findViewByPosition.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        main.findViewById(R.id.layout_place_order_air_ticket).performClick();
        LocalBackend.idleFor(50);
        assertTrue(main.getCurrentFragment() instanceof PlaceOrderAirTicketFragment);
        RecyclerView list = main.getCurrentFragment().getView().findViewById(R.id.rv_air_ticket);
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void checkingIdsWithABookingOnLandingOpensOnboardingWithTheBooking() {
        // The booking's transaction id is kept to compare with the session id the onboarding
        // intent carries.
        String txnId = FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 1800000);
        WelcomeActivity welcome = splashCheck(SOCIAL_ID, PHONE);

        // A booking for these ids makes the landing start FlexibleOnboardActivity, with the social
        // id and a B2BOnboard holding that one booking.
        Intent onboarding = EkycFlexibleOnboardTest.awaitStarted(welcome, FlexibleOnboardActivity.class);
        assertEquals(SOCIAL_ID, onboarding.getStringExtra("SocialId"));
        B2BOnboard step = onboarding.getParcelableExtra("B2BOnboard");
        assertEquals(1, step.getBookingList().size());
        assertEquals(txnId, step.getBookingList().get(0).getSessionId());
    }

    @Test
    public void checkingIdsWithoutABookingOnLandingGoesToTheNextStep() {
        WelcomeActivity welcome = splashCheck(SOCIAL_ID, PHONE);
        // With no booking made, the check is expected to store the social id and phone in the app
        // object and move off the landing.
        LocalBackend.waitUntil(() -> SOCIAL_ID.equals(MOVIMemberApp.getInstance().getSocialId()));
        LocalBackend.idleFor(50);
        assertFalse(welcome.getCurrentFragment() instanceof SplashAirTicketFragment);
        assertEquals(PHONE, MOVIMemberApp.getInstance().getPhoneNumber());
        // Lets pending calls run out before the test ends.
        LocalBackend.idleFor(500);
    }

    @Test
    public void checkingARegisteredSocialIdOnLandingOffersSignIn() {
        // A customer already registered with these ids makes the check raise the "already
        // registered" dialog; OK then leads to SignInActivity with both ids.
        BackendServer.registerCustomer(SOCIAL_ID, PHONE, "Secret123");
        WelcomeActivity welcome = splashCheck(SOCIAL_ID, PHONE);
        LocalBackend.waitUntil(() -> Screens.dialogShown("already registered"));
        tapDialogOk(welcome);

        Intent signIn = EkycFlexibleOnboardTest.awaitStarted(welcome, SignInActivity.class);
        assertEquals(SOCIAL_ID, signIn.getStringExtra("SocialId"));
        assertEquals(PHONE, signIn.getStringExtra("Phone"));
    }

    @Test
    public void signingUpForAirTicketOpensOnboarding() {
        FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 1800000);
        AirTicketSignInSignUpActivity activity = signUpCheck();

        Intent onboarding = EkycFlexibleOnboardTest.awaitStarted(activity, FlexibleOnboardActivity.class);
        // The onboarding is started with this transaction code, the phone and a B2BOnboard
        // payload.
        assertEquals("VJA_PRE_ONBOARD_CHECKING", onboarding.getStringExtra("TransactionCode"));
        assertEquals(PHONE, onboarding.getStringExtra("Phone"));
        assertNotNull(onboarding.getParcelableExtra("B2BOnboard"));
    }

    @Test
    public void signingUpWithARegisteredSocialIdHandsTheIdsBack() {
        BackendServer.registerCustomer(SOCIAL_ID, PHONE, "Secret123");
        AirTicketSignInSignUpActivity activity = signUpCheck();
        LocalBackend.waitUntil(() -> Screens.dialogShown("already registered"));
        tapDialogOk(activity);

        // On the sign-up screen, OK on the dialog hands the social id back to the caller with
        // RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(SOCIAL_ID, shadowOf(activity).getResultIntent().getStringExtra("SocialId"));
        assertTrue(activity.isFinishing());
    }

    /** The member, signed in for real (MainActivity's intent), taps his only booking: the CreateAirTicketOrderActivity intent. */
    static Intent pickBooking(Intent signedIn) {
        // Needs exactly one booking in the list; the list's context is the MainActivity that
        // started the order screen.
        RecyclerView list = bookings(signedIn, 1);
        list.getLayoutManager().findViewByPosition(0).performClick();
        return EkycFlexibleOnboardTest.awaitStarted((Activity) list.getContext(), CreateAirTicketOrderActivity.class);
    }

    @Test
    public void pickingABookingToPayInInstallmentsOpensTheOrderWithTheAvailableCredit() {
        // The booking code on the row is "VJ" followed by the transaction id without its first
        // three characters.
        String txnId = FinanceCalls.current().bookAirTicket(SOCIAL_ID, LoanAgreementActivityTest.PHONE, "Le Van Nam", 1800000);
        Intent signedIn = LoanAgreementActivityTest.signInToMain(SOCIAL_ID, "{}");
        // The lender has set the credit limit to 6,000,000, and a loan of 2,000,000 was disbursed.
        FinanceCalls.current().openClient(LoanAgreementActivityTest.CLIENT_ID, 6000000);
        FinanceCalls.current().disburseLoan(LoanAgreementActivityTest.CLIENT_ID, "200000071", 2000000, 2, java.time.LocalDate.now().plusDays(20));
        RecyclerView list = bookings(signedIn, 1);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_booking_code)).getText().toString().contains("VJ" + txnId.substring(3)));
        row.performClick();

        Intent order = EkycFlexibleOnboardTest.awaitStarted((Activity) list.getContext(), CreateAirTicketOrderActivity.class);
        assertEquals(txnId, order.getStringExtra("TransactionId"));
        // 6,000,000 less the 2,000,000 loan still owed
        assertEquals("4000000", ((BookingData) order.getSerializableExtra("BookingData")).getCreditLimit());
        LocalBackend.idleFor(300);
    }

    @Test
    public void onboardedTravellerContinuesFromTheBookingSheetToTheInstallmentOrder() throws java.io.IOException {
        String txnId = FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 1800000);
        FlexibleOnboardActivity onboarding = onboardedToTheBookingSheet().get();
        // The result fragment stays in the form's container, with the booking sheet shown over it.
        assertTrue(onboarding.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof FlexibleOnboardResultFragment);

        View sheet = sheet(onboarding).getView();
        // On the sheet the code must match exactly, while the list rows are only checked with
        // contains.
        assertEquals("VJ" + txnId.substring(3), ((TextView) sheet.findViewById(R.id.tv_booking_code)).getText().toString());
        sheet.findViewById(R.id.btn_continue).performClick();

        Intent order = EkycFlexibleOnboardTest.awaitStarted(onboarding, CreateAirTicketOrderActivity.class);
        BookingData booking = (BookingData) order.getSerializableExtra("BookingData");
        // the credit limit the air-ticket onboarding grants, half of it due a month
        assertEquals("5000000", booking.getCreditLimit());
        // Both limits reach the order screen as strings on BookingData.
        assertEquals("2500000", booking.getDueLimit());
        LocalBackend.idleFor(300);
    }

    @Test
    public void onboardedTravellerTurnsTheScreenWhileTheBookingSheetIsShown() throws java.io.IOException {
        FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 1800000);
        // recreate() stands for turning the screen: the result fragment comes back in the
        // container, but the booking sheet is not shown again.
        FlexibleOnboardActivity turned = onboardedToTheBookingSheet().recreate().get();
        LocalBackend.idleFor(300);

        assertTrue(turned.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof FlexibleOnboardResultFragment);
        assertEquals(null, sheet(turned));
    }

    @Test
    public void signingUpWithASocialIdOfWrongLengthIsStoppedOnTheField() {
        // Ten digits, two short of a valid social id.
        AirTicketSignInSignUpActivity activity = signUpScreen("0792010044");
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.idleFor(300);
        // The error sits on the field, nothing is started and no dialog appears, so the id never
        // reaches the backend check.
        assertEquals(activity.getString(R.string.error_social_id_invalid), ((EditText) activity.findViewById(R.id.edit_social_id)).getError().toString());
        assertEquals(null, Screens.nextStarted(activity));
        assertFalse(Screens.dialogShown("already registered"));
    }

    @Test
    public void searchingABookingCodeListsOnlyThatBooking() {
        // Two bookings for the member, of 1,800,000 and 2,400,000; only the second one's id is
        // kept for the search.
        FinanceCalls.current().bookAirTicket(SOCIAL_ID, LoanAgreementActivityTest.PHONE, "Le Van Nam", 1800000);
        String second = FinanceCalls.current().bookAirTicket(SOCIAL_ID, LoanAgreementActivityTest.PHONE, "Le Van Nam", 2400000);
        RecyclerView list = bookings(LoanAgreementActivityTest.signInToMain(SOCIAL_ID, "{}"), 2);
        // Climbs from the list's parent through its ancestors until one of them holds the search
        // field.
        View screen = (View) list.getParent();
        while (screen.findViewById(R.id.edit_search) == null) {
            screen = (View) screen.getParent();
        }

        ((EditText) screen.findViewById(R.id.edit_search)).setText(" vj" + second.substring(3) + " ");
        screen.findViewById(R.id.btn_search_booking_code).performClick();
        // Once the filter leaves one row, the list is laid out again so the new row view exists.
        LocalBackend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_booking_code)).getText().toString().contains("VJ" + second.substring(3)));
    }

    @Test
    public void aTravellerWhoseLimitDoesNotCoverTheBookingIsSentToTheAirlinesSite() throws java.io.IOException {
        // 6,000,000 is more than the 5,000,000 the air-ticket onboarding grants.
        FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 6000000);
        // 6,000,000 is above the limit, so the sheet shows the not-enough-limit status and
        // Continue is relabelled as payment with the airline.
        FlexibleOnboardActivity onboarding = onboardedToTheBookingSheet().get();

        View sheet = sheet(onboarding).getView();
        assertEquals(onboarding.getString(R.string.notification_onboard_success_with_not_enough_limit),
                ((TextView) sheet.findViewById(R.id.tv_movi_limit_status)).getText().toString());
        assertEquals(onboarding.getString(R.string.payment_at_vietjet_air), ((TextView) sheet.findViewById(R.id.btn_continue)).getText().toString());
        sheet.findViewById(R.id.btn_continue).performClick();

        // The app runs in PRODUCTION: the airline's live booking search opens in the browser.
        Intent browser = null;
        // Drains every started intent and keeps the last one whose action is ACTION_VIEW, so other
        // starts before it are skipped.
        for (Intent started; (started = shadowOf(onboarding).getNextStartedActivity()) != null; ) {
            browser = Intent.ACTION_VIEW.equals(started.getAction()) ? started : browser;
        }
        assertEquals("https://www.vietjetair.com/vi/my/search-booking", browser.getDataString());
    }

    /**
     * Returns the first AirTicketOnBoardDialog among the activity's fragments, or null when none
     * is attached.
     */
    private static AirTicketOnBoardDialog sheet(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AirTicketOnBoardDialog) {
                return (AirTicketOnBoardDialog) fragment;
            }
        }
        return null;
    }

    /** The form row (a child of a list) whose title reads this text. */
    private static View row(View root, String title) {
        if (root instanceof RecyclerView && root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, Math.max(root.getMeasuredHeight(), 1920));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                TextView tvTitle = child.findViewById(R.id.tv_title);
                if (root instanceof RecyclerView && tvTitle != null && title.contentEquals(tvTitle.getText())) {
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

    /**
     * Depth-first search for a TextView (Buttons included) with id btn_continue that reads
     * "Register"; returns the first one found, or null.
     */
    private static View registerButton(View root) {
        if (root instanceof TextView && root.getId() == R.id.btn_continue && "Register".contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = registerButton(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
