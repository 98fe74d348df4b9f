/*
 * Holds one loan application as read from JSON. Gson maps each @SerializedName key onto a private
 * field, and the class has no setters, so values can only arrive reflectively, for example through
 * Gson. Applicant identity, family, work, income and expense, three references, bank account,
 * creator details, documents and contact times sit flat on the object. Addresses are nested as
 * NewAddress. Status is kept as the raw string and converted to LoanFormStatus on each getStatus
 * call.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.models.b2b.http.UploadBody;

/**
 * Implements Serializable so the whole form, including its nested addresses, can go through Java
 * serialization; that only succeeds if every non-null field value is itself serializable.
 */
public class LoanApplicationForm implements Serializable {

    /**
     * Raw strings as they appear in the status field; each equals the name of a LoanFormStatus
     * constant, for example STATUS_APPROVED matches icare_approved, so parse maps them to those
     * constants. Only five of the enum's states have a constant here.
     */
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_INPROGRESS = "in_progress";
    public static final String STATUS_RETURN_TO_REQUESTOR = "returned_to_requestor";
    public static final String STATUS_APPROVED = "icare_approved";
    public static final String STATUS_REJECTED = "icare_rejected";

    /**
     * IDs, amounts and counts use boxed types, so a key missing from the JSON or sent as null
     * leaves the field null; unboxing it, for example getId().longValue(), throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("soId")
    private String orderIncrementId;
    /**
     * Stored as the raw string rather than as LoanFormStatus, so a value the enum does not know
     * still deserializes and only becomes unknown when read through getStatus.
     */
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("loanPurposeId")
    private Long loanPurposeId;
    @Expose
    @SerializedName("requestLoanAmount")
    private Double requestLoanAmount;
    @Expose
    @SerializedName("requestLoanTerm")
    private Integer requestLoanTerm;
    @Expose
    @SerializedName("familyOwnerFullName")
    private String familyOwnerFullName;
    @Expose
    @SerializedName("fullName")
    private String fullName;
    @Expose
    @SerializedName("genderId")
    private Integer genderId;
    @Expose
    @SerializedName("socialId")
    private String socialId;
    /**
     * Dates here and below (issuanceDate, birthDate, hiringDate, livingHereSince, the disbursal
     * range) are kept as strings exactly as received; nothing in this class parses them or checks
     * their format.
     */
    @Expose
    @SerializedName("issuanceDate")
    private String issuanceDate;
    @Expose
    @SerializedName("issuancePlace")
    private String issuancePlace;
    @Expose
    @SerializedName("marriedId")
    private Long marriedId;
    @Expose
    @SerializedName("birthDate")
    private String birthDate;
    @Expose
    @SerializedName("educationId")
    private Long educationId;
    @Expose
    @SerializedName("homePhone")
    private String homePhone;
    /**
     * regAddress, curAddress, actAddress, worAddress and companyAddress each hold a NewAddress;
     * NewAddress declares a matching TYPE_ constant (1 to 5) for each, carried in its own type
     * field.
     */
    @Expose
    @SerializedName("regAddress")
    private NewAddress regAddress;
    @Expose
    @SerializedName("curAddress")
    private NewAddress curAddress;
    @Expose
    @SerializedName("actAddress")
    private NewAddress actAddress;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("accommodationId")
    private Long accommodationId;
    @Expose
    @SerializedName("workingTypeId")
    private Long workingTypeId;
    @Expose
    @SerializedName("companyName")
    private String companyName;
    @Expose
    @SerializedName("worAddress")
    private NewAddress worAddress;
    @Expose
    @SerializedName("companyTypeId")
    private Long companyTypeId;
    @Expose
    @SerializedName("companyPhone")
    private String companyPhone;
    @Expose
    @SerializedName("careerId")
    private Long careerId;
    @Expose
    @SerializedName("positionId")
    private Long positionId;
    /**
     * Income and expense amounts are separate boxed Doubles; nothing here sums them or checks them
     * against each other or against requestLoanAmount.
     */
    @Expose
    @SerializedName("income")
    private Double income;
    @Expose
    @SerializedName("familyIncome")
    private Double familyIncome;
    @Expose
    @SerializedName("expense")
    private Double expense;
    @Expose
    @SerializedName("familyExpense")
    private Double familyExpense;
    @Expose
    @SerializedName("numberOfFamilyExpense")
    private Integer numberOfFamilyExpense;
    /**
     * The three references are stored as parallel flat groups (gender, name, relationship, phone)
     * rather than as a list, so each has its own four keys and getters. Reference gender IDs are
     * Long, while the applicant's genderId is Integer.
     */
    @Expose
    @SerializedName("referenceOneGenderId")
    private Long referenceOneGenderId;
    @Expose
    @SerializedName("referenceOneFullName")
    private String referenceOneFullName;
    @Expose
    @SerializedName("referenceOneRelationshipId")
    private Long referenceOneRelationshipId;
    @Expose
    @SerializedName("referenceOnePhone")
    private String referenceOnePhone;
    @Expose
    @SerializedName("referenceTwoGenderId")
    private Long referenceTwoGenderId;
    @Expose
    @SerializedName("referenceTwoFullName")
    private String referenceTwoFullName;
    @Expose
    @SerializedName("referenceTwoRelationshipId")
    private Long referenceTwoRelationshipId;
    @Expose
    @SerializedName("referenceTwoPhone")
    private String referenceTwoPhone;
    @Expose
    @SerializedName("referenceThreeGenderId")
    private Long referenceThreeGenderId;
    @Expose
    @SerializedName("referenceThreeFullName")
    private String referenceThreeFullName;
    @Expose
    @SerializedName("referenceThreeRelationshipId")
    private Long referenceThreeRelationshipId;
    @Expose
    @SerializedName("referenceThreePhone")
    private String referenceThreePhone;
    @Expose
    @SerializedName("numberOfFamily")
    private Integer numberOfFamily;
    @Expose
    @SerializedName("customerAccount")
    private String customerAccount;
    /**
     * The bank province, bank and BrandId values are Strings, unlike the Long IDs elsewhere. Their
     * display names come in the three matching Name fields, so both can be read from this object
     * alone.
     */
    @Expose
    @SerializedName("customerBankProvinceId")
    private String customerBankProvinceId;
    @Expose
    @SerializedName("customerBankId")
    private String customerBankId;
    @Expose
    @SerializedName("customerBankBrandId")
    private String customerBankBrandId;
    @Expose
    @SerializedName("customerBankProvinceName")
    private String customerBankProvinceName;
    @Expose
    @SerializedName("customerBankName")
    private String customerBankName;
    @Expose
    @SerializedName("customerBankBrandName")
    private String customerBankBrandName;
    /**
     * Gson reads the lower-case key icareMemberId into this capitalised field; it is read back
     * through getICareMemberId.
     */
    @Expose
    @SerializedName("icareMemberId")
    private Long ICareMemberId;
    @Expose
    @SerializedName("createdBy")
    private Long createdBy;
    @Expose
    @SerializedName("createdByFullName")
    private String createdByFullName;
    @Expose
    @SerializedName("createdByUserName")
    private String createdByUserName;
    @Expose
    @SerializedName("createdByUserRole")
    private String createdByUserRole;
    /**
     * Has no initializer, so it stays null rather than empty when the key is absent.
     */
    @Expose
    @SerializedName("documents")
    private List<UploadBody> documents;
    @Expose
    @SerializedName("hiringDate")
    private String hiringDate;
    @Expose
    @SerializedName("livingHereSince")
    private String livingHereSince;
    @Expose
    @SerializedName("feesAndInterest")
    private Double feesAndInterest;
    @Expose
    @SerializedName("customerAccountName")
    private String customerAccountName;
    @Expose
    @SerializedName("bank")
    private String bank;
    @Expose
    @SerializedName("regAddressStatusId")
    private Long regAddressStatusId;
    @Expose
    @SerializedName("companyAddress")
    private NewAddress companyAddress;
    @Expose
    @SerializedName("estimateDisbursalFromDate")
    private String estimateDisbursalFromDate;
    @Expose
    @SerializedName("estimateDisbursalToDate")
    private String estimateDisbursalToDate;

