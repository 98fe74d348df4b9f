/*
 * Gson maps each JSON entry of an order's status history onto these fields; the two-argument
 * constructor builds an entry locally from a status and a date, leaving id and orderId at 0 and
 * failedReasons null.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Timeline {
    @SerializedName("id")
    private long id;
    @SerializedName("order_id")
    private long orderId;
    @SerializedName("status")
    private Status status;
    @SerializedName("date")
    private long date;
    @SerializedName("failed_reason")
    private List<String> failedReasons;

    public Timeline() {
    }

    public Timeline(Status status, long date) {
        this.status = status;
        this.date = date;
    }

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
