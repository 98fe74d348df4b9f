/*
 * Wraps website and store ids under a "searchCriteria" object for a promotion lookup.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromotionBody {

    @Expose
    @SerializedName("searchCriteria")
    private Body body;

    public PromotionBody(Long websiteId, Long storeId) {
        body = new Body(websiteId, storeId);
    }

    private class Body {

        @Expose @SerializedName("days")
        private Integer days = 7;
        @Expose @SerializedName("websiteId")
        private Long websiteId;
        @Expose @SerializedName("storeId")
        private Long storeId;

        public Body(Long websiteId, Long storeId) {
            this.websiteId = websiteId;
            this.storeId = storeId;
        }
    }
}
