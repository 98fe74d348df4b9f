/*
 * Carries onboarding parameters. Its three constructors fill separate groups of fields, and under
 * default Gson settings the fields a constructor does not set stay null and are left out of the
 * JSON.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnboardProcessRequest implements Serializable {

    @Expose
    @SerializedName("tranCode")
    private String tranCode;

    @Expose
    @SerializedName("orgName")
    private String orgName;

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("organization_id")
    private String organizationId;

    @Expose
    @SerializedName("deviceId")
    private String deviceId;

    /**
     * The Java name phoneNumber is written as "phone". socialId and organizationId use snake_case
     * keys, while tranCode and orgName stay camelCase.
     */
    @Expose
    @SerializedName("phone")
    private String phoneNumber;

    @Expose
    @SerializedName("social_id")
    private String socialId;

    public OnboardProcessRequest(String tranCode, String orgName) {
        this.tranCode = tranCode;
        this.orgName = orgName;
    }

    /**
     * All five arguments are strings, so their order is the only guard against swapping values
     * such as the phone number and the social id.
     */
    public OnboardProcessRequest(String language, String organizationId, String deviceId, String phoneNumber, String socialId) {
        this.language = language;
        this.organizationId = organizationId;
        this.deviceId = deviceId;
        this.phoneNumber = phoneNumber;
        this.socialId = socialId;
    }

    public OnboardProcessRequest(String orgName) {
        this.orgName = orgName;
    }

}
