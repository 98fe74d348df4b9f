/*
 * Collects the fields of a return request, which are filled through its setters and serialized by
 * Gson under keys equal to the field names. The sold-item ids are a list, so one request can cover
 * several items. The customer, store and address ids are longs that stay 0 until set, and the text
 * fields stay null.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RmaRequest {
    @SerializedName("customerId")
    private long customerId;
    /**
     * Keeps the caller's own list rather than a copy, so later edits to that list change what this
     * request holds.
     */
    @SerializedName("soItemId")
    private List<String> soItemId;
    @SerializedName("storeId")
    private long storeId;
    @SerializedName("icareAddressId")
    private long icareAddressId;
    @SerializedName("reason")
    private String reason;
    @SerializedName("desiredResolution")
    private String desiredResolution;
    @SerializedName("comment")
    private String comment;

    public long getCustomerId() {
        return customerId;
    }

    public List<String> getSoItemId() {
        return soItemId;
    }

    public long getStoreId() {
        return storeId;
    }

    public long getIcareAddressId() {
        return icareAddressId;
    }

    public String getReason() {
        return reason;
    }

    public String getDesiredResolution() {
        return desiredResolution;
    }

    public String getComment() {
        return comment;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setSoItemId(List<String> soItemId) {
        this.soItemId = soItemId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public void setIcareAddressId(long icareAddressId) {
        this.icareAddressId = icareAddressId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setDesiredResolution(String desiredResolution) {
        this.desiredResolution = desiredResolution;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
