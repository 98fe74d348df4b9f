/*
 * Drives the sign-in problem form with Robolectric, starting from the social-id sign-in screen the
 * way a user reaches it. open() types an id on that screen, taps the help button, and builds the
 * form from the intent the screen started, so the typed id is carried across. It then waits for
 * the countries to load and fills the phone field. The tests read ticket 1 back from the shop
 * service through the local backend: a complete form creates that ticket, and a form with no
 * company leaves none.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;

/** support-14: a login problem reported from the sign-in screen as a helpdesk ticket. */
@RunWith(RobolectricTestRunner.class)
public class LoginIssueActivityTest {

    /**
     * Not signed in, on the sign-in by social id (InputPhoneActivity, opened as LoginFragment's
     * "login via social id" opens it) the visitor types his social id and asks for help: the form
     * it opens, once the countries are in.
     */
    private static LoginIssueActivity open() {
        // The "LoginViaSocial" extra puts the sign-in screen in social-id mode, where the id field
        // and the help button are found.
        InputPhoneActivity signIn = Robolectric.buildActivity(InputPhoneActivity.class, new Intent().putExtra("LoginViaSocial", true)).setup().get();
        ((EditText) signIn.findViewById(R.id.edit_social_id_or_phone)).setText("079123456789");
        signIn.findViewById(R.id.btn_needs_help).performClick();
        // Robolectric records a started activity but does not show it, so the captured intent is
        // checked and then built into the form by hand.
        Intent next = Screens.nextStarted(signIn);
        assertEquals(LoginIssueActivity.class.getName(), next.getComponent().getClassName());
        LoginIssueActivity activity = Robolectric.buildActivity(LoginIssueActivity.class, next).setup().get();
        android.widget.Spinner country = activity.findViewById(R.id.spin_country);
        // Countries arrive asynchronously, and filling the form before the spinner has entries
        // would race with that load.
        LocalBackend.waitUntil(() -> country.getAdapter().getCount() > 0);
        // Proves the id typed on the sign-in screen reached the form through the intent and was
        // filled in.
        assertEquals("079123456789", ((EditText) activity.findViewById(R.id.edit_social_id)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText("0901234567");
        return activity;
    }

    @Test
    public void reportLoginProblemSendsHelpdeskTicket() {
        LoginIssueActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Le Van Nam");
        ((EditText) activity.findViewById(R.id.edit_company)).setText("Velvatec Garment Co.");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);

        // The first ticket the backend holds in this test has id 1, so reading id 1 finds the one
        // the form sent.
        TicketModel ticket = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(1L, cb));
        assertEquals("Le Van Nam", ticket.getCustomerName());
        assertEquals("0901234567", ticket.getCustomerTelephone());
        // The form is expected to file its ticket with type 13.
        assertEquals(13, (int) ticket.getTicketType());
    }

    @Test
    public void sendWithCompanyLeftEmptyShowsErrorAndSendsNothing() {
        LoginIssueActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Le Van Nam");
        activity.findViewById(R.id.btn_send).performClick();
        // A fixed 200 ms pause, not a wait for a dialog, because on a refused form nothing should
        // arrive.
        LocalBackend.idleFor(200);

        assertNotNull(((EditText) activity.findViewById(R.id.edit_company)).getError());
        // A failing lookup with "does not exist" shows no ticket was created when validation
        // stopped the send.
        Throwable error = LocalBackend.<TicketModel>awaitFailure(cb -> MagentoService.getInstance().getTicketDetail(1L, cb));
        assertTrue(error.getMessage().contains("does not exist"));
    }
}
