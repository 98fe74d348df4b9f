/*
 * Gson-mapped wrapper whose single field is the NotificationInfo under the notificationInfo key,
 * null when the JSON lacks that key.
 */
package vn.velvatec.member.models.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.member.models.NotificationInfo;

public class DataResponse implements Serializable {
    @SerializedName("notificationInfo")
    private NotificationInfo notificationInfo;

    public NotificationInfo getNotificationInfo() {
        return notificationInfo;
    }
}
