package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

/**
 * An upcoming repayment of one order, the MOVI twin of mifos.NextRepayment. Fields stay
 * package-private so MoviNextRepayment$$Parcelable can read and write them directly.
 */
@Parcel
public class MoviNextRepayment {
    @Expose
    @SerializedName("amount")
    double amount;

    /**
     * Read as [year, month, day] with a 1-based month.
     */
    @Expose
    @SerializedName("duedate")
    List<Integer> dueDate;

    @Expose
    @SerializedName("loanId")
    long loanId;

    /**
     * Order number of the order this repayment belongs to; its detail is fetched with it.
     */
    @Expose
    @SerializedName("orderId")
    String orderId;

    public double getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Day/month/year without zero padding: [y, 3, 7] gives "7/3/y". A null list or one shorter
     * than three throws.
     */
    public String getDueDateString() {
        return String.format("%s/%s/%s", dueDate.get(2), dueDate.get(1), dueDate.get(0));
    }

    /**
     * Local midnight of the due date.
     */
    public Date getDueDateAsDate() {
        return new Date(getDueDateToCompare());
    }

    /**
     * The due date in milliseconds at local midnight, so repayments compare by day.
     */
    public long getDueDateToCompare() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence the minus one.
        calendar.set(dueDate.get(0), dueDate.get(1) - 1, dueDate.get(2), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
