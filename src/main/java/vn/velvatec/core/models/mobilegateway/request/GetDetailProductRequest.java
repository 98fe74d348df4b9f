/*
 * Sends one product id as a primitive long, so the body is always {"productId":n}, including 0
 * when 0 is passed.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetDetailProductRequest implements Serializable {
    @Expose
    @SerializedName("productId")
    private long productId;

    public GetDetailProductRequest(long productId) {
        this.productId = productId;
    }
}
