package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A part of a product's price (the goods, the cash advance). Plain Gson counterpart of the Realm
 * model core.models.magento.SubItem, with the same JSON keys; the cash-advance part's price is
 * set to the amount the customer picks.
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
