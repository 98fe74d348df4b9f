/*
 * Gson-mapped account record with its list of transactions, each carrying a type, an amount and a
 * date sent as a list of integers. The two date helpers read that list as year, month, day: one
 * rearranges it for display and one turns it into epoch milliseconds.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class TransactionModel implements Serializable {
    @SerializedName("id")
    private long id;

    @SerializedName("accountNo")
    private String accountNo;

    @SerializedName("transactions")
    private List<Transaction> transactions;

    public long getId() {
        return id;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public List<Transaction> getTransactions() {
        return transactions;
    }

    public class Transaction implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("transactionType")
        private TransactionType transactionType;
        /**
         * Index 0 is read as the year, 1 as the month counted from 1, and 2 as the day; both
         * helpers need at least three elements, or get throws IndexOutOfBoundsException.
         */
        @SerializedName("date")
        private List<Integer> date;
        @SerializedName("amount")
        private double amount;

        public long getId() {
            return id;
        }

        public TransactionType getTransactionType() {
            return transactionType;
        }

        public List<Integer> getDate() {
            return date;
        }

        public double getAmount() {
            return amount;
        }

        /**
         * Day/month/year order with no zero padding, so a list [Y, 3, 7] gives "7/3/Y".
         */
        public String getDateString() {
            return String.format("%s/%s/%s", date.get(2), date.get(1), date.get(0));
        }

        public long getDateMillis() {
            Calendar calendar = Calendar.getInstance();
            // The month is reduced by one because Calendar months start at 0.
            calendar.set(date.get(0), date.get(1) - 1, date.get(2), 0, 0, 0);
            // Calendar.set above leaves the current milliseconds in place, so they are cleared
            // here and two calls for the same day return equal values at local midnight.
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }
    }

    public class TransactionType implements Serializable {
        @SerializedName("id")
        private long id;

        @SerializedName("value")
        private String value;

        @SerializedName("deposit")
        private boolean deposit;

        public long getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public boolean isDeposit() {
            return deposit;
        }
    }
}
