/*
 * Carries one registration record: social id, phone number, organization, date of birth, the
 * transaction, form and form-type ids, and an optional customer id. Both constructors fill the
 * same seven fields, and the longer one also stores customerId. Gson reads and writes each field
 * under the camelCase key in its SerializedName. Because the class implements Serializable, Java
 * serialization of an instance also needs the CompanyLite object it holds to be serializable at
 * runtime.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterHistory implements Serializable {

    /**
     * Parameter names differ from field names: companyInfo goes into organization, birthday into
     * dateOfBirth, and the ID-suffixed arguments into the matching Id fields. customerId is left
     * null here.
     */
    public RegisterHistory(String socialId, String phoneNumber, CompanyLite companyInfo, String birthday, String transactionID, String formID, String formType) {
        this.socialId = socialId;
        this.phoneNumber = phoneNumber;
        this.organization = companyInfo;
        this.dateOfBirth = birthday;
        this.transactionId = transactionID;
        this.formId = formID;
        this.formType = formType;
    }

    /**
     * Makes the same assignments as the seven-argument constructor, then stores customerID in
     * customerId.
     */
    public RegisterHistory(String socialId, String phoneNumber, CompanyLite companyInfo, String birthday, String transactionID, String formID, String formType, String customerID) {
        this.socialId = socialId;
        this.phoneNumber = phoneNumber;
        this.organization = companyInfo;
        this.dateOfBirth = birthday;
        this.transactionId = transactionID;
        this.formId = formID;
        this.formType = formType;
        this.customerId = customerID;
    }

    @SerializedName("socialId")
    @Expose
    private String socialId;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;

    @SerializedName("organization")
    @Expose
    private CompanyLite organization;

    /**
     * Kept exactly as the string the caller passed, with no parsing or format check. It has no
     * setter, so after construction it changes only through deserialization.
     */
    @SerializedName("dateOfBirth")
    @Expose
    private String dateOfBirth;

    @SerializedName("transactionId")
    @Expose
    private String transactionId;

    @SerializedName("formId")
    @Expose
    private String formId;

    @SerializedName("formType")
    @Expose
    private String formType;

    /**
     * Null unless the eight-argument constructor or setCustomerId supplies it. Gson's default
     * output omits null fields, so in that case the key is absent from the JSON.
     */
    @SerializedName("customerId")
    @Expose
    private String customerId;

    public String getSocialId() {
        return socialId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public CompanyLite getOrganization() {
        return organization;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setOrganization(CompanyLite organization) {
        this.organization = organization;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
