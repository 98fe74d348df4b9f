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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

/** The credit-limit, loan and installment-reduction ticket forms of CreateTicketActivity. */
@RunWith(RobolectricTestRunner.class)
public class TicketFormsTest {
    private static final long CLIENT_ID = 4401;

    @Before
    public void setUp() {
        ListIssueActivityTest.signIn();
        UserModel user = Constants.GSON.fromJson("{\"id\": 501, \"full_name\": \"Tran Thi Mai\", \"email\": \"mai@example.com\","
                + " \"website_id\": 1, \"store_id\": 2, \"organization_id\": 7001, \"currency_code\": \"VND\", \"country_code\": \"vn\","
                + " \"country\": \"VN\", \"store_code\": \"vn\", \"client_id\": " + CLIENT_ID + "}", UserModel.class);
        PreferenceService.getInstance(MOVIMemberApp.getInstance()).setUser(user);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        FinanceCalls.current().openClient(CLIENT_ID, 30000000);
    }

    private static Order order(long loanId) {
        return Constants.GSON.fromJson("{\"entity_id\": 77, \"increment_id\": \"100077\", \"status\": \"complete\", \"loan_id\": " + loanId
                + ", \"client_id\": " + CLIENT_ID + ", \"subtotal\": 3000000, \"shipping_amount\": 0}", Order.class);
    }

    private static TicketModel sentTicket(CreateTicketActivity activity) {
        long ticketId = CreateTicketActivityTest.awaitNext(activity).getLongExtra("TicketId", -1);
        return LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
    }

    private static void pickStartDate(CreateTicketActivity activity, int monthsAgo) {
        activity.findViewById(R.id.tv_start_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -monthsAgo);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idleFor(10);
    }

    @Test
    public void creditLimitLowCalculatesLimitFromStartDateAndSalaryThenSends() {
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(4, "hd15"));
        pickStartDate(activity, 24);
        ((EditText) activity.findViewById(R.id.edit_salary)).setText("10000000");
        activity.findViewById(R.id.btn_calculate).performClick();
        TextView creditLimit = activity.findViewById(R.id.tv_credit_limit);
        String expected = AppUtils.formatCurrency(20000000.0, activity);
        LocalBackend.waitUntil(() -> expected.equals(creditLimit.getText().toString()));
        assertEquals(AppUtils.formatCurrency(5000000.0, activity), ((TextView) activity.findViewById(R.id.tv_due_limit)).getText().toString());

