/*
 * Tests the member's ticket list and its created-date filter, driving each screen in the filter
 * flow through Robolectric. Each test sends a ticket through the generic issues and then opens
 * TicketListActivity, waiting for its adapter before counting rows. Robolectric does not run the
 * chain of screens on its own, so the filter flow builds each started activity from the intent the
 * previous one started and hands its result back by hand, innermost screen first.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;

/** support-12, support-13: the member's tickets and their filter. */
@RunWith(RobolectricTestRunner.class)
public class TicketListActivityTest {

    @Before
    public void setUp() {
        // Every test needs a signed-in member, because both sending and listing tickets belong to
        // that member.
        ListIssueActivityTest.signedIn();
    }

    /** A ticket the member sent earlier, from the generic issues: its id. */
    static long sendTicket() {
        // Returns -1 if the send result carries no ticket id.
        return ListIssueActivityTest.sendGenericTicket("Nothing arrived").getLongExtra("TicketId", -1);
    }

    private static int shown(RecyclerView list) {
        // The list adapters keep one row for their empty view: getCount is what they hold.
        return list.getAdapter() == null ? -1 : ((vn.velvatec.core.adapters.LoadMoreRecyclerAdapter<?>) list.getAdapter()).getCount();
    }

    @Test
    public void openMyTicketsListsTheSentTicket() {
        sendTicket();
        // Builds the list through setup, so it runs its full lifecycle and starts loading tickets.
        TicketListActivity activity = Robolectric.buildActivity(TicketListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits only for the adapter to appear and then expects exactly the one ticket sent above.
        LocalBackend.waitUntil(() -> shown(list) >= 0);
        assertEquals(1, shown(list));
    }

    /** Filter → created date → pick the range → done; the list reloads with the filter. */
    private static RecyclerView filterByCreatedDate(Calendar from, Calendar to) {
        TicketListActivity list = Robolectric.buildActivity(TicketListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        LocalBackend.waitUntil(() -> shown(recycler) >= 0);

        list.findViewById(R.id.btn_filter).performClick();
        // Takes the filter intent the list started, which is also the key when its result is
        // handed back.
        Intent toFilter = Screens.nextStarted(list);
        TicketFilterActivity filter = Robolectric.buildActivity(TicketFilterActivity.class, toFilter).setup().get();
        filter.findViewById(R.id.layout_created_date).performClick();
        Intent toPicker = Screens.nextStarted(filter);
        assertEquals(DateRangePickerActivity.class.getName(), toPicker.getComponent().getClassName());

        DateRangePickerActivity picker = Robolectric.buildActivity(DateRangePickerActivity.class, toPicker).setup().get();
        ((DatePicker) picker.findViewById(R.id.dp_from)).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) picker.findViewById(R.id.dp_to)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btn_confirm).performClick();
        // The picker's result must reach the filter before done is tapped, or the filter would
        // return without a date range.
        shadowOf(filter).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        filter.findViewById(R.id.btn_done).performClick();
        // Handing the filter's result to the list is what makes the list reload with the filter
        // applied.
        shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        return recycler;
    }

    @Test
    public void filterByCreatedDateOfThisWeekKeepsTheTicket() {
        sendTicket();
        Calendar from = Calendar.getInstance();
        // A range from seven days ago to today includes a ticket created during this test.
        from.add(Calendar.DAY_OF_MONTH, -7);
        RecyclerView list = filterByCreatedDate(from, Calendar.getInstance());
        LocalBackend.idleFor(300);
        assertEquals(1, shown(list));
    }

    @Test
    public void filterByCreatedDateThatMatchesNothingShowsNoTicket() {
        sendTicket();
        Calendar from = Calendar.getInstance();
        // A one-month window starting two years ago ends well before today, so the new ticket
        // falls outside it.
        from.add(Calendar.YEAR, -2);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);
        RecyclerView list = filterByCreatedDate(from, to);
        // Waits for the reload to bring the count down to zero, since the list first shows the
        // unfiltered ticket.
        LocalBackend.waitUntil(() -> shown(list) == 0);
        assertEquals(0, shown(list));
    }
}
