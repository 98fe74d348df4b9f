/*
 * Per-country configuration entry that ClientParams finds by matching country while ignoring case,
 * then reads for the deposit limit, milestone days and credit-limit product. Every getter returns
 * its field as parsed except getPhonePrefix, which supplies a fallback.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DecisionTable {
    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("bundle_saving")
    private double bundleSaving;

    @Expose
    @SerializedName("icare_member_startup_question")
    private String startupQuestion;

    @Expose
    @SerializedName("happy_message_add_days")
    private int happyMessageAddDays;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("max_deposit")
    private double maxDeposit;

    /**
     * List of CashAdvanceFee records under cash_advance_fees; it is null when the key is missing.
     */
    @Expose
    @SerializedName("cash_advance_fees")
    private List<CashAdvanceFee> cashAdvanceFees;

    @Expose
    @SerializedName("credit_limit_product")
    private CreditLimitProductConfig creditLimitProductConfig;

    @Expose
    @SerializedName("phone_prefix")
    private String phonePrefix;

    public String getCountry() {
        return country;
    }

    public String getValue() {
        return value;
    }

    public double getBundleSaving() {
        return bundleSaving;
    }

    public String getStartupQuestion() {
        return startupQuestion;
    }

    public int getHappyMessageAddDays() {
        return happyMessageAddDays;
    }

    public double getMaxDeposit() {
        return maxDeposit;
    }

    /**
     * Example: a missing phone_prefix key or an explicit null gives "84", while a parsed "66" is
     * returned unchanged.
     */
    public String getPhonePrefix() {
        return phonePrefix == null ? "84" : phonePrefix;
    }

    public List<CashAdvanceFee> getCashAdvanceFees() {
        return cashAdvanceFees;
    }

    public CreditLimitProductConfig getCreditLimitProductConfig() {
        return creditLimitProductConfig;
    }
}
