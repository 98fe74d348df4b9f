/*
 * Notification entry with an id, a GCM payload string, a default message and a date-time string;
 * it can come from Gson or be built with either constructor.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MoviNotificationHistory implements Serializable {
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("GCM")
    @Expose
    private String GCM;
    /**
     * default is a Java keyword, so the JSON key is bound to a field with another name.
     */
    @SerializedName("default")
    @Expose
    private String defaultMessage;
    @SerializedName("date_time")
    @Expose
    private String dateTime;

    /**
     * Leaves id at 0, the same value a parsed entry gets when its JSON lacks an id.
     */
    public MoviNotificationHistory(String GCM, String defaultMessage, String dateTime) {
        this.GCM = GCM;
        this.defaultMessage = defaultMessage;
        this.dateTime = dateTime;
    }

    /**
     * The int id widens to the long field.
     */
    public MoviNotificationHistory(String GCM, String defaultMessage, String dateTime, int id) {
        this.GCM = GCM;
        this.defaultMessage = defaultMessage;
        this.dateTime = dateTime;
        this.id = id;
    }


    public String getGCM() {
        return GCM;
    }

    public void setGCM(String GCM) {
        this.GCM = GCM;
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

    public long getId() {
        return id;
    }
}
