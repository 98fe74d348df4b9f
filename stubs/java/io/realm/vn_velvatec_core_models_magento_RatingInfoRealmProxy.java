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

import vn.velvatec.core.models.magento.RatingInfo;

/**
 * What io.realm.CoreModuleMediator calls on the proxy of RatingInfo, so that it compiles. In the
 * real library this class is build output; the stand-in does not use the mediator or its proxies
 * for storage (RealmStore copies the model's fields by reflection), so these methods are never
 * reached and refuse to run.
 */
class vn_velvatec_core_models_magento_RatingInfoRealmProxy extends RatingInfo implements RealmObjectProxy, vn_velvatec_core_models_magento_RatingInfoRealmProxyInterface {
    private static final String NOT_USED = "The stand-in Realm does not use generated proxies.";

    static final class RatingInfoColumnInfo extends ColumnInfo {
    }

    @Override
    public void realm$injectObjectContext() {
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static RatingInfoColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static RatingInfo copyOrUpdate(Realm realm, RatingInfoColumnInfo columnInfo, RatingInfo object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insert(Realm realm, RatingInfo object, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insertOrUpdate(Realm realm, RatingInfo object, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static RatingInfo createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static RatingInfo createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static RatingInfo createDetachedCopy(RatingInfo realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }
}
