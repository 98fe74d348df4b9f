/*
 * Tests the cash-advance summary screen that opens after the loan agreement. open waits for the
 * order total to show. Confirm starts the disbursement contract for a result. The contract must be
 * ticked, agreed to and its dialog closed, and its result is then handed back to the summary.
 * LoanAgreementActivityTest.authorize supplies the passcode and SMS code, and FinanceCalls shows
 * what the lender stub recorded. confirmedCashAdvance is public, so other tests can get a
 * confirmed order.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class CashAdvanceSummaryActivityTest {

    /** The summary as the accepted loan agreement opens it. */
    private static ActivityController<CashAdvanceSummaryActivity> open(Intent intent) {
        // The total is filled in after a call returns, so the screen is only used once it is set.
        ActivityController<CashAdvanceSummaryActivity> summary = Robolectric.buildActivity(CashAdvanceSummaryActivity.class, intent).setup();
        TextView total = summary.get().findViewById(R.id.tv_order_total);
        LocalBackend.waitUntil(() -> total.getText().length() > 0);
        return summary;
    }

    /** Confirm opens the lender's disbursement contract: the member ticks it, agrees and confirms. */
    private static void confirmAndAcceptTheContract(ActivityController<CashAdvanceSummaryActivity> summary) {
        summary.get().findViewById(R.id.btn_confirm).performClick();
        Intent started = LoanAgreementActivityTest.startedForResult(summary.get(), TermAndConditionDetailActivity.class);
        TermAndConditionDetailActivity contract = Robolectric.buildActivity(TermAndConditionDetailActivity.class, started).setup().get();
        ((CheckBox) contract.findViewById(R.id.cb_agree_customer_disbursement_contract)).setChecked(true);
        contract.findViewById(R.id.btn_agree).performClick();
        LocalBackend.idleFor(50);
        ((DialogFragment) contract.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.btn_ok).performClick();
        // Returns the contract's result to the summary that started it, which then moves on.
        LoanAgreementActivityTest.handBack(summary, started, contract);
    }

    /**
     * A member signed in for real asks for a cash advance of 3,000,000 over 6 months and confirms
     * it on the summary (contract, passcode and SMS code): the order the summary hands back.
     */
    public static CreateOrderModel confirmedCashAdvance() {
        LoanAgreementActivityTest.member();
        ActivityController<CashAdvanceSummaryActivity> summary = open(LoanAgreementActivityTest.cashAdvanceSummary());
        CashAdvanceSummaryActivity activity = summary.get();
        // The total of 3,375,000 is 375,000 above the 3,000,000 advance.
        assertEquals(AppUtils.formatCurrency(3375000.0, activity), ((TextView) activity.findViewById(R.id.tv_order_total)).getText().toString());

        confirmAndAcceptTheContract(summary);
        LoanAgreementActivityTest.authorize(summary);
        // The summary finishes itself once the order is confirmed, and its result intent carries
        // the order.
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (CreateOrderModel) shadowOf(activity).getResultIntent().getSerializableExtra("CreateOrder");
    }

    @Test
    public void confirmingTheCashAdvanceWithThePinDisbursesTheLoan() {
        CreateOrderModel order = confirmedCashAdvance();

        assertEquals("processing", FinanceCalls.current().orderStatus(order.getIncrementId()));
        long loan = FinanceCalls.current().orderLoan(order.getIncrementId());
        assertEquals(6, FinanceCalls.current().installments(loan));
        // The loan's outstanding amount equals the summary total, with a tolerance of 0.5 for the
        // comparison of doubles.
        assertEquals(3375000, FinanceCalls.current().outstanding(loan), 0.5);
    }

    @Test
    public void anInactiveMemberWhoCreatesTheOrderAnywayGetsItBack() {
        // An inactive member whose social ID document has status 1 still gets the order after
        // accepting the warning.
        LoanAgreementActivityTest.signedIn("{\"document_status\":{\"socialIdStatus\":1},\"is_active\":0,\"inactive_reasons\":[]}");
        ActivityController<CashAdvanceSummaryActivity> summary = open(LoanAgreementActivityTest.cashAdvanceSummary());

        confirmAndAcceptTheContract(summary);
        LocalBackend.waitUntil(() -> Screens.dialogShown("Your account is not active yet"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoanAgreementActivityTest.authorize(summary);
        LocalBackend.waitUntil(summary.get()::isFinishing);

        assertNotNull(shadowOf(summary.get()).getResultIntent().getSerializableExtra("CreateOrder"));
    }

    @Test
    public void aCashAdvanceBeyondTheCreditLimitIsRefused() {
        LoanAgreementActivityTest.member();
        Intent intent = LoanAgreementActivityTest.cashAdvanceSummary();
        // Meanwhile the lender lowered the member's credit limit.
        FinanceCalls.current().openClient(LoanAgreementActivityTest.CLIENT_ID, 3000000);
        ActivityController<CashAdvanceSummaryActivity> summary = open(intent);

        confirmAndAcceptTheContract(summary);
        LocalBackend.waitUntil(() -> Screens.dialogShown("The amount exceeds the available credit limit"));
        // No passcode is asked for: there is no order to confirm.
        assertNull(Screens.nextStarted(summary.get()));
    }
}
