// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The objects of one Realm, kept in memory for the life of the process and shared by every Realm
 * opened with the same configuration name. Each model class has its own table, in the order the
 * objects were stored. The objects in the tables are the managed objects.
 *
 * Writes need the write transaction, which one thread holds at a time. When a transaction is
 * cancelled, the tables and the stored values of every object are put back as they were when it
 * began.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private long schemaVersion;

    // State at beginTransaction, put back by cancelTransaction.
    private Map<Class<?>, List<RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedValues;

    private RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * The store for the configuration's name. A different schema version empties it when the
     * configuration allows that, and is refused otherwise.
     */
    static RealmStore open(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getName());
            if (store == null) {
                store = new RealmStore(configuration.getSchemaVersion());
                STORES.put(configuration.getName(), store);
            } else if (store.schemaVersion != configuration.getSchemaVersion()) {
                if (!configuration.shouldDeleteRealmIfMigrationNeeded()) {
                    throw new IllegalStateException("Migration is required: " + configuration.getName()
                            + " has schema version " + store.schemaVersion + ", the configuration asks for "
                            + configuration.getSchemaVersion());
                }
                store.clear();
                store.schemaVersion = configuration.getSchemaVersion();
            }
            return store;
        }
    }

    static boolean delete(RealmConfiguration configuration) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.remove(configuration.getName());
        }
        if (store == null) {
            return false;
        }
        store.clear();
        return true;
    }

    private synchronized void clear() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                object.managedBy = null;
            }
        }
        tables.clear();
    }

    // Transactions

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        synchronized (this) {
            savedTables = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                ModelInfo info = ModelInfo.of(entry.getKey());
                savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject object : entry.getValue()) {
                    savedValues.put(object, info.values(object));
                }
            }
        }
    }

    void commitTransaction() {
        checkInTransaction();
        synchronized (this) {
            savedTables = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    void cancelTransaction() {
        checkInTransaction();
        synchronized (this) {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject object : table) {
                    object.managedBy = null;
                }
            }
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
                RealmObject object = entry.getKey();
                ModelInfo.of(object.getClass()).setValues(object, entry.getValue());
                object.managedBy = this;
            }
            savedTables = null;
            savedValues = null;
        }
        writeLock.unlock();
    }

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // Objects

    /**
     * Stores a copy of the object, or with update an object whose primary key is already stored
     * overwrites that stored object's values. Returns the stored object. An object this store
     * already manages is returned as it is.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> E insert(E object, boolean update) {
        RealmObject source = (RealmObject) object;
        if (source.managedBy == this) {
            return object;
        }
        ModelInfo info = ModelInfo.of(source.getClass());
        if (update && info.primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + source.getClass().getName());
        }
        List<RealmObject> table = table(source.getClass());
        if (info.primaryKey != null) {
            Object key = info.get(source, info.primaryKey);
            for (RealmObject stored : table) {
                if (Objects.equals(key, info.get(stored, info.primaryKey))) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key
                                + " (Class: " + source.getClass().getSimpleName() + ")");
                    }
                    info.setValues(stored, info.values(source));
                    return (E) stored;
                }
            }
        }
        RealmObject stored = info.copy(source);
        stored.managedBy = this;
        table.add(stored);
        return (E) stored;
    }

    synchronized void delete(RealmObject object) {
        if (object.managedBy != this) {
            return;
        }
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
        }
        object.managedBy = null;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> E detachedCopy(E object) {
        RealmObject source = (RealmObject) object;
        if (source.managedBy != this) {
            throw new IllegalArgumentException("Only objects stored in this Realm can be copied from it: "
                    + source.getClass().getSimpleName() + " is not.");
        }
        return (E) ModelInfo.of(source.getClass()).copy(source);
    }

    /**
     * A snapshot of the stored objects of the class, in the order they were stored.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> List<E> objects(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>((List<E>) table);
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /**
     * The stored fields of a model class, found by reflection: every instance field declared
     * below RealmObject that is neither static, transient nor marked Ignore.
     */
    static final class ModelInfo {
        private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

        final Class<?> type;
        final Field primaryKey;
        private final Map<String, Field> fields;
        private final Constructor<?> constructor;

        private ModelInfo(Class<?> type) {
            if (!RealmObject.class.isAssignableFrom(type) || type == RealmObject.class) {
                throw new IllegalArgumentException("The stand-in Realm stores only subclasses of RealmObject: "
                        + type.getName());
            }
            this.type = type;
            Map<String, Field> found = new LinkedHashMap<>();
            Field key = null;
            for (Class<?> c = type; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Ignore.class) || field.isSynthetic()
                            || found.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    found.put(field.getName(), field);
                    if (key == null && field.isAnnotationPresent(PrimaryKey.class)) {
                        key = field;
                    }
                }
            }
            fields = Collections.unmodifiableMap(found);
            primaryKey = key;
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(type.getName() + " needs a constructor without arguments.", e);
            }
        }

        static ModelInfo of(Class<?> type) {
            ModelInfo info = CACHE.get(type);
            if (info == null) {
                info = new ModelInfo(type);
                CACHE.put(type, info);
            }
            return info;
        }

        /**
         * The stored field with that name; a query naming anything else is refused.
         */
        Field field(String name) {
            Field field = fields.get(name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                        + type.getSimpleName() + "'.");
            }
            return field;
        }

        Object get(Object object, Field field) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        Object[] values(Object object) {
            Object[] values = new Object[fields.size()];
            int i = 0;
            for (Field field : fields.values()) {
                values[i++] = get(object, field);
            }
            return values;
        }

        void setValues(Object object, Object[] values) {
            int i = 0;
            try {
                for (Field field : fields.values()) {
                    field.set(object, values[i++]);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * A new object of the class with the stored fields of the source. Fields that are not
         * stored keep what the constructor gives them.
         */
        RealmObject copy(RealmObject source) {
            RealmObject copy;
            try {
                copy = (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create " + type.getName(), e);
            }
            setValues(copy, values(source));
            return copy;
        }
    }
}
