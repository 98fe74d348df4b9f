/*
 * Checks that a notification the backend sends to the signed-in member appears in the notification
 * list. It checks this first in a NotificationFragment hosted on a bare activity, then on
 * NotificationActivity, which must also reset the stored unread count. The notification is sent
 * before any screen is built, so both lists find it on their first load.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.ListIssueActivityTest;
import vn.velvatec.member.ui.NotificationActivity;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Test
    public void openNotificationsTabLoadsHistoryFromServer() {
        long userId = ListIssueActivityTest.signIn().getId();
        // One ORDER notification for this member's id; nothing else is sent, so both lists below
        // must hold exactly one item.
        BackendServer.mobileGateway().notifyCustomer(userId, "ORDER", "Your order 100012 was delivered", "100012");

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationFragment fragment = NotificationFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // The adapter fills asynchronously, so the test waits for a non-empty list before
        // measuring; the layout at 1080 by 1920 then gives the RecyclerView its bound children.
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());

        // The notification screen then shows the stored history and clears the unread badge.
        PreferenceService.getInstance(MOVIMemberApp.getInstance()).setNotificationCount(3);
        // The count is set to 3 before the activity is built, so the 0 asserted afterwards shows
        // that opening the activity itself cleared it.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(0, PreferenceService.getInstance(MOVIMemberApp.getInstance()).getNotificationCount());
    }
}
