/*
 * Holds one flexible cash-advance product as sent by the server: amount range and step, tenor
 * range and step, rates, insurance settings, block list and funding flags. Four local fields
 * (amount, selected amount, selected tenure, fee) track a user's choice and are marked by @Expose
 * to stay out of JSON. All values are plain fields with getters and setters. Nothing here checks
 * ranges or ties one field to another, so callers must keep, for example, minAmount no greater
 * than maxAmount.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FlexibleCashAdvanceProduct implements Serializable, Cloneable {
    @Expose
    @SerializedName("min_amount")
    private int minAmount;

    @Expose
    @SerializedName("max_amount")
    private int maxAmount;

    @Expose
    @SerializedName("amount_step")
    private int amountStep;

    @Expose
    @SerializedName("max_tenor")
    private int maxTenor;

    @Expose
    @SerializedName("min_tenor")
    private int minTenor;

    @Expose
    @SerializedName("max_amount_allowed_one_tenor")
    private int maxAmountAllowedOneTenor;

    @Expose
    @SerializedName("min_principal_tenor")
    private int minPrincipalTenor;

    /**
     * Null when the key is absent from the JSON; the getter hands back this same list, so changes
     * made through it show in this object.
     */
    @Expose
    @SerializedName("rates")
    private List<Float> rates;

    @Expose
    @SerializedName("sku")
    private String sku;

    /**
     * Stored as a double while rates uses Float, so the two kinds of rate differ in precision.
     */
    @Expose
    @SerializedName("insurance_rate")
    private double insuranceRate;

    @Expose
    @SerializedName("min_insurance_tenor")
    private int minInsuranceTenor;

    /**
     * Null when block_list is absent, so callers that loop over it must check first.
     */
    @Expose
    @SerializedName("block_list")
    private List<BlockList> blockList;

    /**
     * Gson builds this class through its implicit no-argument constructor, so this initializer
     * runs and a payload without tenor_step leaves the step at 1 instead of 0.
     */
    @Expose
    @SerializedName("tenor_step")
    private int tenorStep = 1;

    @Expose
    @SerializedName("ca_funding_source")
    private String caFundingSource;

    /**
     * Gson maps is_auto_banking and is_allowed_insurance onto these flags; a missing key leaves
     * false.
     */
    @Expose
    @SerializedName("is_auto_banking")
    private boolean isAutoBanking;

    @Expose
    @SerializedName("is_allowed_insurance")
    private boolean isAllowedInsurance;

    @Expose(serialize = false, deserialize = false)
    private int amount;

    @Expose(serialize = false, deserialize = false)
    private int selectedAmount;

    @Expose(serialize = false, deserialize = false)
    private int selectedTenure;

    @Expose(serialize = false, deserialize = false)
    private int fee;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public int getAmountStep() {
        return amountStep;
    }

    public void setAmountStep(int amountStep) {
        this.amountStep = amountStep;
    }

    public int getMinTenor() {
        return minTenor;
    }

    public void setMinTenor(int minTenor) {
        this.minTenor = minTenor;
    }

    public int getMaxTenor() {
        return maxTenor;
    }

    public void setMaxTenor(int maxTenor) {
        this.maxTenor = maxTenor;
    }

    public int getMinPrincipalTenor() {
        return minPrincipalTenor;
    }

    public void setMinPrincipalTenor(int minPrincipalTenor) {
        this.minPrincipalTenor = minPrincipalTenor;
    }

    public int getMaxAmountAllowedOneTenor() {
        return maxAmountAllowedOneTenor;
    }

    public void setMaxAmountAllowedOneTenor(int maxAmountAllowedOneTenor) {
        this.maxAmountAllowedOneTenor = maxAmountAllowedOneTenor;
    }

    public List<Float> getRates() {
        return rates;
    }

    public void setRates(List<Float> rates) {
        this.rates = rates;
    }

    public boolean isAllowedInsurance() {
        return isAllowedInsurance;
    }

    public void setAllowedInsurance(boolean allowedInsurance) {
        isAllowedInsurance = allowedInsurance;
    }

    public double getInsuranceRate() {
        return insuranceRate;
    }

    public void setInsuranceRate(double insuranceRate) {
        this.insuranceRate = insuranceRate;
    }

    public int getMinInsuranceTenor() {
        return minInsuranceTenor;
    }

    public void setMinInsuranceTenor(int minInsuranceTenor) {
        this.minInsuranceTenor = minInsuranceTenor;
    }

    public String getCaFundingSource() {
        return caFundingSource;
    }

    public void setCaFundingSource(String caFundingSource) {
        this.caFundingSource = caFundingSource;
    }

    public boolean isAutoBanking() {
        return isAutoBanking;
    }

    public void setAutoBanking(boolean autoBanking) {
        isAutoBanking = autoBanking;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * amount and selectedAmount are separate fields; setting one does not change the other.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getSelectedAmount() {
        return selectedAmount;
    }

    public void setSelectedAmount(int selectedAmount) {
        this.selectedAmount = selectedAmount;
    }

    public int getSelectedTenure() {
        return selectedTenure;
    }

    public void setSelectedTenure(int selectedTenure) {
        this.selectedTenure = selectedTenure;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public List<BlockList> getBlockList() {
        return blockList;
    }

    public void setBlockList(List<BlockList> blockList) {
        this.blockList = blockList;
    }

    public int getTenorStep() {
        return tenorStep;
    }

    public void setTenorStep(int tenorStep) {
        this.tenorStep = tenorStep;
    }
}
