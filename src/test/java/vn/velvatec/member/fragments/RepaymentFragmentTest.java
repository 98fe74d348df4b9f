/*
 * Checks that the repayment tab of OrderDetailActivity shows an installment order's schedule. The
 * tab must also write one calendar reminder per unpaid period and remove them once the order is
 * canceled. Each test builds a delivered shop order with a disbursed loan through the shop and
 * finance backend calls, then opens the detail screen and waits for the schedule table.
 * showRepaymentTab and reminders are package-private, so OrderRepaymentTabsTest reuses them.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DeviceCalendar;
import vn.velvatec.member.ui.LoanAgreementActivityTest;
import vn.velvatec.member.ui.OrderDetailActivity;
import vn.velvatec.member.ui.ShopOrders;
import vn.velvatec.stubs.backend.FinanceCalls;
import vn.velvatec.stubs.backend.ShopCalls;

/** finance-24: the repayment tab OrderDetailActivity shows first for an installment order. */
@RunWith(RobolectricTestRunner.class)
public class RepaymentFragmentTest {

    @Before
    public void setUp() {
        DeviceCalendar.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * A member signed in for real whose shop order the back office delivered, its loan of
     * 3,000,000 in three monthly installments disbursed and the first one paid at a counter.
     */
    private static CreateOrderModel deliveredOrderWithLoan() {
        UserModel user = LoanAgreementActivityTest.signedIn("{}");
        FinanceCalls.current().openClient(LoanAgreementActivityTest.CLIENT_ID, 10000000);
        CreateOrderModel placed = ShopOrders.placeOrder(user);
        // The loan is 3,000,000 over 3 periods, the first due nine days from today. The order is
        // then linked to this loan and marked delivered. Paying 1,000,000 settles one of the three
        // periods and leaves two.
        long loanId = FinanceCalls.current().disburseLoan(LoanAgreementActivityTest.CLIENT_ID, placed.getIncrementId(), 3000000, 3,
                LocalDate.now().plusDays(9));
        ShopCalls.current().setOrderLoan(placed.getIncrementId(), loanId);
        ShopCalls.current().setOrderStatus(placed.getIncrementId(), "delivered");
        FinanceCalls.current().payAtCounter(loanId, 1000000);
        return placed;
    }

    /** The order's detail as the order list opens it, once its repayment tab has loaded the schedule. */
    static OrderDetailActivity showRepaymentTab(CreateOrderModel order, int periods) {
        // Both the order id and the increment id are passed, as the order list passes them.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), OrderDetailActivity.class)
                .putExtra("OrderId", order.getOrderId()).putExtra("IncrementId", order.getIncrementId());
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // Each poll measures and lays out the whole window at exactly 1080 by 4000, so the tab's
        // views exist and are positioned before the check runs.
        LocalBackend.waitUntil(() -> {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            TableLayout schedule = activity.findViewById(R.id.layout_schedule);
            // The null check covers polls that run before the tab's layout is attached; the wait
            // ends once there is one row per period.
            return schedule != null && schedule.getChildCount() == periods;
        });
        return activity;
    }

    /**
     * Counts the calendar events whose SYNC_DATA1 column holds this increment id;
     * try-with-resources closes the cursor.
     */
    static int reminders(String incrementId) {
        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                null, CalendarContract.Events.SYNC_DATA1 + " = ?", new String[]{incrementId}, null)) {
            return events.getCount();
        }
    }

    @Test
    public void orderRepaymentTabShowsTheScheduleAndRemindsOfUnpaidPeriods() {
        CreateOrderModel order = deliveredOrderWithLoan();
        OrderDetailActivity activity = showRepaymentTab(order, 3);

        // Two unpaid periods remain, so two reminders exist.
        assertEquals(2, reminders(order.getIncrementId()));
        // a delivered order cannot be cancelled
        assertEquals(View.GONE, ShopOrders.shown(activity.getSupportFragmentManager(), RepaymentFragment.class).getView().findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void aCanceledOrdersTabRemovesItsReminders() {
        CreateOrderModel order = deliveredOrderWithLoan();
        showRepaymentTab(order, 3);
        assertEquals(2, reminders(order.getIncrementId()));

        // Only the backend status changes. Opening the tab again must then delete the reminders
        // its first opening wrote, taking the count from 2 to 0.
        ShopCalls.current().setOrderStatus(order.getIncrementId(), "canceled");
        // The canceled order still lists three periods, so the same wait succeeds.
        showRepaymentTab(order, 3);
        assertEquals(0, reminders(order.getIncrementId()));
    }
}
