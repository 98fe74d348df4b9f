/*
 * One loan entry inside Changes, made of a loan id, an installment number, an amount and a Tx
 * record, with plain getters and setters.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Loans {

    @Expose
    @SerializedName("loan_id")
    private long loanId;
    @Expose
    @SerializedName("installment")
    private long installment;
    /**
     * A long, so it holds only whole amounts.
     */
    @Expose
    @SerializedName("amount")
    private long amount;
    @Expose
    @SerializedName("tx")
    private Tx tx;

    public long getLoanId() {
        return loanId;
    }

    public void setLoanId(long loanId) {
        this.loanId = loanId;
    }

    public long getInstallment() {
        return installment;
    }

    public void setInstallment(long installment) {
        this.installment = installment;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public Tx getTx() {
        return tx;
    }

    public void setTx(Tx tx) {
        this.tx = tx;
    }
}
