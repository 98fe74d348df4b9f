package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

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
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.CalendarService;
import vn.velvatec.member.services.DeviceCalendar;
import vn.velvatec.member.ui.CustomerCareActivity;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.ui.TermAndConditionDetailActivity;
import vn.velvatec.member.Screens;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

/** finance-24: the repayment tab OrderDetailActivity shows for cash-advance, top-up and air-ticket orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderRepaymentTabsTest {
    private static final long CLIENT_ID = 4402;

    @Before
    public void setUp() {
        DeviceCalendar.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        LocalBackend.loadClientParams("vn");
        MOVIMemberApp.getInstance().setCurrentUser(Constants.GSON.fromJson("{\"client_id\":" + CLIENT_ID + ",\"country_code\":\"vn\",\"store_code\":\"vn\"}", UserModel.class));
        FinanceCalls.current().openClient(CLIENT_ID, 20000000);
    }

    /** The order of a disbursed loan of three monthly installments, the first one paid. */
    private static Order order(String incrementId, String status, String extra) {
        long loanId = FinanceCalls.current().disburseLoan(CLIENT_ID, incrementId, 3000000, 3, LocalDate.now().plusDays(5));
        FinanceCalls.current().payAtCounter(loanId, 1000000);
        return Constants.GSON.fromJson("{\"entity_id\":61,\"increment_id\":\"" + incrementId + "\",\"status\":\"" + status + "\",\"loan_id\":" + loanId
                + ",\"grand_total\":3000000,\"subtotal\":2950000" + extra + "}", Order.class);
    }

    private static View show(Fragment tab) {
        // a screen of the app, as OrderDetailActivity is: what the tab opens starts from it
        AppCompatActivity host = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TableLayout schedule = host.findViewById(R.id.layout_schedule);
        LocalBackend.waitUntil(() -> schedule.getChildCount() == 3);
        return host.findViewById(android.R.id.content);
    }

    private static int reminders(String incrementId) {
        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                null, CalendarContract.Events.SYNC_DATA1 + " = ?", new String[]{incrementId}, null)) {
            return events.getCount();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void airTicketOrderTabShowsTheScheduleAndRemindsOfUnpaidPeriods() {
        Order order = order("300003101", "processing", ",\"order_type\":3,\"sale_items\":[{\"name\":\"Air ticket VJ3101\",\"sku\":\"VJA\",\"price\":3000000}]");
        View tab = show(AirTicketRepaymentFragment.newInstance(order));
        TableLayout schedule = tab.findViewById(R.id.layout_schedule);
        assertEquals("-", text(schedule.getChildAt(2), R.id.tv_payment_status));
        assertEquals(2, reminders("300003101"));
        // the processing fee is what the ticket's price adds to the subtotal
        assertTrue(text(tab, R.id.tv_order_processing_fee).contains("50"));
    }

    @Test
    public void cashAdvanceOrderTabShowsTheScheduleAndTheReceivingAccount() {
        Order order = order("300003102", "processing", ",\"cash_advance_info\":{\"bank_name\":\"Vietcombank\",\"bank_account\":\"0071000123456\","
                + "\"bank_account_name\":\"NGUYEN VAN AN\",\"bank_branch_name\":\"Ho Chi Minh\"},"
                + "\"sale_items\":[{\"name\":\"Cash advance\",\"sku\":\"cash\",\"price\":2950000},{\"name\":\"Fee\",\"sku\":\"fee\",\"price\":50000}]");
        View tab = show(CashAdvanceRepaymentFragment.newInstance(order));
        assertEquals("0071000123456", text(tab, R.id.tv_bank_account));
        assertEquals("NGUYEN VAN AN", text(tab, R.id.tv_name));
        TableLayout schedule = tab.findViewById(R.id.layout_schedule);
        assertFalse("-".equals(text(schedule.getChildAt(0), R.id.tv_payment_status)));
    }

    @Test
    public void topupOrderTabShowsTheScheduleAndTheBalanceAfterSavings() {
        Order order = order("300003103", "processing", ",\"saving_account_amount\":1000000,\"sale_items\":[{\"name\":\"Top-up\",\"sku\":\"topup\",\"price\":3000000}]");
        View tab = show(TopupRepaymentFragment.newInstance(order));
        assertTrue(text(tab, R.id.tv_balance).replaceAll("\\D", "").startsWith("2000000"));
    }

    @Test
    public void cancelingAnAirTicketOrderFromItsTabOpensTheCancelIssue() {
        Order order = order("300003105", "processing", ",\"order_type\":3,\"sale_items\":[{\"name\":\"Air ticket VJ3105\",\"sku\":\"VJA\",\"price\":3000000}]");
        View tab = show(AirTicketRepaymentFragment.newInstance(order));
        tab.findViewById(R.id.btn_cancel).performClick();
        android.content.Intent issues = Screens.nextStarted((android.app.Activity) tab.getContext());
        assertEquals(ListIssueActivity.class.getName(), issues.getComponent().getClassName());
        assertEquals("hd_cancel_order", issues.getSerializableExtra("SelectedIssueType"));
        assertEquals(3, issues.getIntExtra("CategoryId", 0));
    }

    @Test
    public void viewingTheDisbursementContractOfACashAdvanceOpensTheDocument() {
        Order order = order("300003106", "processing", ",\"cash_advance_info\":{\"bank_name\":\"Vietcombank\",\"bank_account\":\"0071000123456\","
                + "\"document_url\":\"" + vn.velvatec.stubs.backend.BackendServer.url() + "docs/contract-300003106.pdf\"},"
                + "\"sale_items\":[{\"name\":\"Cash advance\",\"sku\":\"cash\",\"price\":3000000}]");
        View tab = show(CashAdvanceRepaymentFragment.newInstance(order));
        tab.findViewById(R.id.tv_view_disbursement_contract).performClick();
        android.content.Intent document = Screens.nextStarted((android.app.Activity) tab.getContext());
        assertEquals(TermAndConditionDetailActivity.class.getName(), document.getComponent().getClassName());
        assertNotNull(document.getSerializableExtra("Document Url"));
    }

    @Test
    public void canceledOrderTabRemovesItsReminders() {
        CalendarService.getInstance().addEventCalendar("Next repayment for Top-up", "300003104", System.currentTimeMillis() + 86400000L);
        assertEquals(1, reminders("300003104"));
        Order order = order("300003104", "canceled", ",\"sale_items\":[{\"name\":\"Top-up\",\"sku\":\"topup\",\"price\":3000000}]");
        show(TopupRepaymentFragment.newInstance(order));
        assertEquals(0, reminders("300003104"));
    }
}
