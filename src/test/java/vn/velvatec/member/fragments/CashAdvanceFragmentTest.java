/*
 * Drives the cash-advance screen of SmartShoppingActivity through Robolectric the way a member
 * would. A signed-in client is given a lender credit, and the screen is opened with the
 * "CashAdvance" extra and waited on until it has loaded. The amount and tenor sliders are then
 * dragged by real touch events and Continue is clicked. Each test checks whether the next screen
 * was started and, where it was refused, which reason the product information dialog shows. The
 * helpers run in this order because the screen reads the member and the credit when it loads.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.time.LocalDate;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.FlexibleCashAdvanceProduct;
import vn.velvatec.member.ui.BeneficiaryInfoActivity;
import vn.velvatec.member.ui.LoanAgreementActivityTest;
import vn.velvatec.member.ui.SmartShoppingActivity;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class CashAdvanceFragmentTest {

    /** A member signed in for real whose cash-advance lender allows the given credit. */
    private static void member(double lenderCredit) {
        // Signing in comes first, so the client id exists before its lender credit is set.
        LoanAgreementActivityTest.signedIn("{}");
        FinanceCalls.current().openClient(LoanAgreementActivityTest.CLIENT_ID, lenderCredit);
    }

    /** The cash advance as the app opens it (MainActivity's "cash_advance" link, the product chooser). */
    private static SmartShoppingActivity openCashAdvance() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), SmartShoppingActivity.class);
        intent.putExtra("CashAdvance", true);
        return openCashAdvance(intent);
    }

    /** The cash advance the app opened with this intent, once it has loaded. */
    public static SmartShoppingActivity openCashAdvance(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the wait below reads them.
        SmartShoppingActivity activity = Robolectric.buildActivity(SmartShoppingActivity.class, intent).setup().get();
        LocalBackend.waitUntil(() -> {
            TextView cash = activity.findViewById(R.id.tv_cash);
            View credit = activity.findViewById(R.id.progress_credit);
            TextView error = activity.findViewById(R.id.tv_error);
            // && binds tighter than ||. Loading therefore ends either when the cash text is filled
            // and the credit spinner is gone, or as soon as any error text appears.
            return cash != null && cash.getText().length() > 0 && credit.getVisibility() == View.GONE
                    || error != null && error.getText().length() > 0;
        });
        TextView error = activity.findViewById(R.id.tv_error);
        // A shown error fails here with its text as the actual value, instead of letting a later
        // slider step fail for an unclear reason.
        assertEquals("", error == null ? "" : error.getText().toString());
        return activity;
    }

    /** Drags a slider's thumb to the step and lets go, as the member does. */
    public static void slide(SmartShoppingActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // Without a measured and laid-out width the bar has no track to map touches onto; a fixed
        // 1000 by 100 size makes the x below exact.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        // Maps the step onto the track between the paddings. For example, with no padding and a 0
        // to 10 range, step 4 gives x = 1000 * 4 / 10 = 400.
        float x = bar.getPaddingLeft() + (1000 - bar.getPaddingLeft() - bar.getPaddingRight())
                * (progress - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        long now = SystemClock.uptimeMillis();
        // Down, move and up at the same x, 10 ms apart and at mid-height, so the bar sees a full
        // drag and release.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, 50, 0));
        // Fails at once if the touch landed on a neighbouring step.
        assertEquals(progress, bar.getProgress());
        // Runs main-looper work posted up to 200 ms ahead, so whatever the release schedules has
        // happened before the next step.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void clickContinue(SmartShoppingActivity activity) {
        activity.findViewById(R.id.btn_continue).performClick();
        // The click's handlers may post work; idling the looper lets it finish before the caller
        // asks what was started.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The signed-in member picks the amount and tenor steps (4 and 5: 3,000,000 over 6 months) and
     * continues: the BeneficiaryInfoActivity intent it starts.
     */
    public static Intent chooseAmountAndTenor(int amountStep, int tenorStep) {
        SmartShoppingActivity activity = openCashAdvance();
        slide(activity, R.id.sb_amount, amountStep);
        slide(activity, R.id.sb_tenure, tenorStep);
        clickContinue(activity);
        Intent next = Screens.nextStarted(activity);
        // A null from nextStarted fails here with a NullPointerException, and the class check
        // guards the caller's reading of the extras.
        assertEquals(BeneficiaryInfoActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void choosingAmountAndTenorOpensTheBeneficiaryDetails() {
        // 20,000,000 is well above the 3,000,000 chosen below, so the credit does not stop this
        // path.
        member(20000000);
        Intent next = chooseAmountAndTenor(4, 5);

        // The chosen values reach the next screen inside this serialized product extra.
        FlexibleCashAdvanceProduct product = (FlexibleCashAdvanceProduct) next.getSerializableExtra("FlexibleCashAdvanceValue");
        assertEquals(3000000, product.getSelectedAmount());
        assertEquals(6, product.getSelectedTenure());
    }

    @Test
    public void aMemberWithAnOverdueInstallmentIsNotEligibleAndSeesTheLendersStanding() {
        // Signed in for real; the cash-advance lender took the member on when the back office approved it.
        LoanAgreementActivityTest.signedIn("{}");
        // The disbursed loan's date lies five days in the past, which is what makes an installment
        // overdue for the eligibility check.
        FinanceCalls.current().disburseLoan(LoanAgreementActivityTest.CLIENT_ID, "200000031", 2000000, 2, LocalDate.now().minusDays(5));
        SmartShoppingActivity activity = openCashAdvance();

        clickContinue(activity);
        // Continue must start nothing; the refusal reason can only be read from the product
        // information dialog.
        assertNull(Screens.nextStarted(activity));
        activity.findViewById(R.id.layout_product_information).performClick();
        ShadowLooper.idleMainLooper();

        String shown = Screens.dialogText();
        assertTrue(shown, shown.contains(activity.getString(R.string.cash_advance_overdue_installment)));
        assertTrue(shown, shown.contains(activity.getString(R.string.approved)));
        // The dialog's bank_date field must carry some text; only its presence is checked, not its
        // value.
        assertTrue(shown, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bank_date)).getText().length() > 0);
    }

    @Test
    public void aTenorBeyondTheRatedTenorsIsUnavailable() {
        member(20000000);
        SmartShoppingActivity activity = openCashAdvance();

        // Step 11 lies past the tenors the product is rated for, so the screen flags it as
        // unavailable.
        slide(activity, R.id.sb_tenure, 11);
        clickContinue(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_unavailable_product).getVisibility());
        assertNull(Screens.nextStarted(activity));
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(activity.getString(R.string.unavailable_option)));
    }

    @Test
    public void anAmountOverTheLendersCreditIsRefused() {
        // A credit of 2,000,000 is below the 3,000,000 that amount step 4 selects.
        member(2000000);
        SmartShoppingActivity activity = openCashAdvance();

        slide(activity, R.id.sb_amount, 4);
        slide(activity, R.id.sb_tenure, 5);
        continueIsRefusedOverTheCredit(activity);
    }

    @Test
    public void anAmountRaisedOverTheLendersCreditAfterTheTenorIsRefused() {
        member(2000000);
        SmartShoppingActivity activity = openCashAdvance();

        // Same steps as the test above in the other order, so the refusal must not depend on which
        // slider moved last.
        slide(activity, R.id.sb_tenure, 5);
        slide(activity, R.id.sb_amount, 4);
        continueIsRefusedOverTheCredit(activity);
    }

    /** Continue opens nothing, and the product's information names the lender's 2,000,000 credit as too low. */
    private static void continueIsRefusedOverTheCredit(SmartShoppingActivity activity) {
        clickContinue(activity);

        assertNull(Screens.nextStarted(activity));
        activity.findViewById(R.id.layout_product_information).performClick();
        ShadowLooper.idleMainLooper();
        // The expected message is the string resource filled with the credit formatted the way the
        // app formats currency, so it follows the locale in use.
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(activity.getString(R.string.insufficient_credit_limit,
                vn.velvatec.member.utils.AppUtils.formatCurrency(2000000.0, activity))));
    }
}
