package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

@RunWith(RobolectricTestRunner.class)
public class CreditInformationFragmentTest {

    @Test
    public void creditInformationShowsTheLimitsLeftAfterTheLoans() {
        LocalBackend.loadClientParams("vn");
        // The stored user is stale: the reload brings the limits the back office set.
        MOVIMemberApp.getInstance().setCurrentUser(Constants.GSON.fromJson("{\"id\":64,\"organization_id\":1,\"client_id\":4501,"
                + "\"country_code\":\"vn\",\"credit_limit\":0}", UserModel.class));
        FinanceCalls.current().openClient(4501, 10000000);
        FinanceCalls.current().approveMember(1, 64, 7004, 4501, 12000000);
        FinanceCalls.current().disburseLoan(4501, "200000081", 3000000, 3, LocalDate.now().plusDays(10));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, CreditInformationFragment.newInstance()).commitNow();
        TextView due = host.findViewById(R.id.tv_available_due_amount);
        LocalBackend.waitUntil(() -> due.getText().length() > 0);

        assertEquals(AppUtils.formatCurrency(7000000.0, host), ((TextView) host.findViewById(R.id.tv_available_credit_amount)).getText().toString());
        assertEquals(AppUtils.formatCurrency(4000000.0, host), due.getText().toString());
    }
}
