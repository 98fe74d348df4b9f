/*
 * Robolectric tests of the term-loan application screen. intent() signs a member in and fetches
 * their ICareMember. It builds the extras the screen reads: an ocb cash-loan product, the member,
 * a pending order count, a payment date and a funding-source message. start() launches the screen
 * and waits for the general-info step. step() and pick() let each test see the current step and
 * answer picker rows. The tests cover three cases: closing the screen while it loads, filling the
 * general step, and the full path from the shell's cash-advance link to a created order whose loan
 * the bank records.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.Message;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.CashAdvanceFragmentTest;
import vn.velvatec.member.fragments.termloan.TermLoanAddressInfoFragment;
import vn.velvatec.member.fragments.termloan.TermLoanGeneralInfoFragment;
import vn.velvatec.member.fragments.termloan.TermLoanInformationFragment;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class NewTermLoanActivityTest {
    /** The member's profile, as the B2B API keeps it. */
    private static final String PROFILE = "{\"id\":7003,\"is_i_care_form_approved\":2,\"is_active\":1,"
            + "\"full_name\":\"Nguyen Van A\",\"birth_date\":\"12/05/1990\",\"gender\":1,\"social_id\":\"012345678901\","
            + "\"issuance_date\":\"01/02/2021\",\"issuance_place\":\"Ha Noi\",\"phone\":\"0901234567\"}";

    /**
     * Uses the fixed PROFILE member, whose name and social id the general-step test checks.
     */
    private static NewTermLoanActivity open() {
        return open(PROFILE);
    }

    /**
     * The application as CashAdvanceFragment starts it for the term-loan package of the "ocb" bank,
     * for a member signed in for real with this profile (JSON), handed on as the B2B API answers it.
     */
    static NewTermLoanActivity open(String profile) {
        return start(profile).get();
    }

    /** The same, as its controller. */
    static ActivityController<NewTermLoanActivity> start(String profile) {
        // The general-info fragment appears only after asynchronous loading, so setup() alone is
        // not enough before the tests touch its views.
        ActivityController<NewTermLoanActivity> controller = Robolectric.buildActivity(NewTermLoanActivity.class, intent(profile)).setup();
        LocalBackend.waitUntil(() -> step(controller.get()) instanceof TermLoanGeneralInfoFragment);
        return controller;
    }

    /** The intent that opens it, for a member signed in with this profile. */
    private static Intent intent(String profile) {
        // Signs in for real with the profile, giving the organization id and user id used for the
        // member lookup.
        UserModel user = LoanAgreementActivityTest.signedIn(profile);
        // Blocks until B2BService hands the member to its callback; that member object becomes the
        // "ICareMember" extra.
        ICareMember member = LocalBackend.awaitSuccess(callback -> B2BService.getInstance().getICareMember(user.getOrganizationId(), user.getId(), callback));
        // The product price of 23,600,000 is the Cash sub-item of 20,000,000 plus the Fee sub-item
        // of 3,600,000. It offers one 12-month installment and funding source "ocb".
        Product product = Constants.GSON.fromJson("{\"id\":5103,\"name\":\"Cash loan 20000000\",\"sku\":\"CA-OCB-5103\",\"price\":23600000,"
                + "\"ca_funding_source\":\"ocb\",\"is_term_loan\":1,\"sub_items\":[{\"id\":51031,\"name\":\"Cash\",\"price\":20000000,"
                + "\"is_cash_advance\":true},{\"id\":51032,\"name\":\"Fee\",\"price\":3600000,\"is_cash_advance_fee\":true}],"
                + "\"installment\":[{\"id\":1,\"title\":\"12 months\",\"month\":12}]}", Product.class);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewTermLoanActivity.class);
        // Each extra below is read by the screen under its key: the product, the member, zero
        // pending orders, a payment date and the funding-source message.
        intent.putExtra("CashAdvanceValue", product);
        intent.putExtra("ICareMember", member);
        intent.putExtra("PendingOrderCount", 0);
        intent.putExtra("PaymentDate", "25/01/2027");
        // The Message carries funding source id 2 with code "ocb" and allowed true.
        intent.putExtra("Data", Constants.GSON.fromJson("{\"fundingSourceId\":2,\"fundingSourceCode\":\"ocb\",\"allowed\":true}", Message.class));
        return intent;
    }

    /**
     * Returns whichever fragment sits in layout_container; the waits compare its class to tell
     * which step is shown.
     */
    static Fragment step(NewTermLoanActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    /** Opens a picker row and picks the item, as the member taps it. */
    static void pick(NewTermLoanActivity activity, int row, int item) {
        // Tapping the row opens a list AlertDialog. The item is clicked at the given position with
        // the same value as its id, and the main looper is idled so the choice is applied.
        activity.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void closingTheApplicationWhileItLoadsDoesNotCrashTheApp() {
        // The intent is built first, so the sign-in and member fetch finish before the activity
        // exists.
        Intent intent = intent(PROFILE);
        // The master data and the earlier form are answered once the screen is gone.
        Throwable crash = LocalBackend.uncaughtWhile(() -> Robolectric.buildActivity(NewTermLoanActivity.class, intent).setup().pause().stop().destroy(), 1500);
        // String.valueOf(crash) makes a failure print the throwable itself.
        assertNull(String.valueOf(crash), crash);
    }

    @Test
    public void applyingForACashLoanFillsTheMembersDetailsAndMovesToTheAddressStep() {
        NewTermLoanActivity activity = open();
        assertEquals("Nguyen Van A", ((TextView) activity.findViewById(R.id.tv_full_name)).getText().toString());
        assertEquals("012345678901", ((TextView) activity.findViewById(R.id.tv_social_id)).getText().toString());

        // Position 2 of education and position 0 of marital status resolve to "University" and
        // "Single" through the master data, as checked below.
        pick(activity, R.id.layout_educational_background, 2);
        pick(activity, R.id.layout_marital_status, 0);
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> step(activity) instanceof TermLoanAddressInfoFragment);

        assertEquals("University", activity.getMasterData(activity.getLoanApplicationBody().getEducationId()).getName());
        assertEquals("Single", activity.getMasterData(activity.getLoanApplicationBody().getMarriedId()).getName());
        // The requested amount is 20,000,000, the Cash sub-item, not the 23,600,000 product price;
        // 0.5 is the tolerance for the double.
        assertEquals(20000000, activity.getLoanApplicationBody().getRequestLoanAmount(), 0.5);
    }

    /**
     * A member of Mekong Footwear JSC (company 3, whose members' cash the bank "ocb" lends), signed
     * in on the landing, opens the cash advance from the shell's link, chooses 4,000,000 over 4
     * months and continues: the term-loan agreement names the bank's disbursement dates, and the
     * first application opens for the bank; its general step needs the marital status before it
     * moves on. Every step filled, the loan step shows that loan, which the bank records with the
     * application; the cash advance then opens the new order.
     */
    @Test
    public void aMemberOfACompanyFinancedByOcbAppliesForTheCashLoanChosenOnTheCashAdvance() {
        // Signs in member 7003 of company 3 on the landing and returns the intent that opens
        // MainActivity.
        Intent main = LoanAgreementActivityTest.signInToMain(LoanAgreementActivityTest.SOCIAL_ID, WelcomeActivityTest.BIRTH_DATE, "7003", 3, TermLoanStepsTest.MEMBER);
        // The deep link with action=cash_advance makes the shell open SmartShoppingActivity, whose
        // cash advance is then shown.
        MainActivity shell = ICareMemberPickersTest.start(MainActivity.class, main.setData(Uri.parse("https://movi.vn/?action=cash_advance")));
        SmartShoppingActivity shopping = CashAdvanceFragmentTest.openCashAdvance(ICareMemberPickersTest.opened(shell, SmartShoppingActivity.class));
        // Slider positions 6 and 3 stand for the 4,000,000 amount and the 4-month tenure that the
        // loan step shows later.
        CashAdvanceFragmentTest.slide(shopping, R.id.sb_amount, 6);
        CashAdvanceFragmentTest.slide(shopping, R.id.sb_tenure, 3);
        shopping.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();

        // The agreement dialog is expected to show a window from three to seven days after today,
        // each day as dd/MM/yyyy joined by " - ".
        LocalDate from = LocalDate.now().plusDays(3);
        LocalDate to = LocalDate.now().plusDays(7);
        String dates = from.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " - " + to.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(dates));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Takes the intent the shopping screen started for a result, so the form can be built from
        // it and its result returned later.
        Intent started = LoanAgreementActivityTest.startedForResult(shopping, NewTermLoanActivity.class);
        ActivityController<NewTermLoanActivity> form = Robolectric.buildActivity(NewTermLoanActivity.class, started).setup();
        NewTermLoanActivity activity = form.get();
        LocalBackend.waitUntil(() -> step(activity) instanceof TermLoanGeneralInfoFragment);
        assertEquals("ocb", activity.getFundingSource());
        assertEquals("Nguyen Van A", ((TextView) activity.findViewById(R.id.tv_full_name)).getText().toString());
        // The application body keeps the same dates in LocalDate.toString form (yyyy-MM-dd), not
        // the dialog's format.
        assertEquals(from.toString(), activity.getLoanApplicationBody().getEstimateDisbursalFromDate());
        assertEquals(to.toString(), activity.getLoanApplicationBody().getEstimateDisbursalToDate());

        // Continuing without the marital status is refused.
        pick(activity, R.id.layout_educational_background, 0);
        // Only the education is picked, so the step stays on the general fragment. It shows an
        // error built from the marital-status label with its asterisk removed and lowercased.
        activity.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(step(activity) instanceof TermLoanGeneralInfoFragment);
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(activity.getString(R.string.format_error_choose_empty_field,
                activity.getString(R.string.marital_status_required).replace("*", "").toLowerCase())));

        pick(activity, R.id.layout_marital_status, 0);
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> step(activity) instanceof TermLoanAddressInfoFragment);
        assertEquals("Single", activity.getMasterData(activity.getLoanApplicationBody().getMarriedId()).getName());

        // Advances the controller through the remaining steps until the loan information fragment
        // is shown.
        TermLoanStepsTest.at(form, TermLoanInformationFragment.class);
        assertEquals(AppUtils.formatCurrency(4000000.0, activity), ((TextView) activity.findViewById(R.id.tv_loan_amount)).getText().toString());
        assertEquals(activity.getResources().getQuantityString(R.plurals.format_month, 4, 4),
                ((TextView) activity.findViewById(R.id.tv_installment_term)).getText().toString());
        TermLoanStepsTest.applyOnTheLoanStep(form);
        // The order's increment id links the bank application (soId) with the order's loan.
        String incrementId = activity.getCreateOrderModel().getIncrementId();
        JsonObject application = FinanceCalls.current().loanForm(LoanAgreementActivityTest.ICM_ID, "ocb");
        assertEquals(4000000, application.get("requestLoanAmount").getAsDouble(), 0.5);
        assertEquals(4, application.get("requestLoanTerm").getAsInt());
        assertEquals(incrementId, application.get("soId").getAsString());
        // The loan of the order: the amount and its fee of 2% a month, in 4 installments.
        long loan = FinanceCalls.current().orderLoan(incrementId);
        // A 2% monthly fee over 4 months on 4,000,000 is 4,000,000 × 0.02 × 4 = 320,000, so
        // 4,320,000 is outstanding.
        assertEquals(4320000, FinanceCalls.current().outstanding(loan), 0.5);
        assertEquals(4, FinanceCalls.current().installments(loan));

        // Continuing ends the form; returnTo delivers its result to shopping, which then opens
        // OrderDetailActivity for the new order.
        activity.findViewById(R.id.btn_continue).performClick();
        ICareMemberPickersTest.returnTo(shopping, started, activity);
        assertEquals(incrementId, ICareMemberPickersTest.opened(shopping, OrderDetailActivity.class).getStringExtra("IncrementId"));
    }
}
