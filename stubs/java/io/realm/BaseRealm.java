// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

import java.util.List;

/**
 * Parent of Realm. The per-thread object context exists only because CoreModuleMediator (build
 * output of the real library) fills it; the stand-in store does not read it.
 */
public abstract class BaseRealm {
    static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<RealmObjectContext>() {
        @Override
        protected RealmObjectContext initialValue() {
            return new RealmObjectContext();
        }
    };

    /**
     * Keeps nothing: nothing in the stand-in reads the context.
     */
    static final class RealmObjectContext {
        void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        }

        void clear() {
        }
    }
}
