/*
 * Carries a device's push registration: platform, device token and customer id, set once in the
 * constructor and sent by Gson under keys matching the field names.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushNotificationRequest implements Serializable {

    @Expose
    @SerializedName("platform")
    private String platform;

    @Expose
    @SerializedName("deviceToken")
    private String deviceToken;

    @Expose
    @SerializedName("customerId")
    private String customerId;

    /**
     * No getters or setters exist, so these three values cannot change after construction.
     */
    public PushNotificationRequest(String platform, String deviceToken, String customerId) {
        this.platform = platform;
        this.deviceToken = deviceToken;
        this.customerId = customerId;
    }
}