    /**
     * Spouse and household fields are plain strings; nothing in this class checks them against
     * marriedId or numberOfFamily.
     */
    @Expose
    @SerializedName("spouseFullName")
    private String spouseFullName;

    @Expose
    @SerializedName("spouseIdCard")
    private String spouseIdCard;

    @Expose
    @SerializedName("spousePhone")
    private String spousePhone;

    @Expose
    @SerializedName("familyOwnerIDCard")
    private String familyOwnerIDCard;

    @Expose
    @SerializedName("familyDeputyFullName")
    private String familyDeputyFullName;

    @Expose
    @SerializedName("familyDeputyIDCard")
    private String familyDeputyIDCard;

    /**
     * Like documents, this is null when the key is absent, because the field has no initializer.
     */
    @Expose
    @SerializedName("convenientContactTime")
    private List<ContactTime> convenientContactTime;

    public Long getId() {
        return id;
    }

    // Unknown or missing status values map to LoanFormStatus.unknown
    public LoanFormStatus getStatus() {
        // valueOf matches the exact constant name and is case-sensitive, so "pending" gives
        // pending while "Pending" gives unknown.
        return LoanFormStatus.parse(status);
    }

    public Long getLoanPurposeId() {
        return loanPurposeId;
    }

    public Double getRequestLoanAmount() {
        return requestLoanAmount;
    }

