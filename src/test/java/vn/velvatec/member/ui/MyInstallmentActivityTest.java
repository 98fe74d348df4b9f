/*
 * Exercises the member's installment screens against the stub core bank and shop: My installment's
 * balances and refresh, Make payment's repayments from savings, and the saving-account and
 * payment-history screens. memberWithLoan signs in, opens the client, deposits savings, places a
 * shop order, disburses its loan and links the loan to the order. open builds My installment and
 * waits for its payment figure. Make payment is built from the intent My installment starts, laid
 * out by hand so its rows have view holders, and paid through pay, which also enters the passcode.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;

import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.FinanceCalls;
import vn.velvatec.stubs.backend.ShopCalls;


@RunWith(RobolectricTestRunner.class)
public class MyInstallmentActivityTest {
    /**
     * Shares the client id with LoanAgreementActivityTest, whose signedIn helper creates the
     * member used here.
     */
    private static final long CLIENT_ID = LoanAgreementActivityTest.CLIENT_ID;

    /**
     * A member signed in for real with savings, whose shop order's loan (3,000,000 in three
     * monthly installments) the core bank disbursed. Returns the loan.
     */
    static long memberWithLoan(double savings) {
        UserModel user = LoanAgreementActivityTest.signedIn("{}");
        FinanceCalls.current().openClient(CLIENT_ID, 10000000);
        FinanceCalls.current().deposit(CLIENT_ID, savings);
        CreateOrderModel order = ShopOrders.placeOrder(user);
        // The loan is tied to the order's increment id and dated from today, so the test does not
        // depend on the calendar.
        long loanId = FinanceCalls.current().disburseLoan(CLIENT_ID, order.getIncrementId(), 3000000, 3, LocalDate.now().plusDays(7));
        // The shop stub is also told which loan belongs to the order, not only the bank stub.
        ShopCalls.current().setOrderLoan(order.getIncrementId(), loanId);
        return loanId;
    }

    /** My installment, as the left menu of MainActivity opens it, once the balances have arrived. */
    static ActivityController<MyInstallmentActivity> open() {
        ActivityController<MyInstallmentActivity> controller = Robolectric.buildActivity(MyInstallmentActivity.class).setup();
        TextView payment = controller.get().findViewById(R.id.tv_payment);
        // The payment text stays empty until the balances arrive, so a non-empty value marks the
        // screen as loaded.
        LocalBackend.waitUntil(() -> payment.getText().length() > 0);
        return controller;
    }

    @Test
    public void myInstallmentShowsBalancesAndOpensMakePayment() {
        memberWithLoan(2000000);

        MyInstallmentActivity activity = open().get();
        assertEquals(AppUtils.formatCurrency(3000000.0, activity),
                ((TextView) activity.findViewById(R.id.tv_balance_of_loan)).getText().toString());
        assertEquals(AppUtils.formatCurrency(2000000.0, activity),
                ((TextView) activity.findViewById(R.id.tv_saving_amount)).getText().toString());
        // Worked numbers: the loan is 3,000,000 and savings are 2,000,000, and the payment shown
        // is 1,000,000, one third of the loan, matching three installments.
        assertEquals(AppUtils.formatCurrency(1000000.0, activity), ((TextView) activity.findViewById(R.id.tv_payment)).getText().toString());
        activity.findViewById(R.id.layout_make_payment).performClick();
        Intent next = LoanAgreementActivityTest.startedForResult(activity, MakePaymentActivity.class);
        Client passed = Parcels.unwrap(next.getParcelableExtra("Client"));
        // The Client handed to Make payment is wrapped with Parceler and carries one upcoming
        // repayment.
        assertEquals(1, passed.getInstallment().getNextRepayments().size());
    }

    @Test
    public void pullToRefreshWithoutACoreBankClientStopsTheSpinner() throws Exception {
        LoanAgreementActivityTest.signedIn("{}");
        // The core bank has opened no client for this member yet.
        MOVIMemberApp.getInstance().getCurrentUser().setClientId(0);
        MyInstallmentActivity activity = Robolectric.buildActivity(MyInstallmentActivity.class).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.layout_refresh);

        // The member pulls the page down: the spinner turns and, at the end of its animation (which
        // Robolectric does not play), the layout tells the screen's listener.
        refresh.setRefreshing(true);
        // setRefreshing alone does not call onRefresh, so the listener field is read by reflection
        // and called as the layout would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        LocalBackend.idleFor(500);

        // With no client to load, the screen must still stop the spinner rather than leave it
        // turning.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void pullToRefreshAfterTheLoanIsPaidOffDropsItsRepaymentPage() throws Exception {
        long loanId = memberWithLoan(0);
        MyInstallmentActivity activity = open().get();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        // With one unpaid loan, the pager holds a single repayment page.
        assertEquals(1, pager.getAdapter().getCount());
        // The member pays the whole loan at a counter, then pulls the page down.
        FinanceCalls.current().payAtCounter(loanId, 3000000);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.layout_refresh);
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The spinner stopping marks the end of the refresh.
        LocalBackend.waitUntil(() -> !refresh.isRefreshing());

        assertEquals(activity.getString(R.string.no_payment),
                ((TextView) activity.findViewById(R.id.tv_payment_due_on_title)).getText().toString());
        // Once the loan is paid off, the due-date title reads no payment and the pager has no
        // child views left.
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void leavingBeforeTheRepaymentsLoanArrivesDoesNotCrash() {
        memberWithLoan(2000000);
        // The page of the upcoming repayment has asked for its loan; the member leaves at once.
        open().pause().stop().destroy();

        // The controller is paused, stopped and destroyed right after the balances arrive. Idling
        // for 1,500 ms then lets any pending loan response reach the destroyed screen, and the
        // test passes only if nothing throws.
        LocalBackend.idleFor(1500);
    }

    /** Make payment, opened from My installment, with its list laid out once it holds the given rows (loans and footer). */
    private static ActivityController<MakePaymentActivity> openMakePayment(int rows) {
        MyInstallmentActivity installment = open().get();
        installment.findViewById(R.id.layout_make_payment).performClick();
        // The intent My installment started for a result is reused, so Make payment gets the same
        // Client extra.
        ActivityController<MakePaymentActivity> controller = Robolectric.buildActivity(MakePaymentActivity.class,
                LoanAgreementActivityTest.startedForResult(installment, MakePaymentActivity.class)).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // rows counts the adapter items: one per loan plus a footer, so 2 for one loan and 3 for
        // two loans.
        LocalBackend.waitUntil(() -> list.getAdapter().getItemCount() == rows);
        // The list is measured and laid out by hand in a 1000 by 4000 frame so that
        // findViewHolderForAdapterPosition returns a holder for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return controller;
    }

    private static EditText amount(MakePaymentActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Position 1 is the footer only when there is a single loan; the two-loan test reads
        // position 2 instead.
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit_amount_your_pay);
    }

    /** Types the amount, confirms, and enters the passcode the screen asks for, as the member does. */
    private static MakePaymentActivity pay(ActivityController<MakePaymentActivity> controller, String amount) {
        MakePaymentActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        amount(activity).setText(amount);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_confirm_payment).performClick();
        // The passcode must be entered before the payment goes to the bank.
        LoanAgreementActivityTest.enterPasscode(controller);
        return activity;
    }

    @Test
    public void makePaymentRepaysTheLoanFromSavings() {
        long loanId = memberWithLoan(2000000);

        // Paying 1,000,000 from 2,000,000 of savings leaves 2,000,000 owed on the 3,000,000 loan
        // and 1,000,000 in savings; the assertions allow 0.5 of slack.
        MakePaymentActivity activity = pay(openMakePayment(2), "1000000");
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2000000.0, FinanceCalls.current().outstanding(loanId), 0.5);
        assertEquals(1000000.0, FinanceCalls.current().savingsBalance(CLIENT_ID), 0.5);
    }

    @Test
    public void anAmountOverTheSavingsIsCappedAtTheSavings() {
        memberWithLoan(500000);

        EditText amount = amount(openMakePayment(2).get());
        amount.setText("900000");

        // 900,000 exceeds the 500,000 of savings, so the field is rewritten to 500,000, shown with
        // a dot as the thousands separator.
        assertEquals("500.000", amount.getText().toString());
    }

    @Test
    public void aPaymentTheBankRefusesKeepsTheScreenAndTheLoan() {
        long loanId = memberWithLoan(5000000);

        // More than the loan owes: the core bank refuses the repayment.
        MakePaymentActivity activity = pay(openMakePayment(2), "4000000");
        // Idling gives the refusal time to arrive. The activity must stay open and both balances
        // must be unchanged: 3,000,000 owed and 5,000,000 saved.
        LocalBackend.idleFor(1500);

        assertFalse(activity.isFinishing());
        assertEquals(3000000.0, FinanceCalls.current().outstanding(loanId), 0.5);
        assertEquals(5000000.0, FinanceCalls.current().savingsBalance(CLIENT_ID), 0.5);
    }

    /** The list drawn again, and once more a moment later, when its animations have played out. */
    private static void redraw(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // The second pass, after a second of looper time, picks up the changes the item animations
        // made after the first pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }

    @Test
    public void afterARefusedPaymentUntickingOneOfTwoLoansLeavesTheConfirmButtonUsable() {
        memberWithLoan(5000000);
        // A second shop order, whose loan (1,000,000 in two installments) the core bank disbursed too.
        CreateOrderModel second = ShopOrders.placeOrder(MOVIMemberApp.getInstance().getCurrentUser());
        // The second loan is disbursed and linked to its order in the same way as in
        // memberWithLoan.
        ShopCalls.current().setOrderLoan(second.getIncrementId(),
                FinanceCalls.current().disburseLoan(CLIENT_ID, second.getIncrementId(), 1000000, 2, LocalDate.now().plusDays(7)));
        ActivityController<MakePaymentActivity> controller = openMakePayment(3);
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);

        // More than both loans owe: the core bank refuses the repayment.
        ((EditText) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.edit_amount_your_pay)).setText("5000000");
        // 5,000,000 exceeds the 4,000,000 the two loans owe together, so the confirmed payment is
        // refused.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_confirm_payment).performClick();
        LoanAgreementActivityTest.enterPasscode(controller);
        // The list is redrawn before and after idling so the footer reflects the refused payment
        // before the switch is tapped.
        redraw(list);
        LocalBackend.idleFor(1500);
        redraw(list);
        // The member unticks the second loan; the first stays ticked.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switch_make_payment).performClick();
        // The tap at position 1 hit the second loan's row, and the redraw lets the footer's button
        // reflect one ticked loan.
        redraw(list);

        CircularProgressButton confirm = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_confirm_payment);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // After the refusal and the untick, the confirm button must be visible and back in its
        // idle state, ready to be tapped again.
        assertEquals(CircularProgressButton.State.IDLE, confirm.getState());
    }

    @Test
    public void savingAccountShowsTheBalanceAndTransactions() {
        memberWithLoan(2000000);
        MyInstallmentActivity installment = open().get();
        installment.findViewById(R.id.layout_saving_account).performClick();
        // The saving-account row starts SavingAccountActivity, which is built here from that
        // intent.
        Intent intent = Screens.nextStarted(installment);

        SavingAccountActivity activity = Robolectric.buildActivity(SavingAccountActivity.class, intent).setup().get();

        TextView saving = activity.findViewById(R.id.tv_saving);
        assertNotNull(saving);
        assertEquals(AppUtils.formatCurrency(2000000.0, activity), saving.getText().toString());
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        // The second pager page holds the transaction list; the wait passes once the list exists
        // and has at least one row.
        pager.setCurrentItem(1);
        LocalBackend.waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    @Test
    public void paymentHistoryListsTheRepayments() {
        long loanId = memberWithLoan(0);
        // Two counter payments, 1,000,000 and 400,000, are recorded before the screen opens, so
        // the history must list at least two rows.
        FinanceCalls.current().payAtCounter(loanId, 1000000);
        FinanceCalls.current().payAtCounter(loanId, 400000);
        MyInstallmentActivity installment = open().get();
        installment.findViewById(R.id.layout_view_history).performClick();
        Intent intent = Screens.nextStarted(installment);

        PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter().getItemCount() >= 2);
    }
}
