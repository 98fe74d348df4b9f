/*
 * Names one push registration to remove by its registration id, sent under the key registrationId
 * and fixed at construction.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnregisterPushNotificationRequest implements Serializable {

    @Expose
    @SerializedName("registrationId")
    private String registrationId;

    public UnregisterPushNotificationRequest(String registrationId) {
        this.registrationId = registrationId;
    }
}
