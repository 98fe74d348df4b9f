/*
 * Groups a savings account and an installment summary decoded from JSON, each in its own
 * Serializable inner type. The installment holds running totals and remaining limits, plus lists
 * of upcoming repayments and past repayment transactions. Their times arrive as lists of integers,
 * which the repayment types turn into short text or epoch milliseconds by position, so each list
 * must hold enough elements for the indexes read.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class SummaryModel implements Serializable {
    @Expose
    @SerializedName("savingsAccount")
    private SavingsAccount savingsAccount;
    @Expose
    @SerializedName("installment")
    private Installment installment;

    public Installment getInstallment() {
        return installment;
    }

    public SavingsAccount getSavingsAccount() {
        return savingsAccount;
    }

    public class SavingsAccount implements Serializable {
        @SerializedName("id")
        private long id;
        @Expose
        @SerializedName("summary")
        private Summary summary;

        public Summary getSummary() {
            return summary;
        }

        public long getId() {
            return id;
        }
    }

    public class Summary implements Serializable {
        @Expose
        @SerializedName("accountBalance")
        private double accountBalance;

        public double getAccountBalance() {
            return accountBalance;
        }
    }

    public class Installment implements Serializable {
        @Expose
        @SerializedName("clientId")
        private long clientId;
        @Expose
        @SerializedName("totalLoanAmount")
        private double totalLoanAmount = 0;
        @Expose
        @SerializedName("totalLoanBalance")
        private double totalLoanBalance = 0;
        @Expose
        @SerializedName("totalPaidAmount")
        private double totalPaidAmount = 0;
        @Expose
        @SerializedName("totalUsingCreditAmount")
        private double totalUsingCreditAmount = 0;
        @Expose
        @SerializedName("totalUsingDueAmount")
        private double totalUsingDueAmount = 0;
        @Expose
        @SerializedName("availableCreditLimit")
        private double availableCreditLimit = 0;
        @Expose
        @SerializedName("availableDueLimit")
        private double availableDueLimit = 0;
        @SerializedName("nextRepayments")
        private List<NextRepayment> nextRepayments;
        @SerializedName("repaymentTransactions")
        private List<RepaymentTransaction> repaymentTransactions;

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
    }

    public class NextRepayment implements Serializable {
        @SerializedName("loanId")
        private long loanId;
        @SerializedName("duedate")
        private List<Integer> dueDate;
        @SerializedName("amount")
        private double amount;

        public List<Integer> getDueDate() {
            return dueDate;
        }

        public long getLoanId() {
            return loanId;
        }

        public double getAmount() {
            return amount;
        }

        /**
         * Prints the second element, a slash, then the first, so [2024, 3, 15] gives 3/2024; fewer
         * than two elements throws IndexOutOfBoundsException, and a null list throws
         * NullPointerException.
         */
        public String getDueDateString() {
            return String.format("%s/%s", dueDate.get(1), dueDate.get(0));
        }
    }

    public class RepaymentTransaction implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("amount")
        private double amount;
        /**
         * Serialized as paymentDate even though the field is named dueDate.
         */
        @SerializedName("paymentDate")
        private List<Integer> dueDate;

        public List<Integer> getDueDate() {
            return dueDate;
        }

        public long getId() {
            return id;
        }

        public double getAmount() {
            return amount;
        }

        /**
         * Reads the three elements in reverse, so [2024, 3, 15] gives 15/3/2024; the list needs at
         * least three elements.
         */
        public String getPaymentDateString() {
            return String.format("%s/%s/%s", dueDate.get(2), dueDate.get(1), dueDate.get(0));
        }

        /**
         * Calendar months count from 0, hence the minus one: month 3 becomes index 2, which is
         * March. The time is set to midnight in the device's default time zone.
         */
        public long getPaymentDateMillis() {
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient by default, so a day past the end of the month rolls into the
            // next month instead of failing.
            calendar.set(dueDate.get(0), dueDate.get(1) - 1, dueDate.get(2), 0, 0, 0);
            // The six-value set leaves the milliseconds taken from the current time, so this line
            // zeroes them; without it, two calls for the same day could differ.
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }
    }
}
