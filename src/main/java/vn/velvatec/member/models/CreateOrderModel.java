/*
 * Gson model that reads orderId from order_id or order_item_id and incrementId from increment_id
 * or order_increment_id; missing keys leave 0 and null.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreateOrderModel implements Serializable {
    @SerializedName(value = "order_id", alternate = "order_item_id")
    private long orderId;

    @SerializedName(value = "increment_id", alternate = "order_increment_id")
    private String incrementId;

    public long getOrderId() {
        return orderId;
    }

    public String getIncrementId() {
        return incrementId;
    }
}
