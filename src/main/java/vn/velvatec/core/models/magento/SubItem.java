/*
 * Models a sub-item (id, name, SKU, price and two cash-advance flags) that Gson fills from JSON,
 * Realm stores as a RealmObject, and Parceler passes between Android components through
 * SubItem$$Parcelable. Every public getter goes through a realmGet$ accessor rather than reading
 * the field directly. A Realm proxy subclass that overrides those accessors therefore serves its
 * managed data through the same getters.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.vn_velvatec_core_models_magento_SubItemRealmProxyInterface;

import org.parceler.Parcel;

@Parcel
public class SubItem extends RealmObject implements vn_velvatec_core_models_magento_SubItemRealmProxyInterface {
    @Expose
    @SerializedName("id")
    long id;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("sku")
    String sku;

    @Expose
    @SerializedName("price")
    double price;

    /**
     * Mapped from is_cash_advance and read through isCashAdvance; a missing key leaves false.
     */
    @Expose
    @SerializedName("is_cash_advance")
    boolean cashAdvance;

    @Expose
    @SerializedName("is_cash_advance_fee")
    boolean cashAdvanceFee;

    /**
     * No-argument constructor, through which SubItem$$Parcelable.read creates instances before
     * setting each field.
     */
    public SubItem() {
        // Managed Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getSku() {
        return realmGet$sku();
    }

    public double getPrice() {
        return realmGet$price();
    }

    public boolean isCashAdvance() {
        return realmGet$cashAdvance();
    }

    public boolean isCashAdvanceFee() {
        return realmGet$cashAdvanceFee();
    }

    /**
     * In this class the realmGet$ and realmSet$ accessors only touch the fields. They implement
     * the proxy interface and are what the getters and SubItem$$Parcelable call.
     */
    @Override
    public boolean realmGet$cashAdvance() {
        return cashAdvance;
    }

    @Override
    public boolean realmGet$cashAdvanceFee() {
        return cashAdvanceFee;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public double realmGet$price() {
        return price;
    }

    @Override
    public String realmGet$sku() {
        return sku;
    }

    @Override
    public void realmSet$cashAdvance(boolean cashAdvance) {
        this.cashAdvance = cashAdvance;
    }

    @Override
    public void realmSet$cashAdvanceFee(boolean cashAdvanceFee) {
        this.cashAdvanceFee = cashAdvanceFee;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$price(double price) {
        this.price = price;
    }

    @Override
    public void realmSet$sku(String sku) {
        this.sku = sku;
    }
}
