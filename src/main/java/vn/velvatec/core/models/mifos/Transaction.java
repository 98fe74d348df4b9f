/*
 * Holds one transaction record parsed from JSON by Gson and carried between components by
 * Transaction$$Parcelable, with helpers that turn the date list into text or epoch milliseconds.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Transaction {
    /**
     * Fields are package-private so Transaction$$Parcelable can read and set them directly.
     */
    @SerializedName("id") @Expose  long id;
    @SerializedName("transactionType") @Expose TransactionType transactionType;
    @SerializedName("amount") @Expose double amount;
    /**
     * Both helpers below read index 0 as year, 1 as month and 2 as day.
     */
    @SerializedName("date") @Expose List<Integer> date;

    public long getId() {
        return id;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public double getAmount() {
        return amount;
    }

    public String getDateString(){
        // Reverses the order to day/month/year with no zero padding. For example, elements [y, 3,
        // 7] give "7/3/y".
        return String.format("%s/%s/%s", date.get(2), date.get(1), date.get(0));
    }

    /**
     * Builds local midnight of that day in the default time zone.
     */
    public long getDateMillis(){
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence the -1.
        cal.set(date.get(0), date.get(1) -1, date.get(2), 0, 0, 0);
        // Calendar.set with six fields keeps the milliseconds from getInstance, so clearing them
        // makes equal dates give equal results.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

}
