/*
 * Requests one product's detail, optionally for a store. The one-argument constructor leaves
 * storeId null, which default Gson settings leave out, while productId, a primitive, is always
 * written.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetProductDetailRequest implements Serializable {

    @Expose
    @SerializedName("productId")
    private long productId;

    @Expose
    @SerializedName("storeId")
    private String storeId;

    public GetProductDetailRequest (long productId) {
        this.productId = productId;
    }

    public GetProductDetailRequest (long productId, String storeId) {
        this.productId = productId;
        this.storeId = storeId;
    }

}
