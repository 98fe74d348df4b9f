package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class CashAdvanceSummaryActivityTest {

    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        return next[0];
    }

    private static CashAdvanceSummaryActivity open() {
        Intent intent = LoanAgreementActivityTest.cashAdvance(CashAdvanceSummaryActivity.class);
        intent.putExtra("AcceptInsuranceFee", true);
        return Robolectric.buildActivity(CashAdvanceSummaryActivity.class, intent).setup().get();
    }

    @Test
    public void confirmingTheCashAdvanceWithThePinDisbursesTheLoan() {
        LoanAgreementActivityTest.member();
        CashAdvanceSummaryActivity activity = open();
        TextView total = activity.findViewById(R.id.tv_order_total);
        LocalBackend.waitUntil(() -> total.getText().length() > 0);
        assertEquals(AppUtils.formatCurrency(3375000.0, activity), total.getText().toString());

        activity.findViewById(R.id.btn_confirm).performClick();
        Intent contract = next(activity);
        assertEquals(TermAndConditionDetailActivity.class.getName(), contract.getComponent().getClassName());
        shadowOf(activity).receiveResult(contract, Activity.RESULT_OK, new Intent());
        Intent passcode = next(activity);
        assertEquals(AuthenticatePassCodeActivity.class.getName(), passcode.getComponent().getClassName());
        shadowOf(activity).receiveResult(passcode, Activity.RESULT_OK, new Intent().putExtra("PinCode", "123456"));
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CreateOrderModel order = (CreateOrderModel) shadowOf(activity).getResultIntent().getSerializableExtra("CreateOrder");
        assertEquals("processing", FinanceCalls.current().orderStatus(order.getIncrementId()));
        long loan = FinanceCalls.current().orderLoan(order.getIncrementId());
        assertEquals(6, FinanceCalls.current().installments(loan));
        assertEquals(3375000, FinanceCalls.current().outstanding(loan), 0.5);
    }

    @Test
    public void aCashAdvanceBeyondTheCreditLimitIsRefused() {
        LoanAgreementActivityTest.member();
        FinanceCalls.current().openClient(LoanAgreementActivityTest.CLIENT_ID, 3000000);
        CashAdvanceSummaryActivity activity = open();
        TextView error = activity.findViewById(R.id.tv_error);
        LocalBackend.waitUntil(() -> error.getText().length() > 0);

        assertEquals("The amount exceeds the available credit limit", error.getText().toString());
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(null, Screens.nextStarted(activity));
    }
}
