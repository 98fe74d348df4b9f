/*
 * Requests one page of reviews for a product, optionally narrowed by order and customer ids.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetProductReviewsRequest implements Serializable {

    @Expose
    @SerializedName("productId")
    private long productId;

    @Expose
    @SerializedName("pageNum")
    private long pageNum;

    @Expose
    @SerializedName("pageSize")
    private long pageSize;

    @Expose
    @SerializedName("orderId")
    private long orderId;

    @Expose
    @SerializedName("customerId")
    private long customerId;

    /**
     * The boxed arguments are unboxed into primitive fields, so passing null for any of them
     * throws a NullPointerException here.
     */
    public GetProductReviewsRequest(Long productId, Long orderId, Long customerId, Long pageNum, Long pageSize) {
        this.productId = productId;
        this.orderId = orderId;
        this.customerId = customerId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    /**
     * Leaves orderId and customerId at 0, and because they are primitives Gson still writes
     * "orderId":0 and "customerId":0.
     */
    public GetProductReviewsRequest(Long productId, Long pageNum, Long pageSize) {
        this.productId = productId;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
