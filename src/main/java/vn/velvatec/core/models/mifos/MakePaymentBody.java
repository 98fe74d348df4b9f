/*
 * A request body pairing a savings amount with the ids of the loans to pay.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MakePaymentBody {

    @Expose
    @SerializedName("savingAmount")
    private double savingAmount;

    @Expose
    @SerializedName("loanIds")
    private List<Long> loanIds;

    /**
     * loanIds is kept by reference, not copied, so any change the caller makes to the list before
     * serialization is sent.
     */
    public MakePaymentBody(double savingAmount, List<Long> loanIds) {
        this.savingAmount = savingAmount;
        this.loanIds = loanIds;
    }
}
