/*
 * Drives the phone top-up screen the way a member does and checks the summary intent it starts.
 * openTopup builds SmartShoppingActivity with the top-up flag, finds its PrepaidTopupFragment and
 * waits for the credit spinner to hide. chooseTopup fills the form on that fragment and returns
 * the started intent. Both helpers are public, so other tests can reach the summary screen the
 * same way.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.ui.LoanAgreementActivityTest;
import vn.velvatec.member.ui.SmartShoppingActivity;
import vn.velvatec.member.ui.TopupSummaryActivity;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class PrepaidTopupFragmentTest {

    /** The top-up, opened as MainActivity's "topup" link opens it, once the member's credit has loaded. */
    public static PrepaidTopupFragment openTopup() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), SmartShoppingActivity.class);
        // With TopupType true, the shopping screen is expected to attach the top-up fragment that
        // the loop below searches for.
        intent.putExtra("TopupType", true);
        SmartShoppingActivity activity = Robolectric.buildActivity(SmartShoppingActivity.class, intent).setup().get();
        // Keeps the last PrepaidTopupFragment found; if none is attached, topup stays null and the
        // getView call below throws.
        PrepaidTopupFragment topup = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PrepaidTopupFragment) {
                topup = (PrepaidTopupFragment) fragment;
            }
        }
        View root = topup.getView();
        // The credit progress turning GONE means the member's credit has loaded before any form
        // input is made.
        LocalBackend.waitUntil(() -> root.findViewById(R.id.progress_credit).getVisibility() == View.GONE);
        return topup;
    }

    /**
     * On the top-up the signed-in member types the phone, picks the amount chip (3: 100,000), pays
     * with his savings when asked, taps the pre-paid or post-paid choice, and continues: the
     * TopupSummaryActivity intent it starts.
     */
    public static Intent chooseTopup(String phone, int chip, boolean useSavings, int paidType) {
        PrepaidTopupFragment topup = openTopup();
        View root = topup.getView();
        ((EditText) root.findViewById(R.id.edit_phone_number)).setText(phone);
        ((ViewGroup) root.findViewById(R.id.layout_money)).getChildAt(chip).performClick();
        CompoundButton savings = root.findViewById(R.id.switch_saving_account);
        // The switch is clicked only when its state differs, so the helper works whatever state
        // the screen starts in, including one kept from an earlier visit.
        if (savings.isChecked() != useSavings) {
            savings.performClick();
        }
        // paidType is the id of a radio button, such as R.id.radio_post_paid.
        root.findViewById(paidType).performClick();
        root.findViewById(R.id.btn_continue).performClick();
        // Running the main looper lets the work posted by the continue tap finish, so the next
        // activity has been started.
        ShadowLooper.idleMainLooper();

        Intent next = Screens.nextStarted(topup.getActivity());
        assertEquals(TopupSummaryActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void pickingAnAmountForAPhoneOpensTheTopupSummary() {
        LoanAgreementActivityTest.signedIn("{}");
        // Savings are deposited for the signed-in client, yet this purchase passes useSavings as
        // false.
        FinanceCalls.current().deposit(LoanAgreementActivityTest.CLIENT_ID, 20000);

        // Chip index 3 is the 100,000 amount, which the Amount extra must match within 0.5.
        Intent next = chooseTopup("0912345678", 3, false, R.id.radio_post_paid);
        assertEquals(100000.0, next.getDoubleExtra("Amount", 0), 0.5);
        assertEquals("0912345678", next.getStringExtra("Phone"));
        assertEquals("postpaid", next.getStringExtra("TopupType"));
        // The post-paid choice is kept for the next visit.
        assertTrue(((CompoundButton) openTopup().getView().findViewById(R.id.radio_post_paid)).isChecked());
    }
}
