// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

/**
 * The accessors ExtraInstallment implements (in the real library the generated proxy overrides them to read
 * the database; the stand-in never makes proxies, so the model's own fields are used).
 */
public interface vn_velvatec_core_models_magento_ExtraInstallmentRealmProxyInterface {
    int realmGet$month();

    void realmSet$month(int value);

    float realmGet$additionalFeePercent();

    void realmSet$additionalFeePercent(float value);
}
