/*
 * Tests reading an announcement from the announcement list: opening the first item starts
 * AnnouncementDetailActivity, and pressing Done there marks the announcement read through the B2B
 * API when the read box is ticked, or simply closes when it was already read. Each test signs in
 * first and drives the fragment inside a bare AppCompatActivity. It then builds the detail screen
 * from the intent the list started, and checks the read flags by querying the API directly through
 * stored.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.b2b.Announcement;
import vn.velvatec.core.models.b2b.http.AnnouncementBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.ui.AnnouncementDetailActivity;
import vn.velvatec.member.ui.ListIssueActivityTest;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementFragmentTest {
    /**
     * The signed-in user, whose organization id and user id go into every announcement request.
     */
    private UserModel user;

    @Before
    public void setUp() {
        user = ListIssueActivityTest.signIn();
    }

    private Announcement stored(long id) {
        // Asks for the list with 1 as the third argument and looks through the returned items for
        // the wanted id.
        AnnouncementBody body = new AnnouncementBody(user.getOrganizationId(), user.getId(), 1);
        // toBlocking().first() waits for the call's first emission, so the flags read here are the
        // ones the backend holds now.
        for (Announcement announcement : ApiService.getB2BApi().getListAnnouncements(body).toBlocking().first().getData().getItems()) {
            if (announcement.getId() == id) return announcement;
        }
        // A missing id fails the test here with a clear message.
        throw new AssertionError("no announcement " + id);
    }

    /** The announcements tab, then a tap on the first announcement. */
    private Intent openFirstAnnouncement() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views, the recycler view included,
        // exist right after this line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, AnnouncementFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Without a measure and layout, the layout manager has attached no row views and
        // findViewByPosition would return null for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The first row must be the announcement titled "Public holiday"; the tests below then
        // check the read flag of announcement 1.
        assertEquals("Public holiday", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_announcement_name)).getText().toString());
        list.getLayoutManager().findViewByPosition(0).performClick();
        // The tap starts the detail screen; its intent is returned so each test can build that
        // screen itself.
        return Screens.nextStarted(host);
    }

    @Test
    public void readAnnouncementAndConfirmMarksItRead() {
        Intent detail = openFirstAnnouncement();
        AnnouncementDetailActivity activity = Robolectric.buildActivity(AnnouncementDetailActivity.class, detail).setup().get();
        ((CheckBox) activity.findViewById(R.id.chb_read)).setChecked(true);
        // Ticking the box and pressing Done should mark the announcement read; the test waits
        // until the screen finishes before reading the flag back.
        activity.findViewById(R.id.btn_done).performClick();
        LocalBackend.waitUntil(activity::isFinishing);
        assertTrue(stored(1).isHasReadByThisMember());
    }

    @Test
    public void announcementAlreadyReadClosesWithoutMarkingAgain() {
        // Marks announcement 1 read through the API before the list opens, so the detail screen
        // starts with the box ticked.
        ApiService.getB2BApi().markReadAnnouncement(1, new AnnouncementBody(user.getOrganizationId(), user.getId())).toBlocking().first();
        Intent detail = openFirstAnnouncement();
        AnnouncementDetailActivity activity = Robolectric.buildActivity(AnnouncementDetailActivity.class, detail).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.chb_read)).isChecked());
        activity.findViewById(R.id.btn_done).performClick();
        // No wait here: with the box already ticked, Done must finish the screen at once.
        assertTrue(activity.isFinishing());
        assertTrue(stored(1).isHasReadByThisMember());
        // Announcement 2 must stay unread, so only the opened announcement carries the read flag.
        assertFalse(stored(2).isHasReadByThisMember());
    }
}
