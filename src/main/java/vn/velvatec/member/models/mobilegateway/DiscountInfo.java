package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One discount applied to a calculated order (MoviOrderSummary). The entry whose applied code is
 * the order's coupon code is the one shown as the promotion.
 */
public class DiscountInfo implements Serializable {
    @SerializedName("applied_code")
    @Expose
    private String appliedCode;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("discount_amount")
    @Expose
    private double discountAmount;

    public String getAppliedCode() {
        return appliedCode;
    }

    public String getName() {
        return name;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }
}
