/*
 * Wraps the notification history list that Gson reads from the JSON key result; getResult returns
 * null when that key is absent.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.mobilegateway.MoviNotificationHistory;

public class GetNotificationsResponse implements Serializable {
    @SerializedName("result")
    @Expose
    private List<MoviNotificationHistory> result;

    public List<MoviNotificationHistory> getResult() {
        return result;
    }
}
