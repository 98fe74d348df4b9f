/*
 * Holds one status entry of an order, read by Gson from JSON. Its timestamp is formatted for
 * display through Utils.formatTime.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.velvatec.core.Utils;

public class OrderStatusItem {
    @SerializedName("id")
    private long id;
    @SerializedName("order_id")
    private long orderId;
    @SerializedName("status")
    private String status;
    @SerializedName("date")
    private long date;

    @SerializedName("failed_reason")
    private List<String> failedReasons;

    public OrderStatusItem() {

    }

    /**
     * Builds an entry from status and date only. id and orderId stay 0 and failedReasons stays
     * null.
     */
    public OrderStatusItem(String status, long date) {
        this.status = status;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public long getDate() {
        return date;
    }

    /**
     * Multiplies date by 1000 before formatting, so date is treated as seconds. For example, date
     * 60 is passed on as 60000, and the fixed day/month/year pattern is used.
     */
    public String getDisplayDate() {
        return Utils.formatTime(date * 1000, "dd/MM/yyyy HH:mm:ss");
    }

    public String getDisplayDate(String format) {
        return Utils.formatTime(date * 1000, format);
    }

    public List<String> getFailedReasons() {
        return failedReasons;
    }

}
