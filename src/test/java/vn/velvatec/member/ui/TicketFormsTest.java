/*
 * Tests the credit-limit, loan-balance, installment and installment-reduction ticket forms of
 * CreateTicketActivity, driving each form through Robolectric and checking both the screen and
 * what the local backend records. Each test signs a member in first, then opens a form either from
 * the credit issues or from the support tab of an order placed on a loan of a chosen principal and
 * length. Server answers arrive asynchronously, so every step that depends on them waits through
 * LocalBackend.waitUntil or idles for a fixed time before asserting. Sent tickets are read back
 * from the helpdesk service by the id the form returns, and loan changes are read from
 * FinanceCalls by the loan id carried in the form's Order extra.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.FinanceCalls;

/**
 * support-8 .. support-10: the credit-limit, loan and installment-reduction ticket forms of
 * CreateTicketActivity, opened from the credit issues or from the support tab of an order bought
 * on a loan.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketFormsTest {
    /**
     * Shares the client id with ListIssueActivityTest, so the loans disbursed here belong to the
     * member that its helpers sign in.
     */
    private static final long CLIENT_ID = ListIssueActivityTest.CLIENT_ID;

    /**
     * The member signed in before each test; placedOrderOnLoan needs it to place the order that
     * the installment forms are opened from.
     */
    private UserModel user;

    @Before
    public void setUp() {
        user = ListIssueActivityTest.signedIn();
    }

    /** A credit issue's form, from the credit issues as the credit information opens them. */
    private static CreateTicketActivity creditForm(String type) {
        // Delegates to ListIssueActivityTest.openForm, which opens the issue list and the form of
        // the given type.
        return ListIssueActivityTest.openForm(4, type);
    }

    /** An installment issue's form, from the support tab of the member's order bought on a loan of this principal and months. */
    private CreateTicketActivity installmentForm(String type, double principal, int months) {
        // Only the activity is needed here; tests that must pause and resume the form call
        // installmentFormOf for its controller instead.
        return installmentFormOf(type, principal, months).get();
    }

    /**
     * Places a completed order on a loan, opens that order's support issues, and opens the form of
     * the given type from them, returning the controller so callers can drive its lifecycle.
     */
    private ActivityController<CreateTicketActivity> installmentFormOf(String type, double principal, int months) {
        String incrementId = ListIssueActivityTest.placedOrderOnLoan(user, "complete", principal, months);
        return ListIssueActivityTest.formOf(ListIssueActivityTest.orderIssues(incrementId, true), type);
    }

    private static long loanOf(CreateTicketActivity form) {
        // The form gets the order as a serializable extra, and its loan id is the key that
        // FinanceCalls uses for installments and outstanding balance.
        return ((Order) form.getIntent().getSerializableExtra("Order")).getLoanId();
    }

    /** The form sends its ticket and hands it back to the list: the ticket as the helpdesk keeps it. */
    private static TicketModel sentTicket(CreateTicketActivity activity) {
        // The form finishes only after the ticket is sent, so waiting for isFinishing ensures that
        // the result intent already holds the ticket id.
        LocalBackend.waitUntil(activity::isFinishing);
        // A missing extra yields -1, and the detail lookup that follows then fails rather than
        // returning some other ticket.
        long ticketId = shadowOf(activity).getResultIntent().getLongExtra("TicketId", -1);
        return LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
    }

    private static void pickStartDate(CreateTicketActivity activity, int monthsAgo) {
        // Tapping the start-date field opens a DatePickerDialog, which is fetched as the latest
        // dialog shown.
        activity.findViewById(R.id.tv_start_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        // Counts back whole calendar months from today, so for 24 the date is the same day two
        // years earlier.
        date.add(Calendar.MONTH, -monthsAgo);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the form a moment to handle the picked date before the caller goes on.
        LocalBackend.idleFor(10);
    }

    @Test
    public void creditLimitLowCalculatesLimitFromStartDateAndSalaryThenSends() {
        CreateTicketActivity activity = creditForm("hd15");
        pickStartDate(activity, 24);
        ((EditText) activity.findViewById(R.id.edit_salary)).setText("10000000");
        activity.findViewById(R.id.btn_calculate).performClick();
        TextView creditLimit = activity.findViewById(R.id.tv_credit_limit);
        // With 10,000,000 salary and a start date 24 months back, the test expects a limit of
        // 20,000,000, two salaries, and a due limit of 5,000,000.
        String expected = AppUtils.formatCurrency(20000000.0, activity);
        // The limit is shown only after the server answers, so the test waits for the exact
        // formatted text rather than asserting at once.
        LocalBackend.waitUntil(() -> expected.equals(creditLimit.getText().toString()));
        assertEquals(AppUtils.formatCurrency(5000000.0, activity), ((TextView) activity.findViewById(R.id.tv_due_limit)).getText().toString());

        activity.findViewById(R.id.btn_send).performClick();
        TicketModel ticket = sentTicket(activity);
        // The ticket the helpdesk keeps carries the title of the credit-limit-low issue type.
        assertEquals("My credit limit is too low", ticket.getTitle());
    }

    @Test
    public void salaryJustChangedCalculatesOneSalaryBeforeAYear() {
        CreateTicketActivity activity = creditForm("hd17");
        // A start date six months back is under a year, so the expected limit of 8,000,000 equals
        // a single salary.
        pickStartDate(activity, 6);
        ((EditText) activity.findViewById(R.id.edit_salary)).setText("8000000");
        activity.findViewById(R.id.btn_calculate).performClick();
        TextView creditLimit = activity.findViewById(R.id.tv_credit_limit);
        String expected = AppUtils.formatCurrency(8000000.0, activity);
        LocalBackend.waitUntil(() -> expected.equals(creditLimit.getText().toString()));
    }

    @Test
    public void calculateWithoutStartDateAsksNothingOfTheServer() {
        CreateTicketActivity activity = creditForm("hd15");
        ((EditText) activity.findViewById(R.id.edit_salary)).setText("10000000");
        activity.findViewById(R.id.btn_calculate).performClick();
        // With no start date the form should ask nothing of the server, so the test only idles and
        // then checks that the limit still reads the formatted zero.
        LocalBackend.idleFor(300);
        assertEquals(AppUtils.formatCurrency(0.0, activity), ((TextView) activity.findViewById(R.id.tv_credit_limit)).getText().toString());
    }

    @Test
    public void calculateWithAPhotoButWithoutStartDateAsksNothingOfTheServer() throws Exception {
        CreateTicketActivity activity = creditForm("hd15");
        // Same check as above, but with a payslip photo attached first, so the missing start date
        // must still block the calculation.
        CreateTicketActivityTest.attachGalleryPhoto(activity, "payslip");
        ((EditText) activity.findViewById(R.id.edit_salary)).setText("10000000");
        activity.findViewById(R.id.btn_calculate).performClick();
        LocalBackend.idleFor(300);
        assertEquals(AppUtils.formatCurrency(0.0, activity), ((TextView) activity.findViewById(R.id.tv_credit_limit)).getText().toString());
    }

    @Test
    public void loanBalanceListsEachLoanAndTheirTotal() {
        // Disburses a second loan of 1,200,000 over six months to the same client before the form
        // opens, so the form lists it next to the order's loan.
        FinanceCalls.current().disburseLoan(CLIENT_ID, "100000082", 1200000, 6, LocalDate.now().plusDays(9));
        CreateTicketActivity activity = installmentForm("hd10", 3000000, 3);
        ViewGroup loans = activity.findViewById(R.id.layout_list_loan);
        // Two rows are expected, one for each loan, and the total is 3,000,000 plus 1,200,000,
        // which gives 4,200,000.
        LocalBackend.waitUntil(() -> loans.getChildCount() == 2);
        assertEquals(AppUtils.formatCurrency(4200000.0, activity), ((TextView) activity.findViewById(R.id.tv_total_balance)).getText().toString());
    }

    @Test
    public void paidMoreThanPrincipalForAnInstallmentOfTheOrderLoanSendsTicket() {
        CreateTicketActivity activity = installmentForm("hd6", 3000000, 3);
        Spinner installments = activity.findViewById(R.id.spin_installment);
        LocalBackend.waitUntil(() -> installments.getAdapter() != null);
        // A three-month loan offers three installments; selection 1 picks the second one.
        assertEquals(3, installments.getAdapter().getCount());
        installments.setSelection(1);
        ((EditText) activity.findViewById(R.id.edit_payment_amount)).setText("1500000");
        activity.findViewById(R.id.btn_send).performClick();

        TicketModel ticket = sentTicket(activity);
        assertEquals("I paid more than the principal due", ticket.getTitle());
        // The expected month assumes the loan's first installment falls five days from today and
        // the second a month after it, formatted as month and year.
        String second = LocalDate.now().plusDays(5).plusMonths(1).format(java.time.format.DateTimeFormatter.ofPattern("M/yyyy"));
        assertTrue(ticket.getDescription(), ticket.getDescription().contains("For installment: Installment: " + second));
    }

    @Test
    public void paidThisMonthWithAmountAndDateSendsTicket() {
        CreateTicketActivity activity = installmentForm("hd7", 3000000, 3);
        ((EditText) activity.findViewById(R.id.edit_payment_amount)).setText("1000000");
        activity.findViewById(R.id.tv_payment_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month index 0 is January, so the description is expected to show the date
        // day first, as 05/01 followed by the year.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idleFor(10);
        activity.findViewById(R.id.btn_send).performClick();

        TicketModel ticket = sentTicket(activity);
        assertTrue(ticket.getDescription(), ticket.getDescription().contains("Paid on: 05/01/2026"));
    }

    @Test
    public void paidThisMonthWithoutPaymentDateSendsNothing() {
        CreateTicketActivity activity = installmentForm("hd7", 3000000, 3);
        ((EditText) activity.findViewById(R.id.edit_payment_amount)).setText("1000000");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);
        // Without a payment date the form must not send, so the member's ticket list, fetched with
        // a null filter, has to stay empty.
        assertTrue(LocalBackend.<java.util.List<TicketModel>>awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb)).isEmpty());
    }

    @Test
    public void shouldPayThisMuchExplainsMonthlyAmountOfTheOrderLoan() {
        CreateTicketActivity activity = installmentForm("hd8", 3000000, 3);
        WebView text = activity.findViewById(R.id.wv_description);
        // A 3,000,000 loan over three months gives a monthly amount of 1,000,000, which the
        // description page has to show.
        String monthly = AppUtils.formatCurrency(1000000.0, activity);
        // The description is loaded into the WebView as HTML, so the test reads the last data
        // Robolectric saw passed to loadDataWithBaseURL.
        LocalBackend.waitUntil(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null && shadowOf(text).getLastLoadDataWithBaseURL().data.contains(monthly));
        // The balance is the order's: its subtotal and shipping, less what the savings paid.
        Order order = (Order) activity.getIntent().getSerializableExtra("Order");
        // Savings are capped at the order's total, so the expected balance never drops below zero
        // even when savings exceed the subtotal plus shipping.
        double balance = order.getSubTotal() + order.getShippingAmount() - Math.min(order.getSavingAccountAmount(), order.getSubTotal() + order.getShippingAmount());
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains(AppUtils.formatCurrency(balance, activity)));
    }

    @Test
    public void reduceInstallmentsPreviewThenConfirmWithPasswordReschedulesTheLoan() {
        // Uses the controller because confirming the reduction needs the form paused and resumed
        // after the passcode screen.
        ActivityController<CreateTicketActivity> form = installmentFormOf("reduce_installment_type11", 6000000, 6);
        CreateTicketActivity activity = form.get();
        long loanId = loanOf(activity);
        ViewGroup schedule = activity.findViewById(R.id.layout_schedule);
        // A six-month loan shows six rows in the current schedule.
        LocalBackend.waitUntil(() -> schedule.getChildCount() == 6);

        // Five installments after the one being collected: 4, 3, 2 or 1 are offered; pick 3.
        activity.findViewById(R.id.layout_reduce_installment_month).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog offers four choices; list position 1 is the second choice, three
        // installments.
        assertEquals(4, options.getListView().getAdapter().getCount());
        options.getListView().performItemClick(null, 1, 1);
        ViewGroup review = activity.findViewById(R.id.layout_schedule_review);
        // The review shows four rows, and the loan itself still has six installments because
        // nothing is changed before the member confirms.
        LocalBackend.waitUntil(() -> review.getChildCount() == 4);
        assertEquals(6, FinanceCalls.current().installments(loanId));

        activity.findViewById(R.id.btn_send).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idleFor(10);
        // The member confirms with his passcode on the screen the form opens.
        ShadowActivity.IntentForResult password = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetUpPasswordActivity.class.getName(), password.intent.getComponent().getClassName());
        // Builds the passcode screen from the exact intent the form started, so it receives the
        // same extras.
        SetUpPasswordActivity passcode = Robolectric.buildActivity(SetUpPasswordActivity.class, password.intent).setup().get();
        ((EditText) passcode.findViewById(R.id.edit_password)).setText("1357");
        passcode.findViewById(R.id.btn_confirm).performClick();
        // Delivers the passcode screen's result back to the form, using the intent it was started
        // with.
        EkycOnboardingTest.handBack(activity, password.intent, passcode);
        // The form is in front again.
        form.pause().resume();
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals("reduce", shadowOf(activity).getResultIntent().getStringExtra("Type"));
        // After confirmation the loan has four installments and the outstanding balance is still
        // 6,000,000, so only the schedule changes and not the debt.
        assertEquals(4, FinanceCalls.current().installments(loanId));
        assertEquals(6000000, FinanceCalls.current().outstanding(loanId), 0.5);
    }

    @Test
    public void reduceInstallmentsOfALoanWithOneLeftIsRefused() {
        // A two-month loan leaves only one installment after the one being collected, so there is
        // nothing to reduce.
        CreateTicketActivity activity = installmentForm("reduce_installment_type11", 2000000, 2);
        long loanId = loanOf(activity);
        LocalBackend.idleFor(500);
        // After idling, the schedule stays empty and the loan keeps both of its installments.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_schedule)).getChildCount());
        assertEquals(2, FinanceCalls.current().installments(loanId));
    }
}
