/*
 * Checks the credit information page of MainActivity. After sign-in, the back office sets a
 * 10,000,000 limit and disburses a 3,000,000 loan, and the member opens the page from the main
 * screen. The available amounts are compared using the app's own currency formatting. Tapping the
 * content block must then open the support issue list for category 4.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.ui.LoanAgreementActivityTest;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class CreditInformationFragmentTest {

    @Test
    public void creditInformationShowsTheLimitsLeftAfterTheLoansAndOpensCreditSupport() {
        // Signed in for real; the back office then lowered the limit, and a loan was disbursed.
        Intent main = LoanAgreementActivityTest.signInToMain(LoanAgreementActivityTest.SOCIAL_ID, "{}");
        long clientId = LoanAgreementActivityTest.CLIENT_ID;
        // The limit and the loan are set after sign-in but before MainActivity is built, so the
        // page loads them when it first shows.
        FinanceCalls.current().openClient(clientId, 10000000);
        FinanceCalls.current().disburseLoan(clientId, "200000081", 3000000, 3, LocalDate.now().plusDays(10));

        MainActivity host = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        host.findViewById(R.id.layout_credit_information).performClick();
        LocalBackend.idleFor(50);
        assertTrue(host.getCurrentFragment() instanceof CreditInformationFragment);
        TextView due = host.getCurrentFragment().getView().findViewById(R.id.tv_available_due_amount);
        // The due amount is filled by a later load, so the wait is on that view rather than on the
        // fragment alone.
        LocalBackend.waitUntil(() -> due.getText().length() > 0);

        TextView credit = host.getCurrentFragment().getView().findViewById(R.id.tv_available_credit_amount);
        // 7,000,000 is the 10,000,000 limit less the 3,000,000 disbursed.
        assertEquals(AppUtils.formatCurrency(7000000.0, host), credit.getText().toString());
        assertEquals(AppUtils.formatCurrency(4000000.0, host), due.getText().toString());

        host.getCurrentFragment().getView().findViewById(R.id.layout_credit_information_content).performClick();
        Intent support = Screens.nextStarted(host);
        assertEquals(ListIssueActivity.class.getName(), support.getComponent().getClassName());
        // The default of 0 makes a missing extra fail rather than pass.
        assertEquals(4, support.getIntExtra("CategoryId", 0));
    }
}
