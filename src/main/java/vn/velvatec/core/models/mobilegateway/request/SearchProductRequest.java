/*
 * Wraps one product search parameter object under the JSON key searchParam; if it is null, Gson by
 * default leaves the key out.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.models.mobilegateway.ProductSearchParam;

public class SearchProductRequest implements Serializable {

    @Expose
    @SerializedName("searchParam")
    private ProductSearchParam searchParam;

    public SearchProductRequest(ProductSearchParam searchParam) {
        this.searchParam = searchParam;
    }
}
