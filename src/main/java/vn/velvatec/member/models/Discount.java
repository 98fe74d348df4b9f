/*
 * Read-only Gson model linking a rule to a product over a time window, with an operator string and
 * an amount.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Discount implements Serializable {
    /**
     * Two values that actionOperator can be compared against; nothing in this class reads them.
     */
    public static final String OPERATER_BY_FIX = "by_fixed";
    public static final String OPERATER_BY_PERCENT = "by_percent";

    /**
     * A JSON number such as 2 in the sample is read into this String field as the text 2.
     */
    @SerializedName(value = "rule_product_id")
    @Expose
    private String ruleProductId;

    @SerializedName(value = "rule_id")
    @Expose
    private String ruleId;

    @SerializedName(value = "from_time")
    @Expose
    private long fromTime;

    @SerializedName(value = "to_time")
    @Expose
    private long toTime;

    @SerializedName(value = "product_id")
    @Expose
    private long productId;

    @SerializedName(value = "action_operator")
    @Expose
    private String actionOperator;

    /**
     * A float; with by_percent the sample's 5 is stored as the raw amount, and no percentage or
     * fixed value is applied in this class.
     */
    @SerializedName(value = "action_amount")
    @Expose
    private float actionAmount;


    /**
     * rule_product_id : 2
     * rule_id : 2
     * from_time : 123
     * to_time : 789
     * product_id : 1
     * action_operator : by_percent
     * action_amount : 5
     */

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
