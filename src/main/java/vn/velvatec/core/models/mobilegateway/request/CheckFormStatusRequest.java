/*
 * Identifies a form by its id and type, together with the sending device's id. The constructor
 * fills all three fields, which Gson writes under the keys formId, formType and deviceId.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckFormStatusRequest implements Serializable {

    @Expose
    @SerializedName("formId")
    private String formId;

    @Expose
    @SerializedName("formType")
    private String formType;

    @Expose
    @SerializedName("deviceId")
    private String deviceId;

    public CheckFormStatusRequest(String formId, String formType, String deviceId) {
        this.formId = formId;
        this.formType = formType;
        this.deviceId = deviceId;
    }
}
