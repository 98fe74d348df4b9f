/*
 * Models a funding response read from JSON: whether it is allowed, which funding source applies, a
 * disbursement range, errors and several flags. The same class nests as fundingVendor entries, and
 * getFundingVendor(String) and getFundingVendorCode search those children by their
 * fundingSourceCode. Extra funding data can be read as a list or re-serialized into a JSON string.
 * setAllowed and setFundingSource return this so they can be chained.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;

public class Message implements Serializable {
    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("fundingSourceId")
    private long fundingSourceId;

    @Expose
    @SerializedName("fundingSourceCode")
    private String fundingSourceCode;

    @Expose
    @SerializedName("allowed")
    private boolean allowed;

    @Expose
    @SerializedName("disbursementsFrom")
    private String disbursementsFrom;

    @Expose
    @SerializedName("disbursementsTo")
    private String disbursementsTo;

    /**
     * Holds one nested Message per vendor. Unlike the other lists it has no initializer, so it is
     * null when the key is absent.
     */
    @Expose
    @SerializedName("fundingVendor")
    private List<Message> fundingVendor;

    @Expose
    @SerializedName("fundingExtraData")
    private List<KeyValue> fundingExtraData = new ArrayList<>();

    @Expose
    @SerializedName("errors")
    private List<String> errors = new ArrayList<>();

    @Expose
    @SerializedName("allowedPreOrder")
    private boolean allowedPreOrder;

    @Expose
    @SerializedName("payDayLoanValid")
    private boolean payDayLoanValid = true;

    @Expose
    @SerializedName("allowedInsurance")
    private int allowedInsurance;

    /**
     * Gson uses a no-arg constructor when one exists, so the field initializers run. When their
     * keys are missing, fundingExtraData and errors start as empty lists and payDayLoanValid
     * starts as true. An explicit JSON null still overwrites them.
     */
    public Message() {
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns fundingSourceCode, not fundingSourceId; the vendor lookups compare against this
     * code.
     */
    public String getFundingSource() {
        return fundingSourceCode;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public long getFundingSourceId() {
        return fundingSourceId;
    }

    /**
     * Returns this so calls can chain, for example new
     * Message().setAllowed(true).setFundingSource(code).
     */
    public Message setAllowed(boolean allowed){
        this.allowed = allowed;
        return this;
    }

    public Message setFundingSource(String fundingCode){
        this.fundingSourceCode = fundingCode;
        return this;
    }


    public String getDisbursementsFrom() {
        return disbursementsFrom;
    }

    public String getDisbursementsTo() {
        return disbursementsTo;
    }

    public List<Message> getFundingVendor() {
        return fundingVendor;
    }

    public Message getFundingVendor(String fundingType) {
        if (Utils.isNotEmpty(fundingVendor)) {
            for (Message item : fundingVendor) {
                // Matches each child's code without regard to case, and the first match wins: with
                // vendors coded "abc" and "ABC", asking for "Abc" returns the first. fundingType
                // must be non-null once the list passes the check, or equalsIgnoreCase throws
                // NullPointerException.
                if (fundingType.equalsIgnoreCase(item.getFundingSource()))
                    return item;
            }
        }
        return null;
    }


    public List<String> getFundingVendorCode() {
        // Builds a new list on each call, in vendor order, keeping duplicates and skipping codes
        // that Utils.isNotEmpty rejects. The result is empty rather than null when there are no
        // vendors.
        List<String> codes = new ArrayList<>();
        if (Utils.isNotEmpty(fundingVendor)) {
            for (Message item : fundingVendor) {
                if (Utils.isNotEmpty(item.fundingSourceCode)) {
                    codes.add(item.fundingSourceCode);
                }
            }
        }

        return codes;
    }

    public String getFundingExtraData() {
        if (Utils.isEmpty(fundingExtraData)) return null;
        // Uses a fresh default Gson, which does not require @Expose, so every non-transient field
        // of each KeyValue is written as an element of a JSON array. An empty list gives null
        // rather than "[]".
        return new Gson().toJson(fundingExtraData);
    }

    public List<KeyValue> getFundingExtraDataKeyValue() {
        return fundingExtraData;
    }

    public List<String> getErrors() {
        return errors;
    }

    public boolean isAllowedPreOrder() {
        return allowedPreOrder;
    }

    public boolean isPayDayLoanValid() {
        return payDayLoanValid;
    }

    public int getAllowedInsurance() {
        return allowedInsurance;
    }

    public void setAllowedInsurance(int allowedInsurance) {
        this.allowedInsurance = allowedInsurance;
    }
}
