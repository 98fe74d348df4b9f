/*
 * Requests reviews for one product in one store; both ids are boxed Long, so a null id drops the
 * matching key.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReviewBody {

    @Expose @SerializedName("productId")
    private Long productId;
    @Expose @SerializedName("storeId")
    private Long storeId;

    public ReviewBody(Long productId, Long storeId) {
        this.productId = productId;
        this.storeId = storeId;
    }
}
