/*
 * Wraps a single store id as {"bestSellerParam":{"storeId":...}}; storeId is a primitive long, so
 * it is always written, even when it is 0.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BestSellerBody {

    @Expose @SerializedName("bestSellerParam")
    private Body body;

    public BestSellerBody(long storeId) {
        body = new Body(storeId);
    }

    private class Body {
        @Expose @SerializedName("storeId")
        private long storeId;

        Body(long storeId) {
            this.storeId = storeId;
        }
    }
}
