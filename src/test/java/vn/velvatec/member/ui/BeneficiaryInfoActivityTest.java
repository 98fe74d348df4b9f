/*
 * Tests the screen for the beneficiary account of a cash advance. open signs the member in, drives
 * SmartShoppingActivity's sliders and Continue button, and starts BeneficiaryInfoActivity with the
 * intent that screen produced. Optionally, a bank can first be stored as the last one paid into.
 * On this screen, typeAccount enters a number once the bank list has arrived. Continue first
 * verifies the account, which fills tv_name with the holder. A second Continue then opens
 * LoanAgreementActivity with the chosen BankModel. Refusals are read from the top snackbar or from
 * the field's error.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.services.DatabaseService;

/** icaremember-12: the beneficiary account of a cash advance, verified by the bank. */
@RunWith(RobolectricTestRunner.class)
public class BeneficiaryInfoActivityTest {

    /**
     * The member, signed in, opens the cash advance (as the shell's "cash_advance" link does),
     * picks 3,000,000 over 6 months and continues to the beneficiary details.
     */
    static BeneficiaryInfoActivity open() {
        // With no remembered account, the number field starts empty.
        return open(null);
    }

    /** open, the phone remembering the account the member was last paid into (none when null). */
    private static BeneficiaryInfoActivity open(BankModel lastPaidInto) {
        // The tests expect "TRAN THI MAI" as the verified holder, which is this profile name in
        // capitals without diacritics.
        ICareMemberPickersTest.signedInMember("{\"full_name\": \"Trần Thị Mai\"}");
        if (lastPaidInto != null) {
            // The stored bank is what the screen later shows prefilled, as in the Agribank test.
            DatabaseService.getInstance().addBank(lastPaidInto);
        }
        Intent intent = new Intent(MOVIMemberApp.getInstance(), SmartShoppingActivity.class).putExtra("CashAdvance", true);
        SmartShoppingActivity shopping = ICareMemberPickersTest.start(SmartShoppingActivity.class, intent);
        // Waits until the credit limit has loaded: the cash text is set and the progress bar is
        // gone. Slider steps taken earlier could be overwritten.
        LocalBackend.waitUntil(() -> {
            TextView cash = shopping.findViewById(R.id.tv_cash);
            return cash != null && cash.getText().length() > 0 && shopping.findViewById(R.id.progress_credit).getVisibility() == View.GONE;
        });
        // Step indices, not amounts: step 4 is the 3,000,000 and step 5 the 6 months named in the
        // comment above.
        slide(shopping, R.id.sb_amount, 4);
        slide(shopping, R.id.sb_tenure, 5);
        shopping.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();
        return ICareMemberPickersTest.start(BeneficiaryInfoActivity.class, ICareMemberPickersTest.opened(shopping, BeneficiaryInfoActivity.class));
    }

    /** Drags a slider to the step and lets go, as the member does. */
    private static void slide(SmartShoppingActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand to
        // mimic letting go.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Runs the main-looper tasks that fall due within the next 200 ms.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Types the number once the bank list has arrived, so the bank is known from it. */
    private static void typeAccount(BeneficiaryInfoActivity activity, String number) {
        EditText account = activity.findViewById(R.id.edit_account);
        TextView bank = activity.findViewById(R.id.tv_bank);
        // The text is set again on every poll. A number typed before the bank list arrives leaves
        // the bank unknown, and retyping it lets the screen match the number once the list is
        // present.
        LocalBackend.waitUntil(() -> {
            account.setText(number);
            return bank.getText().length() > 0;
        });
    }

    /** The message the screen shows in its bar at the top, once it shows one. */
    private static String topMessage(BeneficiaryInfoActivity activity) {
        AtomicReference<TextView> message = new AtomicReference<>();
        // The top snackbar is added to the decor view, not to the content view, so it is looked
        // for there until it appears.
        LocalBackend.waitUntil(() -> {
            message.set(activity.getWindow().getDecorView().findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text));
            return message.get() != null;
        });
        return message.get().getText().toString();
    }

