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
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class TopupSummaryActivityTest {
    private static final long CUSTOMER_ID = 62;
    private static final long CLIENT_ID = 4201;

    private static void member(double savings) {
        LocalBackend.loadClientParams("vn");
        UserModel user = Constants.GSON.fromJson("{\"id\":" + CUSTOMER_ID + ",\"organization_id\":1,\"client_id\":" + CLIENT_ID
                + ",\"country_code\":\"vn\",\"is_active\":1,\"telephone\":\"0901234567\"}", UserModel.class);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        FinanceCalls.current().openClient(CLIENT_ID, 5000000);
        FinanceCalls.current().deposit(CLIENT_ID, savings);
        FinanceCalls.current().approveMember(1, CUSTOMER_ID, 7002, CLIENT_ID, 9000000);
    }

    /** The summary as PrepaidTopupFragment opens it. */
    private static TopupSummaryActivity open(double amount, double saving) {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), TopupSummaryActivity.class);
        intent.putExtra("Phone", "0912345678");
        intent.putExtra("Amount", amount);
        intent.putExtra("SavingAmount", saving);
        intent.putExtra("TopupType", "prepaid");
        return Robolectric.buildActivity(TopupSummaryActivity.class, intent).setup().get();
    }

    @Test
    public void confirmingATopupWithThePinCreatesTheOrder() {
        member(30000);
        TopupSummaryActivity activity = open(100000, 30000);
        TextView balance = activity.findViewById(R.id.tv_balance);
        LocalBackend.waitUntil(() -> balance.getText().length() > 0);
        assertEquals(AppUtils.formatCurrency(70000.0, activity), balance.getText().toString());

        activity.findViewById(R.id.btn_confirm).performClick();
        Intent passcode = Screens.nextStarted(activity);
        assertEquals(AuthenticatePassCodeActivity.class.getName(), passcode.getComponent().getClassName());
        shadowOf(activity).receiveResult(passcode, Activity.RESULT_OK, new Intent().putExtra("PinCode", "123456"));
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CreateOrderModel order = (CreateOrderModel) shadowOf(activity).getResultIntent().getSerializableExtra("CreateOrder");
        assertEquals("processing", FinanceCalls.current().orderStatus(order.getIncrementId()));
        assertEquals(0.0, FinanceCalls.current().savingsBalance(CLIENT_ID), 0.5);
    }

    @Test
    public void aTopupAmountOutOfTheAllowedRangeIsRefused() {
        member(0);
        TopupSummaryActivity activity = open(750000, 0);
        TextView error = activity.findViewById(R.id.tv_error);
        LocalBackend.waitUntil(() -> error.getText().length() > 0);

        assertEquals("The top-up amount must be from 10,000 to 500,000 in steps of 10,000", error.getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());
    }
}
