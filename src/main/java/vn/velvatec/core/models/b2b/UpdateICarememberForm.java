/*
 * Holds one member-information record read from JSON by Gson: each field is filled by reflection
 * from the key named in its @SerializedName, and the class exposes only getters, with no setters
 * or constructor. Callers read the record field by field after parsing. Absent keys leave object
 * fields null, so every getter except getCreatedBy can return null. The JSON keys for the two
 * contact people use the digits 1 and 2, while the Java names spell them One and Two.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.velvatec.core.models.b2b.http.UploadBody;

public class UpdateICarememberForm {
    /**
     * Boxed Long, so a response without an "id" key leaves this null rather than 0; getId passes
     * that null on unchanged.
     */
    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * The creator's name, user name and role arrive as plain strings beside the numeric createdBy
     * id, and nothing here checks that they agree with it.
     */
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
     * Kept boxed so that a missing key can be told apart from 0, but getCreatedBy flattens that
     * difference away again.
     */
    @SerializedName("createdBy")
    @Expose
    private Long createdBy;

    @SerializedName("jobTitle")
    @Expose
    private String jobTitle;

    @SerializedName("department")
    @Expose
    private String department;

    /**
     * Dates are kept as the raw JSON strings and are never parsed here, so any format checks or
     * conversion fall to the caller.
     */
    @SerializedName("issuanceDate")
    @Expose
    private String issuanceDate;

    /**
     * The "Two" fields are a second, separate set of issuance data and follow the same string-only
     * rules as the first set.
     */
    @SerializedName("issuanceDateTwo")
    @Expose
    private String issuanceDateTwo;

    @SerializedName("issuancePlace")
    @Expose
    private String issuancePlace;
    @SerializedName("issuancePlaceTwo")
    @Expose
    private String issuancePlaceTwo;

    // Address Things
    @SerializedName("addressStreet")
    @Expose
    private String addressStreet;
    @SerializedName("addressWard")
    @Expose
    private String addressWard;
    @SerializedName("addressCity")
    @Expose
    private String addressCity;
    @SerializedName("addressDistrict")
    @Expose
    private String addressDistrict;

    /**
     * The "Current" address fields form a second address that is read independently of the four
     * fields above; neither set falls back to the other.
     */
    @SerializedName("addressStreetCurrent")
    @Expose
    private String addressStreetCurrent;
    @SerializedName("addressWardCurrent")
    @Expose
    private String addressWardCurrent;
    @SerializedName("addressCityCurrent")
    @Expose
    private String addressCityCurrent;
    @SerializedName("addressDistrictCurrent")
    @Expose
    private String addressDistrictCurrent;

    // Contact Info
    @SerializedName("contactPerson1FullName")
    @Expose
    private String contactPersonOneFullName;
    @SerializedName("contactPerson2FullName")
    @Expose
    private String contactPersonTwoFullName;

    @SerializedName("contactPerson1Phone")
    @Expose
    private String contactPersonOnePhone;
    @SerializedName("contactPerson2Phone")
    @Expose
    private String contactPersonTwoPhone;
    @SerializedName("contactPerson1City")
    @Expose
    private String contactPersonOneCity;
    @SerializedName("contactPerson2City")
    @Expose
    private String contactPersonTwoCity;
    @SerializedName("contactPerson1District")
    @Expose
    private String contactPersonOneDistrict;
    @SerializedName("contactPerson2District")
    @Expose
    private String contactPersonTwoDistrict;
    @SerializedName("contactPerson1Ward")
    @Expose
    private String contactPersonOneWard;
    @SerializedName("contactPerson2Ward")
    @Expose
    private String contactPersonTwoWard;
    @SerializedName("contactPerson1Street")
    @Expose
    private String contactPersonOneStreet;
    @SerializedName("contactPerson2Street")
    @Expose
    private String contactPersonTwoStreet;
    /**
     * Boxed Integer, so an absent relationship id comes through as null instead of 0.
     */
    @SerializedName("contactPerson1RelationshipId")
    @Expose
    private Integer contactPersonOneRelationshipId;
    @SerializedName("contactPerson2RelationshipId")
    @Expose
    private Integer contactPersonTwoRelationshipId;

    @SerializedName("socialIdTwo")
    @Expose
    private String socialIdTwo;

    /**
     * Stays null, not an empty list, when the key is missing, so callers must check before
     * iterating.
     */
    @SerializedName("documents")
    @Expose
    private List<UploadBody> documents;

    public String getState() {
        return state;
    }

    public String getAddressWardCurrent() {
        return addressWardCurrent;
    }

    public String getAddressWard() {
        return addressWard;
    }

    /**
     * May return null when the JSON had no id; unboxing it into a long would then throw
     * NullPointerException.
     */
    public Long getId() {
        return id;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getDepartment() {
        return department;
    }

    public String getIssuanceDate() {
        return issuanceDate;
    }

    public String getIssuancePlace() {
        return issuancePlace;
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
     * Converts a missing creator id into 0 so callers always get a primitive, e.g. no "createdBy"
     * key gives 0 and "createdBy": 42 gives 42. A caller therefore cannot tell a missing creator
     * from an actual id of 0.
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

    public List<UploadBody> getDocuments() {
        return documents;
    }

    public String getContactPersonOneWard() {
        return contactPersonOneWard;
    }

    public String getContactPersonTwoWard() {
        return contactPersonTwoWard;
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
