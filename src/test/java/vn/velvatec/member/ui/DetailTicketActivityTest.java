/*
 * Exercises the ticket detail screen as reached from the member's ticket list. Each test sends a
 * ticket, may close it on the stub backend, opens it through openFromTheList, and acts on the
 * screen. It then reads the ticket back from the service to check what was stored. openFromTheList
 * waits until the list holds the one ticket, forces a layout so the first row has a view holder,
 * and taps it. It then builds the detail screen from the intent the tap started.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.Screens;
import vn.velvatec.member.R;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.stubs.backend.BackendServer;

/** support-11: a ticket opened from the member's ticket list: reply, reopen. */
@RunWith(RobolectricTestRunner.class)
public class DetailTicketActivityTest {

    @Before
    public void setUp() {
        ListIssueActivityTest.signedIn();
    }

    /** The ticket's row tapped on the member's ticket list: the detail it opens, once loaded. */
    private static DetailTicketActivity openFromTheList() {
        TicketListActivity list = Robolectric.buildActivity(TicketListActivity.class).setup().get();
        RecyclerView tickets = list.findViewById(R.id.recyclerView);
        // The adapter is cast to LoadMoreRecyclerAdapter to read getCount, which must be exactly
        // 1, the one ticket the test sent. If more tickets were listed, this wait would never end.
        LocalBackend.waitUntil(() -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() > 0
                && ((vn.velvatec.core.adapters.LoadMoreRecyclerAdapter<?>) tickets.getAdapter()).getCount() == 1);
        // Measuring and laying out at 1080 by 1920 creates the row views.
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder.
        tickets.measure(0, 0);
        tickets.layout(0, 0, 1080, 1920);
        tickets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = Screens.nextStarted(list);
        assertEquals(DetailTicketActivity.class.getName(), next.getComponent().getClassName());
        DetailTicketActivity activity = Robolectric.buildActivity(DetailTicketActivity.class, next).setup().get();
        RecyclerView messages = activity.findViewById(R.id.recycler_view);
        // Callers rely on the message list already having an adapter before they read it or send.
        LocalBackend.waitUntil(() -> messages.getAdapter() != null);
        return activity;
    }

    @Test
    public void replyToTicketAddsTheMessage() {
        long ticketId = TicketListActivityTest.sendTicket();
        // The ticket is fetched directly first, so its mask id can be compared with the id the
        // screen's header shows.
        TicketModel ticket = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
        DetailTicketActivity activity = openFromTheList();
        assertEquals(ticket.getMaskId(), ((TextView) activity.findViewById(R.id.tv_id)).getText().toString());

        ((EditText) activity.findViewById(R.id.edit_message)).setText("It is still missing today");
        activity.findViewById(R.id.btn_send).performClick();
        RecyclerView messages = activity.findViewById(R.id.recycler_view);
        // Two items are expected, the ticket's first message and the reply, so the stored reply is
        // at index 1.
        LocalBackend.waitUntil(() -> messages.getAdapter().getItemCount() == 2);

        TicketModel stored = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
        assertEquals("It is still missing today", stored.getMessage().get(1).getMessage());
    }

    @Test
    public void reopenClosedTicketOpensItAgain() {
        long ticketId = TicketListActivityTest.sendTicket();
        // The helpdesk's staff closed it.
        BackendServer.closeTicket(ticketId);
        DetailTicketActivity activity = openFromTheList();
        // A closed ticket shows the reopen prompt. Answering yes should bring back the bottom
        // action layout and set the stored status to "open".
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.layout_reopen).getVisibility());

        activity.findViewById(R.id.btn_yes).performClick();
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.layout_action_bottom).getVisibility() == android.view.View.VISIBLE);
        TicketModel stored = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
        assertEquals("open", stored.getStatus());
    }

    /** The rating of a closed ticket could not be sent (the helpdesk was down): it is sent again. */
    @Test
    public void ratingThatFailedCanBeSentAgain() {
        long ticketId = TicketListActivityTest.sendTicket();
        BackendServer.closeTicket(ticketId);
        DetailTicketActivity activity = openFromTheList();
        // Answering no to reopening leads on to the rating, which the test sets to 4.
        activity.findViewById(R.id.btn_no).performClick();
        ((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(4);
        CircularProgressButton send = activity.findViewById(R.id.btn_send_rating);
        // Maintenance with status 503 covers the first send only. Waiting for IDLE shows the
        // button has left its progress state after the failure. setMaintenance(0) is then used to
        // end maintenance before the retry.
        BackendServer.setMaintenance(503);
        send.performClick();
        LocalBackend.waitUntil(() -> send.getState() == CircularProgressButton.State.IDLE);
        BackendServer.setMaintenance(0);

        send.performClick();
        // The successful retry finishes the screen, and the stored rating must be the 4 that was
        // set.
        LocalBackend.waitUntil(activity::isFinishing);
        TicketModel stored = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
        assertEquals(4, stored.getRatingInfo().getRating());
    }
}
