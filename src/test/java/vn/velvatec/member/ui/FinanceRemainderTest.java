/*
 * Robolectric tests of the installment and cash-advance screens, run against the local backend
 * stubs. Each test seeds the stub servers first: FinanceCalls opens a client and disburses a loan,
 * and ShopCalls or the order helpers place the order it pays for. The test then builds the
 * activity, or hosts InstallmentDetailFragment in a bare activity, and polls with
 * LocalBackend.waitUntil until the backend response has filled the views. Only then does it read
 * texts and visibilities. layOut is repeated inside each poll so rows that arrive with a late
 * response get created and bound.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.events.InstallmentRefreshEvent;
import vn.velvatec.member.fragments.InstallmentDetailFragment;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.FinanceCalls;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class FinanceRemainderTest {

    /** Lays out the whole screen, so pagers create their pages and lists their rows. */
    private static void layOut(android.app.Activity activity) {
        // The decor view is measured with EXACTLY specs of 1080 by 4000 pixels, so every row that
        // fits in that height is created.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        // Runs work that the layout pass posted to the main thread, such as adapter callbacks,
        // before the caller looks for rows.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappingAPackagesInfoShowsItsFeeRules() {
        // The helper opens the cash-advance screen with its package list already loaded, so row 0
        // has a view holder.
        NewIcmCashAdvanceActivity activity = NewIcmCashAdvanceActivityTest.open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_info).performClick();
        ShadowLooper.idleMainLooper();

        // The info dialog is looked up under the tag "dialog". After OK is pressed, the same
        // lookup must return null.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        WebView page = dialog.getDialog().findViewById(R.id.web_view);
        // The rules text is read from the shadow's record of the last loadDataWithBaseURL call,
        // since the WebView renders nothing under Robolectric.
        String rules = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // Worked number: 6% of 1000000 VND is 60000 VND.
        assertTrue(rules, rules.contains("Service fee: 60000 VND, 6% of the 1000000 VND"));
        assertTrue(rules, rules.contains("in 3 monthly installments"));
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void myInstallmentShowsTheLoansScheduleWithWhatIsPaid() {
        // A member signed in for real; the core bank disbursed the loan of his shop order.
        UserModel user = LoanAgreementActivityTest.signedIn("{}");
        long clientId = LoanAgreementActivityTest.CLIENT_ID;
        FinanceCalls.current().openClient(clientId, 10000000);
        CreateOrderModel placed = ShopOrders.placeOrder(user);
        // Disburses 3000000 over 3 installments, the first due 7 days from now. The returned loan
        // id is then linked to the shop order.
        long loanId = FinanceCalls.current().disburseLoan(clientId, placed.getIncrementId(), 3000000, 3, LocalDate.now().plusDays(7));
        ShopCalls.current().setOrderLoan(placed.getIncrementId(), loanId);
        // Pays one installment's worth, 1000000, so the schedule has one paid row and two open
        // rows.
        FinanceCalls.current().payAtCounter(loanId, 1000000);

        MyInstallmentActivity activity = Robolectric.buildActivity(MyInstallmentActivity.class).setup().get();
        // The schedule only fills once the stubbed response arrives, so each poll lays the screen
        // out again before counting rows.
        LocalBackend.waitUntil(() -> {
            layOut(activity);
            TableLayout schedule = activity.findViewById(R.id.layout_schedule);
            return schedule != null && schedule.getChildCount() > 0;
        });

        TableLayout schedule = activity.findViewById(R.id.layout_schedule);
        assertEquals(placed.getIncrementId(), ((TextView) activity.findViewById(R.id.tv_order_id)).getText().toString());
        // The expected 2000000 equals the 3000000 disbursed less the 1000000 paid at the counter.
        assertEquals(AppUtils.formatCurrency(2000000.0, activity),
                ((TextView) activity.findViewById(R.id.tv_loan_amount)).getText().toString());
        // The disbursement period is left out: one row per monthly installment.
        assertEquals(3, schedule.getChildCount());
        View first = schedule.getChildAt(0);
        // 3000000 split into 3 installments gives 1000000 principal per row.
        assertEquals(AppUtils.formatCurrency(1000000.0, activity),
                ((TextView) first.findViewById(R.id.tv_principal_due)).getText().toString());
        // The first row's payment status shows the 1000000 paid, which covers its whole principal.
        assertEquals(AppUtils.formatCurrency(1000000.0, activity),
                ((TextView) first.findViewById(R.id.tv_payment_status)).getText().toString());
        // The second installment has no payment, so its status shows "-".
        assertEquals("-", ((TextView) schedule.getChildAt(1).findViewById(R.id.tv_payment_status)).getText().toString());
        LocalBackend.idleFor(500);
    }

    @Test
    public void tappingAnInstallmentOrderOpensItsDetail() {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        long clientId = Long.parseLong(account.getCustomerId());
        FinanceCalls.current().openClient(clientId, 20000000);
        MoviCreateOrder placed = MoviMyOrdersActivityTest.placeOrder(account.getCustomerId(), 2001, 1, Collections.emptyList());
        // This loan is not linked to the order through ShopCalls; the list is expected to find it
        // from the order alone.
        FinanceCalls.current().disburseLoan(clientId, placed.getIncrementId(), 3000000, 3, LocalDate.now().plusDays(10));

        MoviInstallmentPaymentActivity activity = Robolectric.buildActivity(MoviInstallmentPaymentActivity.class).setup().get();
        // The lambda can only capture effectively final locals, so the list it finds is passed out
        // through an AtomicReference.
        AtomicReference<RecyclerView> orders = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            layOut(activity);
            RecyclerView list = activity.findViewById(R.id.rv_installment_order_list);
            orders.set(list);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });

        View row = orders.get().getChildAt(0);
        // The row's total equals one installment: 3000000 / 3 = 1000000.
        assertEquals(AppUtils.formatCurrency(1000000.0, activity),
                ((TextView) row.findViewById(R.id.tv_total_amount_value)).getText().toString());
        row.performClick();
        // Screens.nextStarted returns the intent that the row click started.
        Intent detail = Screens.nextStarted(activity);
        assertEquals(MoviOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The order reaches the detail screen as a serializable extra under the key "Order".
        assertEquals(placed.getIncrementId(), ((Order) detail.getSerializableExtra("Order")).getIncrementId());

        // The detail screen is built from the captured intent, so it gets exactly the extras the
        // list sent.
        MoviOrderDetailActivity shown = Robolectric.buildActivity(MoviOrderDetailActivity.class, detail).setup().get();
        assertEquals(shown.getString(R.string.order_status_pending),
                ((TextView) shown.findViewById(R.id.tv_order_status)).getText().toString());
        LocalBackend.idleFor(500);
    }

    @Test
    public void withNoInstallmentOrdersTheListShowsTheWarning() {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        // The client exists but has no disbursed loan, so the installment list comes back empty.
        FinanceCalls.current().openClient(Long.parseLong(account.getCustomerId()), 20000000);

        MoviInstallmentPaymentActivity activity = Robolectric.buildActivity(MoviInstallmentPaymentActivity.class).setup().get();
        LocalBackend.waitUntil(() -> {
            layOut(activity);
            View warning = activity.findViewById(R.id.layout_warning);
            return warning != null && warning.getVisibility() == View.VISIBLE;
        });

        // With the warning showing, the list itself is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_installment_order_list).getVisibility());
        LocalBackend.idleFor(500);
    }

    @Test
    public void anInstallmentWhoseLoanCannotBeLoadedShowsTheErrorWithRetry() {
        LoanAgreementActivityTest.signedIn("{}");
        // No loan was disbursed with this id, so the core bank refuses the loan detail.
        long missingLoanId = 987654321L;

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                InstallmentDetailFragment.newInstance(missingLoanId)).commitNow();
        View error = host.findViewById(R.id.layout_fragment_error);
        LocalBackend.waitUntil(() -> error.getVisibility() == View.VISIBLE);

        TextView message = host.findViewById(R.id.tv_fragment_error);
        TextView retry = host.findViewById(R.id.btn_fragment_error);
        // The message text comes from the backend's refusal and names the missing loan id.
        assertTrue(message.getText().toString(), message.getText().toString().contains("987654321 does not exist"));
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(host.getString(R.string.retry), retry.getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.progress_bar_fragment).getVisibility());
        // No loan was loaded, so the order id field keeps its empty text.
        assertEquals("", ((TextView) host.findViewById(R.id.tv_order_id)).getText().toString());
        LocalBackend.idleFor(500);
    }

    @Test
    public void theRetryAfterAFailedRefreshLoadsTheInstallmentAgain() {
        UserModel user = LoanAgreementActivityTest.signedIn("{}");
        FinanceCalls.current().openClient(LoanAgreementActivityTest.CLIENT_ID, 10000000);
        CreateOrderModel placed = ShopOrders.placeOrder(user);
        long loanId = FinanceCalls.current().disburseLoan(LoanAgreementActivityTest.CLIENT_ID, placed.getIncrementId(), 3000000, 3, LocalDate.now().plusDays(7));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                InstallmentDetailFragment.newInstance(loanId)).commitNow();
        TableLayout schedule = host.findViewById(R.id.layout_schedule);
        // Waits for the first successful load, 3 rows for the 3 installments, before breaking the
        // backend.
        LocalBackend.waitUntil(() -> schedule.getChildCount() == 3);

        // My installment's refresh reaches the page while the servers are down, then they are back.
        BackendServer.setMaintenance(503);
        // The refresh event goes through the default EventBus; the hosted fragment reloads when it
        // receives it.
        EventBus.getDefault().post(new InstallmentRefreshEvent());
        View error = host.findViewById(R.id.layout_fragment_error);
        LocalBackend.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // A value of 0 takes the backend out of maintenance before the retry is tapped.
        BackendServer.setMaintenance(0);
        // Clearing the rows means that the later count of 3 can only come from the retry's reload,
        // not from the first load.
        schedule.removeAllViews();
        host.findViewById(R.id.btn_fragment_error).performClick();

        LocalBackend.waitUntil(() -> schedule.getChildCount() == 3);
        // After a successful reload, the error layout is hidden again.
        assertEquals(View.GONE, error.getVisibility());
        LocalBackend.idleFor(500);
    }
}
