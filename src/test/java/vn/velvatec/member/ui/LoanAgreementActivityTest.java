package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.Utils;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.CashAdvanceFragmentTest;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.AccountCalls;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class LoanAgreementActivityTest {
    public static final String SOCIAL_ID = "079090004401";
    public static final String PHONE = "0901234567";
    public static final String PASSCODE = "1357";
    public static final long CLIENT_ID = 4401;
    /** The iCare member the back office approved. */
    public static final long ICM_ID = 7003;

    /** The screen the activity starts next (waiting for it). */
    public static Intent next(android.app.Activity activity) {
        return ShopOrders.nextScreen(activity);
    }

    /**
     * The screen of this class the activity started for a result (waiting for it). Robolectric
     * keeps one list of the screens started for a result, so those started before are passed.
     */
    public static Intent startedForResult(Activity activity, Class<?> screen) {
        AtomicReference<Intent> started = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            ShadowActivity.IntentForResult next;
            while (started.get() == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                    started.set(next.intent);
                }
            }
            return started.get() != null;
        });
        // The list of all started screens has it too: taken off there as well.
        Intent plain;
        while ((plain = shadowOf(activity).getNextStartedActivity()) != null
                && (plain.getComponent() == null || !screen.getName().equals(plain.getComponent().getClassName()))) {
            // an earlier screen
        }
        return started.get();
    }

    /**
     * What Android does once the screen a caller started for a result has finished: the caller,
     * paused meanwhile, gets that screen's own result and comes back to the front.
     */
    public static void handBack(ActivityController<? extends Activity> caller, Intent started, Activity screen) {
        EkycPhotoTest.waitAsTimePasses(screen::isFinishing);
        caller.pause();
        shadowOf(caller.get()).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        caller.resume();
    }

    /**
     * The caller asked the member to confirm on AuthenticatePassCodeActivity: the member types his
     * passcode and the code of the SMS the screen sent; its answer goes back to the caller.
     */
    public static void authorize(ActivityController<? extends Activity> caller) {
        Intent started = startedForResult(caller.get(), AuthenticatePassCodeActivity.class);
        String phone = Utils.formatPhoneNumber(started.getStringExtra("Phone"));
        AuthenticatePassCodeActivity screen = Robolectric.buildActivity(AuthenticatePassCodeActivity.class, started).setup().get();
        LocalBackend.waitUntil(() -> BackendServer.b2b().lastSms(phone) != null);
        String sms = BackendServer.b2b().lastSms(phone);
        ((EditText) screen.findViewById(R.id.edit_pin_code)).setText(PASSCODE);
        ((EditText) screen.findViewById(R.id.edit_otp_code)).setText(sms.substring(sms.lastIndexOf(' ') + 1));
        screen.findViewById(R.id.btn_confirm).performClick();
        handBack(caller, started, screen);
    }

    /** The caller asked for the passcode on SetUpPasswordActivity: the member types it; its answer goes back. */
    public static void enterPasscode(ActivityController<? extends Activity> caller) {
        Intent started = startedForResult(caller.get(), SetUpPasswordActivity.class);
        SetUpPasswordActivity screen = Robolectric.buildActivity(SetUpPasswordActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.edit_password)).setText(PASSCODE);
        screen.findViewById(R.id.btn_confirm).performClick();
        handBack(caller, started, screen);
    }

    /**
     * A member of the old flow as the back office left them: Nguyen Van A of company 1, approved as
     * iCare member 7003 with core-banking client 4401 (credit limit 20,000,000) and this profile
     * (fields of the B2B member record, as JSON), passcode 1357 set in an earlier session; signed in
     * from the landing (WelcomeActivity) as the member does: social id, passcode, then the KYC
     * page's confirm. Returns the MainActivity intent the sign-in ends with.
     */
    public static Intent signInToMain(String socialId, String profile) {
        return signInToMain(socialId, WelcomeActivityTest.BIRTH_DATE, "7001", 1, profile);
    }

    /** The same member, born on birthDate (yyyy-MM-dd), of the company with this NetSuite id and organization id. */
    public static Intent signInToMain(String socialId, String birthDate, String netSuiteId, long organizationId, String profile) {
        long customerId = BackendServer.registerCustomer(socialId, PHONE, "secret123", "Nguyen Van A", birthDate, netSuiteId)
                .get("customer_id").getAsLong();
        FinanceCalls.current().openClient(CLIENT_ID, 20000000);
        FinanceCalls.current().approveMember(organizationId, customerId, ICM_ID, CLIENT_ID, 12000000);
        JsonObject member = EkycCalls.current().iCareMember(organizationId, customerId);
        JsonParser.parseString(profile).getAsJsonObject().entrySet().forEach(field -> member.add(field.getKey(), field.getValue()));
        EkycCalls.current().saveICareMember(organizationId, customerId, member);
        AccountCalls.setPasscode(customerId, PASSCODE);
        return signInOnLanding(socialId);
    }

    /** The member signs in from the landing (WelcomeActivity): social id, passcode, then the KYC page's confirm; the MainActivity intent. */
    public static Intent signInOnLanding(String socialId) {
        PreferenceService.getInstance(RuntimeEnvironment.getApplication()).setLanguageCode("en");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("SocialId", socialId)).setup().get();
        // The landing is ready: countries shown, client params (B2B address) in.
        LocalBackend.waitUntil(() -> ((android.widget.Spinner) welcome.findViewById(R.id.spin_language)).getAdapter() != null
                && PreferenceService.getInstance(welcome).getClientParams() != null);
        ((EditText) welcome.findViewById(R.id.edit_social_id_or_phone)).setText(socialId);
        ((android.widget.CheckBox) welcome.findViewById(R.id.skip_captcha)).setChecked(true);
        welcome.findViewById(R.id.btn_sign_in).performClick();
        NewPasscodeActivity passcode = Robolectric.buildActivity(NewPasscodeActivity.class, next(welcome)).setup().get();
        PassCodeActivityTest.tapKeys(passcode, PASSCODE);
        IcmKycInformationActivity kyc = Robolectric.buildActivity(IcmKycInformationActivity.class, next(passcode)).setup().get();
        // The KYC page reloads the member before it can be confirmed.
        LocalBackend.waitUntil(() -> MOVIMemberApp.getInstance().getCurrentUser().getClientId() == CLIENT_ID
                && kyc.findViewById(R.id.btn_confirm).isShown());
        kyc.findViewById(R.id.btn_confirm).performClick();
        Intent main = next(kyc);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** The same member, signed in; the user the app keeps. */
    public static UserModel signedIn(String profile) {
        signInToMain(SOCIAL_ID, profile);
        return MOVIMemberApp.getInstance().getCurrentUser();
    }

    /** A signed-in member whose ID card copy the back office has, so orders are confirmed at once. */
    static void member() {
        signedIn("{\"document_status\":{\"socialIdStatus\":1}}");
    }

    /**
     * The cash advance the member asks for (3,000,000 over 6 months) paid to his Vietcombank card,
     * which the bank verifies on the beneficiary screen: the LoanAgreementActivity intent it starts.
     */
    static Intent loanAgreement() {
        BeneficiaryInfoActivity beneficiary = Robolectric.buildActivity(BeneficiaryInfoActivity.class,
                CashAdvanceFragmentTest.chooseAmountAndTenor(4, 5)).setup().get();
        EditText account = beneficiary.findViewById(R.id.edit_account);
        TextView bank = beneficiary.findViewById(R.id.tv_bank);
        // The bank is known from the card's first six digits once the bank list has arrived.
        LocalBackend.waitUntil(() -> {
            account.setText("9704361234567890");
            return bank.getText().length() > 0;
        });
        beneficiary.findViewById(R.id.btn_continue).performClick();
        TextView holder = beneficiary.findViewById(R.id.tv_name);
        LocalBackend.waitUntil(() -> holder.getText().length() > 0);
        beneficiary.findViewById(R.id.btn_continue).performClick();
        Intent agreement = next(beneficiary);
        assertEquals(LoanAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        return agreement;
    }

    /** The contract shown, once filled in. */
    private static String contract(LoanAgreementActivity activity) {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        LocalBackend.waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    /** The member accepts the contract: the CashAdvanceSummaryActivity intent it starts. */
    static Intent cashAdvanceSummary() {
        LoanAgreementActivity activity = Robolectric.buildActivity(LoanAgreementActivity.class, loanAgreement()).setup().get();
        contract(activity);
        activity.findViewById(R.id.chb_accept).performClick();
        activity.findViewById(R.id.btn_continue).performClick();
        return next(activity);
    }

    @Test
    public void acceptingTheFilledInContractOpensTheSummary() {
        member();
        LoanAgreementActivity activity = Robolectric.buildActivity(LoanAgreementActivity.class, loanAgreement()).setup().get();

        String contract = contract(activity);
        assertTrue(contract, contract.contains("Lender: HDS") && contract.contains("Borrower: Nguyen Van A, " + PHONE));
        assertTrue(contract, contract.contains("fee: " + AppUtils.formatCurrency(360000.0, activity)));
        assertTrue(contract, contract.contains("<tr class=\"tr-optional\"><td>Insurance fee</td><td>" + AppUtils.formatCurrency(15000.0, activity)));

        activity.findViewById(R.id.chb_accept).performClick();
        activity.findViewById(R.id.btn_continue).performClick();

        Intent next = Screens.nextStarted(activity);
        assertEquals(CashAdvanceSummaryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AcceptInsuranceFee", false));
        assertEquals(3375000, ((OrderSummary) next.getSerializableExtra("OrderSummary")).getGrandTotal(), 0.5);
    }

    @Test
    public void aMemberWhoseInstallmentFellOverdueMeanwhileGetsNoContract() {
        member();
        Intent agreement = loanAgreement();
        // While the member was on the beneficiary screen an installment fell overdue.
        FinanceCalls.current().disburseLoan(CLIENT_ID, "200000071", 1000000, 2, LocalDate.now().minusDays(3));
        LoanAgreementActivity activity = Robolectric.buildActivity(LoanAgreementActivity.class, agreement).setup().get();
        TextView error = activity.findViewById(R.id.tv_error);
        LocalBackend.waitUntil(() -> error.getText().length() > 0);

        assertEquals("An installment is overdue", error.getText().toString());
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL());
    }
}
