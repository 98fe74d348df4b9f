package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;

@RunWith(RobolectricTestRunner.class)
public class LoginIssueActivityTest {

    @Before
    public void setUp() {
        // Not signed in: the login screens open this form.
        LocalBackend.loadClientParams("vn");
    }

    private static LoginIssueActivity open() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), LoginIssueActivity.class)
                .putExtra("SocialId", "079123456789").putExtra("Phone", "0901234567");
        LoginIssueActivity activity = Robolectric.buildActivity(LoginIssueActivity.class, intent).setup().get();
        android.widget.Spinner country = activity.findViewById(R.id.spin_country);
        LocalBackend.waitUntil(() -> country.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void reportLoginProblemSendsHelpdeskTicket() {
        LoginIssueActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Le Van Nam");
        ((EditText) activity.findViewById(R.id.edit_company)).setText("Velvatec Garment Co.");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);

        TicketModel ticket = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(1L, cb));
        assertEquals("Le Van Nam", ticket.getCustomerName());
        assertEquals("0901234567", ticket.getCustomerTelephone());
        assertEquals(13, (int) ticket.getTicketType());
    }

    @Test
    public void sendWithCompanyLeftEmptyShowsErrorAndSendsNothing() {
        LoginIssueActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Le Van Nam");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(200);

        assertNotNull(((EditText) activity.findViewById(R.id.edit_company)).getError());
        Throwable error = LocalBackend.<TicketModel>awaitFailure(cb -> MagentoService.getInstance().getTicketDetail(1L, cb));
        assertTrue(error.getMessage().contains("does not exist"));
    }
}
