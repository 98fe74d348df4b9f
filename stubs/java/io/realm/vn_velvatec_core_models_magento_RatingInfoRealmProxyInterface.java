// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

/**
 * The accessors RatingInfo implements (in the real library the generated proxy overrides them to read
 * the database; the stand-in never makes proxies, so the model's own fields are used).
 */
public interface vn_velvatec_core_models_magento_RatingInfoRealmProxyInterface {
    long realmGet$id();

    void realmSet$id(long value);

    long realmGet$pageId();

    void realmSet$pageId(long value);

    long realmGet$customerId();

    void realmSet$customerId(long value);

    int realmGet$rating();

    void realmSet$rating(int value);

    String realmGet$data();

    void realmSet$data(String value);

    long realmGet$creationTime();

    void realmSet$creationTime(long value);
}
