package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A part of a product's price (the goods, the cash advance, a fee), with the keys of the Realm
 * model core.models.magento.SubItem. Held by the Serializable Product.
 */
public class SubItem implements Serializable {
    @SerializedName("price")
    @Expose
    private double price;

    @SerializedName("is_cash_advance")
    @Expose
    private boolean cashAdvance;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isCashAdvance() {
        return cashAdvance;
    }
}
