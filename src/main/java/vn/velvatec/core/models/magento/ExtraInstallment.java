/*
 * Stores one extra installment option, a month count with an additional fee percent, as a Realm
 * object that Gson can fill from JSON and Parceler can place in a Parcel.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.vn_velvatec_core_models_magento_ExtraInstallmentRealmProxyInterface;

import org.parceler.Parcel;

@Parcel
public class ExtraInstallment extends RealmObject
        implements vn_velvatec_core_models_magento_ExtraInstallmentRealmProxyInterface {
    @SerializedName("month")
    @Expose
    int month;

    @SerializedName("additional_fee_percent")
    @Expose
    float additionalFeePercent;

    public ExtraInstallment() {
        // Managed Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$ rather than the field, so a proxy subclass that overrides the
     * accessor supplies the value instead of the plain field; getAdditionalFeePercent works the
     * same way.
     */
    public int getMonth() {
        return realmGet$month();
    }

    public float getAdditionalFeePercent() {
        return realmGet$additionalFeePercent();
    }

    @Override
    public float realmGet$additionalFeePercent() {
        return additionalFeePercent;
    }

    @Override
    public int realmGet$month() {
        return month;
    }

    @Override
    public void realmSet$additionalFeePercent(float additionalFeePercent) {
        this.additionalFeePercent = additionalFeePercent;
    }

    @Override
    public void realmSet$month(int month) {
        this.month = month;
    }
}
