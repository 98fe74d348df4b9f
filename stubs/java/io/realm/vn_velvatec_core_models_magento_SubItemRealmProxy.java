// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velvatec.core.models.magento.SubItem;

/**
 * What io.realm.CoreModuleMediator calls on the proxy of SubItem, so that it compiles. In the
 * real library this class is build output; the stand-in does not use the mediator or its proxies
 * for storage (RealmStore copies the model's fields by reflection), so these methods are never
 * reached and refuse to run.
 */
class vn_velvatec_core_models_magento_SubItemRealmProxy extends SubItem implements RealmObjectProxy, vn_velvatec_core_models_magento_SubItemRealmProxyInterface {
    private static final String NOT_USED = "The stand-in Realm does not use generated proxies.";

    static final class SubItemColumnInfo extends ColumnInfo {
    }

    @Override
    public void realm$injectObjectContext() {
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static SubItemColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static SubItem copyOrUpdate(Realm realm, SubItemColumnInfo columnInfo, SubItem object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insert(Realm realm, SubItem object, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insertOrUpdate(Realm realm, SubItem object, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static SubItem createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static SubItem createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static SubItem createDetachedCopy(SubItem realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }
}
