/*
 * Robolectric tests of the air-ticket installment order screen. Each test books a ticket on the
 * finance stub. It then signs in for real and picks that booking to get the screen's intent, and
 * open waits until four tenors are listed. The tests check that continuing needs the terms
 * accepted, and that the summary receives the tenor and the booking's transaction id.
 */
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
    /**
     * Used both to sign in and to book, so the booking belongs to the signed-in member.
     */
    private static final String SOCIAL_ID = "079090001234";

    @Before
    public void setUp() {
        // The device's id, sent with every Magento call (a device always has one).
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5f3c2a1b0e9d8c7a");
    }

    /** The member, signed in for real, picks the booking in the air-ticket list: the order screen once its tenors are listed. */
    static CreateAirTicketOrderActivity open(String txnId) {
        Intent intent = AirTicketEntryTest.pickBooking(LoanAgreementActivityTest.signInToMain(SOCIAL_ID, "{}"));
        // The picked booking must be the one just made, or the later checks would concern another
        // order.
        assertEquals(txnId, intent.getStringExtra("TransactionId"));
        CreateAirTicketOrderActivity activity = Robolectric.buildActivity(CreateAirTicketOrderActivity.class, intent).setup().get();
        RecyclerView tenors = activity.findViewById(R.id.rv_installment);
        // Four tenors must be listed before any test taps continue.
        LocalBackend.waitUntil(() -> tenors.getAdapter() != null && tenors.getAdapter().getItemCount() == 4);
        return activity;
    }

    @Test
    public void acceptTermsWithFirstTenorOpensSummary() {
        String txnId = FinanceCalls.current().bookAirTicket(SOCIAL_ID, LoanAgreementActivityTest.PHONE, "Nguyen Van A", 2000000);
        CreateAirTicketOrderActivity activity = open(txnId);
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        activity.findViewById(R.id.btn_continue).performClick();

        Intent next = SummaryAirTicketOrderActivityTest.awaitNext(activity);
        assertEquals(SummaryAirTicketOrderActivity.class.getName(), next.getComponent().getClassName());
        // No tenor is tapped, and the summary receives 3 as the tenor.
        assertEquals(3, next.getLongExtra("Tenor", 0));
        assertEquals(txnId, next.getStringExtra("TransactionId"));
    }

    @Test
    public void continueWithoutAcceptingTermsStaysOnScreen() {
        CreateAirTicketOrderActivity activity = open(FinanceCalls.current().bookAirTicket(SOCIAL_ID, LoanAgreementActivityTest.PHONE, "Nguyen Van B", 1500000));
        activity.findViewById(R.id.btn_continue).performClick();
        // Gives any late screen start or dialog time to happen before checking that neither a new
        // screen opened nor the error was missed.
        LocalBackend.idleFor(300);
        org.junit.Assert.assertNull(vn.velvatec.member.Screens.nextStarted(activity));
        org.junit.Assert.assertTrue(vn.velvatec.member.Screens.dialogShown(activity.getString(R.string.error_accept_term_of_payment)));
    }
}
