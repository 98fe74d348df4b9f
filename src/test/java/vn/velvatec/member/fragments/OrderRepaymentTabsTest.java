/*
 * Checks the repayment tab for loan-paid orders. Air-ticket orders are shown by hosting
 * AirTicketRepaymentFragment on a plain app screen with an order parsed from JSON. Cash-advance
 * and top-up orders are opened through OrderDetailActivity with
 * RepaymentFragmentTest.showRepaymentTab. Before each test a device calendar is installed and
 * calendar access is granted, because reminders are counted from calendar events keyed by
 * increment id. Loans are disbursed and paid through the finance backend calls before any screen
 * is built, so each schedule reflects those payments.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.services.DeviceCalendar;
import vn.velvatec.member.ui.CashAdvanceSummaryActivityTest;
import vn.velvatec.member.ui.CustomerCareActivity;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.ui.LoanAgreementActivityTest;
import vn.velvatec.member.ui.OrderDetailActivity;
import vn.velvatec.member.ui.TermAndConditionDetailActivity;
import vn.velvatec.member.ui.TopupSummaryActivityTest;
import vn.velvatec.member.Screens;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

/** finance-24: the repayment tab OrderDetailActivity shows for cash-advance, top-up and air-ticket orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderRepaymentTabsTest {
    /**
     * Taken from LoanAgreementActivityTest, so disbursements and payments here use the same client
     * id as that test's helpers.
     */
    private static final long CLIENT_ID = LoanAgreementActivityTest.CLIENT_ID;

    @Before
    public void setUp() {
        DeviceCalendar.install();
        // Granted on the application before any screen is built, so the tab has calendar access
        // from its first load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * A placed air-ticket booking's order as Magento's order detail answers it: a disbursed loan of
     * three monthly installments, the first one paid. The stand-in keeps no Magento order for a
     * placed booking, so the tab is shown with it directly, for a member signed in for real.
     */
    private static Order airTicketOrder(String incrementId) {
        LoanAgreementActivityTest.signedIn("{}");
        // The loan is 3,000,000 in 3 installments, the first due five days from today. Paying
        // 1,000,000 at the counter covers one third of it, which leaves two unpaid periods.
        long loanId = FinanceCalls.current().disburseLoan(CLIENT_ID, incrementId, 3000000, 3, LocalDate.now().plusDays(5));
        FinanceCalls.current().payAtCounter(loanId, 1000000);
        // The JSON links the order to the loan through loan_id. A grand_total of 3,000,000 against
        // a subtotal of 2,950,000 leaves the 50,000 gap that the processing-fee assertion looks
        // for.
        return Constants.GSON.fromJson("{\"entity_id\":61,\"increment_id\":\"" + incrementId + "\",\"status\":\"processing\",\"loan_id\":" + loanId
                + ",\"grand_total\":3000000,\"subtotal\":2950000,\"order_type\":3,"
                + "\"sale_items\":[{\"name\":\"Air ticket VJ3101\",\"sku\":\"VJA\",\"price\":3000000}]}", Order.class);
    }

    /**
     * Hosts the tab on a real app screen and waits until the schedule table has three rows, one
     * per installment; a caller passing a loan with another period count cannot satisfy this wait.
     */
    private static View show(Fragment tab) {
        // a screen of the app, as OrderDetailActivity is: what the tab opens starts from it
        AppCompatActivity host = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TableLayout schedule = host.findViewById(R.id.layout_schedule);
        LocalBackend.waitUntil(() -> schedule.getChildCount() == 3);
        // Returns the host's content container, which holds the tab's views, so callers can find
        // them by id and reach the host activity through the container's context.
        return host.findViewById(android.R.id.content);
    }

    /**
     * Reads the text of the view with this id under root; a missing id or a view that is not a
     * TextView fails the test with an exception.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void airTicketOrderTabShowsTheScheduleAndRemindsOfUnpaidPeriods() {
        View tab = show(AirTicketRepaymentFragment.newInstance(airTicketOrder("300003101")));
        TableLayout schedule = tab.findViewById(R.id.layout_schedule);
        // Row 2 is the third installment; with only the first paid, its payment status is still a
        // dash.
        assertEquals("-", text(schedule.getChildAt(2), R.id.tv_payment_status));
        // Two calendar events carry this increment id, one for each unpaid installment.
        assertEquals(2, RepaymentFragmentTest.reminders("300003101"));
        // the processing fee is what the ticket's price adds to the subtotal
        assertTrue(text(tab, R.id.tv_order_processing_fee).contains("50"));
    }

    @Test
    public void cashAdvanceOrderTabShowsTheScheduleTheReceivingAccountAndTheContract() {
        CreateOrderModel order = CashAdvanceSummaryActivityTest.confirmedCashAdvance();
        // Pays 562,500 against the loan found for the order, so the first of the six schedule rows
        // must show a payment status other than a dash.
        FinanceCalls.current().payAtCounter(FinanceCalls.current().orderLoan(order.getIncrementId()), 562500);
        OrderDetailActivity activity = RepaymentFragmentTest.showRepaymentTab(order, 6);

        assertEquals("9704361234567890", text(activity.getWindow().getDecorView(), R.id.tv_bank_account));
        assertEquals("NGUYEN VAN A", text(activity.getWindow().getDecorView(), R.id.tv_name));
        TableLayout schedule = activity.findViewById(R.id.layout_schedule);
        assertFalse("-".equals(text(schedule.getChildAt(0), R.id.tv_payment_status)));

        // The contract link must start the document screen with a document url extra.
        activity.findViewById(R.id.tv_view_disbursement_contract).performClick();
        Intent document = Screens.nextStarted(activity);
        assertEquals(TermAndConditionDetailActivity.class.getName(), document.getComponent().getClassName());
        assertNotNull(document.getSerializableExtra("Document Url"));
    }

    @Test
    public void cashAdvanceOrderTabShowsTheNumberOfInstallments() {
        CreateOrderModel order = CashAdvanceSummaryActivityTest.confirmedCashAdvance();
        OrderDetailActivity activity = RepaymentFragmentTest.showRepaymentTab(order, 6);
        // The expected text comes from the same plural resource with quantity 6 and arguments 0
        // and 6, so the check holds in any locale.
        assertEquals(activity.getResources().getQuantityString(R.plurals.format_interests, 6, 0, 6),
                text(activity.getWindow().getDecorView(), R.id.tv_interest));
    }

    @Test
    public void topupOrderTabShowsTheScheduleAndTheBalanceAfterSavings() {
        CreateOrderModel order = TopupSummaryActivityTest.confirmedTopup();
        // A top-up repays in a single period, so the wait is for one schedule row.
        OrderDetailActivity activity = RepaymentFragmentTest.showRepaymentTab(order, 1);
        // 100,000 less the 30,000 paid from the savings
        assertTrue(text(activity.getWindow().getDecorView(), R.id.tv_balance).replaceAll("\\D", "").startsWith("70000"));
    }

    @Test
    public void cancelingAnAirTicketOrderFromItsTabOpensTheCancelIssue() {
        View tab = show(AirTicketRepaymentFragment.newInstance(airTicketOrder("300003105")));
        // The result of the tap is read as the next started activity.
        tab.findViewById(R.id.btn_cancel).performClick();
        // The container's context is the hosting activity, so it can be cast and asked for the
        // intent it started.
        Intent issues = Screens.nextStarted((android.app.Activity) tab.getContext());
        assertEquals(ListIssueActivity.class.getName(), issues.getComponent().getClassName());
        assertEquals("hd_cancel_order", issues.getSerializableExtra("SelectedIssueType"));
        assertEquals(3, issues.getIntExtra("CategoryId", 0));
    }
}
