/*
 * Lists the push notifications stored in the database and clears the unread count when opened.
 * onCreate sets up a vertical list, fills it, zeroes the stored count and posts a
 * NotificationCountEvent of 0, and each such event delivered on the main thread reloads the list.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.member.R;
import vn.velvatec.member.adapters.NotificationAdapter;
import vn.velvatec.member.events.NotificationCountEvent;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.PreferenceService;

public class NotificationActivity extends BaseActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setData();

        // The count is reset in preferences and announced so subscribers to NotificationCountEvent
        // learn it is now zero.
        PreferenceService.getInstance(this).setNotificationCount(0);
        EventBus.getDefault().post(new NotificationCountEvent(0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationChange(NotificationCountEvent countEvent) {
        setData();
    }

    private void setData() {
         // Each call re-reads the full list and attaches a new adapter, so an update replaces the
         // whole list rather than changing single rows.
         List<PushNotification> notifications = DatabaseService.getInstance().getListNotifications();
         NotificationAdapter notificationAdapter = new NotificationAdapter(this, notifications);
         recyclerView.setAdapter(notificationAdapter);
    }

    @Override
    public String getScreenName() {
        return "NotificationScreen";
    }
}
