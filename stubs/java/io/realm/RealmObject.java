// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

/**
 * Base class of the stored models. An object handed out by a query is the stored object itself
 * (a managed object): changing it inside a transaction changes what the Realm holds. An object
 * made with new, or returned by copyFromRealm, is unmanaged.
 */
public abstract class RealmObject implements RealmModel {
    /**
     * The store holding this object, or null while it is unmanaged. Transient so that Gson and
     * the copies made by the store leave it out.
     */
    transient RealmStore managedBy;

    /**
     * Removes this object from its Realm. Must run inside a write transaction; afterwards the
     * object is no longer managed.
     */
    public final void deleteFromRealm() {
        RealmStore store = managedBy;
        if (store == null) {
            throw new IllegalStateException("Only objects stored in a Realm can be deleted from it: "
                    + getClass().getSimpleName() + " is not managed.");
        }
        store.checkInTransaction();
        store.delete(this);
    }
}