        activity.findViewById(R.id.btn_send).performClick();
        TicketModel ticket = sentTicket(activity);
        assertEquals("My credit limit is too low", ticket.getTitle());
    }

    @Test
    public void salaryJustChangedCalculatesOneSalaryBeforeAYear() {
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(4, "hd17"));
        pickStartDate(activity, 6);
        ((EditText) activity.findViewById(R.id.edit_salary)).setText("8000000");
        activity.findViewById(R.id.btn_calculate).performClick();
        TextView creditLimit = activity.findViewById(R.id.tv_credit_limit);
        String expected = AppUtils.formatCurrency(8000000.0, activity);
        LocalBackend.waitUntil(() -> expected.equals(creditLimit.getText().toString()));
    }

    @Test
    public void calculateWithoutStartDateAsksNothingOfTheServer() {
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(4, "hd15"));
        ((EditText) activity.findViewById(R.id.edit_salary)).setText("10000000");
        activity.findViewById(R.id.btn_calculate).performClick();
        LocalBackend.idleFor(300);
        assertEquals(AppUtils.formatCurrency(0.0, activity), ((TextView) activity.findViewById(R.id.tv_credit_limit)).getText().toString());
    }

    @Test
    public void loanBalanceListsEachLoanAndTheirTotal() {
        FinanceCalls.current().disburseLoan(CLIENT_ID, "100000081", 3000000, 3, LocalDate.now().plusDays(5));
        FinanceCalls.current().disburseLoan(CLIENT_ID, "100000082", 1200000, 6, LocalDate.now().plusDays(9));
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(2, "hd10"));
        ViewGroup loans = activity.findViewById(R.id.layout_list_loan);
        LocalBackend.waitUntil(() -> loans.getChildCount() == 2);
        assertEquals(AppUtils.formatCurrency(4200000.0, activity), ((TextView) activity.findViewById(R.id.tv_total_balance)).getText().toString());
    }

    @Test
    public void paidMoreThanPrincipalForAnInstallmentOfTheOrderLoanSendsTicket() {
        long loanId = FinanceCalls.current().disburseLoan(CLIENT_ID, "100000077", 3000000, 3, LocalDate.of(2027, 3, 10));
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(2, "hd6"), order(loanId));
        Spinner installments = activity.findViewById(R.id.spin_installment);
        LocalBackend.waitUntil(() -> installments.getAdapter() != null);
        assertEquals(3, installments.getAdapter().getCount());
        installments.setSelection(1);
        ((EditText) activity.findViewById(R.id.edit_payment_amount)).setText("1500000");
        activity.findViewById(R.id.btn_send).performClick();

        TicketModel ticket = sentTicket(activity);
        assertEquals("I paid more than the principal due", ticket.getTitle());
        assertTrue(ticket.getDescription(), ticket.getDescription().contains("For installment: Installment: 4/2027"));
    }

    @Test
    public void paidThisMonthWithAmountAndDateSendsTicket() {
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(2, "hd7"));
        ((EditText) activity.findViewById(R.id.edit_payment_amount)).setText("1000000");
        activity.findViewById(R.id.tv_payment_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idleFor(10);
        activity.findViewById(R.id.btn_send).performClick();

        TicketModel ticket = sentTicket(activity);
        assertTrue(ticket.getDescription(), ticket.getDescription().contains("Paid on: 05/01/2026"));
    }

    @Test
    public void paidThisMonthWithoutPaymentDateSendsNothing() {
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(2, "hd7"));
        ((EditText) activity.findViewById(R.id.edit_payment_amount)).setText("1000000");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);
        assertTrue(LocalBackend.<java.util.List<TicketModel>>awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb)).isEmpty());
    }

    @Test
    public void shouldPayThisMuchExplainsMonthlyAmountOfTheOrderLoan() {
        long loanId = FinanceCalls.current().disburseLoan(CLIENT_ID, "100000077", 3000000, 3, LocalDate.now().plusDays(5));
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(2, "hd8"), order(loanId));
        WebView text = activity.findViewById(R.id.wv_description);
        String monthly = AppUtils.formatCurrency(1000000.0, activity);
        LocalBackend.waitUntil(() -> shadowOf(text).getLastLoadData() != null && shadowOf(text).getLastLoadData().data.contains(monthly));
        assertTrue(shadowOf(text).getLastLoadData().data.contains(AppUtils.formatCurrency(3000000.0, activity)));
    }

    @Test
    public void reduceInstallmentsPreviewThenConfirmWithPasswordReschedulesTheLoan() {
        long loanId = FinanceCalls.current().disburseLoan(CLIENT_ID, "100000077", 6000000, 6, LocalDate.now().plusDays(5));
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(2, "reduce_installment_type11"), order(loanId));
        ViewGroup schedule = activity.findViewById(R.id.layout_schedule);
        LocalBackend.waitUntil(() -> schedule.getChildCount() == 6);

        // Five installments after the one being collected: 4, 3, 2 or 1 are offered; pick 3.
        activity.findViewById(R.id.layout_reduce_installment_month).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, options.getListView().getAdapter().getCount());
        options.getListView().performItemClick(null, 1, 1);
        ViewGroup review = activity.findViewById(R.id.layout_schedule_review);
        LocalBackend.waitUntil(() -> review.getChildCount() == 4);
        assertEquals(6, FinanceCalls.current().installments(loanId));

        activity.findViewById(R.id.btn_send).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idleFor(10);
        ShadowActivity.IntentForResult password = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetUpPasswordActivity.class.getName(), password.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(password.intent, Activity.RESULT_OK, new Intent());
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals("reduce", shadowOf(activity).getResultIntent().getStringExtra("Type"));
        assertEquals(4, FinanceCalls.current().installments(loanId));
        assertEquals(6000000, FinanceCalls.current().outstanding(loanId), 0.5);
    }

    @Test
    public void reduceInstallmentsOfALoanWithOneLeftIsRefused() {
        long loanId = FinanceCalls.current().disburseLoan(CLIENT_ID, "100000077", 2000000, 2, LocalDate.now().plusDays(5));
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(2, "reduce_installment_type11"), order(loanId));
        LocalBackend.idleFor(500);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_schedule)).getChildCount());
        assertEquals(2, FinanceCalls.current().installments(loanId));
    }
}
