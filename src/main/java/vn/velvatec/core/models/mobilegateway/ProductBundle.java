/*
 * Pairs a nested Product with its quantity in a bundle. Product.getTotalBundleProductPrice
 * multiplies the two for each entry, and both fields are filled only by Gson.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductBundle implements Serializable {

    @SerializedName("product_info")
    @Expose
    private Product productInfo;

    @SerializedName("product_quantity")
    @Expose
    private int quantity;

    public Product getProductInfo() {
        return productInfo;
    }

    public int getQuantity() {
        return quantity;
    }

}
