// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The managed objects a query found, in the query's order. It is a snapshot taken when the query
 * ran (the real results update themselves), and like the real one it cannot be changed with add
 * or remove.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmStore store;
    private final List<E> objects;

    RealmResults(RealmStore store, List<E> objects) {
        this.store = store;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /**
     * Deletes every object of these results from the Realm and empties the results. Must run
     * inside a write transaction. Returns false when there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        store.checkInTransaction();
        if (objects.isEmpty()) {
            return false;
        }
        for (E object : objects) {
            store.delete((RealmObject) object);
        }
        objects.clear();
        modCount++;
        return true;
    }
}
