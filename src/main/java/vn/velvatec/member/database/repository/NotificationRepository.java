/*
 * Stores incoming push notifications through NotificationDao and reads them back as
 * PushNotification objects, newest first. Every DAO call runs on the RxJava io scheduler and
 * delivers its result on the Android main thread. Only getNotifications registers its subscription
 * in the shared CompositeDisposable and reports through a Callback. addNotification and clearTable
 * start their work and return without telling the caller when it ends.
 */
package vn.velvatec.member.database.repository;

import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.database.dao.NotificationDao;
import vn.velvatec.member.database.entity.Notification;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.services.http.Callback;

public class NotificationRepository {
    private static final String TAG = "NotificationRepository";
    private static final int MAX_ITEM = 50;

    private static NotificationRepository instance;

    private final CompositeDisposable compositeDisposable;
    private final NotificationDao notificationDao;

    public NotificationRepository(CompositeDisposable compositeDisposable, NotificationDao notificationDao) {
        this.compositeDisposable = compositeDisposable;
        this.notificationDao = notificationDao;
    }

    /**
     * Only the first call builds the repository; later calls return that same object and ignore
     * the arguments they pass.
     */
    public static NotificationRepository instance(CompositeDisposable compositeDisposable, NotificationDao notificationDao) {
        if (instance == null) {
            synchronized (NotificationRepository.class) {
                instance = new NotificationRepository(compositeDisposable, notificationDao);
            }
        }

        return instance;
    }

    public void addNotification(PushNotification pushNotification) {
        Notification notification = new Notification(pushNotification);
        Log.d("devtag", "addNotification id: " + notification.id);
        Log.d("devtag", "addNotification time: " + notification.time);
        // The insert is not added to compositeDisposable, so disposing that composite does not
        // stop it, and the caller gets no signal when it finishes.
        notificationDao.insert(notification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Reads every row and converts each back into a PushNotification, then sorts by time: rows
     * with times 100, 300 and 200 reach onSuccess as 300, 200, 100. A DAO error goes to onFailed
     * instead.
     */
    public void getNotifications(Callback<List<PushNotification>> callback) {
        compositeDisposable.add(notificationDao.getAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notifications -> {
                    List<PushNotification> pushNotifications = new ArrayList<>();
                    for (int i = 0; i < notifications.size(); i++) {
                        Log.d("devtag", "Notification time - " + notifications.get(i).time);
                        pushNotifications.add(new PushNotification(notifications.get(i)));
                    }

                    // Sort the notifications in descending order based on their timestamps
                    pushNotifications.sort((notification1, notification2) -> Long.compare(notification2.getTime(), notification1.getTime()));

                    // Call the onSuccess method with the sorted list of notifications
                    callback.onSuccess(pushNotifications);

                }, callback::onFailed));
    }

    /**
     * Runs the DAO's no-argument delete on the io scheduler without tracking the subscription or
     * reporting completion to anyone.
     */
    public void clearTable() {
        notificationDao.delete()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }
}
