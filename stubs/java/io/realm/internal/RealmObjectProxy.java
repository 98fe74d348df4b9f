// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm.internal;

import io.realm.RealmModel;

/**
 * Implemented by the generated proxy classes, which the stand-in never instantiates: the models'
 * constructors only call realm$injectObjectContext when they are such a proxy.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();

    /**
     * Named by CoreModuleMediator.createDetachedCopy only.
     */
    class CacheData<E extends RealmModel> {
    }
}
