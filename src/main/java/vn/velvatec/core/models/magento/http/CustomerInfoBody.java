/*
 * Flat payload describing a customer session: customer and order ids, device name and id, OS and
 * app versions, a latitude and longitude pair, and a membership confirmation flag. Every field is
 * a boxed type, so any argument passed as null is omitted rather than sent as 0.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerInfoBody {

    @Expose @SerializedName("customerId")
    private Long customerId;
    @Expose @SerializedName("deviceId")
    private String deviceId;
    @Expose @SerializedName("deviceName")
    private String deviceName;
    @Expose @SerializedName("osVersion")
    private String osVersion;
    @Expose @SerializedName("appVersion")
    private String appVersion;
    @Expose @SerializedName("orderId")
    private Long orderId;
    @Expose @SerializedName("lat")
    private Double lat;
    /**
     * The Java field is lng, but it is sent under the JSON key "long".
     */
    @Expose @SerializedName("long")
    private Double lng;
    @Expose @SerializedName("isIcareMemberConfirm")
    private Integer isIcareMemberConfirm;

    public CustomerInfoBody(Long customerId, String deviceId, String deviceName, String osVersion, String appVersion, Long orderId, Double lat, Double lng, Integer isIcareMemberConfirm) {
        this.customerId = customerId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.orderId = orderId;
        this.lat = lat;
        this.lng = lng;
        this.isIcareMemberConfirm = isIcareMemberConfirm;
    }
}
