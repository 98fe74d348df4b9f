/*
 * Describes whether a submitted form must be reworked and how: the organization and phone, the
 * form id and type, the reasons, the step codes and submit code, a phone-confirmation flag and a
 * remaining-attempt text. It is built either by Gson from JSON or through the constructor. Apart
 * from the constructor, the object is read-only.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.mobilegateway.ReworkReason;

public class ReworkResponse implements Serializable {
    @SerializedName("organization_id")
    @Expose
    private String organizationId;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * A missing isRework key leaves this false, so the form is treated as not needing rework.
     */
    @SerializedName("isRework")
    @Expose
    private boolean isRework;
    @SerializedName("formReworkId")
    @Expose
    private String formReworkId;
    @SerializedName("formReworkType")
    @Expose
    private String formReworkType;
    @SerializedName("reasons")
    @Expose
    private List<ReworkReason> reasons;

    /**
     * Codes of the steps to rework, in the order the JSON lists them; null when the key is absent.
     */
    @SerializedName("rework_step_code")
    @Expose
    private List<String> reworkStepCode;
    @SerializedName("rework_submit_trans_code")
    @Expose
    private String reworkSubmitTransCode;
    @SerializedName("isConfirmPhoneUsing")
    @Expose
    private boolean isConfirmPhoneUsing;
    /**
     * Set only by Gson, because the constructor takes no value for it, so objects built in code
     * return null here.
     */
    @SerializedName("remainingAttemptString")
    @Expose
    private String remainingAttemptString;

    /**
     * Takes nine of the ten fields; remainingAttemptString stays null. The lists are stored by
     * reference, so later changes to the caller's lists show through the getters.
     */
    public ReworkResponse(String organizationId, String phone, boolean isRework, String formReworkId, String formReworkType, List<ReworkReason> reasons, List<String> reworkStepCode, String reworkSubmitTransCode, boolean isConfirmPhoneUsing) {
        this.organizationId = organizationId;
        this.phone = phone;
        this.isRework = isRework;
        this.formReworkId = formReworkId;
        this.formReworkType = formReworkType;
        this.reasons = reasons;
        this.reworkStepCode = reworkStepCode;
        this.reworkSubmitTransCode = reworkSubmitTransCode;
        this.isConfirmPhoneUsing = isConfirmPhoneUsing;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isRework() {
        return isRework;
    }

    public String getFormReworkId() {
        return formReworkId;
    }

    public String getFormReworkType() {
        return formReworkType;
    }

    public List<ReworkReason> getReasons() {
        return reasons;
    }

    public List<String> getReworkStepCode() {
        return reworkStepCode;
    }

    public String getReworkSubmitTransCode() {
        return reworkSubmitTransCode;
    }

    /**
     * Returns false both when the JSON says false and when the key is absent.
     */
    public boolean isConfirmPhoneUsing() {
        return isConfirmPhoneUsing;
    }

    public String getRemainingAttemptString() {
        return remainingAttemptString;
    }
}
