/*
 * Tests the notification list against the gateway stub. notifyCustomer signs a customer in through
 * MoviMyOrdersActivityTest.signedIn and posts one message for it. openList builds the activity,
 * waits for at least one row, and lays the list out so row 0 has a view to read. The tests check
 * that the newest text shows and is unread, that a message with a null type is still listed, and
 * that a row once opened stays read when a new list instance loads.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MoviNotificationsActivityTest {

    private static RecyclerView openList() {
        MoviNotificationsActivity activity = Robolectric.buildActivity(MoviNotificationsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_notifications);
        // Waiting for the adapter alone could read an empty list, so the wait also requires a row.
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Layout makes the LayoutManager create rows; findViewByPosition(0) would otherwise return
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View unreadDot(RecyclerView list) {
        // Row 0 holds the newest notification, whose status icon marks it unread.
        return list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_notification_status);
    }

    private static void notifyCustomer(String message) {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        BackendServer.mobileGateway().notifyCustomer(Long.parseLong(account.getCustomerId()), "other", message, "");
    }

    @Test
    public void openNotificationsShowsTheServersNotificationUnread() {
        notifyCustomer("Your documents were approved");
        RecyclerView list = openList();
        // Newest first (the approval of the sign-up is notified too).
        assertEquals("Your documents were approved",
                ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_notification)).getText().toString());
        assertEquals(View.VISIBLE, unreadDot(list).getVisibility());
    }

    @Test
    public void notificationWithoutMessageTypeIsListedWithItsText() {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        // A null message type is passed straight to the stub to check the list does not depend on
        // having a type.
        BackendServer.mobileGateway().notifyCustomer(Long.parseLong(account.getCustomerId()), null, "Our stores open on Sunday", "");
        RecyclerView list = openList();
        assertEquals("Our stores open on Sunday",
                ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_notification)).getText().toString());
    }

    @Test
    public void notificationAlreadyReadStaysReadWhenListReopens() {
        notifyCustomer("Your documents were approved");
        RecyclerView first = openList();
        first.getLayoutManager().findViewByPosition(0).performClick();
        // The 200 ms idle lets the tap's work, such as marking the row read, finish before the
        // list opens again.
        LocalBackend.idleFor(200);

        // A second activity builds its own list, so a hidden dot means the read state carried over
        // and was not just left in the first list's views.
        RecyclerView again = openList();
        assertEquals(View.GONE, unreadDot(again).getVisibility());
    }
}
