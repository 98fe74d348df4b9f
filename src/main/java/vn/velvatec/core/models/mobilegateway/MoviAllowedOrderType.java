/*
 * Four order-type permissions read by Gson, each from a capitalized key or its lowercase
 * alternate. A missing key leaves its flag false, and each getter returns its flag unchanged.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MoviAllowedOrderType implements Serializable {

    /**
     * The field keeps the key's capitalized name, and callers read it through isAllowVJA.
     */
    @Expose
    @SerializedName(value = "VJA", alternate = "vja")
    private boolean VJA;

    @Expose
    @SerializedName(value = "Cash", alternate = "cash")
    private boolean cash;

    @Expose
    @SerializedName(value = "Physical", alternate = "physical")
    private boolean physical;

    @Expose
    @SerializedName(value = "PreOrder", alternate = "preOrder")
    private boolean preOrder;

    public boolean isAllowVJA() {
        return VJA;
    }

    public boolean isAllowCash() {
        return cash;
    }

    public boolean isAllowPhysical() {
        return physical;
    }

    public boolean isAllowPreOrder() {
        return preOrder;
    }
}
