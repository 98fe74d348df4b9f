package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class NewIcmCashAdvanceActivityTest {

    /** The screen opened for a member newly registered for iCare, with its packages listed and laid out. */
    static NewIcmCashAdvanceActivity open() {
        LocalBackend.loadClientParams("vn");
        // A member newly registered for iCare, signed in.
        MOVIMemberApp.getInstance().setCurrentUser(Constants.GSON.fromJson(
                "{\"id\":64,\"country_code\":\"vn\",\"currency_code\":\"VND\"}", UserModel.class));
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
