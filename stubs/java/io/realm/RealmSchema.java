// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

import io.realm.internal.ColumnInfo;

/**
 * Only what CoreModuleMediator calls. The stand-in store finds fields by reflection and keeps no
 * column information.
 */
class RealmSchema {
    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        throw new UnsupportedOperationException("The stand-in Realm keeps no column information (asked for "
                + clazz.getSimpleName() + ").");
    }
}
