/*
 * Holds one stored push notification as three raw strings, read by Gson from the keys GCM, default
 * and date_time. It implements Serializable, so Java serialization can copy it.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationHistory implements Serializable {

    @SerializedName("GCM")
    @Expose
    private String gCM;
    @SerializedName("default")
    @Expose
    private String defaultMessage;
    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("date_time")
    @Expose
    private String dateTime;

    public String getGCM() {
        return gCM;
    }

    public void setGCM(String gCM) {
        this.gCM = gCM;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
