/*
 * Records one step in an order's history: the Status reached, its time as a long, and any failure
 * reasons. An entry is either filled by Gson or built directly through the two-argument
 * constructor.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Timeline {
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("order_id")
    private long orderId;
    @Expose
    @SerializedName("status")
    private Status status;

    public Timeline() {

    }

    /**
     * Builds an entry locally with only status and date, so id and orderId stay 0 and
     * failedReasons stays null.
     */
    public Timeline(Status status, long date) {
        this.status = status;
        this.date = date;
    }

    @Expose
    @SerializedName("date")
    private long date;
    @Expose
    @SerializedName("failed_reason")
    private List<String> failedReasons;

    public long getId() {
        return id;
    }

    public long getOrderId() {
        return orderId;
    }

    public Status getStatus() {
        return status;
    }

    public long getDate() {
        return date;
    }

    public List<String> getFailedReasons() {
        return failedReasons;
    }
}
