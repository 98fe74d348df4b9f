/*
 * Tests the system rating dialog for a delivered order: a low star rating needs a comment before
 * it can be sent, and sending with a comment creates a ticket through MagentoService. The test
 * signs in, takes the issue of type system_rate01 from the issue list, builds an order from JSON
 * and shows the dialog over a CustomerCareActivity. It then reads the ticket list to see whether a
 * ticket was created.
 */
package vn.velvatec.member.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.ui.CustomerCareActivity;
import vn.velvatec.member.ui.ListIssueActivityTest;
import vn.velvatec.member.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class SystemRatingDialogTest {

    private static List<TicketModel> tickets() {
        // Passes null as the customer id; the test reads this list before and after sending to see
        // whether a ticket appeared.
        return LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb));
    }

    @Test
    public void lowRatingNeedsCommentThenOpensLowRatingTicket() {
        ListIssueActivityTest.signIn();
        IssueModel rateOrder = null;
        // When several issues have type system_rate01, the last one in the list is kept.
        for (IssueModel issue : LocalBackend.<List<IssueModel>>awaitSuccess(cb -> MagentoService.getInstance().getListIssue(7, cb))) {
            if (issue.getType().equals("system_rate01")) rateOrder = issue;
        }
        Order order = Constants.GSON.fromJson("{\"entity_id\": 88, \"increment_id\": \"100088\", \"status\": \"delivered\","
                + " \"sale_items\": [{\"name\": \"Phone A1 64GB\", \"sku\": \"PHONE-A1\"}]}", Order.class);
        CustomerCareActivity screen = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        SystemRatingDialog dialog = new SystemRatingDialog(screen, rateOrder, order);
        dialog.show();

        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(2);
        // Sending two stars with an empty comment must set an error on the comment field and
        // create no ticket.
        dialog.findViewById(R.id.btn_send).performClick();
        EditText comment = dialog.findViewById(R.id.edit_comment);
        assertNotNull(comment.getError());
        assertTrue(tickets().isEmpty());

        comment.setText("The courier was two days late");
        dialog.findViewById(R.id.btn_send).performClick();
        // Ticket creation finishes asynchronously, so the test waits for the list to become
        // non-empty before reading its first ticket.
        LocalBackend.waitUntil(() -> !tickets().isEmpty());
        TicketModel ticket = tickets().get(0);
        // The created ticket must have type 16 and carry the comment text in its description.
        assertEquals(16, (int) ticket.getTicketType());
        assertTrue(ticket.getDescription().contains("The courier was two days late"));
    }
}
