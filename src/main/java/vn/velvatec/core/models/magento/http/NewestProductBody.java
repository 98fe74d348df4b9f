/*
 * Wraps a single store id as {"newestProductParam":{"storeId":...}}, the same shape as
 * BestSellerBody apart from the outer key; the primitive id is always written.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewestProductBody {

    @Expose @SerializedName("newestProductParam")
    private Body body;

    public NewestProductBody(long storeId) {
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
