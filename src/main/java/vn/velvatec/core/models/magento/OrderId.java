/*
 * Read-only pair of order identifiers filled by Gson.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderId {
    /**
     * Gson accepts either order_id or order_item_id here and writes order_id. If both keys appear,
     * the one read last wins; if neither appears, the value stays 0.
     */
    @SerializedName(alternate = "order_item_id", value = "order_id")
    @Expose
    private long orderId;
    @SerializedName(alternate = "order_increment_id", value = "increment_id")
    @Expose
    private String incrementId;

    public long getOrderId() {
        return orderId;
    }

    public String getIncrementId() {
        return incrementId;
    }
}
