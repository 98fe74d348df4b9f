/*
 * Sends the device id under the key "DeviceId" with a capital D, so changing the key's case would
 * change the JSON the gateway receives.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetTransactionCodeRequest implements Serializable {

    @Expose
    @SerializedName("DeviceId")
    private String deviceId;

    public GetTransactionCodeRequest(String deviceId) {
        this.deviceId = deviceId;
    }
}
