/*
 * Pairs a search keyword with a product category. Both fields carry @Expose without
 * @SerializedName, so their JSON keys are the field names. The empty constructor lets a parser
 * build the object, and the setters or the two-argument constructor fill it in code.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;

public class SearchRecent {
    @Expose
    private String keyword;
    @Expose
    private ProductCategory productCategory;

    public SearchRecent() {
    }

    public SearchRecent(String keyword, ProductCategory productCategory) {
        this.keyword = keyword;
        this.productCategory = productCategory;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public ProductCategory getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(ProductCategory productCategory) {
        this.productCategory = productCategory;
    }
}
