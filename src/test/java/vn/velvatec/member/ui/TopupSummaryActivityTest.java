/*
 * Tests the phone top-up summary: paying with savings and confirming with passcode and SMS code,
 * and refusing an amount that the server does not allow. A member is signed in for real and given
 * savings through FinanceCalls, and the summary either is opened by the prepaid top-up flow of
 * PrepaidTopupFragmentTest or is built directly from an intent with chosen extras. The confirmed
 * flow is public and static so that other tests can reuse its resulting order.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.PrepaidTopupFragmentTest;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class TopupSummaryActivityTest {
    /**
     * Shares the client id of LoanAgreementActivityTest, whose helper signs this member in, so
     * deposits land on the right account.
     */
    private static final long CLIENT_ID = LoanAgreementActivityTest.CLIENT_ID;

    /** A member signed in for real, with these savings. */
    private static void member(double savings) {
        // Signs in with a document status of socialIdStatus 1 set in the profile JSON; the savings
        // are deposited separately.
        LoanAgreementActivityTest.signedIn("{\"document_status\":{\"socialIdStatus\":1}}");
        FinanceCalls.current().deposit(CLIENT_ID, savings);
    }

    /**
     * A member signed in for real with 30,000 of savings tops up 100,000 pre-paid for a phone,
     * paying with the savings, and confirms with the passcode and SMS code: the order the summary
     * hands back.
     */
    public static CreateOrderModel confirmedTopup() {
        member(30000);
        ActivityController<TopupSummaryActivity> summary = Robolectric.buildActivity(TopupSummaryActivity.class,
                PrepaidTopupFragmentTest.chooseTopup("0912345678", 3, true, R.id.radio_pre_paid)).setup();
        TopupSummaryActivity activity = summary.get();
        TextView balance = activity.findViewById(R.id.tv_balance);
        // The balance is filled in only after the server answers, so the test waits for any text
        // before asserting it.
        LocalBackend.waitUntil(() -> balance.getText().length() > 0);
        // With 100,000 to pay and 30,000 of savings, the summary shows 70,000 left to pay.
        assertEquals(AppUtils.formatCurrency(70000.0, activity), balance.getText().toString());

        activity.findViewById(R.id.btn_confirm).performClick();
        // Walks the passcode and SMS confirmation through the summary's controller.
        LoanAgreementActivityTest.authorize(summary);
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Returns the order the summary handed back in its CreateOrder extra after a successful
        // finish.
        return (CreateOrderModel) shadowOf(activity).getResultIntent().getSerializableExtra("CreateOrder");
    }

    @Test
    public void confirmingATopupWithThePinCreatesTheOrder() {
        CreateOrderModel order = confirmedTopup();

        // The order moves to processing, and all 30,000 of savings are spent, leaving zero.
        assertEquals("processing", FinanceCalls.current().orderStatus(order.getIncrementId()));
        assertEquals(0.0, FinanceCalls.current().savingsBalance(CLIENT_ID), 0.5);
        // Reopening the top-up screen shows that pre-paid, the last type used, is preselected.
        assertEquals("prepaid", FinanceCalls.current().topupType(order.getIncrementId()));
        // The next top-up opens on pre-paid again.
        assertTrue(((CompoundButton) PrepaidTopupFragmentTest.openTopup().getView().findViewById(R.id.radio_pre_paid)).isChecked());
    }

    /** The server's rule; the amount chips never offer more than 500,000, so the summary is opened with it. */
    @Test
    public void aTopupAmountOutOfTheAllowedRangeIsRefused() {
        member(0);
        // Builds the intent by hand with the extras the summary reads, so the amount can be set
        // outside the range the chips offer.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), TopupSummaryActivity.class);
        intent.putExtra("Phone", "0912345678");
        intent.putExtra("Amount", 750000.0);
        intent.putExtra("SavingAmount", 0.0);
        intent.putExtra("TopupType", "prepaid");
        TopupSummaryActivity activity = Robolectric.buildActivity(TopupSummaryActivity.class, intent).setup().get();
        TextView error = activity.findViewById(R.id.tv_error);
        // The error is filled in only after the server refuses, so the test waits for it.
        LocalBackend.waitUntil(() -> error.getText().length() > 0);

        assertEquals("The top-up amount must be from 10,000 to 500,000 in steps of 10,000", error.getText().toString());
        // A refused amount leaves the balance empty rather than showing a figure.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());
    }
}
