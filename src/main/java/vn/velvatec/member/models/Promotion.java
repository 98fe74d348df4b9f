/*
 * Read-only Gson model of one promotion rule. It has an id taken from "rule_id", a name, a
 * description, an end value "to_date" and an optional buy-x-get-y pair of products.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Promotion {

    @Expose
    @SerializedName("rule_id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("to_date")
    private long toDate;

    /**
     * Stays null when the payload has no "buy_x_get_y" key, so callers must check it before
     * reading productX or productY.
     */
    @Expose
    @SerializedName("buy_x_get_y")
    private BuyXGetY buyXGetY;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getToDate() {
        return toDate;
    }

    public BuyXGetY getBuyXGetY() {
        return buyXGetY;
    }

    /**
     * This is a non-static inner class, so code outside Promotion that creates one needs an
     * enclosing Promotion instance.
     */
    public class BuyXGetY {

        @Expose
        @SerializedName("product_x")
        private Product productX;

        @Expose
        @SerializedName("product_y")
        private Product productY;

        public Product getProductX() {
            return productX;
        }

        public Product getProductY() {
            return productY;
        }
    }
}
