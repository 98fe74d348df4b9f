/*
 * Read-only stock flag and quantity bound to JSON keys is_in_stock and qty; missing keys leave
 * false and 0.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StockStatus implements Serializable {
    @Expose
    @SerializedName("is_in_stock")
    private boolean inStock;
    @Expose
    @SerializedName("qty")
    private int qty;

    public boolean isInStock() {
        return inStock;
    }

    public int getQty() {
        return qty;
    }
}
