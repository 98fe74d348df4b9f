package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.ui.SmartShoppingActivity;
import vn.velvatec.member.ui.TopupSummaryActivity;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class PrepaidTopupFragmentTest {

    @Test
    public void pickingAnAmountForAPhoneOpensTheTopupSummary() {
        LocalBackend.loadClientParams("vn");
        MOVIMemberApp.getInstance().setCurrentUser(Constants.GSON.fromJson("{\"id\":63,\"organization_id\":1,\"client_id\":4401,"
                + "\"country_code\":\"vn\",\"currency_code\":\"VND\",\"is_active\":1,\"credit_limit\":5000000,\"due_limit\":2000000}", UserModel.class));
        FinanceCalls.current().openClient(4401, 5000000);
        FinanceCalls.current().deposit(4401, 20000);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), SmartShoppingActivity.class);
        intent.putExtra("TopupType", true);
        SmartShoppingActivity activity = Robolectric.buildActivity(SmartShoppingActivity.class, intent).setup().get();
        Fragment topup = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PrepaidTopupFragment) {
                topup = fragment;
            }
        }
        View root = topup.getView();
        LocalBackend.waitUntil(() -> root.findViewById(R.id.progress_credit).getVisibility() == View.GONE);

        ((EditText) root.findViewById(R.id.edit_phone_number)).setText("0912345678");
        ((ViewGroup) root.findViewById(R.id.layout_money)).getChildAt(3).performClick();
        root.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();

        Intent next = Screens.nextStarted(activity);
        assertEquals(TopupSummaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100000.0, next.getDoubleExtra("Amount", 0), 0.5);
        assertEquals("0912345678", next.getStringExtra("Phone"));
    }
}
