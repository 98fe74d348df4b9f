/*
 * Holds one member's profile as read by Gson from a JSON object with snake_case keys, and
 * implements Serializable so a whole profile can be passed as one value. Most members get or set a
 * field, but a few derive values for display or decisions: the birth date is reformatted, the
 * phone number is masked, integer flags become booleans, and isOrganizationActive combines the
 * active flag with the list of inactive reasons. Only some fields carry @Expose, so a Gson
 * instance built to require that annotation would read just those.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.Utils;

public class MemberProfile implements Serializable {
    @SerializedName("customer_id")
    private int customerId;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("birth_date")
    private String birthDate;

    @SerializedName("phone")
    private String phone;

    @SerializedName("email")
    private String email;

    @SerializedName("gender")
    private int gender;

    @SerializedName("is_active")
    private int isActive;

    @SerializedName("is_pending")
    private int isPending;

    @SerializedName("store_id")
    private int storeId;

    @SerializedName("social_id")
    private String socialId;

    /**
     * A long id read from the key id, kept separate from the int customerId read from customer_id.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("company_info")
    private MoviCompany companyInfo;

    @SerializedName("addresses")
    private List<AddressInformation> addressInformation;

    /**
     * The alternate name lets Gson also accept the camelCase key inactiveReasons, and
     * isOrganizationActive reads this list.
     */
    @Expose
    @SerializedName(value = "inactive_reasons", alternate = "inactiveReasons")
    private List<String> inactiveReasons;

    @SerializedName("allowed_insurance")
    private int allowedInsurance;

    @Expose
    @SerializedName("group_state")
    private int groupState;

    @SerializedName("credit_limit")
    private double creditLimit;

    @SerializedName("due_limit")
    private double dueLimit;

    /**
     * Read from the snake_case key or its camelCase alternate and returned as the raw int, with no
     * boolean view.
     */
    @Expose
    @SerializedName(value = "is_i_care_form_approved", alternate = "isICareFormApproved")
    private int moviFormApproved;

    @Expose
    @SerializedName("applicationFormWorkFlow")
    private List<MoviMemberKYCInformation> memberKycInformation;

    /**
     * Gson creates this class through its implicit no-argument constructor, so this initial value
     * remains whenever the JSON has no e_movi_form key.
     */
    @SerializedName("e_movi_form")
    private String eMoviForm = "https://storage.example/forms/sample_form.pdf";

    @Expose
    @SerializedName("has_pending_ticket")
    private int hasPendingTicket;

    @Expose
    @SerializedName(value = "allowedOrderType")
    private MoviAllowedOrderType allowedOrderType;

    @Expose
    @SerializedName(value = "formInfo")
    private FormInfo formInfo;

    @Expose
    @SerializedName("is_grey_list")
    private int isGreyList;

    @Expose
    @SerializedName("documents")
    private List<UploadDocument> documents;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Rewrites the stored yyyy-MM-dd text as dd/MM/yyyy, so 1990-04-25 becomes 25/04/1990. For
     * null or differently formatted input, the result is whatever Utils.convertDateFormat returns.
     */
    public String getDisplayBirthDate() {
        return Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", birthDate);
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Keeps only the last three characters behind a fixed run of seven asterisks, whatever the
     * length, so 0912345678 gives *******678. A value of three characters or fewer is returned
     * unmasked, and a null phone throws NullPointerException.
     */
    public String getMaskedPhone() {
        String result ="";
        if (phone.length() > 3) {
            result = "*******" + phone.substring(phone.length()-3);
        } else {
            result = phone;
        }
        return result;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    /**
     * Only the value 1 counts as active. Any other number gives false, including 0, which the
     * field holds when the key is absent.
     */
    public boolean isActive() {
        return isActive == 1;
    }

    public void setActive(int isActive) {
        this.isActive = isActive;
    }

    public String geteMoviForm() {
        return eMoviForm;
    }

    public void seteMoviForm(String eMoviForm) {
        this.eMoviForm = eMoviForm;
    }

    public List<AddressInformation> getAddressInformation() {
        return addressInformation;
    }

    public String getSocialId() {
        return socialId;
    }

    public int getAllowedInsurance() {
        return allowedInsurance;
    }

    /**
     * Any positive value counts, unlike the exact match on 1 in isActive and isPending.
     */
    public boolean isAllowedInsurance(){
        return allowedInsurance > 0;
    }

    public MoviCompany getCompanyInfo() { return companyInfo; }

    public List<MoviMemberKYCInformation> getMemberKycInformation() {
        return memberKycInformation;
    }

    public long getId() {
        return id;
    }

    public List<String> getInactiveReasons() {
        return inactiveReasons;
    }

    public boolean isPending(){
        return (isPending ==1);
    }

    /**
     * Returns false only when the member is not active, the reason list is not empty, and the list
     * contains customer_no_contract or customer_stopped_contract. For example, inactive with
     * [other] gives true, while inactive with [customer_no_contract] gives false.
     */
    public boolean isOrganizationActive() {
        if(isActive() || Utils.isEmpty(inactiveReasons) ||( (!inactiveReasons.contains("customer_no_contract") && (!inactiveReasons.contains("customer_stopped_contract")))))
            return true;
        return false;
    }

    public int getMoviFormApproved() {
        return moviFormApproved;
    }

    public int getGroupState() {
        return groupState;
    }

    public int getHasPendingTicket() {
        return hasPendingTicket;
    }

    public int getIsGreyList() {
        return isGreyList;
    }

    public List<UploadDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(List<UploadDocument> documents) {
        this.documents = documents;
    }

    public MoviAllowedOrderType getAllowedOrderType() {
        return allowedOrderType;
    }

    public FormInfo getFormInfo() {
        return formInfo;
    }

    public double getCreditLimit() {
        return creditLimit;
    }

    public double getDueLimit() {
        return dueLimit;
    }

}
