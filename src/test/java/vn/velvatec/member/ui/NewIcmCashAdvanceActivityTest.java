package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.Product;

@RunWith(RobolectricTestRunner.class)
public class NewIcmCashAdvanceActivityTest {

    /**
     * The screen opened for a member signed in for real from the landing (a customer of the Ho Chi
     * Minh City store), with the store's packages listed and laid out.
     */
    static NewIcmCashAdvanceActivity open() {
        LoanAgreementActivityTest.signedIn("{}");
        NewIcmCashAdvanceActivity activity = Robolectric.buildActivity(NewIcmCashAdvanceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return activity;
    }

    @Test
    public void pickingACashAdvancePackageOpensTheBeneficiaryDetails() {
        NewIcmCashAdvanceActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // The term loan of the "ocb" lender is not offered here.
        assertEquals(2, list.getAdapter().getItemCount());
        // Nothing is picked yet: the screen stays.
        activity.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Screens.nextStarted(activity));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = Screens.nextStarted(activity);
        assertEquals(BeneficiaryInfoActivity.class.getName(), next.getComponent().getClassName());
        Product chosen = (Product) next.getSerializableExtra("CashAdvanceValue");
        assertEquals(2000000.0, chosen.getCash(), 0.5);
        assertEquals(6, chosen.getInstallmentMonth());
    }
}
