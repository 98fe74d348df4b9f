/*
 * Shows push notifications stored in the local DatabaseService and pulls the user's notification
 * history from MagentoService into that store when needed. setData chooses between showing the
 * local list and asking the server, based on how many seconds have passed since the first stored
 * entry's time. Each history entry's JSON payload is parsed into a PushNotification and written to
 * the database. The list is then read back from the database, so what is shown always comes from
 * local storage. Notification-count and dashboard refresh events rerun setData.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.NotificationAdapter;
import vn.velvatec.member.events.DashboardRefreshEvent;
import vn.velvatec.member.events.NotificationCountEvent;
import vn.velvatec.member.models.GCMMessage;
import vn.velvatec.member.models.NotificationHistory;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.Constants;

public class NotificationFragment extends BaseFragment {

    private RecyclerView recyclerView;
    NotificationAdapter adapter;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_notification, container, false);
            findViews();
            setData();
        }
        return root;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationChange(NotificationCountEvent event) {
        // Reloads after a 200 ms delay instead of at once.
        new Handler().postDelayed(this::setData, 200);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
    }

    private void setData() {
        List<PushNotification> listNotifications = DatabaseService.getInstance().getListNotifications();
        // An empty or missing local store asks the server for the full history, passing null as
        // the time.
        if (listNotifications == null || listNotifications.isEmpty()) {
            getNotificationHistory(null);
        } else {
            // Stored times are in seconds, so the current time is divided by 1000 before
            // subtracting.
            long lastNotificationTime = listNotifications.get(0).getTime();
            long oneMonthAgoTime = (System.currentTimeMillis() / 1000 - lastNotificationTime);
            // 30 * 24 * 60 * 60 = 2,592,000 seconds, or 30 days; only a gap larger than that asks
            // the server.
            if (oneMonthAgoTime > 30 * 24 * 60 * 60) {
                // The time one second after the first stored entry, converted to milliseconds for
                // formatting; for example, a stored time of 1000 becomes 1,001,000 ms.
                getNotificationHistory(Utils.formatTime((lastNotificationTime + 1) * 1000, "yyyy-MM-dd HH:mm:ss"));
            } else {
                adapter = new NotificationAdapter(this.getContext(), listNotifications);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    private void getNotificationHistory(String lastNotificationTimeInString) {
        UserModel currentUser = MOVIMemberApp.getInstance().getCurrentUser();
        // With no signed-in user, nothing is requested and the list stays as it was.
        if (currentUser != null) {
            long userId = currentUser.getId();
            showProgress();
            MagentoService.getInstance().getNotificationHistory(userId, lastNotificationTimeInString, new Callback<List<NotificationHistory>>() {
                @Override
                public void onSuccess(List<NotificationHistory> result) {
                    showContent();
                    // Walks the results from the last entry back to the first before writing them
                    // to the database.
                    for (int i = result.size() - 1; i >= 0; i--) {
                        String jsonData = result.get(i).getGCM();
                        if (jsonData != null) {
                            try {
                                // Entries whose payload fails to parse, or any other exception
                                // inside the try, are skipped silently and the rest of the loop
                                // still runs.
                                GCMMessage gcmMessage = Constants.GSON.fromJson(jsonData, GCMMessage.class);
                                if (gcmMessage != null) {
                                    PushNotification pushNotification = gcmMessage.getData();
                                    long receivedTime = Utils.getMilliSecondFromDateStringWithPattern("yyyy-MM-dd HH:mm:ss", result.get(i).getDateTime());
                                    if (receivedTime != 0) {
                                        // Converts milliseconds to seconds to match the stored
                                        // times that setData compares; a zero result is passed on
                                        // as zero.
                                        receivedTime = receivedTime / 1000;
                                    }
                                    DatabaseService.getInstance().addOrUpdateNotification(pushNotification, receivedTime);
                                }
                            } catch (Exception ignore) {

                            }
                        }
                    }
                    // Reads the whole store again, so entries saved earlier appear together with
                    // the ones just added.
                    List<PushNotification> listNotifications = DatabaseService.getInstance().getListNotifications();
                    adapter = new NotificationAdapter(getContext(), listNotifications);
                    recyclerView.setAdapter(adapter);
                }

                @Override
                public void onFailed(Throwable e) {
                    // A failure only hides the progress view and shows a snackbar; no adapter is
                    // set.
                    hideProgress();
                    MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(DashboardRefreshEvent event) {
        // A null target fragment means the refresh is for every listener.
        if ((event.getFragment() == null || event.getFragment() == this)) {
            setData();
        }
    }

    @Override
    public String getScreenName() {
        return "NotificationScreen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
