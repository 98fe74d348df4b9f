/*
 * A plainer search request that uses the same JSON keys as ProductSearchParam, except that
 * returnFilter is a string here rather than a boolean. It has no getters, no setters and no
 * sort-value checks, and its only constructor fills keyword, category, price range and paging.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchParam implements Serializable {

    @Expose
    @SerializedName("keyword")
    private String keyword;

    @Expose
    @SerializedName("categoryId")
    private String categoryId;

    @Expose
    @SerializedName("priceFrom")
    private long priceFrom;

    @Expose
    @SerializedName("priceTo")
    private long priceTo;

    @Expose
    @SerializedName("pageNum")
    private long pageNum;

    @Expose
    @SerializedName("pageSize")
    private long pageSize;

    /**
     * No member of this class assigns brand, deliveryArea, returnFilter, sortBy or sortType. An
     * instance made by the constructor therefore carries them as null, and Gson's default output
     * omits them.
     */
    @Expose
    @SerializedName("brand")
    private String brand;

    @Expose
    @SerializedName("deliveryArea")
    private String deliveryArea;

    @Expose
    @SerializedName("returnFilter")
    private String returnFilter;

    @Expose
    @SerializedName("sortBy")
    private String sortBy;

    @Expose
    @SerializedName("sortType")
    private String sortType;

    public SearchParam(String keyword, String categoryId, long priceFrom, long priceTo, long pageNum, long pageSize) {
        this.keyword = keyword;
        this.categoryId = categoryId;
        this.priceFrom = priceFrom;
        this.priceTo = priceTo;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
