/*
 * Reads an order creation reply. For each field Gson accepts either the primary or the alternate
 * key, so "order_item_id" also fills orderId. A missing id leaves orderId at 0 and incrementId
 * null.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateOrderResponse {

    @Expose
    @SerializedName(value = "increment_id", alternate = "order_increment_id")
    private String incrementId;

    @Expose
    @SerializedName(value = "order_id", alternate = "order_item_id")
    private long orderId;

    public long getOrderId() {
        return orderId;
    }

    public String getIncrementId() {
        return incrementId;
    }
}
