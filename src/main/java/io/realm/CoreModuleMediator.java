/*
 * Routes schema, instance creation, copy, insert and JSON operations for four fixed model classes
 * to static methods on each class's generated proxy. Each dispatching method compares the
 * requested or derived class against the four classes in turn. If none matches, it throws what
 * getMissingProxyClassException returns. Methods that receive an object recover its model class by
 * taking the superclass when the object is a RealmObjectProxy, so a proxy and its plain model
 * route to the same branch. newInstance sets the object context before constructing a proxy and
 * clears it afterward, so that context is valid only during construction.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this mediator as a Realm module. Its four model classes are the only ones any method
 * here accepts without throwing.
 */
@RealmModule
class CoreModuleMediator extends RealmProxyMediator {

    /**
     * Holds the same four classes that key getExpectedObjectSchemaInfoMap and that each if/else
     * chain below tests, so adding a model means updating all of these places together.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The capacity argument is only an initial-size hint; the set still holds all four
        // classes.
        Set<Class<? extends RealmModel>> set = new HashSet<Class<? extends RealmModel>>(4);
        set.add(vn.velvatec.core.models.magento.ExtraInstallment.class);
        set.add(vn.velvatec.core.models.magento.SubItem.class);
        set.add(vn.velvatec.core.models.magento.RatingInfo.class);
        set.add(vn.velvatec.core.models.b2b.City.class);
        // Wrapped as unmodifiable so the single instance returned by every getModelClasses call
        // cannot be altered by a caller; add or remove on it throws UnsupportedOperationException.
        MODEL_CLASSES = Collections.unmodifiableSet(set);
    }

    /**
     * Builds a new map on each call, with one entry per model class taken from that proxy's
     * expected schema. A caller that changes the returned map does not affect later calls.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(4);
        infoMap.put(vn.velvatec.core.models.magento.ExtraInstallment.class, vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(vn.velvatec.core.models.magento.SubItem.class, vn_velvatec_core_models_magento_SubItemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(vn.velvatec.core.models.magento.RatingInfo.class, vn_velvatec_core_models_magento_RatingInfoRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(vn.velvatec.core.models.b2b.City.class, vn_velvatec_core_models_b2b_CityRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Validation runs before any comparison, so an unsupported class is rejected by checkClass
        // before the chain is reached.
        checkClass(clazz);

        if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
            return vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
            return vn_velvatec_core_models_magento_SubItemRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
            return vn_velvatec_core_models_magento_RatingInfoRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
            return vn_velvatec_core_models_b2b_CityRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached only for a class that passes checkClass but equals none of the four.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // The name is the class name without its package, for example vn.velvatec.core.models.b2b.City
        // gives "City".
        checkClass(clazz);

        if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
            return "ExtraInstallment";
        } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
            return "SubItem";
        } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
            return "RatingInfo";
        } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
            return "City";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates a proxy for clazz. The row, column info, default-value flag and excluded fields are
     * handed over through the object context rather than through the constructor, so the context
     * must be set before the proxy is built.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object comes from BaseRealm.objectContext and is filled and cleared in this
        // call, not passed in by the caller.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm is typed Object and is cast here, so any non-BaseRealm argument fails with
            // ClassCastException before anything else runs. The context is set before checkClass,
            // which is why the clear in the finally block matters even when validation fails.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
                return clazz.cast(new vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy());
            } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
                return clazz.cast(new vn_velvatec_core_models_magento_SubItemRealmProxy());
            } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
                return clazz.cast(new vn_velvatec_core_models_magento_RatingInfoRealmProxy());
            } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
                return clazz.cast(new vn_velvatec_core_models_b2b_CityRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Runs on every exit, including when checkClass or the missing-proxy branch throws.
            // Without it, the row and column info from this call would remain in the context for
            // whatever next reads it.
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the same unmodifiable set on every call rather than a copy.
        return MODEL_CLASSES;
    }

    /**
     * The model class is derived from obj instead of being passed in. For example, a managed
     * object whose class is vn_velvatec_core_models_b2b_CityRealmProxy yields City through
     * getSuperclass, and an unmanaged City instance yields City directly. Both take the City
     * branch. No checkClass call is made here, so an unknown class goes straight to the final
     * else.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
            // The column info is looked up from the realm's schema and cast to the proxy's own
            // column-info type. update, cache and flags are passed through unchanged, and the
            // proxy's result is cast back to E.
            return clazz.cast(vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.copyOrUpdate(realm, (vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.ExtraInstallmentColumnInfo) realm.getSchema().getColumnInfo(vn.velvatec.core.models.magento.ExtraInstallment.class), (vn.velvatec.core.models.magento.ExtraInstallment) obj, update, cache, flags));
        } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
            return clazz.cast(vn_velvatec_core_models_magento_SubItemRealmProxy.copyOrUpdate(realm, (vn_velvatec_core_models_magento_SubItemRealmProxy.SubItemColumnInfo) realm.getSchema().getColumnInfo(vn.velvatec.core.models.magento.SubItem.class), (vn.velvatec.core.models.magento.SubItem) obj, update, cache, flags));
        } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
            return clazz.cast(vn_velvatec_core_models_magento_RatingInfoRealmProxy.copyOrUpdate(realm, (vn_velvatec_core_models_magento_RatingInfoRealmProxy.RatingInfoColumnInfo) realm.getSchema().getColumnInfo(vn.velvatec.core.models.magento.RatingInfo.class), (vn.velvatec.core.models.magento.RatingInfo) obj, update, cache, flags));
        } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
            return clazz.cast(vn_velvatec_core_models_b2b_CityRealmProxy.copyOrUpdate(realm, (vn_velvatec_core_models_b2b_CityRealmProxy.CityColumnInfo) realm.getSchema().getColumnInfo(vn.velvatec.core.models.b2b.City.class), (vn.velvatec.core.models.b2b.City) obj, update, cache, flags));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Dispatches one object to its proxy's single-object insert. The caller supplies the cache, so
     * repeated calls can share one map.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
            vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.insert(realm, (vn.velvatec.core.models.magento.ExtraInstallment) object, cache);
        } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
            vn_velvatec_core_models_magento_SubItemRealmProxy.insert(realm, (vn.velvatec.core.models.magento.SubItem) object, cache);
        } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
            vn_velvatec_core_models_magento_RatingInfoRealmProxy.insert(realm, (vn.velvatec.core.models.magento.RatingInfo) object, cache);
        } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
            vn_velvatec_core_models_b2b_CityRealmProxy.insert(realm, (vn.velvatec.core.models.b2b.City) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection using the class of its first element for every element. The
     * collection is assumed to be homogeneous: later elements are neither inspected nor cast here
     * before being passed on.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The cache is sized to the collection and created even when the collection is empty. For
        // an empty collection, hasNext is false and the method returns without touching the realm.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the right class types
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element goes through the single-object insert. The same cache is later
            // reused for the rest of the collection.
            if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
                vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.insert(realm, (vn.velvatec.core.models.magento.ExtraInstallment) object, cache);
            } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
                vn_velvatec_core_models_magento_SubItemRealmProxy.insert(realm, (vn.velvatec.core.models.magento.SubItem) object, cache);
            } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
                vn_velvatec_core_models_magento_RatingInfoRealmProxy.insert(realm, (vn.velvatec.core.models.magento.RatingInfo) object, cache);
            } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
                vn_velvatec_core_models_b2b_CityRealmProxy.insert(realm, (vn.velvatec.core.models.b2b.City) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator is already past the first element, so the bulk call sees only the
            // remaining ones and nothing is inserted twice. For example, with three City objects,
            // one goes through the single insert above and the iterator carrying the other two
            // goes to the bulk insert. With exactly one element, this block is skipped.
            if (iterator.hasNext()) {
                if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
                    vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
                    vn_velvatec_core_models_magento_SubItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
                    vn_velvatec_core_models_magento_RatingInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
                    vn_velvatec_core_models_b2b_CityRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same dispatch as the single-object insert, but to the proxy's insertOrUpdate. The class is
     * again recovered through getSuperclass for proxy instances.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
            vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.insertOrUpdate(realm, (vn.velvatec.core.models.magento.ExtraInstallment) obj, cache);
        } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
            vn_velvatec_core_models_magento_SubItemRealmProxy.insertOrUpdate(realm, (vn.velvatec.core.models.magento.SubItem) obj, cache);
        } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
            vn_velvatec_core_models_magento_RatingInfoRealmProxy.insertOrUpdate(realm, (vn.velvatec.core.models.magento.RatingInfo) obj, cache);
        } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
            vn_velvatec_core_models_b2b_CityRealmProxy.insertOrUpdate(realm, (vn.velvatec.core.models.b2b.City) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Mirrors the collection insert: the first element's class selects the proxy, the first
     * element is handled alone, and the partly consumed iterator carries the rest. Both steps
     * share one cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // As in insert, an empty collection allocates this map and then returns with no further
        // work.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the right class types
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
                vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.insertOrUpdate(realm, (vn.velvatec.core.models.magento.ExtraInstallment) object, cache);
            } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
                vn_velvatec_core_models_magento_SubItemRealmProxy.insertOrUpdate(realm, (vn.velvatec.core.models.magento.SubItem) object, cache);
            } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
                vn_velvatec_core_models_magento_RatingInfoRealmProxy.insertOrUpdate(realm, (vn.velvatec.core.models.magento.RatingInfo) object, cache);
            } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
                vn_velvatec_core_models_b2b_CityRealmProxy.insertOrUpdate(realm, (vn.velvatec.core.models.b2b.City) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The second chain repeats the class test already done for the first element. Because
            // clazz is unchanged, it always picks the same proxy as the branch above.
            if (iterator.hasNext()) {
                if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
                    vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
                    vn_velvatec_core_models_magento_SubItemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
                    vn_velvatec_core_models_magento_RatingInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
                    vn_velvatec_core_models_b2b_CityRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Validates clazz and then lets the matching proxy read the JSONObject. The update flag is
     * forwarded as given, and a JSONException from the proxy propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
            return clazz.cast(vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
            return clazz.cast(vn_velvatec_core_models_magento_SubItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
            return clazz.cast(vn_velvatec_core_models_magento_RatingInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
            return clazz.cast(vn_velvatec_core_models_b2b_CityRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Unlike the JSONObject variant, this path takes no update flag. The reader is handed to the
     * proxy, which consumes it, so the caller's stream position afterwards depends on what the
     * proxy read. IOException propagates.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
            return clazz.cast(vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
            return clazz.cast(vn_velvatec_core_models_magento_SubItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
            return clazz.cast(vn_velvatec_core_models_magento_RatingInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
            return clazz.cast(vn_velvatec_core_models_b2b_CityRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Unlike the other methods, this one always takes the superclass without checking for
     * RealmObjectProxy. A plain model instance therefore yields whatever its class extends, which
     * matches no branch unless that parent is one of the four models.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(vn.velvatec.core.models.magento.ExtraInstallment.class)) {
            // The depth argument 0 marks realmObject as the starting level, and maxDepth is
            // forwarded unchanged as the limit. The cache is passed through as is.
            return clazz.cast(vn_velvatec_core_models_magento_ExtraInstallmentRealmProxy.createDetachedCopy((vn.velvatec.core.models.magento.ExtraInstallment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(vn.velvatec.core.models.magento.SubItem.class)) {
            return clazz.cast(vn_velvatec_core_models_magento_SubItemRealmProxy.createDetachedCopy((vn.velvatec.core.models.magento.SubItem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(vn.velvatec.core.models.magento.RatingInfo.class)) {
            return clazz.cast(vn_velvatec_core_models_magento_RatingInfoRealmProxy.createDetachedCopy((vn.velvatec.core.models.magento.RatingInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(vn.velvatec.core.models.b2b.City.class)) {
            return clazz.cast(vn_velvatec_core_models_b2b_CityRealmProxy.createDetachedCopy((vn.velvatec.core.models.b2b.City) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns a constant true, independent of any argument or state of this mediator.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
