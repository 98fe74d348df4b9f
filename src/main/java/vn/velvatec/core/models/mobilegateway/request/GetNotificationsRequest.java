/*
 * Filters notifications by type and a start date. Both are plain strings, so the date format is
 * whatever the caller passes and is not checked here.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetNotificationsRequest implements Serializable {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("fromDate")
    private String fromDate;

    public GetNotificationsRequest(String type, String fromDate) {
        this.type = type;
        this.fromDate = fromDate;
    }
}
