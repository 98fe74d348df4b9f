/*
 * Gson-mapped pair of a product and how many of it a bundle holds.
 * Product.getTotalBundleProductPrice multiplies the two; there are no setters, so values come only
 * from JSON.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductBundle implements Serializable {
    @Expose
    @SerializedName("product_info")
    private Product productInfo;

    @Expose
    @SerializedName("product_quantity")
    private int quantity;

    public Product getProductInfo() {
        return productInfo;
    }

    public int getQuantity() {
        return quantity;
    }
}
