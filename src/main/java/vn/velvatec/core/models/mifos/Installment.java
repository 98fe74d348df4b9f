/*
 * Holds a client's loan and credit figures: amounts used, paid and still owed, due and credit
 * limits, overdue days, upcoming repayments and past repayment transactions. The fields are
 * package-private so Installment$$Parcelable can copy them directly, and it depends on exactly
 * this set of fields. There are getters only; values come from JSON or from a parcel.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Installment {

    @Expose
    @SerializedName("totalUsingDueAmount")
    double totalUsingDueAmount;

    @Expose
    @SerializedName("totalUsingCreditAmount")
    double totalUsingCreditAmount;

    @Expose
    @SerializedName("clientId")
    long clientId;

    @Expose
    @SerializedName("totalPaidAmount")
    double totalPaidAmount;

    /**
     * The explicit 0 matches the default for a double, so a JSON response without this key leaves
     * it at 0.
     */
    @Expose
    @SerializedName("totalLoanAmount")
    double totalLoanAmount = 0;

    @Expose
    @SerializedName("availableDueLimit")
    double availableDueLimit;

    @Expose
    @SerializedName("totalLoanBalance")
    double totalLoanBalance = 0;

    @SerializedName("nextRepayments")
    List<NextRepayment> nextRepayments;

    @SerializedName("repaymentTransactions")
    List<RepaymentTransaction> repaymentTransactions;

    @Expose
    @SerializedName("overdueDays")
    int overdueDays;

    @Expose
    @SerializedName("availableCreditLimit")
    double availableCreditLimit;

    public long getClientId() {
        return clientId;
    }

    public double getTotalLoanAmount() {
        return totalLoanAmount;
    }

    public double getTotalLoanBalance() {
        return totalLoanBalance;
    }

    public double getTotalPaidAmount() {
        return totalPaidAmount;
    }

    public double getTotalUsingDueAmount() {
        return totalUsingDueAmount;
    }

    public double getTotalUsingCreditAmount() {
        return totalUsingCreditAmount;
    }

    public double getAvailableCreditLimit() {
        return availableCreditLimit;
    }

    public double getAvailableDueLimit() {
        return availableDueLimit;
    }

    public List<NextRepayment> getNextRepayments() {
        return nextRepayments;
    }

    public List<RepaymentTransaction> getRepaymentTransactions() {
        return repaymentTransactions;
    }

    public int getOverdueDays() {
        return overdueDays;
    }
}
