/*
 * Read-only discount rule parsed from JSON by Gson. It has an id pair, a validity window, a target
 * product and an action given as an operator plus an amount. There are no setters or constructors,
 * so values arrive only through deserialization.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Discount implements Serializable{
    /**
     * Two named values for actionOperator. Nothing in this class compares against them or applies
     * the amount.
     */
    public static final String OPERATER_BY_FIX = "by_fixed";
    public static final String OPERATER_BY_PERCENT = "by_percent";
    @Expose
    @SerializedName("rule_id")
    private String ruleId;

    @Expose
    @SerializedName("rule_product_id")
    private String ruleProductId;

    @Expose
    @SerializedName("from_time")
    private long fromTime;

    @Expose
    @SerializedName("to_time")
    private long toTime;

    @Expose
    @SerializedName("product_id")
    private long productId;

    @Expose
    @SerializedName("action_operator")
    private String actionOperator;

    /**
     * Held as float, so the amount keeps about seven significant digits.
     */
    @Expose
    @SerializedName("action_amount")
    private float actionAmount;

    public String getRuleProductId() {
        return ruleProductId;
    }

    public String getRuleId() {
        return ruleId;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public long getProductId() {
        return productId;
    }

    public String getActionOperator() {
        return actionOperator;
    }

    public float getActionAmount() {
        return actionAmount;
    }
}
