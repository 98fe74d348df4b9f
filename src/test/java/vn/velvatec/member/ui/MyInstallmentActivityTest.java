package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MyInstallmentActivityTest {
    private static final long CLIENT_ID = 3101;

    /** An iCare member signed in to the old flow, with savings and the loan of one order. */
    private static long memberWithLoan(double savings) {
        LocalBackend.loadClientParams("vn");
        // As the old flow's sign-in stores the member.
        UserModel user = Constants.GSON.fromJson("{\"client_id\":" + CLIENT_ID + ",\"country_code\":\"vn\"}", UserModel.class);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        FinanceCalls.current().openClient(CLIENT_ID, 10000000);
        FinanceCalls.current().deposit(CLIENT_ID, savings);
        long loanId = FinanceCalls.current().disburseLoan(CLIENT_ID, "200000011", 3000000, 3, LocalDate.now().plusDays(7));
        Order order = new Order(41L);
        order.setIncrementId("200000011");
        DatabaseService.getInstance().addOrUpdateOrder(order);
        return loanId;
    }

    private static Client client() {
        AtomicReference<Client> client = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        ApiService.getMifosApi().getClientDetail(CLIENT_ID).subscribe(c -> {
            client.set(c);
            done.set(true);
        }, e -> {
            error.set(e);
            done.set(true);
        });
        LocalBackend.waitFor(done);
        if (error.get() != null) {
            throw new AssertionError("Mifos refused the client detail", error.get());
        }
        return client.get();
    }

    @Test
    public void myInstallmentShowsBalancesAndOpensMakePayment() {
        memberWithLoan(2000000);

        MyInstallmentActivity activity = Robolectric.buildActivity(MyInstallmentActivity.class).setup().get();
        TextView payment = activity.findViewById(R.id.tv_payment);
        LocalBackend.waitUntil(() -> payment.getText().length() > 0);

        assertEquals(AppUtils.formatCurrency(3000000.0, activity),
                ((TextView) activity.findViewById(R.id.tv_balance_of_loan)).getText().toString());
        assertEquals(AppUtils.formatCurrency(2000000.0, activity),
                ((TextView) activity.findViewById(R.id.tv_saving_amount)).getText().toString());
        assertEquals(AppUtils.formatCurrency(1000000.0, activity), payment.getText().toString());
        activity.findViewById(R.id.layout_make_payment).performClick();
        Intent next = Screens.nextStarted(activity);
        assertEquals(MakePaymentActivity.class.getName(), next.getComponent().getClassName());
        Client passed = Parcels.unwrap(next.getParcelableExtra("Client"));
        assertEquals(1, passed.getInstallment().getNextRepayments().size());
    }

    private static RecyclerView openMakePayment() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), MakePaymentActivity.class);
        intent.putExtra("Client", Parcels.wrap(client()));
        MakePaymentActivity activity = Robolectric.buildActivity(MakePaymentActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /** Types the amount, confirms, and answers the passcode screen as the member does. */
    private static MakePaymentActivity pay(RecyclerView list, String amount) {
        MakePaymentActivity activity = (MakePaymentActivity) list.getContext();
        RecyclerView.ViewHolder bottom = list.findViewHolderForAdapterPosition(1);
        ((EditText) bottom.itemView.findViewById(R.id.edit_amount_your_pay)).setText(amount);
        bottom.itemView.findViewById(R.id.btn_confirm_payment).performClick();
        Intent passcode = Screens.nextStarted(activity);
        assertEquals(SetUpPasswordActivity.class.getName(), passcode.getComponent().getClassName());
        shadowOf(activity).receiveResult(passcode, Activity.RESULT_OK, null);
        return activity;
    }

    @Test
    public void makePaymentRepaysTheLoanFromSavings() {
        long loanId = memberWithLoan(2000000);

        MakePaymentActivity activity = pay(openMakePayment(), "1000000");
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2000000.0, FinanceCalls.current().outstanding(loanId), 0.5);
        assertEquals(1000000.0, FinanceCalls.current().savingsBalance(CLIENT_ID), 0.5);
    }

    @Test
    public void anAmountOverTheSavingsIsCappedAtTheSavings() {
        memberWithLoan(500000);

        RecyclerView list = openMakePayment();
        EditText amount = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit_amount_your_pay);
        amount.setText("900000");

        assertEquals("500.000", amount.getText().toString());
    }

    @Test
    public void aPaymentTheBankRefusesKeepsTheScreenAndTheLoan() {
        long loanId = memberWithLoan(5000000);

        // More than the loan owes: the core bank refuses the repayment.
        MakePaymentActivity activity = pay(openMakePayment(), "4000000");
        LocalBackend.idleFor(1500);

        assertFalse(activity.isFinishing());
        assertEquals(3000000.0, FinanceCalls.current().outstanding(loanId), 0.5);
        assertEquals(5000000.0, FinanceCalls.current().savingsBalance(CLIENT_ID), 0.5);
    }

    @Test
    public void savingAccountShowsTheBalanceAndTransactions() {
        memberWithLoan(2000000);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), SavingAccountActivity.class);
        intent.putExtra("Client", Parcels.wrap(client()));

        SavingAccountActivity activity = Robolectric.buildActivity(SavingAccountActivity.class, intent).setup().get();

        TextView saving = activity.findViewById(R.id.tv_saving);
        assertNotNull(saving);
        assertEquals(AppUtils.formatCurrency(2000000.0, activity), saving.getText().toString());
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        LocalBackend.waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    @Test
    public void paymentHistoryListsTheRepayments() {
        long loanId = memberWithLoan(0);
        FinanceCalls.current().payAtCounter(loanId, 1000000);
        FinanceCalls.current().payAtCounter(loanId, 400000);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), PaymentHistoryActivity.class);
        intent.putExtra("Client", Parcels.wrap(client()));

        PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter().getItemCount() >= 2);
    }
}
