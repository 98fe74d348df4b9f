/*
 * Tests the credit-limit dialog, where a member picks a loan amount and tenor with two seek bars
 * and the positive button reports the choice through a callback. The member's salary, parsed from
 * JSON, limits the monthly repayment: Done is disabled when amount divided by tenor exceeds 30% of
 * the salary. show builds a bare host activity, shows the dialog fragment and idles the main
 * looper so the AlertDialog and its views exist before the test touches them.
 */
package vn.velvatec.member.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.SeekBar;

import android.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class CreditLimitProductDialogTest {

    private static AlertDialog show(double salary, AtomicReference<String> chosen) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Only the salary is given on the member.
        ICareMember member = Constants.GSON.fromJson("{\"salary\":" + salary + "}", ICareMember.class);
        CreditLimitProductDialog dialog = CreditLimitProductDialog.newInstance(3000000, 6, member,
                (amount, installment) -> chosen.set((long) amount + "/" + installment));
        dialog.show(host.getSupportFragmentManager(), "dialog");
        // The dialog fragment's dialog is created on a main-looper pass after the show call, so
        // this idle lets getDialog return it.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void choosingAmountAndTenorWithinTheSalaryReturnsThem() {
        AtomicReference<String> chosen = new AtomicReference<>();
        // A salary of 5,000,000 allows 1,500,000 a month, well above 3,000,000 over 12 months,
        // which is 250,000.
        AlertDialog dialog = show(5000000, chosen);

        // 1,000,000 + 4 steps of 500,000 over 12 months.
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(4);
        ((SeekBar) dialog.findViewById(R.id.seek_bar_installment)).setProgress(11);
        // Tenor progress 11 means 12 months, as progress 3 means 4 months in the next test.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();

        assertEquals("3000000/12", chosen.get());
    }

    @Test
    public void aRepaymentOverThirtyPercentOfTheSalaryBlocksDone() {
        AtomicReference<String> chosen = new AtomicReference<>();
        // A salary of 1,500,000 allows 30% of it, 450,000 a month.
        AlertDialog dialog = show(1500000, chosen);

        // 3,000,000 over 4 months is 750,000 a month, above 450,000.
        ((SeekBar) dialog.findViewById(R.id.seek_bar_installment)).setProgress(3);

        assertFalse(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        ((SeekBar) dialog.findViewById(R.id.seek_bar_installment)).setProgress(9);
        assertTrue(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void aTenorOutOfRangeIsHeldToTheLongestTenor() {
        AtomicReference<String> chosen = new AtomicReference<>();
        AlertDialog dialog = show(5000000, chosen);

        ((SeekBar) dialog.findViewById(R.id.seek_bar_installment)).setProgress(40);
        // The amount bar is left as the dialog opened it, and the expected result still carries
        // 3,000,000 with the tenor held at 12 months.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();

        assertEquals("3000000/12", chosen.get());
    }
}
