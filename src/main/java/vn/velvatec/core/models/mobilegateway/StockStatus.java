/*
 * Stock state of a product read from JSON: whether it is in stock, from is_in_stock, and the
 * quantity, from qty. Only getters exist, so both values come from deserialization, and an absent
 * key leaves false or 0.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StockStatus implements Serializable {

    @SerializedName("is_in_stock")
    @Expose
    private boolean inStock;

    @SerializedName("qty")
    @Expose
    private int qty;

    public boolean isInStock() {
        return inStock;
    }

    public int getQty() {
        return qty;
    }

}
