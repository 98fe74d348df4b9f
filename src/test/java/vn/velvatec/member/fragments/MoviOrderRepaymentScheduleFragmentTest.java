/*
 * Checks MoviOrderRepaymentScheduleFragment against a disbursed loan and the device calendar. An
 * Order is built from JSON with its increment id, loan id and status, and the fragment is hosted
 * in a plain AppCompatActivity. Once the list has an adapter, the tests count the periods, the
 * total paid and the calendar events tied to the increment id. Reminders are written only when
 * calendar permission is granted, and a canceled order removes its reminders. The schedule must
 * also be listed again after the activity is recreated.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.services.CalendarService;
import vn.velvatec.member.services.DeviceCalendar;
import vn.velvatec.member.ui.MoviInstallmentPaymentActivityTest;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class MoviOrderRepaymentScheduleFragmentTest {

    private static Order order(String incrementId, long loanId, String status) {
        // Values go into the JSON without escaping, so an id or status containing quotes would
        // break parsing.
        return Constants.GSON.fromJson("{\"increment_id\":\"" + incrementId + "\",\"loan_id\":" + loanId
                + ",\"status\":\"" + status + "\",\"sale_items\":[{\"name\":\"Phone A1 64GB\"}]}", Order.class);
    }

    private static RecyclerView showSchedule(Order order) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MoviOrderRepaymentScheduleFragment.newInstance(order)).commitNow();
        // The host is plain, so the list is found through the activity's view tree once the
        // fragment's view is attached.
        RecyclerView list = host.findViewById(R.id.rv_repayment_schedule);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static int reminders(String incrementId) {
        // Counts events whose SYNC_DATA1 holds the increment id. A null cursor counts as zero, and
        // try-with-resources closes a non-null one.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                null, CalendarContract.Events.SYNC_DATA1 + " = ?", new String[]{incrementId}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    @Test
    public void repaymentScheduleListsPeriodsAndAddsRemindersForUnpaidOnes() {
        DeviceCalendar.install();
        // Both read and write permissions are granted so the fragment can write reminders.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        long clientId = MoviInstallmentPaymentActivityTest.signedInMember();
        long loanId = FinanceCalls.current().disburseLoan(clientId, "100000081", 3000000, 3, LocalDate.now().plusDays(5));
        // One payment of 1,000,000 on a 3,000,000 loan over 3 periods leaves two periods unpaid.
        FinanceCalls.current().payAtCounter(loanId, 1000000);

        RecyclerView list = showSchedule(order("100000081", loanId, "processing"));

        assertEquals(3, list.getAdapter().getItemCount());
        TextView paid = list.getRootView().findViewById(R.id.tv_total_paid_amount_value);
        assertEquals(AppUtils.formatCurrency(1000000.0, list.getContext()), paid.getText().toString());
        // Two reminders, one for each unpaid period.
        assertEquals(2, reminders("100000081"));
        assertTrue(CalendarService.getInstance().isCalendarEventCreated("100000081"));
    }

    @Test
    public void canceledOrderRemovesItsReminders() {
        DeviceCalendar.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        long clientId = MoviInstallmentPaymentActivityTest.signedInMember();
        long loanId = FinanceCalls.current().disburseLoan(clientId, "100000082", 2000000, 2, LocalDate.now().plusDays(5));
        // A reminder is added by hand first, so the canceled order has something to remove.
        CalendarService.getInstance().addEventCalendar("Repayment", "100000082", System.currentTimeMillis());

        showSchedule(order("100000082", loanId, "canceled"));

        // Both the service's own record and the calendar rows must be gone.
        assertFalse(CalendarService.getInstance().isCalendarEventCreated("100000082"));
        assertEquals(0, reminders("100000082"));
    }

    @Test
    public void withoutCalendarPermissionNoReminderIsWritten() {
        DeviceCalendar.install();
        // Unlike the first test, no calendar permission is granted here.
        long clientId = MoviInstallmentPaymentActivityTest.signedInMember();
        long loanId = FinanceCalls.current().disburseLoan(clientId, "100000083", 2000000, 2, LocalDate.now().plusDays(5));

        showSchedule(order("100000083", loanId, "processing"));

        assertEquals(0, reminders("100000083"));
    }

    @Test
    public void scheduleIsListedAgainAfterTheScreenIsRecreated() {
        DeviceCalendar.install();
        long clientId = MoviInstallmentPaymentActivityTest.signedInMember();
        long loanId = FinanceCalls.current().disburseLoan(clientId, "100000084", 2000000, 2, LocalDate.now().plusDays(5));
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MoviOrderRepaymentScheduleFragment.newInstance(order("100000084", loanId, "processing"))).commitNow();

        // Recreating destroys and rebuilds the activity. The fragment manager restores the
        // fragment, which must then load the schedule again.
        controller.recreate();

        RecyclerView list = controller.get().findViewById(R.id.rv_repayment_schedule);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // Two periods, matching the two-period loan.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
