/*
 * Builds a paged newest-products query. Gson nests a private Body under "newestProductParam", and
 * the outer constructor sets only the store id.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetNewProductsRequest implements Serializable {
    private class Body {

        @Expose
        @SerializedName("storeId")
        private String storeId;

        @Expose
        @SerializedName("categoryId")
        private String categoryId;

        /**
         * The outer constructor keeps page 1 and size 20. For example, new
         * GetNewProductsRequest("s1") sends
         * {"newestProductParam":{"storeId":"s1","pageNum":1,"pageSize":20}}, with the null
         * categoryId left out under default Gson settings.
         */
        @Expose
        @SerializedName("pageNum")
        private Long pageNum = (long) 1;

        @Expose
        @SerializedName("pageSize")
        private Long pageSize = (long) 20;

        Body(String storeId) {
            this.storeId = storeId;
        }

        Body(String storeId, String categoryId) {
            this.storeId = storeId;
            this.categoryId = categoryId;
        }

        /**
         * Body constructors that take a page number but no size keep pageSize at its default of
         * 20.
         */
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
    @SerializedName("newestProductParam")
    private Body body;

    public GetNewProductsRequest(String storeId) {
        body = new Body(storeId);
    }
}
