/*
 * Builds a paged best-seller query. Each outer constructor creates a private Body, and Gson writes
 * it nested under "bestSellerParam", so every parameter sits one level down in the JSON.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetBestSellerProductsRequest implements Serializable {
    private class Body {

        @Expose
        @SerializedName("storeId")
        private String storeId;

        @Expose
        @SerializedName("categoryId")
        private String categoryId;

        /**
         * Paging starts at page 1 with 20 items, and neither outer constructor changes these. For
         * example, new GetBestSellerProductsRequest("s1") yields
         * {"bestSellerParam":{"storeId":"s1","pageNum":1,"pageSize":20}} under default Gson
         * settings, because the null categoryId and orgId are left out.
         */
        @Expose
        @SerializedName("pageNum")
        private Long pageNum = (long) 1;

        @Expose
        @SerializedName("pageSize")
        private Long pageSize = (long) 20;

        @Expose
        @SerializedName("orgId")
        private Long orgId;

        Body(String storeId) {
            this.storeId = storeId;
        }

        /**
         * Passing a null orgId here gives the same JSON as the one-argument form, since under
         * default Gson settings the null field is dropped either way.
         */
        Body(String storeId, Long orgId) {
            this.storeId = storeId;
            this.orgId = orgId;
        }

        Body(String storeId, String categoryId) {
            this.storeId = storeId;
            this.categoryId = categoryId;
        }

        Body(String storeId, String categoryId, Long pageNum) {
            this.storeId = storeId;
            this.categoryId = categoryId;
            this.pageNum = pageNum;
        }

        Body(String storeId, String categoryId, Long pageNum, Long pageSize) {
            this.storeId = storeId;
            this.categoryId = categoryId;
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }
    }

    @Expose
    @SerializedName("bestSellerParam")
    private Body body;

    public GetBestSellerProductsRequest(String storeId) {
        body = new Body(storeId);
    }

    public GetBestSellerProductsRequest(String storeId, Long orgId) {
        body = new Body(storeId, orgId);
    }
}
