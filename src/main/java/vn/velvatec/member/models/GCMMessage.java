/*
 * Mirrors a push message with a notification part and a data part. Gson fills them from the
 * notification and data keys into GCMNotification and PushNotification objects, and either is null
 * when its key is missing.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GCMMessage implements Serializable {
    @SerializedName("notification")
    @Expose
    private GCMNotification notification;

    @SerializedName("data")
    @Expose
    private PushNotification data;

    public GCMNotification getNotification() {
        return notification;
    }

    public void setNotification(GCMNotification notification) {
        this.notification = notification;
    }

    public PushNotification getData() {
        return data;
    }

    public void setData(PushNotification data) {
        this.data = data;
    }
}
