/*
 * Read-only view of a registration record as it arrives in JSON. It holds personal and identity
 * data, employment and bank details, a permanent and a current address, two contact persons, the
 * record's creator and the attached documents. There are no setters or constructor logic, so Gson
 * fills the fields through reflection, and each getter returns its field as stored. Dates such as
 * birthDate, hiringDate and issuanceDate stay strings; nothing here parses them, unlike
 * NewICareMemberDraft.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.velvatec.core.models.b2b.http.UploadBody;

public class RegistrationForm {
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("fullName")
    @Expose
    private String fullName;
    /**
     * Nullable here with no default, unlike NewICareMemberDraft.getGender, which falls back to 1.
     */
    @SerializedName("gender")
    @Expose
    private Integer gender;
    @SerializedName("birthDate")
    @Expose
    private String birthDate;
    @SerializedName("socialId")
    @Expose
    private String socialId;
    /**
     * Mobile number under the key phone, kept apart from homePhone.
     */
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("homePhone")
    @Expose
    private String homePhone;
    @SerializedName("icareMemberId")
    @Expose
    private Long icareMemberId;
    @SerializedName("jobTitle")
    @Expose
    private String jobTitle;
    @SerializedName("department")
    @Expose
    private String department;
    /**
     * Kept exactly as the string sent; no date format is checked here.
     */
    @SerializedName("hiringDate")
    @Expose
    private String hiringDate;
    @SerializedName("issuanceDate")
    @Expose
    private String issuanceDate;
    @SerializedName("issuancePlace")
    @Expose
    private String issuancePlace;
    @SerializedName("bankAccountNumber")
    @Expose
    private String bankAccountNumber;
    @SerializedName("bankName")
    @Expose
    private String bankName;
    /**
     * Primitive, so a missing or null salary key reads as 0.0 and cannot be told apart from a real
     * zero.
     */
    @SerializedName("salary")
    @Expose
    private double salary;
    @SerializedName("employeeId")
    @Expose
    private String employeeId;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("nationality")
    @Expose
    private String nationality;
    /**
     * Permanent address: street, city and district, with addressWard and addressPostalCode further
     * down. The fields ending in Current hold a second, current address with the same parts.
     */
    @SerializedName("addressStreet")
    @Expose
    private String addressStreet;
    @SerializedName("addressCity")
    @Expose
    private String addressCity;
    @SerializedName("addressDistrict")
    @Expose
    private String addressDistrict;
    @SerializedName("addressStreetCurrent")
    @Expose
    private String addressStreetCurrent;
    @SerializedName("addressCityCurrent")
    @Expose
    private String addressCityCurrent;
    @SerializedName("addressDistrictCurrent")
    @Expose
    private String addressDistrictCurrent;
    /**
     * The contactPerson1 keys fill the One fields and the contactPerson2 keys fill the Two fields.
     * Each person has a name, two phones, a street, city, district, postal code and relationship
     * id.
     */
    @SerializedName("contactPerson1FullName")
    @Expose
    private String contactPersonOneFullName;
    @SerializedName("contactPerson1HomePhone")
    @Expose
    private String contactPersonOneHomePhone;
    @SerializedName("contactPerson1Phone")
    @Expose
    private String contactPersonOnePhone;
    @SerializedName("contactPerson1Street")
    @Expose
    private String contactPersonOneStreet;
    @SerializedName("contactPerson1City")
    @Expose
    private String contactPersonOneCity;
    @SerializedName("contactPerson1District")
    @Expose
    private String contactPersonOneDistrict;
    /**
     * Raw relationship code; this class does not look it up.
     */
    @SerializedName("contactPerson1RelationshipId")
    @Expose
    private Integer contactPersonOneRelationshipId;
    @SerializedName("contactPerson2FullName")
    @Expose
    private String contactPersonTwoFullName;
    @SerializedName("contactPerson2HomePhone")
    @Expose
    private String contactPersonTwoHomePhone;
    @SerializedName("contactPerson2Phone")
    @Expose
    private String contactPersonTwoPhone;
    @SerializedName("contactPerson2Street")
    @Expose
    private String contactPersonTwoStreet;
    @SerializedName("contactPerson2City")
    @Expose
    private String contactPersonTwoCity;
    @SerializedName("contactPerson2District")
    @Expose
    private String contactPersonTwoDistrict;
    @SerializedName("contactPerson2RelationshipId")
    @Expose
    private Integer contactPersonTwoRelationshipId;
    /**
     * Creator fields: the id, full name, user name and role of whoever made the record.
     */
    @SerializedName("createdBy")
    @Expose
    private Long createdBy;
    @SerializedName("createdByFullName")
    @Expose
    private String createdByFullName;
    @SerializedName("createdByUserName")
    @Expose
    private String createdByUserName;
    @SerializedName("createdByUserRole")
    @Expose
    private String createdByUserRole;
    /**
     * Documents arrive as UploadBody entries; the list is null when the key is absent and may be
     * empty.
     */
    @SerializedName("documents")
    @Expose
    private List<UploadBody> documents;
    @SerializedName("addressWardCurrent")
    @Expose
    private String addressWardCurrent;
    @SerializedName("addressWard")
    @Expose
    private String addressWard;
    /**
     * Free-form state string; no enum or check applies here.
     */
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("addressPostalCode")
    @Expose
    private String addressPostalCode;
    @SerializedName("addressPostalCodeCurrent")
    @Expose
    private String addressPostalCodeCurrent;
    @SerializedName("contactPerson1PostalCode")
    @Expose
    private String contactPersonOnePostalCode;
    @SerializedName("contactPerson2PostalCode")
    @Expose
    private String contactPersonTwoPostalCode;

    @SerializedName("businessUnitId")
    @Expose
    private Long businessUnitId;
    /**
     * The fields ending in Two describe a second identity document, with its number, issuance date
     * and issuance place. They match socialId, issuanceDate and issuancePlace.
     */
    @SerializedName("socialIdTwo")
    @Expose
    private String socialIdTwo;

    @SerializedName("issuanceDateTwo")
    @Expose
    private String issuanceDateTwo;
    @SerializedName("issuancePlaceTwo")
    @Expose
    private String issuancePlaceTwo;

    public String getState() {
        return state;
    }

    public String getAddressWardCurrent() {
        return addressWardCurrent;
    }

    public String getAddressWard() {
        return addressWard;
    }

    public Long getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public Integer getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getPhone() {
        return phone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    /**
     * Boxed member id; null when the key is absent.
     */
    public Long getIcareMemberId() {
        return icareMemberId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getDepartment() {
        return department;
    }

    public String getHiringDate() {
        return hiringDate;
    }

    public String getIssuanceDate() {
        return issuanceDate;
    }

    public String getIssuancePlace() {
        return issuancePlace;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public double getSalary() {
        return salary;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getEmail() {
        return email;
    }

    public String getNationality() {
        return nationality;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public String getAddressDistrict() {
        return addressDistrict;
    }

    public String getAddressStreetCurrent() {
        return addressStreetCurrent;
    }

    public String getAddressCityCurrent() {
        return addressCityCurrent;
    }

    public String getAddressDistrictCurrent() {
        return addressDistrictCurrent;
    }

    public String getContactPersonOneFullName() {
        return contactPersonOneFullName;
    }

    public String getContactPersonOneHomePhone() {
        return contactPersonOneHomePhone;
    }

    public String getContactPersonOnePhone() {
        return contactPersonOnePhone;
    }

    public String getContactPersonOneStreet() {
        return contactPersonOneStreet;
    }

    public String getContactPersonOneCity() {
        return contactPersonOneCity;
    }

    public String getContactPersonOneDistrict() {
        return contactPersonOneDistrict;
    }

    public Integer getContactPersonOneRelationshipId() {
        return contactPersonOneRelationshipId;
    }

    public String getContactPersonTwoFullName() {
        return contactPersonTwoFullName;
    }

    public String getContactPersonTwoHomePhone() {
        return contactPersonTwoHomePhone;
    }

    public String getContactPersonTwoPhone() {
        return contactPersonTwoPhone;
    }

    public String getContactPersonTwoStreet() {
        return contactPersonTwoStreet;
    }

    public String getContactPersonTwoCity() {
        return contactPersonTwoCity;
    }

    public String getContactPersonTwoDistrict() {
        return contactPersonTwoDistrict;
    }

    public Integer getContactPersonTwoRelationshipId() {
        return contactPersonTwoRelationshipId;
    }

    /**
     * Unlike getId and getBusinessUnitId, which hand back a Long that may be null, this unboxes
     * and returns 0 when no creator id was present.
     */
    public long getCreatedBy() {
        return createdBy == null ? 0 : createdBy;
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

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this form.
     */
    public List<UploadBody> getDocuments() {
        return documents;
    }

    public String getAddressPostalCode() {
        return addressPostalCode;
    }

    public String getAddressPostalCodeCurrent() {
        return addressPostalCodeCurrent;
    }

    public String getContactPersonOnePostalCode() {
        return contactPersonOnePostalCode;
    }

    public String getContactPersonTwoPostalCode() {
        return contactPersonTwoPostalCode;
    }

    /**
     * Returns the boxed value, so callers must check for null before unboxing or comparing it.
     */
    public Long getBusinessUnitId() {
        return businessUnitId;
    }

    public String getSocialIdTwo() {
        return socialIdTwo;
    }

    public String getIssuanceDateTwo() {
        return issuanceDateTwo;
    }

    public String getIssuancePlaceTwo() {
        return issuancePlaceTwo;
    }
}