    public Integer getRequestLoanTerm() {
        return requestLoanTerm;
    }

    public String getFamilyOwnerFullName() {
        return familyOwnerFullName;
    }

    public String getFullName() {
        return fullName;
    }

    public Integer getGenderId() {
        return genderId;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getIssuanceDate() {
        return issuanceDate;
    }

    public String getIssuancePlace() {
        return issuancePlace;
    }

    public Long getMarriedId() {
        return marriedId;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public Long getEducationId() {
        return educationId;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public NewAddress getRegAddress() {
        return regAddress;
    }

    public NewAddress getActAddress() {
        return actAddress;
    }

    public NewAddress getCurAddress() {
        return curAddress;
    }

    public String getPhone() {
        return phone;
    }

    public Long getAccommodationId() {
        return accommodationId;
    }

    public Long getWorkingTypeId() {
        return workingTypeId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public NewAddress getWorAddress() {
        return worAddress;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public Long getCompanyTypeId() {
        return companyTypeId;
    }

    public Long getCareerId() {
        return careerId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public Double getIncome() {
        return income;
    }

    public Double getFamilyIncome() {
        return familyIncome;
    }

    public Double getExpense() {
        return expense;
    }

    public Double getFamilyExpense() {
        return familyExpense;
    }

    public Integer getNumberOfFamilyExpense() {
        return numberOfFamilyExpense;
    }

    public Long getReferenceOneGenderId() {
        return referenceOneGenderId;
    }

    public String getReferenceOneFullName() {
        return referenceOneFullName;
    }

    public Long getReferenceOneRelationshipId() {
        return referenceOneRelationshipId;
    }

    public String getReferenceOnePhone() {
        return referenceOnePhone;
    }

    public Long getReferenceTwoGenderId() {
        return referenceTwoGenderId;
    }

    public String getReferenceTwoFullName() {
        return referenceTwoFullName;
    }

    public Long getReferenceTwoRelationshipId() {
        return referenceTwoRelationshipId;
    }

    public String getReferenceTwoPhone() {
        return referenceTwoPhone;
    }

    public Long getReferenceThreeGenderId() {
        return referenceThreeGenderId;
    }

    public String getReferenceThreeFullName() {
        return referenceThreeFullName;
    }

    public Long getReferenceThreeRelationshipId() {
        return referenceThreeRelationshipId;
    }

    public String getReferenceThreePhone() {
        return referenceThreePhone;
    }

    public Integer getNumberOfFamily() {
        return numberOfFamily;
    }

    public String getCustomerAccount() {
        return customerAccount;
    }

    public String getCustomerBankProvinceId() {
        return customerBankProvinceId;
    }

    public String getCustomerBankId() {
        return customerBankId;
    }

    public String getCustomerBankBrandId() {
        return customerBankBrandId;
    }

    public String getCustomerBankProvinceName() {
        return customerBankProvinceName;
    }

    public String getCustomerBankName() {
        return customerBankName;
    }

    public String getCustomerBankBrandName() {
        return customerBankBrandName;
    }

    public Long getICareMemberId() {
        return ICareMemberId;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByFullName() {
        return createdByFullName;
    }

    public String getCreatedByUserName() {
        return createdByUserName;
    }

    public String getCreatedByUserRole() {
        return createdByUserRole;
    }

    public List<UploadBody> getDocuments() {
        // Returns the stored list itself, so any change a caller makes to it shows up in this
        // form.
        return documents;
    }

    public String getHiringDate() {
        return hiringDate;
    }

    public String getLivingHereSince() {
        return livingHereSince;
    }

    public Double getFeesAndInterest() {
        return feesAndInterest;
    }

    public String getCustomerAccountName() {
        return customerAccountName;
    }

    public String getBank() {
        return bank;
    }

    public String getOrderIncrementId() {
        return orderIncrementId;
    }

    public Long getRegAddressStatusId() {
        return regAddressStatusId;
    }

    public NewAddress getCompanyAddress() {
        return companyAddress;
    }

    public String getEstimateDisbursalFromDate() {
        return estimateDisbursalFromDate;
    }

    public String getEstimateDisbursalToDate() {
        return estimateDisbursalToDate;
    }

    public String getSpouseFullName() {
        return spouseFullName;
    }

    public String getSpouseIdCard() {
        return spouseIdCard;
    }

    public String getSpousePhone() {
        return spousePhone;
    }

    public String getFamilyOwnerIDCard() {
        return familyOwnerIDCard;
    }

    public String getFamilyDeputyFullName() {
        return familyDeputyFullName;
    }

    public String getFamilyDeputyIDCard() {
        return familyDeputyIDCard;
    }

    public List<ContactTime> getConvenientContactTime() {
        return convenientContactTime;
    }
}
