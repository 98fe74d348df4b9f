package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.TableLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DeviceCalendar;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class RepaymentFragmentTest {

    @Test
    public void orderRepaymentTabShowsTheScheduleAndRemindsOfUnpaidPeriods() {
        DeviceCalendar.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        LocalBackend.loadClientParams("vn");
        MOVIMemberApp.getInstance().setCurrentUser(Constants.GSON.fromJson("{\"client_id\":4301,\"country_code\":\"vn\"}", UserModel.class));
        FinanceCalls.current().openClient(4301, 10000000);
        long loanId = FinanceCalls.current().disburseLoan(4301, "200000051", 3000000, 3, LocalDate.now().plusDays(9));
        FinanceCalls.current().payAtCounter(loanId, 1000000);
        Order order = Constants.GSON.fromJson("{\"entity_id\":51,\"increment_id\":\"200000051\",\"status\":\"delivered\",\"loan_id\":"
                + loanId + ",\"grand_total\":3000000,\"sale_items\":[{\"name\":\"Rice cooker C5\",\"price\":3000000}]}", Order.class);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, RepaymentFragment.newInstance(order)).commitNow();
        TableLayout schedule = host.findViewById(R.id.layout_schedule);
        LocalBackend.waitUntil(() -> schedule.getChildCount() == 3);

        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                null, CalendarContract.Events.SYNC_DATA1 + " = ?", new String[]{"200000051"}, null)) {
            assertEquals(2, events.getCount());
        }
    }
}
