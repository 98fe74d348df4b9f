/*
 * Holds one product option entry read by Gson: a title map, a long-to-long value map, and the sku,
 * prices, promotion flag and insurance amount for that entry. Only insuranceAmount can be changed
 * after parsing.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class ProductOption implements Serializable {

    @SerializedName("option_titles")
    @Expose
    private Map<String, String> optionTitles;

    /**
     * JSON object keys arrive as strings, and Gson converts them to Long for this map.
     */
    @SerializedName("option_values")
    @Expose
    private Map<Long, Long> optionValue;

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("sku")
    @Expose
    private String sku;

    @SerializedName("org_price")
    @Expose
    private double orgPrice;

    @SerializedName("price")
    @Expose
    private double price;

    @SerializedName("is_promotion_buy_x_get_y")
    @Expose
    private int promotionBuyXGetY;

    @SerializedName("insurance_amount")
    @Expose
    private double insuranceAmount;

    public long getId() {
        return id;
    }

    public Map<Long, Long> getOptionValue() {
        return optionValue;
    }

    public String getSku() {
        return this.sku;
    }

    public double getPrice() {
        return this.price;
    }

    public double getOrgPrice() {
        return this.orgPrice;
    }

    /**
     * The JSON gives an int, and any positive value counts as true: 1 is true, while 0 is false.
     */
    public boolean isPromotionBuyXGetY() {
        return this.promotionBuyXGetY > 0;
    }

    public Map<String, String> getOptionTitles() {
        return optionTitles;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(double insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }
}
