/*
 * Defines the app's local Room database with Notification and Product tables at schema version 1,
 * without exporting the schema. Room generates the implementation and the two DAO accessors.
 * getInstance builds one shared database lazily under a class-level lock, and destroyInstance
 * clears the reference so the next call builds a new one.
 */
package vn.velvatec.member.services.mobilegateway;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.List;

import vn.velvatec.member.database.dao.NotificationDao;
import vn.velvatec.member.database.dao.ProductDao;
import vn.velvatec.member.database.entity.Notification;
import vn.velvatec.member.database.entity.Product;

@Database(entities = {Notification.class, Product.class}, version = 1, exportSchema = false)
public abstract class MoviDatabaseService extends RoomDatabase {
    // volatile ensures that a thread passing the unlocked null check sees a fully built database.
    static volatile MoviDatabaseService instance;
    public static final String DATABASE_NAME = "MOVIMember-database-name";
    private static final String TAG = "MoviDatabaseService";

    public abstract ProductDao productDao();

    public abstract NotificationDao notificationDao();

    public MoviDatabaseService() {
        // Do nothing
    }

    public static MoviDatabaseService getInstance(Context context) {
        if (instance == null) {
            synchronized (MoviDatabaseService.class) {
                // Re-check inside the lock so concurrent callers build only one database
                if (instance == null) {
                    // The builder is given the context passed by the first caller. Later calls
                    // ignore their context argument.
                    instance = Room.databaseBuilder(context, MoviDatabaseService.class, DATABASE_NAME).build();
                }
            }
        }
        return instance;
    }

    private static void logQuery(String sql, List<Object> args) {
        String logMsg = "SQL Query: " + sql + " SQL Args: " + args;
        Log.d(TAG, logMsg);
    }

    // Only drops the reference, so the next getInstance builds a new database object.
    public static void destroyInstance() {
        instance = null;
    }
}
