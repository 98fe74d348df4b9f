/*
 * Bounds for a credit-limit product, parsed from a DecisionTable's credit_limit_product object: an
 * amount range with a step, an installment range and a fund id. The getters return the parsed
 * numbers unchanged, and a missing key leaves 0, so an absent step_amount reads as 0.0.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreditLimitProductConfig {

    @Expose
    @SerializedName("min_amount")
    private double minAmount;

    @Expose
    @SerializedName("max_amount")
    private double maxAmount;

    @Expose
    @SerializedName("min_installment")
    private int minInstallment;

    @Expose
    @SerializedName("max_installment")
    private int maxInstallment;

    @Expose
    @SerializedName("step_amount")
    private double stepAmount;

    @Expose
    @SerializedName("fund_id")
    private long fundId;

    public double getMinAmount() {
        return minAmount;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public int getMinInstallment() {
        return minInstallment;
    }

    public int getMaxInstallment() {
        return maxInstallment;
    }

    public double getStepAmount() {
        return stepAmount;
    }

    public long getFundId() {
        return fundId;
    }
}
