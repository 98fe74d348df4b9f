/*
 * Gson-bound order reference holding an order id and an increment id, both as Strings.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MoviCreateOrder implements Serializable {
    /**
     * Either JSON key fills each field, and serialization writes the first name; if both keys
     * appear, the one Gson reads last wins.
     */
    @SerializedName(value = "order_id", alternate = "order_item_id")
    private String orderId;
    @SerializedName(value = "increment_id", alternate = "order_increment_id")
    private String incrementId;

    public MoviCreateOrder() {
    }

    public MoviCreateOrder(String orderId, String incrementId) {
        this.orderId = orderId;
        this.incrementId = incrementId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getIncrementId() {
        return incrementId;
    }
}
