/*
 * A request body for a payment: amount, note, external id, transaction date with its date pattern,
 * routing code and payment type id. It can be filled by the all-argument constructor, or created
 * empty and filled by setters. Nothing is validated or derived.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MPOSPaymentBody {

    /**
     * A long, so amounts are whole numbers, and it is serialized even when it is 0.
     */
    @Expose
    @SerializedName("transactionAmount")
    private long transactionAmount;
    @Expose
    @SerializedName("note")
    private String note;
    @Expose
    @SerializedName("externalId")
    private String externalId;
    /**
     * Kept as text next to dateFormat. The class never parses it, so the two must agree before the
     * body is sent.
     */
    @Expose
    @SerializedName("transactionDate")
    private String transactionDate;
    @Expose
    @SerializedName("dateFormat")
    private String dateFormat;
    @Expose
    @SerializedName("routingCode")
    private String routingCode;
    /**
     * Primitive, so a body created with the empty constructor sends 0 unless setPaymentTypeId is
     * called.
     */
    @Expose
    @SerializedName("paymentTypeId")
    private long paymentTypeId;

    /**
     * Leaves both numeric fields at 0 and every string null; the setters fill them afterward.
     */
    public MPOSPaymentBody() {
    }

    public MPOSPaymentBody(long transactionAmount, String note, String externalId, String transactionDate, String dateFormat, String routingCode, long paymentTypeId) {
        this.transactionAmount = transactionAmount;
        this.note = note;
        this.externalId = externalId;
        this.transactionDate = transactionDate;
        this.dateFormat = dateFormat;
        this.routingCode = routingCode;
        this.paymentTypeId = paymentTypeId;
    }

    public long getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(long transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getRoutingCode() {
        return routingCode;
    }

    public void setRoutingCode(String routingCode) {
        this.routingCode = routingCode;
    }

    public long getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(long paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }
}
