/*
 * Carries eight string values for an onboarding call in one object that Gson writes to JSON, each
 * under the key named in its annotation. The single constructor sets all eight at once, and the
 * class has no setters or getters, so an instance does not change after it is built and its values
 * are read only when its fields are serialized.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.member.models.base.IntegrationBaseModel;

public class B2BOnboardBaseRequest extends IntegrationBaseModel implements Serializable {
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("customerId")
    @Expose
    private String customerId;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("socialId")
    @Expose
    private String socialId;
    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;
    @SerializedName("tranCode")
    @Expose
    private String tranCode;
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("storeId")
    @Expose
    private String storeId;

    /**
     * Parameters follow the order in which the fields are declared. All eight are Strings, so
     * swapped arguments still compile.
     */
    public B2BOnboardBaseRequest(String deviceId, String customerId, String userId, String socialId, String phoneNumber, String tranCode, String language, String storeId) {
        this.deviceId = deviceId;
        this.customerId = customerId;
        this.userId = userId;
        this.socialId = socialId;
        this.phoneNumber = phoneNumber;
        this.tranCode = tranCode;
        this.language = language;
        this.storeId = storeId;
    }
}