    @Test
    public void verifyBeneficiaryAccountThenContinueToLoanAgreement() {
        BeneficiaryInfoActivity activity = open();
        typeAccount(activity, "9704071234567890");
        // The bank is known from the account number's first six digits.
        assertEquals("Techcombank", ((TextView) activity.findViewById(R.id.tv_bank)).getText().toString());
        activity.findViewById(R.id.btn_continue).performClick();
        TextView holder = activity.findViewById(R.id.tv_name);
        // The holder name appears only after the bank's verification answers.
        LocalBackend.waitUntil(() -> holder.getText().length() > 0);
        assertEquals("TRAN THI MAI", holder.getText().toString());

        activity.findViewById(R.id.btn_continue).performClick();
        Intent next = Screens.nextStarted(activity);
        assertEquals(LoanAgreementActivity.class.getName(), next.getComponent().getClassName());
        // The verified account travels to the agreement screen as the "Bank" extra.
        assertEquals("9704071234567890", ((BankModel) next.getSerializableExtra("Bank")).getAccountNumber());

        // Back from the agreement, the member has it paid into his bank account instead, whose
        // bank he picks from the list of banks that pay out cash advances.
        ICareMemberPickersTest.resume(activity);
        EditText account = activity.findViewById(R.id.edit_account);
        // Changing the number clears the verified holder and enables the bank picker again, as the
        // next two assertions check.
        account.setText("0071000123456");
        assertEquals("", holder.getText().toString());
        assertTrue(activity.findViewById(R.id.layout_bank).isEnabled());
        activity.findViewById(R.id.layout_bank).performClick();
        Intent opened = ICareMemberPickersTest.opened(activity, BankListActivity.class);
        BankListActivity banks = ICareMemberPickersTest.start(BankListActivity.class, opened);
        RecyclerView list = banks.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        ICareMemberPickersTest.rowWithText(list, "Vietcombank").performClick();
        // Hands the picker's result back to the beneficiary screen, which then shows the picked
        // bank.
        ICareMemberPickersTest.returnTo(activity, opened, banks);
        assertEquals("Vietcombank", ((TextView) activity.findViewById(R.id.tv_bank)).getText().toString());
        assertEquals("0071000123456", account.getText().toString());

        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> holder.getText().length() > 0);
        assertEquals("TRAN THI MAI", holder.getText().toString());
        activity.findViewById(R.id.btn_continue).performClick();
        next = Screens.nextStarted(activity);
        assertEquals(LoanAgreementActivity.class.getName(), next.getComponent().getClassName());
        BankModel paidInto = (BankModel) next.getSerializableExtra("Bank");
        assertEquals("0071000123456", paidInto.getAccountNumber());
        assertEquals("Vietcombank", paidInto.getBankName());
        // The bank code comes from the picked list entry, not from the account number.
        assertEquals("970436", paidInto.getBankCode());
        assertEquals("TRAN THI MAI", paidInto.getAccountName());
    }

    @Test
    public void accountAtABankWithoutCashAdvancesOrNumberTheBankDoesNotKnowIsRefused() {
        // The member was last paid into his Agribank account; Agribank pays out no cash advances.
        BankModel agribank = new BankModel("Agribank", "970405");
        agribank.setAccountNumber("1500201234567");
        BeneficiaryInfoActivity activity = open(agribank);
        TextView bank = activity.findViewById(R.id.tv_bank);
        LocalBackend.waitUntil(() -> bank.getText().length() > 0);
        assertEquals("Agribank", bank.getText().toString());
        assertEquals("1500201234567", ((EditText) activity.findViewById(R.id.edit_account)).getText().toString());
        // Agribank is prefilled but is not a cash-advance bank, so Continue is refused with a top
        // message and nothing is started.
        activity.findViewById(R.id.btn_continue).performClick();

        assertEquals(activity.getString(R.string.error_account_number_or_bank_invalid), topMessage(activity));
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertNull(Screens.nextStarted(activity));

        // The first six digits match the Techcombank account above, so the bank is recognised. The
        // verification still returns no holder, and Continue does nothing.
        typeAccount(activity, "970407123");
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.idleFor(500);

        assertEquals("", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertNull(Screens.nextStarted(activity));
    }

    @Test
    public void emptyAccountNumberIsRefused() {
        BeneficiaryInfoActivity activity = open();
        // An empty number is refused on the field itself, before any call to the bank.
        activity.findViewById(R.id.btn_continue).performClick();
        EditText account = activity.findViewById(R.id.edit_account);
        assertEquals(activity.getString(R.string.error_empty_beneficiary_account), account.getError().toString());
    }
}
