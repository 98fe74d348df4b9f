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

import vn.velvatec.core.models.magento.ExtraInstallment;

/**
 * What io.realm.CoreModuleMediator calls on the proxy of ExtraInstallment, so that it compiles. In the
 * real library this class is build output; the stand-in does not use the mediator or its proxies
 * for storage (RealmStore copies the model's fields by reflection), so these methods are never
 * reached and refuse to run.
 */
class vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy extends ExtraInstallment implements RealmObjectProxy, vn_velvatec_core_models_magento_ExtraInstallmentRealmProxyInterface {
    private static final String NOT_USED = "The stand-in Realm does not use generated proxies.";

    static final class ExtraInstallmentColumnInfo extends ColumnInfo {
    }

    @Override
    public void realm$injectObjectContext() {
    }

    static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static ExtraInstallmentColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static ExtraInstallment copyOrUpdate(Realm realm, ExtraInstallmentColumnInfo columnInfo, ExtraInstallment object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insert(Realm realm, ExtraInstallment object, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insertOrUpdate(Realm realm, ExtraInstallment object, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static ExtraInstallment createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static ExtraInstallment createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        throw new UnsupportedOperationException(NOT_USED);
    }

    static ExtraInstallment createDetachedCopy(ExtraInstallment realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        throw new UnsupportedOperationException(NOT_USED);
    }
}
