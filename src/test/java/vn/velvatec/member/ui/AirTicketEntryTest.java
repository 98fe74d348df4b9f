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

import vn.velvatec.core.models.magento.Store;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.AirTicketOnBoardDialog;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.fragments.PlaceOrderAirTicketFragment;
import vn.velvatec.member.fragments.SplashAirTicketFragment;
import vn.velvatec.member.fragments.flexibleonboard.FlexibleOnboardResultFragment;
import vn.velvatec.member.models.BookingData;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.onboard.B2BOnboard;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.FinanceCalls;

/** finance-12 .. finance-14: the air-ticket entry screens, from the social id check to the installment order. */
@RunWith(RobolectricTestRunner.class)
public class AirTicketEntryTest {
    private static final String SOCIAL_ID = "079201004455";
    private static final String PHONE = "0938123456";

    @Before
    public void setUp() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c2a1b0e9d8c7a");
        LocalBackend.loadClientParams("vn");
        Store store = new Store();
        store.setId(2);
        PreferenceService.getInstance().setSelectedStore(store);
    }

    /** The next screen of this class the activity (or the app) starts. */
    private static Intent awaitStarted(Activity activity, Class<?> screen) {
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
        PreferenceService.getInstance().setLanguageCode("en");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        SplashAirTicketFragment splash = new SplashAirTicketFragment();
        welcome.addFragment(splash);
        LocalBackend.idleFor(10);
        ((EditText) splash.getView().findViewById(R.id.edit_social_id)).setText(socialId);
        ((EditText) splash.getView().findViewById(R.id.edit_phone_number)).setText(phone);
        splash.getView().findViewById(R.id.btn_sign_up).performClick();
        return welcome;
    }

    private static AirTicketSignInSignUpActivity signUpCheck() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), AirTicketSignInSignUpActivity.class)
                .putExtra("SocialId", SOCIAL_ID).putExtra("Phone", PHONE);
        AirTicketSignInSignUpActivity activity = Robolectric.buildActivity(AirTicketSignInSignUpActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_continue).performClick();
        return activity;
    }

    @Test
    public void checkingIdsWithABookingOnLandingOpensOnboardingWithTheBooking() {
        String txnId = FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 1800000);
        WelcomeActivity welcome = splashCheck(SOCIAL_ID, PHONE);

        Intent onboarding = awaitStarted(welcome, FlexibleOnboardActivity.class);
        assertEquals(SOCIAL_ID, onboarding.getStringExtra("SocialId"));
        B2BOnboard step = onboarding.getParcelableExtra("B2BOnboard");
        assertEquals(1, step.getBookingList().size());
        assertEquals(txnId, step.getBookingList().get(0).getSessionId());
    }

    @Test
    public void checkingIdsWithoutABookingOnLandingGoesToTheNextStep() {
        WelcomeActivity welcome = splashCheck(SOCIAL_ID, PHONE);
        LocalBackend.waitUntil(() -> SOCIAL_ID.equals(MOVIMemberApp.getInstance().getSocialId()));
        LocalBackend.idleFor(50);
        assertFalse(welcome.getCurrentFragment() instanceof SplashAirTicketFragment);
        assertEquals(PHONE, MOVIMemberApp.getInstance().getPhoneNumber());
        LocalBackend.idleFor(500);
    }

    @Test
    public void checkingARegisteredSocialIdOnLandingOffersSignIn() {
        BackendServer.registerCustomer(SOCIAL_ID, PHONE, "Secret123");
        WelcomeActivity welcome = splashCheck(SOCIAL_ID, PHONE);
        LocalBackend.waitUntil(() -> Screens.dialogShown("already registered"));
        tapDialogOk(welcome);

        Intent signIn = awaitStarted(welcome, SignInActivity.class);
        assertEquals(SOCIAL_ID, signIn.getStringExtra("SocialId"));
        assertEquals(PHONE, signIn.getStringExtra("Phone"));
    }

    @Test
    public void signingUpForAirTicketOpensOnboarding() {
        FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 1800000);
        AirTicketSignInSignUpActivity activity = signUpCheck();

        Intent onboarding = awaitStarted(activity, FlexibleOnboardActivity.class);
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

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(SOCIAL_ID, shadowOf(activity).getResultIntent().getStringExtra("SocialId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingABookingToPayInInstallmentsOpensTheOrderWithTheAvailableCredit() {
        long customerId = BackendServer.registerCustomer(SOCIAL_ID, PHONE, "Secret123").get("customer_id").getAsLong();
        FinanceCalls.current().openClient(customerId, 6000000);
        FinanceCalls.current().disburseLoan(customerId, "200000071", 2000000, 2, java.time.LocalDate.now().plusDays(20));
        String txnId = FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 1800000);
        MOVIMemberApp.getInstance().setCurrentUser(Constants.GSON.fromJson("{\"social_id\":\"" + SOCIAL_ID + "\",\"country_code\":\"vn\",\"store_code\":\"vn\"}", UserModel.class));

        CustomerCareActivity host = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PlaceOrderAirTicketFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.rv_air_ticket);
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_booking_code)).getText().toString().contains("VJ" + txnId.substring(3)));
        row.performClick();

        Intent order = awaitStarted(host, CreateAirTicketOrderActivity.class);
        assertEquals(txnId, order.getStringExtra("TransactionId"));
        // 6,000,000 less the 2,000,000 loan still owed
        assertEquals("4000000", ((BookingData) order.getSerializableExtra("BookingData")).getCreditLimit());
        LocalBackend.idleFor(300);
    }

    @Test
    public void onboardedTravellerContinuesFromTheBookingSheetToTheInstallmentOrder() throws java.io.IOException {
        String txnId = FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 1800000);
        Intent start = awaitStarted(signUpCheck(), FlexibleOnboardActivity.class);
        org.robolectric.android.controller.ActivityController<FlexibleOnboardActivity> form = Robolectric.buildActivity(FlexibleOnboardActivity.class, start).setup();
        FlexibleOnboardActivity onboarding = form.get();
        LocalBackend.idleFor(300);
        // The form asks for the ID card and the face check (EkycFlexibleFieldsTest).
        EkycFlexibleFieldsTest.cameraOnDevice();
        EkycFlexibleFieldsTest.verifyIdCardAndFace(form, SOCIAL_ID);
        ((EditText) row(onboarding.findViewById(R.id.layout_container), "Full name").findViewById(R.id.edit_content)).setText("Le Van Nam");
        registerButton(onboarding.findViewById(R.id.layout_container)).performClick();
        LocalBackend.waitUntil(() -> sheet(onboarding) != null && sheet(onboarding).getView() != null);
        LocalBackend.idleFor(300);
        assertTrue(onboarding.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof FlexibleOnboardResultFragment);

        View sheet = sheet(onboarding).getView();
        assertEquals("VJ" + txnId.substring(3), ((TextView) sheet.findViewById(R.id.tv_booking_code)).getText().toString());
        sheet.findViewById(R.id.btn_continue).performClick();

        Intent order = awaitStarted(onboarding, CreateAirTicketOrderActivity.class);
        BookingData booking = (BookingData) order.getSerializableExtra("BookingData");
        // the credit limit the air-ticket onboarding grants, half of it due a month
        assertEquals("5000000", booking.getCreditLimit());
        assertEquals("2500000", booking.getDueLimit());
        LocalBackend.idleFor(300);
    }

    @Test
    public void signingUpWithASocialIdOfWrongLengthIsStoppedOnTheField() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), AirTicketSignInSignUpActivity.class)
                .putExtra("SocialId", "0792010044").putExtra("Phone", PHONE);
        AirTicketSignInSignUpActivity activity = Robolectric.buildActivity(AirTicketSignInSignUpActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.idleFor(300);
        assertEquals(activity.getString(R.string.error_social_id_invalid), ((EditText) activity.findViewById(R.id.edit_social_id)).getError().toString());
        assertEquals(null, Screens.nextStarted(activity));
        assertFalse(Screens.dialogShown("already registered"));
    }

    @Test
    public void searchingABookingCodeListsOnlyThatBooking() {
        FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 1800000);
        String second = FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 2400000);
        MOVIMemberApp.getInstance().setCurrentUser(Constants.GSON.fromJson("{\"social_id\":\"" + SOCIAL_ID + "\",\"country_code\":\"vn\",\"store_code\":\"vn\"}", UserModel.class));
        CustomerCareActivity host = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PlaceOrderAirTicketFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.rv_air_ticket);
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        ((EditText) host.findViewById(R.id.edit_search)).setText(" vj" + second.substring(3) + " ");
        host.findViewById(R.id.btn_search_booking_code).performClick();
        LocalBackend.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_booking_code)).getText().toString().contains("VJ" + second.substring(3)));
    }

    @Test
    public void aTravellerWhoseLimitDoesNotCoverTheBookingIsSentToTheAirlinesSite() {
        // 6,000,000 is more than the 5,000,000 the air-ticket onboarding grants.
        FinanceCalls.current().bookAirTicket(SOCIAL_ID, PHONE, "Le Van Nam", 6000000);
        Intent start = awaitStarted(signUpCheck(), FlexibleOnboardActivity.class);
        FlexibleOnboardActivity onboarding = Robolectric.buildActivity(FlexibleOnboardActivity.class, start).setup().get();
        LocalBackend.idleFor(300);
        ((EditText) row(onboarding.findViewById(R.id.layout_container), "Full name").findViewById(R.id.edit_content)).setText("Le Van Nam");
        registerButton(onboarding.findViewById(R.id.layout_container)).performClick();
        LocalBackend.waitUntil(() -> sheet(onboarding) != null && sheet(onboarding).getView() != null);
        LocalBackend.idleFor(300);

        View sheet = sheet(onboarding).getView();
        assertEquals(onboarding.getString(R.string.notification_onboard_success_with_not_enough_limit),
                ((TextView) sheet.findViewById(R.id.tv_movi_limit_status)).getText().toString());
        assertEquals(onboarding.getString(R.string.payment_at_vietjet_air), ((TextView) sheet.findViewById(R.id.btn_continue)).getText().toString());
        sheet.findViewById(R.id.btn_continue).performClick();

        // The app runs in PRODUCTION: the airline's live booking search opens in the browser.
        Intent browser = null;
        for (Intent started; (started = shadowOf(onboarding).getNextStartedActivity()) != null; ) {
            browser = Intent.ACTION_VIEW.equals(started.getAction()) ? started : browser;
        }
        assertEquals("https://www.vietjetair.com/vi/my/search-booking", browser.getDataString());
    }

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
