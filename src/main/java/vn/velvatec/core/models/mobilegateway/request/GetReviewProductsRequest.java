/*
 * Carries a product id with a page number and page size as primitive longs. Unlike the reviews
 * request with boxed arguments, it has no defaults and cannot receive null.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetReviewProductsRequest implements Serializable {

    @Expose
    @SerializedName("productId")
    private long productId;

    @Expose
    @SerializedName("pageNum")
    private long pageNum;

    @Expose
    @SerializedName("pageSize")
    private long pageSize;

    public GetReviewProductsRequest(long productId, long pageNum, long pageSize) {
        this.productId = productId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
