/*
 * Checks the installment payment screen against loans set up in the finance stub. signedInMember
 * registers a customer, logs in through the mobile gateway, and stores the account on the app
 * object. It then opens a finance client with a 20000000 limit under the same id, so later loans
 * belong to the signed-in member. Each test disburses loans, may record counter payments, and
 * builds the activity. The screen fills its values from asynchronous calls, so the tests wait for
 * text to appear before comparing it with AppUtils.formatCurrency output.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class MoviInstallmentPaymentActivityTest {

    /** A MOVI customer, signed in, with an installment account; returns the client id. */
    public static long signedInMember() {
        BackendServer.registerCustomer("079090001234", "0901234567", "secret123");
        CustomerLoginResponse account = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().customerLogin("079090001234", "secret123", callback));
        // The account has to be on the app object before any activity is built, because the screen
        // reads the signed-in customer from there.
        MOVIMemberApp.getInstance().setAccount(account);
        // The gateway returns the customer id as a string; parsed to a long, it also serves as the
        // finance client id.
        long clientId = Long.parseLong(account.getCustomerId());
        FinanceCalls.current().openClient(clientId, 20000000);
        return clientId;
    }

    @Test
    public void openingInstallmentPaymentShowsBalanceAmountDueAndEarliestDueDate() {
        long clientId = signedInMember();
        LocalDate due = LocalDate.now().plusDays(10);
        // Two loans: 3000000 over 3 periods due in 10 days, and 1200000 over 6 periods due 5 days
        // later.
        FinanceCalls.current().disburseLoan(clientId, "100000077", 3000000, 3, due);
        FinanceCalls.current().disburseLoan(clientId, "100000078", 1200000, 6, due.plusDays(5));

        MoviInstallmentPaymentActivity activity = Robolectric.buildActivity(MoviInstallmentPaymentActivity.class).setup().get();
        TextView total = activity.findViewById(R.id.tv_installment_total_amount_value);
        LocalBackend.waitUntil(() -> total.getText().length() > 0);

        // The balance is 3000000 + 1200000 = 4200000. The amount due is one period of each loan,
        // 3000000/3 + 1200000/6 = 1000000 + 200000 = 1200000. The date shown is the earlier of the
        // two.
        assertEquals(AppUtils.formatCurrency(4200000.0, activity), total.getText().toString());
        assertEquals(AppUtils.formatCurrency(1200000.0, activity),
                ((TextView) activity.findViewById(R.id.tv_installment_payable_amount_value)).getText().toString());
        // The expected date is built as day/month/year with no zero padding, matching how the
        // screen writes it.
        String dueText = due.getDayOfMonth() + "/" + due.getMonthValue() + "/" + due.getYear();
        assertEquals(activity.getString(R.string.please_pay_before_date, dueText),
                ((TextView) activity.findViewById(R.id.tv_installment_due_date)).getText().toString());
    }

    @Test
    public void paymentHistoryTabListsTheRepaymentsMade() {
        long clientId = signedInMember();
        // One loan of 1000000 over 2 periods; two counter payments of 500000 settle both periods.
        long loanId = FinanceCalls.current().disburseLoan(clientId, "100000079", 1000000, 2, LocalDate.now().plusDays(3));
        FinanceCalls.current().payAtCounter(loanId, 500000);
        FinanceCalls.current().payAtCounter(loanId, 500000);

        MoviInstallmentPaymentActivity activity = Robolectric.buildActivity(MoviInstallmentPaymentActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout_installment_payment);
        // The tabs appear only after the data loads, so the test waits for both before selecting
        // the history tab.
        LocalBackend.waitUntil(() -> tabs.getTabCount() == 2);
        tabs.getTabAt(1).select();
        // The history list is looked up inside the wait because its view may not exist until the
        // selected tab has been built.
        LocalBackend.waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.rv_installment_repayment_history);
            return list != null && list.getAdapter() != null;
        });

        RecyclerView list = activity.findViewById(R.id.rv_installment_repayment_history);
        assertEquals(View.VISIBLE, list.getVisibility());
        // At least two rows, one for each counter payment; extra rows do not fail the check.
        assertTrue(list.getAdapter().getItemCount() >= 2);
        // With both periods paid and the history tab selected, the payable block is expected to be
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_installment_payable).getVisibility());
    }

    @Test
    public void overdueInstallmentIsPayableWithItsPastDueDate() {
        long clientId = signedInMember();
        LocalDate due = LocalDate.now().minusDays(12);
        // 2000000 over 2 periods with the first due 12 days ago, so 2000000/2 = 1000000 is
        // overdue.
        FinanceCalls.current().disburseLoan(clientId, "100000080", 2000000, 2, due);

        MoviInstallmentPaymentActivity activity = Robolectric.buildActivity(MoviInstallmentPaymentActivity.class).setup().get();
        TextView payable = activity.findViewById(R.id.tv_installment_payable_amount_value);
        LocalBackend.waitUntil(() -> payable.getText().length() > 0);

        // Only the overdue period is due now; the next one is not yet.
        assertEquals(AppUtils.formatCurrency(1000000.0, activity), payable.getText().toString());
        // The due date shown is the past one and is not moved forward to the next period.
        String dueText = due.getDayOfMonth() + "/" + due.getMonthValue() + "/" + due.getYear();
        assertEquals(activity.getString(R.string.please_pay_before_date, dueText),
                ((TextView) activity.findViewById(R.id.tv_installment_due_date)).getText().toString());
    }
}
