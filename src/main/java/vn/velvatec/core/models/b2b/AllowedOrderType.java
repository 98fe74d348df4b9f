/*
 * Holds three flags read from JSON that say whether the VJA, Cash and Physical order types are
 * allowed; a flag missing from the JSON stays false.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AllowedOrderType implements Serializable {
    /**
     * Each flag is read from either a capitalised key or a lowercase key; Gson writes the
     * capitalised form.
     */
    @SerializedName(value = "Physical", alternate = "physical")
    @Expose
    private boolean Physical;

    @SerializedName(value = "VJA", alternate = "vja")
    @Expose
    private boolean VJA;

    @Expose
    @SerializedName(value = "Cash", alternate = "cash")
    private boolean cash;

    public boolean isAllowVJA() {
        return VJA;
    }

    public boolean isAllowCash() {
        return cash;
    }

    public boolean isAllowPhysical() {
        return Physical;
    }
}
