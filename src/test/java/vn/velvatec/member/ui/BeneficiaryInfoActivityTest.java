package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.FlexibleCashAdvanceProduct;
import vn.velvatec.member.utils.Constants;

/** icaremember-12: the beneficiary account of a cash advance, verified by the bank. */
@RunWith(RobolectricTestRunner.class)
public class BeneficiaryInfoActivityTest {

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        ICareMemberPickersTest.signIn();
    }

    private BeneficiaryInfoActivity open() {
        ICareMember member = Constants.GSON.fromJson("{\"id\": 3301, \"full_name\": \"Trần Thị Mai\"}", ICareMember.class);
        FlexibleCashAdvanceProduct product = Constants.GSON.fromJson("{\"ca_funding_source\": \"tcb\"}", FlexibleCashAdvanceProduct.class);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), BeneficiaryInfoActivity.class)
                .putExtra("IsFlexibleCashAdvance", true).putExtra("FlexibleCashAdvanceValue", product)
                .putExtra("ICareMember", member).putExtra("PendingOrderCount", 0);
        BeneficiaryInfoActivity activity = Robolectric.buildActivity(BeneficiaryInfoActivity.class, intent).setup().get();
        return activity;
    }

    /** Types the number once the bank list has arrived, so the bank is known from it. */
    private static void typeAccount(BeneficiaryInfoActivity activity, String number) {
        EditText account = activity.findViewById(R.id.edit_account);
        TextView bank = activity.findViewById(R.id.tv_bank);
        LocalBackend.waitUntil(() -> {
            account.setText(number);
            return bank.getText().length() > 0;
        });
    }

    @Test
    public void verifyBeneficiaryAccountThenContinueToLoanAgreement() {
        BeneficiaryInfoActivity activity = open();
        typeAccount(activity, "9704071234567890");
        // The bank is known from the account number's first six digits.
        assertEquals("Techcombank", ((TextView) activity.findViewById(R.id.tv_bank)).getText().toString());
        activity.findViewById(R.id.btn_continue).performClick();
        TextView holder = activity.findViewById(R.id.tv_name);
        LocalBackend.waitUntil(() -> holder.getText().length() > 0);
        assertEquals("TRAN THI MAI", holder.getText().toString());

        activity.findViewById(R.id.btn_continue).performClick();
        Intent next = Screens.nextStarted(activity);
        assertEquals(LoanAgreementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9704071234567890", ((BankModel) next.getSerializableExtra("Bank")).getAccountNumber());
    }

    @Test
    public void accountNumberTheBankDoesNotKnowIsRefused() {
        BeneficiaryInfoActivity activity = open();
        typeAccount(activity, "970407123");
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.idleFor(500);

        assertEquals("", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertNull(Screens.nextStarted(activity));
    }

    @Test
    public void emptyAccountNumberIsRefused() {
        BeneficiaryInfoActivity activity = open();
        activity.findViewById(R.id.btn_continue).performClick();
        EditText account = activity.findViewById(R.id.edit_account);
        assertEquals(activity.getString(R.string.error_empty_beneficiary_account), account.getError().toString());
    }
}
