/*
 * Holds an installment summary for a client: loan, paid and balance totals, available and used
 * amounts for the credit and due limits, overdue days, and lists of upcoming repayments and past
 * repayment transactions. Gson fills it from JSON, and the @Parcel annotation with package-private
 * fields lets the companion MoviInstallment$$Parcelable read and write the fields directly. The
 * getters are read-only views, and no setters are present.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class MoviInstallment {

    @Expose
    @SerializedName("clientId")
    long clientId;

    /**
     * The amounts default to 0, so a key missing from the JSON reads as zero rather than failing.
     */
    @Expose
    @SerializedName("totalLoanAmount")
    double totalLoanAmount = 0;

    @Expose
    @SerializedName("totalLoanBalance")
    double totalLoanBalance = 0;

    @Expose
    @SerializedName("totalPaidAmount")
    double totalPaidAmount = 0;

    @Expose
    @SerializedName("totalUsingCreditAmount")
    double totalUsingCreditAmount = 0;

    @Expose
    @SerializedName("totalUsingDueAmount")
    double totalUsingDueAmount = 0;

    @Expose
    @SerializedName("availableCreditLimit")
    double availableCreditLimit = 0;

    @Expose
    @SerializedName("availableDueLimit")
    double availableDueLimit = 0;


    @Expose
    @SerializedName("overdueDays")
    int overdueDays;


    @SerializedName("nextRepayments")
    List<MoviNextRepayment> nextRepayments;

    @SerializedName("repaymentTransactions")
    List<MoviRepaymentTransaction> repaymentTransactions;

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

    public List<MoviNextRepayment> getNextRepayments() {
        return nextRepayments;
    }

    public List<MoviRepaymentTransaction> getRepaymentTransactions() {
        return repaymentTransactions;
    }

    public int getOverdueDays() {
        return overdueDays;
    }
}
