// Stand-in for the Realm Java library (io.realm), used because the real one needs a native library.
package io.realm;

/**
 * The accessors SubItem implements (in the real library the generated proxy overrides them to read
 * the database; the stand-in never makes proxies, so the model's own fields are used).
 */
public interface vn_velvatec_core_models_magento_SubItemRealmProxyInterface {
    long realmGet$id();

    void realmSet$id(long value);

    String realmGet$name();

    void realmSet$name(String value);

    String realmGet$sku();

    void realmSet$sku(String value);

    double realmGet$price();

    void realmSet$price(double value);

    boolean realmGet$cashAdvance();

    void realmSet$cashAdvance(boolean value);

    boolean realmGet$cashAdvanceFee();

    void realmSet$cashAdvanceFee(boolean value);
}
