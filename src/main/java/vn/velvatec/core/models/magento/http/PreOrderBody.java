/*
 * Pairs a customer id with a product id for a pre-order call; both are primitive longs, so each
 * key is always sent, even as 0.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreOrderBody {

    @Expose
    @SerializedName("customerId")
    private long customerId;
    @Expose
    @SerializedName("productId")
    private long productId;

    public PreOrderBody(long customerId, long productId) {
        this.customerId = customerId;
        this.productId = productId;
    }
}
