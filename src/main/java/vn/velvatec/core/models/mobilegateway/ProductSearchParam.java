/*
 * Holds the query for a product search, which Gson writes out under the key in each
 * SerializedName: keyword, category, price bounds, paging, brand, delivery area, return filter and
 * sort options. Callers build it with one of three constructors and can adjust it through the
 * setters. The sort field and sort direction are checked against fixed lists both in the full
 * constructor and in their setters, so a value outside those lists is stored as null instead.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ProductSearchParam implements Serializable {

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

    @Expose
    @SerializedName("brand")
    private String brand;

    @Expose
    @SerializedName("deliveryArea")
    private String deliveryArea;

    @Expose
    @SerializedName("returnFilter")
    private boolean returnFilter;

    @Expose
    @SerializedName("sortBy")
    private String sortBy;

    @Expose
    @SerializedName("sortType")
    private String sortType;

    /**
     * Allowed values for sortBy. The full constructor and setSortBy keep a value only when it
     * equals one of these exactly, including case. Being static, this list is not instance state
     * and is not written out with the request fields.
     */
    static final transient List SORT_BY = Arrays.asList("price", "recommend_product", "best_discount_product");

    /**
     * Allowed values for sortType, checked the same way as SORT_BY.
     */
    static final transient List SORT_TYPES = Arrays.asList("asc", "desc");

    /**
     * Leaves every field at its default: null strings, zero numbers and returnFilter false.
     */
    public ProductSearchParam () {
    }

    /**
     * Sets only the search text, category, price range and paging. brand, deliveryArea, sortBy,
     * sortType and storeId stay null, and returnFilter stays false.
     */
    public ProductSearchParam (String keyword, String categoryId,
                               long priceFrom, long priceTo,
                               long pageNum, long pageSize) {
        this.keyword = keyword;
        this.categoryId = categoryId;
        this.priceFrom = priceFrom;
        this.priceTo = priceTo;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    public ProductSearchParam (String keyword, String categoryId,
                               long priceFrom, long priceTo,
                               String brand, String deliveryArea,
                               String sortBy, String sortType, boolean returnFilter,
                               long pageNum, long pageSize) {
        this.keyword = keyword;
        this.categoryId = categoryId;
        this.priceFrom = priceFrom;
        this.priceTo = priceTo;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.brand = brand;
        this.deliveryArea = deliveryArea;
        this.returnFilter = returnFilter;

        // An unlisted value is dropped rather than sent, so sortBy "name" is stored as null. The
        // list's contains uses equals, so a null argument matches nothing and also stays null.
        if (SORT_BY.contains(sortBy)) {
            this.sortBy = sortBy;
        } else {
            this.sortBy = null;
        }

        // Same check for the direction: "desc" is kept, but "DESC" becomes null because matching
        // is case-sensitive.
        if (SORT_TYPES.contains(sortType)) {
            this.sortType = sortType;
        } else {
            this.sortType = null;
        }
    }

    /**
     * Only the seven-argument constructor assigns storeId, and no getter or setter exists for it.
     */
    @Expose
    @SerializedName("storeId")
    private String storeId;

    /**
     * Unlike the eleven-argument constructor, this one never touches sortBy or sortType, so they
     * stay null. brand, deliveryArea and returnFilter also keep their defaults.
     */
    public ProductSearchParam(String keyword, String categoryId, String storeId, long priceFrom, long priceTo, long pageNum, long pageSize) {
        this.keyword = keyword;
        this.categoryId = categoryId;
        this.priceFrom = priceFrom;
        this.storeId = storeId;
        this.priceTo = priceTo;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public long getPriceFrom() {
        return priceFrom;
    }

    public void setPriceFrom(long priceFrom) {
        this.priceFrom = priceFrom;
    }

    public long getPriceTo() {
        return priceTo;
    }

    public void setPriceTo(long priceTo) {
        this.priceTo = priceTo;
    }

    public long getPageNum() {
        return pageNum;
    }

    public void setPageNum(long pageNum) {
        this.pageNum = pageNum;
    }

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public String getSortBy() {
        return sortBy;
    }

    /**
     * Applies the same whitelist as the constructor, so passing an unlisted value clears a sortBy
     * that was valid before.
     */
    public void setSortBy(String sortBy) {
        if (SORT_BY.contains(sortBy)) {
            this.sortBy = sortBy;
        } else {
            this.sortBy = null;
        }
    }

    public String getSortType() {
        return sortType;
    }

    /**
     * Passing an unlisted direction likewise resets sortType to null.
     */
    public void setSortType(String sortType) {
        if (SORT_TYPES.contains(sortType)) {
            this.sortType = sortType;
        } else {
            this.sortType = null;
        }
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public boolean getReturnFilter() {
        return returnFilter;
    }

    public void setReturnFilter(boolean returnFilter) {
        this.returnFilter = returnFilter;
    }

    public String getDeliveryArea() {
        return deliveryArea;
    }

    public void setDeliveryArea(String deliveryArea) {
        this.deliveryArea = deliveryArea;
    }
}
