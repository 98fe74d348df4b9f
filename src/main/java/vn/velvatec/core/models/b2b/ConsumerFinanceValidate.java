/*
 * Holds a validation result parsed from JSON, with separate Message values for cash advance and
 * cash loan plus a free-text message. The two Message fields have setters, while message has none
 * and is set only by deserialization.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConsumerFinanceValidate {
    @Expose
    @SerializedName("cashAdvance")
    private Message cashAdvance;

    @Expose
    @SerializedName("cashLoan")
    private Message cashLoan;

    @Expose
    @SerializedName("message")
    private String message;

    public ConsumerFinanceValidate() {
    }

    public Message getCashAdvance() {
        return cashAdvance;
    }

    public Message getCashLoan() {
        return cashLoan;
    }

    public String getMessage() {
        return message;
    }

    public void setCashAdvance(Message cashAdvance) {
        this.cashAdvance = cashAdvance;
    }

    public void setCashLoan(Message cashLoan) {
        this.cashLoan = cashLoan;
    }
}
