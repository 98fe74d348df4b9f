/*
 * Describes one purchasable option combination: its id, SKU, prices, insurance amount, and the
 * option ids and titles that pick it out.
 */
package vn.velvatec.member.models;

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
    @SerializedName("price")
    @Expose
    private double price;
    @SerializedName("org_price")
    @Expose
    private double orgPrice;
    /**
     * Gson reads the JSON object keys as strings and converts them to Long, so {"12":34} yields an
     * entry mapping 12L to 34L.
     */
    @SerializedName("option_values")
    @Expose
    private Map<Long, Long> optionValue;
    @SerializedName("option_titles")
    @Expose
    private Map<String, String> optionTitles;
    /**
     * Raw integer flag; read it through isPromotionBuyXGetY.
     */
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
        return sku;
    }

    public double getPrice() {
        return price;
    }

    public double getOrgPrice() {
        return orgPrice;
    }
    /**
     * True for any positive flag, so 1 or 2 give true, while 0, a missing key or a negative value
     * give false.
     */
    public boolean isPromotionBuyXGetY(){
        return promotionBuyXGetY > 0;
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
