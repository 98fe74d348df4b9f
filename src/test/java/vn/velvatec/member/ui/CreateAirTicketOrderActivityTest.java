package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class CreateAirTicketOrderActivityTest {

    @Before
    public void setUp() {
        new SummaryAirTicketOrderActivityTest().setUp();
    }

    static CreateAirTicketOrderActivity open(String txnId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAirTicketOrderActivity.class)
                .putExtra("SocialId", "079090001234").putExtra("TransactionId", txnId)
                .putExtra("BookingData", SummaryAirTicketOrderActivityTest.book(txnId));
        CreateAirTicketOrderActivity activity = Robolectric.buildActivity(CreateAirTicketOrderActivity.class, intent).setup().get();
        RecyclerView tenors = activity.findViewById(R.id.rv_installment);
        LocalBackend.waitUntil(() -> tenors.getAdapter() != null && tenors.getAdapter().getItemCount() == 4);
        return activity;
    }

    @Test
    public void acceptTermsWithFirstTenorOpensSummary() {
        String txnId = FinanceCalls.current().bookAirTicket("079090001234", SummaryAirTicketOrderActivityTest.PHONE, "Nguyen Van A", 2000000);
        CreateAirTicketOrderActivity activity = open(txnId);
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        activity.findViewById(R.id.btn_continue).performClick();

        Intent next = SummaryAirTicketOrderActivityTest.awaitNext(activity);
        assertEquals(SummaryAirTicketOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getLongExtra("Tenor", 0));
        assertEquals(txnId, next.getStringExtra("TransactionId"));
    }

    @Test
    public void continueWithoutAcceptingTermsStaysOnScreen() {
        CreateAirTicketOrderActivity activity = open(FinanceCalls.current().bookAirTicket("079090001234", "0907654321", "Nguyen Van B", 1500000));
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.idleFor(300);
        org.junit.Assert.assertNull(vn.velvatec.member.Screens.nextStarted(activity));
        org.junit.Assert.assertTrue(vn.velvatec.member.Screens.dialogShown(activity.getString(R.string.error_accept_term_of_payment)));
    }
}
