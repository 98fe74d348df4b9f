/*
 * Holds one option combination of a product as read by Gson: SKU, price and original price, option
 * values and titles keyed by string, insurance amount and a promotion marker. It implements
 * Serializable so it can travel through Java serialization, and insuranceAmount is the only field
 * with a setter.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class OptionMatrix implements Serializable {
    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("sku")
    @Expose
    private String sku;

    /**
     * The JSON key is "option_values", while the field and its getter use the singular name.
     */
    @SerializedName("option_values")
    @Expose
    private Map<String, String> optionValue;

    @SerializedName("price")
    @Expose
    private double price;

    @SerializedName("org_price")
    @Expose
    private double orgPrice;

    @SerializedName("option_titles")
    @Expose
    private Map<String, String> optionTitles;

    @SerializedName("insurance_amount")
    @Expose
    private double insuranceAmount;

    @SerializedName("is_promotion_buy_x_get_y")
    @Expose
    private int promotionBuyXGetY;

    public long getId() {
        return id;
    }

    public Map<String, String> getOptionValue() {
        return optionValue;
    }

    public String getSku() {
        return sku;
    }

    public double getPrice() {
        return price;
    }

    public double getOrgPrice() {
        return orgPrice;
    }

    /**
     * The server sends the promotion marker as an int. Any value above zero counts as true and
     * zero or a negative value as false, so 2 gives true.
     */
    public boolean isPromotionBuyXGetY() {
        return promotionBuyXGetY > 0;
    }

    public Map<String, String> getOptionTitles() {
        return optionTitles;
    }

    public double getInsuranceAmount()
    {
        return insuranceAmount;
    }

    public void setInsuranceAmount(double insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

}
