package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
public class DetailTicketActivityTest {

    @Before
    public void setUp() {
        ListIssueActivityTest.signIn();
    }

    private static DetailTicketActivity open(long ticketId) {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), DetailTicketActivity.class).putExtra("TicketId", ticketId);
        DetailTicketActivity activity = Robolectric.buildActivity(DetailTicketActivity.class, intent).setup().get();
        RecyclerView messages = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> messages.getAdapter() != null);
        return activity;
    }

    @Test
    public void replyToTicketAddsTheMessage() {
        TicketModel ticket = TicketListActivityTest.sendTicket("I have not received my order", "Nothing arrived");
        DetailTicketActivity activity = open(ticket.getTicketId());
        assertEquals(ticket.getMaskId(), ((TextView) activity.findViewById(R.id.tv_id)).getText().toString());

        ((EditText) activity.findViewById(R.id.edit_message)).setText("It is still missing today");
        activity.findViewById(R.id.btn_send).performClick();
        RecyclerView messages = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> messages.getAdapter().getItemCount() == 2);

        TicketModel stored = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticket.getTicketId(), cb));
        assertEquals("It is still missing today", stored.getMessage().get(1).getMessage());
    }

    @Test
    public void reopenClosedTicketOpensItAgain() {
        TicketModel ticket = TicketListActivityTest.sendTicket("I have not received my order", "Nothing arrived");
        LocalBackend.<Void>awaitSuccess(cb -> MagentoService.getInstance().changeTicketStatus(ticket.getTicketId(), "closed", cb));
        DetailTicketActivity activity = open(ticket.getTicketId());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.layout_reopen).getVisibility());

        activity.findViewById(R.id.btn_yes).performClick();
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.layout_action_bottom).getVisibility() == android.view.View.VISIBLE);
        TicketModel stored = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticket.getTicketId(), cb));
        assertEquals("open", stored.getStatus());
    }
}
