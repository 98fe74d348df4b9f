/*
 * Describes one section of a product listing: either a titled list of products, or a category plus
 * a filter. The type field tells the two apart using PRODUCTS or CATEGORIES.
 */
package vn.velvatec.member.models;

import java.util.List;

public class NewProduct {

    public static final int PRODUCTS = 0;
    public static final int CATEGORIES = 1;
    private String title;
    /**
     * Starts as PRODUCTS, so only the first constructor can set another type; with the other two
     * constructors, a different type needs setType.
     */
    private int type = PRODUCTS;
    private List<Product> data;

    private ProductCategory productCategory;
    private ProductFilter productFilter;
    private int categoryType;

    /**
     * Builds a section from a category and a filter; data stays null until setData is called.
     */
    public NewProduct(String title, int type, ProductCategory category, ProductFilter productFilter, int categoryType) {
        this.title = title;
        this.type = type;
        this.productCategory = category;
        this.productFilter = productFilter;
        this.categoryType = categoryType;
    }

    /**
     * Section with its products already in hand; type keeps its PRODUCTS default, and category and
     * filter stay null.
     */
    public NewProduct(String title, List<Product> data) {
        this.title = title;
        this.data = data;
    }

    /**
     * Untitled section: title stays null and type stays PRODUCTS.
     */
    public NewProduct(ProductCategory category, ProductFilter productFilter) {
        this.productCategory = category;
        this.productFilter = productFilter;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public List<Product> getData() {
        return data;
    }

    public void setData(List<Product> data) {
        this.data = data;
    }

    public ProductCategory getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(ProductCategory productCategory) {
        this.productCategory = productCategory;
    }

    public ProductFilter getProductFilter() {
        return productFilter;
    }

    public void setProductFilter(ProductFilter productFilter) {
        this.productFilter = productFilter;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }
}
