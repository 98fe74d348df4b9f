/*
 * Drives the air-ticket installment flow end to end in Robolectric against a local backend. Each
 * test books a ticket through FinanceCalls, opens the order screen, picks a tenor and waits on the
 * summary until it is priced, all through openSummary. From there it places the order, types the
 * OTP and checks both the next screen started and what FinanceCalls recorded for the booking.
 * setUp reuses the order-screen test's setup, because openSummary goes through that screen.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.stubs.backend.FinanceCalls;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SummaryAirTicketOrderActivityTest {
    /**
     * One phone number serves both for booking and for reading back the OTP, so lastAirTicketOtp
     * finds the code sent for this booking.
     */
    static final String PHONE = "0901234567";

    @org.junit.Before
    public void setUp() {
        new CreateAirTicketOrderActivityTest().setUp();
    }

    /**
     * The member, signed in for real, picks the booking in the air-ticket list, then the tenor
     * (months 3, 6, 9 or 12) on the order screen, accepts the terms and continues: the summary,
     * once it is priced.
     */
    static SummaryAirTicketOrderActivity openSummary(String txnId, long tenor) {
        CreateAirTicketOrderActivity order = CreateAirTicketOrderActivityTest.open(txnId);
        RecyclerView tenors = order.findViewById(R.id.rv_installment);
        // Measuring and laying out the list makes it create view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        tenors.measure(0, 0);
        tenors.layout(0, 0, 1080, 1920);
        // The row is found from the tenor as tenor / 3 - 1, which assumes rows for 3, 6, 9 and 12
        // months in that order: 6 gives row 1 and 12 gives row 3.
        tenors.findViewHolderForAdapterPosition((int) tenor / 3 - 1).itemView.performClick();
        ((CheckBox) order.findViewById(R.id.cb_agree)).setChecked(true);
        order.findViewById(R.id.btn_continue).performClick();
        Intent intent = awaitNext(order);
        // The started intent must carry the chosen tenor under "Tenor", which shows that the tap
        // reached the order screen.
        assertEquals(tenor, intent.getLongExtra("Tenor", 0));
        SummaryAirTicketOrderActivity activity = Robolectric.buildActivity(SummaryAirTicketOrderActivity.class, intent).setup().get();
        TextView total = activity.findViewById(R.id.tv_order_total_amount);
        // Polls until the total is non-empty and no longer text whose only digit is a single 0, so
        // the summary is returned only once the backend has priced it.
        LocalBackend.waitUntil(() -> total.getText().length() > 0 && !total.getText().toString().matches("\\D*0\\D*"));
        return activity;
    }

    /**
     * Polls until the activity has started another screen and returns that intent; the one-slot
     * array lets the lambda hand its result out.
     */
    static Intent awaitNext(Activity activity) {
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        return next[0];
    }

    static void typeOtp(Activity activity, String otp) {
        // The six PIN fields each take one character of the OTP in order, so the OTP must be at
        // least six characters long or substring throws.
        int[] ids = {R.id.edit_pin_1, R.id.edit_pin_2, R.id.edit_pin_3, R.id.edit_pin_4, R.id.edit_pin_5, R.id.edit_pin_6};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(otp.substring(i, i + 1));
        }
    }

    @Test
    public void placeAirTicketOrderWithSentOtpShowsSuccessAndPlacesOrder() {
        String txnId = FinanceCalls.current().bookAirTicket("079090001234", PHONE, "Nguyen Van A", 2000000);
        SummaryAirTicketOrderActivity summary = openSummary(txnId, 6);
        summary.findViewById(R.id.btn_place_order).performClick();

        Intent otpScreen = awaitNext(summary);
        assertEquals(AirTicketAuthenticateActivity.class.getName(), otpScreen.getComponent().getClassName());
        AirTicketAuthenticateActivity authenticate = Robolectric.buildActivity(AirTicketAuthenticateActivity.class, otpScreen).setup().get();
        typeOtp(authenticate, FinanceCalls.current().lastAirTicketOtp(PHONE));
        authenticate.findViewById(R.id.btn_confirm).performClick();

        Intent success = awaitNext(authenticate);
        assertEquals(PlaceOrderAirTicketSuccessActivity.class.getName(), success.getComponent().getClassName());
        // 2,000,000 + 50,000 processing fee + 1% a month over 6 months
        assertEquals("2170000", FinanceCalls.current().airTicketOrder(txnId).get("grand_total").getAsString());
        // The success screen's order-history button must finish with RESULT_OK and
        // "ViewOrderHistory" under "Actions", for the caller to act on.
        PlaceOrderAirTicketSuccessActivity done = Robolectric.buildActivity(PlaceOrderAirTicketSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.btn_order_history).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertEquals("ViewOrderHistory", shadowOf(done).getResultIntent().getStringExtra("Actions"));
    }

    @Test
    public void confirmWithWrongOtpPlacesNoOrder() {
        String txnId = FinanceCalls.current().bookAirTicket("079090001234", PHONE, "Nguyen Van A", 2000000);
        SummaryAirTicketOrderActivity summary = openSummary(txnId, 3);
        summary.findViewById(R.id.btn_place_order).performClick();
        AirTicketAuthenticateActivity authenticate = Robolectric.buildActivity(AirTicketAuthenticateActivity.class, awaitNext(summary)).setup().get();
        String sent = FinanceCalls.current().lastAirTicketOtp(PHONE);
        // Types a code that always differs from the one sent: 111111 if the sent OTP is 000000,
        // otherwise 000000.
        typeOtp(authenticate, sent.equals("000000") ? "111111" : "000000");
        authenticate.findViewById(R.id.btn_confirm).performClick();

        LocalBackend.waitUntil(() -> Screens.dialogShown("The OTP is incorrect"));
        // A wrong OTP leaves the member on the OTP screen, and the backend holds no order for the
        // booking.
        assertNull(Screens.nextStarted(authenticate));
        assertNull(FinanceCalls.current().airTicketOrder(txnId));
    }

    @Test
    public void applyUnknownPromotionCodeKeepsTotal() {
        String txnId = FinanceCalls.current().bookAirTicket("079090001234", PHONE, "Nguyen Van A", 1000000);
        // A real coupon exists, so rejecting "NOPE" shows that unknown codes are refused even when
        // coupons are on offer.
        FinanceCalls.current().addAirTicketCoupon("VJA50", 50000);
        SummaryAirTicketOrderActivity summary = openSummary(txnId, 3);
        String total = ((TextView) summary.findViewById(R.id.tv_order_total_amount)).getText().toString();
        ((EditText) summary.findViewById(R.id.edit_promotion_code)).setText("NOPE");
        summary.findViewById(R.id.btn_apply_promotion_code).performClick();

        LocalBackend.waitUntil(() -> Screens.dialogShown("The promotion code is not valid"));
        assertEquals(total, ((TextView) summary.findViewById(R.id.tv_order_total_amount)).getText().toString());
        // The unchanged total is 1,000,000 + 50,000 fee + 1% a month over 3 months (30,000) =
        // 1,080,000; startsWith compares the digits only, whatever the formatting adds.
        assertTrue(total.replaceAll("\\D", "").startsWith("1080000"));
    }
}
