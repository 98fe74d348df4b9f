/*
 * Shows the account's notification history: entries come from the mobile gateway, read flags come
 * from a local notification store, and the merged list is displayed. onCreate calls getData, which
 * runs getNotificationHistory (server), then getNotificationLocal (local repository), then
 * setNotifications, which builds the items, posts an unread count on the event bus and creates or
 * refreshes the adapter. Tapping a notification saves it locally, recounts unread items, updates
 * the app-wide flag and count event, then calls handleNotification. Repository subscriptions are
 * collected in one CompositeDisposable, cleared in onDestroy.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviNotificationAdapter;
import vn.velvatec.member.database.repository.NotificationRepository;
import vn.velvatec.member.events.MoviNotificationCountEvent;
import vn.velvatec.member.models.GCMMessage;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.models.mobilegateway.MoviNotificationHistory;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.DateUtil;

public class MoviNotificationsActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvTitle;
    private SwipeRefreshLayout layoutRefresh;
    private RecyclerView rvNotifications;
    private MoviNotificationAdapter adapter;
    private MoviNotificationAdapter.MoviNotificationAdapterListener listener;
    /**
     * Collects the repository's subscriptions so they end with the activity.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Rebuilt on each load; the tap listener counts unread entries in this list at tap time.
     */
    private List<PushNotification> currentPushNotifications;
    private TextView tvNoNotifications;
    private NotificationRepository notificationRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movi_notifications);
        findViews();
        setData();
        getData(LoadingMode.FIRST_LOAD);
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        layoutRefresh = findViewById(R.id.layout_refresh);
        rvNotifications = findViewById(R.id.rv_notifications);
        tvNoNotifications = findViewById(R.id.tv_no_notifications);
    }

    private void setData() {
        tvTitle.setText(R.string.notifications);
        ivBack.setOnClickListener(this);
        rvNotifications.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Must exist before getData runs, because every load ends with a repository read.
        notificationRepository = new NotificationRepository(compositeDisposable, MoviDatabaseService.getInstance(this).notificationDao());
        // The count uses the current list's read flags, and the flag and event are updated before
        // handleNotification acts on the tap.
        listener = notification -> {
            notificationRepository.addNotification(notification);
            int count = 0;
            for (PushNotification notify : currentPushNotifications) {
                if (!notify.isRead()) count++;
            }
            MOVIMemberApp.getInstance().setIsHaveNotificationFromPreferenceService(count > 0);
            EventBus.getDefault().post(new MoviNotificationCountEvent(count));
            handleNotification(notification);
        };
        layoutRefresh.setColorSchemeResources(R.color.primary_400);
        // A swipe reruns the whole server and local path in REFRESH mode.
        layoutRefresh.setOnRefreshListener(() -> getData(LoadingMode.REFRESH));
    }

    private void getData(LoadingMode mode) {
        getNotificationHistory(mode, DateUtil.getTimeForNotification());
    }

    /**
     * If the local read fails, the server list is still shown, with no entry marked read.
     */
    private void getNotificationLocal(LoadingMode mode, List<MoviNotificationHistory> listNotiHistory) {
        notificationRepository.getNotifications(new Callback<List<PushNotification>>() {
            @Override
            public void onSuccess(List<PushNotification> result) {
                setNotifications(mode, listNotiHistory, result);
            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();
                setNotifications(mode, listNotiHistory, null);
            }
        });
    }

    private void setNotifications(LoadingMode mode,
                                  List<MoviNotificationHistory> listNotiHistory,
                                  List<PushNotification> localNotifications) {
        currentPushNotifications = new ArrayList<>();
        // The count starts at the number of server entries and drops by one for each entry the
        // local store marks as read or that fails to parse. For example, 5 entries with 2 read
        // locally post a count of 3.
        int count = listNotiHistory.size();
        for (int i = 0; i < listNotiHistory.size(); i++) {
            String gcm = listNotiHistory.get(i).getGCM();
            if (gcm != null) {
                try {
                    // Each entry's payload is JSON parsed with the shared Gson; the server entry's
                    // id replaces the payload id so it can be matched with the local store.
                    GCMMessage gcmMessage = Constants.GSON.fromJson(gcm, GCMMessage.class);
                    if (gcmMessage != null) {
                        PushNotification pushNotification = gcmMessage.getData();
                        pushNotification.setId(listNotiHistory.get(i).getId());
                        // The date string becomes milliseconds, then seconds; for example
                        // 1,700,000,000,000 ms is stored as 1,700,000,000.
                        long time = Utils.getMilliSecondFromDateStringWithPattern("yyyy-MM-dd HH:mm:ss",
                                listNotiHistory.get(i).getDateTime());
                        if (time != 0) time /= 1000;
                        pushNotification.setTime(time);
                        if (localNotifications != null) {
                            // An entry is marked read when a local record has the same id and is
                            // itself read.
                            for (PushNotification localPush : localNotifications) {
                                if (localPush.getId() == pushNotification.getId() &&
                                        localPush.isRead()) {
                                    pushNotification.setRead(true);
                                    count -= 1;
                                }
                            }
                        }
                        currentPushNotifications.add(pushNotification);
                    }
                } catch (Exception e) {
                    count -= 1;

                }
            }
        }
        // The count event is posted only when at least one entry was built.
        if (!currentPushNotifications.isEmpty()) {
            EventBus.getDefault().post(new MoviNotificationCountEvent(count));
            // FIRST_LOAD creates the adapter, as does a refresh while none exists yet. REFRESH
            // reuses the existing one. Either way the swipe spinner stops.
            switch (adapter == null ? LoadingMode.FIRST_LOAD : mode) {
                case FIRST_LOAD:
                    adapter = new MoviNotificationAdapter(this, currentPushNotifications, listener);
                    rvNotifications.setAdapter(adapter);
                    break;
                case REFRESH:
                    adapter.refresh(currentPushNotifications);
                    break;
            }
            tvNoNotifications.setVisibility(View.GONE);
            layoutRefresh.setRefreshing(false);
        } else {
            // An empty result clears any list already shown and shows the empty message instead.
            if (adapter != null) adapter.refresh(currentPushNotifications);
            tvNoNotifications.setVisibility(View.VISIBLE);
            layoutRefresh.setRefreshing(false);
        }
    }

    private void getNotificationHistory(LoadingMode mode, String time) {
        CustomerLoginResponse account = MOVIMemberApp.getInstance().getAccount();
        // With no account the customer id is empty, so the empty message shows and the server is
        // not called; only REFRESH has a spinner to stop.
        String customerId = account != null ? account.getCustomerId() : "";
        if (customerId.isEmpty()) {
            tvNoNotifications.setVisibility(View.VISIBLE);
            switch (mode) {
                case REFRESH:
                    layoutRefresh.setRefreshing(false);
                    break;
            }
            return;
        }
        MobileGatewayService.getInstance().getNotifications(customerId, time, new Callback<List<MoviNotificationHistory>>() {
            @Override
            public void onSuccess(List<MoviNotificationHistory> moviNotificationHistories) {
                getNotificationLocal(mode, moviNotificationHistories);
            }

            @Override
            public void onFailed(Throwable e) {
                // A failed fetch keeps an existing list on screen and shows the empty message only
                // when nothing was ever loaded.
                if (adapter == null) tvNoNotifications.setVisibility(View.VISIBLE);
                layoutRefresh.setRefreshing(false);
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clearing before super.onDestroy disposes pending repository work while the activity
        // still exists.
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // ivBack is registered in setData with this activity as listener; the back icon closes the
        // screen.
        if (v == ivBack) {
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "MOVINotificationsScreen";
    }
}
