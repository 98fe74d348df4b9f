/*
 * Submits organization id, phone, social id and device id, plus an optional is_skip_ocr_ekyc flag;
 * three keys are snake_case while deviceId is camelCase, so the names are not interchangeable.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubmitPackageRequest implements Serializable {

    @Expose
    @SerializedName("organization_id")
    private String organizationId;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("social_id")
    private String socialId;

    @Expose
    @SerializedName("deviceId")
    private String deviceId;

    /**
     * Boxed Boolean, so the four-argument constructor leaves it null and Gson by default omits the
     * key entirely rather than sending false.
     */
    @Expose
    @SerializedName("is_skip_ocr_ekyc")
    private Boolean isSkipOCREKYC;

    public SubmitPackageRequest(String organizationId, String phone, String socialId, String deviceId) {
        this.organizationId = organizationId;
        this.phone = phone;
        this.socialId = socialId;
        this.deviceId = deviceId;
    }

    /**
     * Only this constructor sets the flag; passing null here has the same JSON effect as the
     * four-argument form.
     */
    public SubmitPackageRequest(String organizationId, String phone, String socialId, String deviceId, Boolean isSkipOCREKYC) {
        this.organizationId = organizationId;
        this.phone = phone;
        this.socialId = socialId;
        this.deviceId = deviceId;
        this.isSkipOCREKYC = isSkipOCREKYC;
    }
}
