/*
 * Device registration payload with two constructors that set different fields: one sets the
 * platform and device token, the other only the registration id. Whatever a constructor leaves
 * unset stays null and is dropped by Gson's default null handling.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationBody {


    @Expose @SerializedName("registrationId")
    private String registrationId;
    @Expose @SerializedName("platform")
    private String platform;
    @Expose @SerializedName("deviceToken")
    private String deviceToken;

    public NotificationBody(String platform, String deviceToken) {
        this.platform = platform;
        this.deviceToken = deviceToken;
    }

    public NotificationBody(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
