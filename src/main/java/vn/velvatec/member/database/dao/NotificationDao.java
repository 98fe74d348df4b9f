package vn.velvatec.member.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import vn.velvatec.member.database.entity.Notification;

/**
 * Room access to the stored notifications.
 */
@Dao
public interface NotificationDao {

    /**
     * A notification with an id that is already stored replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insert(Notification notification);

    /**
     * Every stored notification, newest time first. Emits once per subscription.
     */
    @Query("SELECT * FROM Notification ORDER BY time DESC")
    Single<List<Notification>> getAll();

    /**
     * Removes every stored notification.
     */
    @Query("DELETE FROM Notification")
    Completable delete();
}
