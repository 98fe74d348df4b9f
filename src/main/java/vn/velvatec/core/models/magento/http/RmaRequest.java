/*
 * Flat return request naming the customer, store and address ids, the item ids to return in
 * soItemId, and the reason, desired resolution and comment strings.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RmaRequest {

    @Expose @SerializedName("customerId")
    private long customerId;
    /**
     * Holds the caller's list itself rather than a copy, so changing that list before
     * serialization changes what is sent; a null list omits the key.
     */
    @Expose @SerializedName("soItemId")
    private List<String> soItemId;
    @Expose @SerializedName("storeId")
    private long storeId;
    @Expose @SerializedName("icareAddressId")
    private long icareAddressId;
    @Expose @SerializedName("reason")
    private String reason;
    @Expose @SerializedName("desiredResolution")
    private String desiredResolution;
    @Expose @SerializedName("comment")
    private String comment;

    public RmaRequest(long customerId, List<String> soItemId, long storeId, long icareAddressId, String reason, String desiredResolution, String comment) {
        this.customerId = customerId;
        this.soItemId = soItemId;
        this.storeId = storeId;
        this.icareAddressId = icareAddressId;
        this.reason = reason;
        this.desiredResolution = desiredResolution;
        this.comment = comment;
    }
}
