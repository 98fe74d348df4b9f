// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

import android.content.Context;

import io.realm.annotations.RealmModule;

import java.util.ArrayList;
import java.util.List;

/**
 * A view on the in-memory store of one configuration. Every instance opened with the same
 * configuration name sees the same objects (see RealmStore), whatever thread it is used on.
 * A write transaction belongs to the thread that began it, so Realm.getDefaultInstance() called
 * inside a transaction on that thread may write as well.
 */
public class Realm extends BaseRealm {
    private static final Object LOCK = new Object();
    private static boolean initialized;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * A unit of work run inside a write transaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Must be called once before any configuration is built or any Realm is opened. Sets the
     * default configuration to "default.realm" unless one is set already.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        synchronized (LOCK) {
            initialized = true;
            if (defaultConfiguration == null) {
                defaultConfiguration = new RealmConfiguration.Builder().build();
            }
        }
    }

    static boolean isInitialized() {
        synchronized (LOCK) {
            return initialized;
        }
    }

    /**
     * The module that holds the app's own model classes.
     */
    public static Object getDefaultModule() {
        return new DefaultRealmModule();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (LOCK) {
            defaultConfiguration = configuration;
        }
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (LOCK) {
            if (!initialized || defaultConfiguration == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            configuration = defaultConfiguration;
        }
        return new Realm(RealmStore.open(configuration));
    }

    /**
     * Drops everything stored under the configuration's name. Not called by the app; tests use it
     * to start from an empty Realm.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return RealmStore.delete(configuration);
    }

    /**
     * Nothing to release: every instance is a view on the shared in-memory store.
     */
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        store.beginTransaction();
    }

    public void commitTransaction() {
        store.commitTransaction();
    }

    /**
     * Runs the transaction and commits it. If it throws, everything it changed in this Realm is
     * put back and the exception is passed on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (store.isInTransaction()) {
                store.cancelTransaction();
            }
            throw e;
        }
        if (store.isInTransaction()) {
            commitTransaction();
        }
    }

    /**
     * Runs the transaction at once on the calling thread, so its changes are visible as soon as
     * this returns (the real library runs it on a worker thread). A failure is rolled back and
     * thrown here.
     */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    /**
     * Stores a copy of the object and returns that copy, which is managed. The object itself stays
     * unmanaged. Refuses an object whose primary key is already stored.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        store.checkInTransaction();
        return store.insert(checkObject(object), false);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        return copyAll(objects, false);
    }

    private <E extends RealmModel> List<E> copyAll(Iterable<E> objects, boolean update) {
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.checkInTransaction();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store.insert(checkObject(object), update));
        }
        return managed;
    }

    /**
     * Like copyToRealm, but an object whose primary key is already stored overwrites the stored
     * object's values, and the stored object is returned.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        store.checkInTransaction();
        return store.insert(checkObject(object), true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return copyAll(objects, true);
    }

    /**
     * Returns an unmanaged copy of a stored object; later changes to either do not reach the other.
     */
    public <E extends RealmModel> E copyFromRealm(E object) {
        return store.detachedCopy(checkObject(object));
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(store.detachedCopy(checkObject(object)));
        }
        return copies;
    }

    /**
     * Only for CoreModuleMediator, which is not used by the stand-in.
     */
    RealmSchema getSchema() {
        return new RealmSchema();
    }

    private static <E extends RealmModel> E checkObject(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into or from Realm.");
        }
        if (!(object instanceof RealmObject)) {
            throw new IllegalArgumentException("The stand-in Realm stores only subclasses of RealmObject: "
                    + object.getClass().getName());
        }
        return object;
    }

    /**
     * What getDefaultModule returns: the app's own models.
     */
    @RealmModule(allClasses = true)
    private static final class DefaultRealmModule {
    }
}
