/*
 * Holds one deposit payment record that Gson fills from JSON through the @SerializedName keys. It
 * is Serializable, so a parsed instance can be passed whole as a Java-serialized value. Nothing
 * outside can change the fields, so their values come only from deserialization.
 * getTransactionDate is the one getter that changes its field, scaling it by 1000, while
 * creationTime and updateTime come back as stored.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DepositPayment implements Serializable {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("user_id")
    @Expose
    private long userId;

    @SerializedName("note")
    @Expose
    private String note;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("payment_type")
    @Expose
    private String paymentType;

    @SerializedName("transaction_date")
    @Expose
    private long transactionDate;

    @SerializedName("transaction_amount")
    @Expose
    private double transactionAmount;

    @SerializedName("payer_name")
    @Expose
    private String payerName;

    @SerializedName("bank")
    @Expose
    private String bank;

    @SerializedName("deposit_account_id")
    @Expose
    private long depositAccountId;

    @SerializedName("creation_time")
    @Expose
    private long creationTime;

    @SerializedName("update_time")
    @Expose
    private long updateTime;

    @SerializedName("fee_amount")
    @Expose
    private double feeAmount;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public double getFeeAmount() {
        return feeAmount;
    }

    /**
     * Multiplies the stored value by 1000 in long arithmetic, so a stored 42 comes back as 42000;
     * a caller comparing this with getCreationTime or getUpdateTime gets values on different
     * scales.
     */
    public long getTransactionDate() {
        return transactionDate * 1000L;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public long getDepositAccountId() {
        return depositAccountId;
    }

    public String getBank() {
        return bank;
    }

    public String getNote() {
        return note;
    }

    public String getPayerName() {
        return payerName;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getStatus() {
        return status;
    }
}
