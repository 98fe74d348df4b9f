/*
 * Holds one transaction as Gson reads it from JSON, and turns its date list into display text or
 * epoch milliseconds. @Parcel and the package-private fields let the Parceler wrapper copy it
 * field by field.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class MoviTransaction {
    @SerializedName("id")
    @Expose
    long id;

    @SerializedName("transactionType")
    @Expose
    MoviTransactionType transactionType;

    @SerializedName("amount")
    @Expose
    double amount;

    @SerializedName("date")
    @Expose
    List<Integer> date;

    public long getId() {
        return id;
    }

    public MoviTransactionType getTransactionType() {
        return transactionType;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Expects date as [year, month, day] with at least three entries. Prints them reversed with
     * slashes and no zero padding, so [y, m, d] becomes "d/m/y".
     */
    public String getDateString() {
        return String.format("%s/%s/%s", date.get(2), date.get(1), date.get(0));
    }

    /**
     * Uses the default time zone calendar. The month is 1-based in the list and 0-based in
     * Calendar, hence the minus one. The six-argument set keeps milliseconds from the current
     * time, so they are cleared to land exactly on midnight.
     */
    public long getDateMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.get(0), date.get(1) - 1, date.get(2), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
