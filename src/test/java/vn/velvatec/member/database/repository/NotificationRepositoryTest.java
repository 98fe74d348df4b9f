/*
 * Checks that push notifications written through NotificationRepository come back from the app's
 * Room database newest first, and that clearing the table empties it. The repository reports
 * through a Callback posted to the main looper, so read runs that looper until a result arrives.
 * readUntilSize repeats reads because inserts land asynchronously. The database singleton is
 * destroyed at the end so later tests open a new one.
 */
package vn.velvatec.member.database.repository;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.CompositeDisposable;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;

/** core-21: notifications kept in Room through the app's own database and repository. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRepositoryTest {

    private static List<PushNotification> read(NotificationRepository repository) {
        // Holds the result across the callback, which runs inside the looper idle calls below on
        // this same thread.
        AtomicReference<List<PushNotification>> result = new AtomicReference<>();
        repository.getNotifications(new Callback<List<PushNotification>>() {
            @Override
            public void onSuccess(List<PushNotification> data) {
                result.set(data);
            }

            @Override
            public void onFailed(Throwable throwable) {
                // A failed read becomes an AssertionError thrown from the looper run, instead of
                // leaving the result empty until the timeout.
                throw new AssertionError(throwable);
            }
        });
        // Room runs on the io scheduler; the result is posted to the main looper.
        long end = System.currentTimeMillis() + 5000;
        // Runs queued main-looper tasks until the callback has set a value or five seconds pass;
        // on timeout the method returns null.
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.onSpinWait();
        }
        return result.get();
    }

    private static List<PushNotification> readUntilSize(NotificationRepository repository, int size) {
        List<PushNotification> list = new ArrayList<>();
        // Up to 100 reads; the loop stops as soon as the list has the wanted size, and otherwise
        // returns the last list read so the assertion shows the actual size.
        for (int i = 0; i < 100 && list.size() != size; i++) {
            list = read(repository);
        }
        return list;
    }

    @Test
    public void storesNotificationsNewestFirstAndClears() {
        MoviDatabaseService database = MoviDatabaseService.getInstance(RuntimeEnvironment.getApplication());
        NotificationRepository repository = new NotificationRepository(new CompositeDisposable(), database.notificationDao());

        PushNotification older = new PushNotification();
        older.setMessage("older");
        older.setTime(1000L);
        PushNotification newer = new PushNotification();
        newer.setMessage("newer");
        newer.setTime(2000L);
        // The older entry is added first, so the order asserted below comes from the time values
        // (2000 before 1000), not from insertion order.
        repository.addNotification(older);
        repository.addNotification(newer);

        List<PushNotification> stored = readUntilSize(repository, 2);
        assertEquals(2, stored.size());
        assertEquals("newer", stored.get(0).getMessage());
        assertEquals("older", stored.get(1).getMessage());

        repository.clearTable();
        assertEquals(0, readUntilSize(repository, 0).size());
        // Drops the database instance so the next test does not reuse this one.
        MoviDatabaseService.destroyInstance();
    }
}
