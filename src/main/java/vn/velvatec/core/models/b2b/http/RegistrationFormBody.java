/*
 * Flattens a nested ICareMemberBody into a single-level request body whose fields Gson writes out
 * under the JSON keys named in each @SerializedName. All the work happens in the constructor. It
 * copies personal, employment and creator fields directly, and a flag decides whether the
 * extraction results, the contact time window and the second identity document are included. It
 * also spreads the current and permanent Address objects and up to two Contact entries into
 * prefixed flat fields. Fields left unset stay null, which Gson by default leaves out of the
 * output, so the body carries only what the source record supplied.
 */
package vn.velvatec.core.models.b2b.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.Contact;
import vn.velvatec.core.models.b2b.FaceExtraction;
import vn.velvatec.core.models.b2b.TextExtraction;

/**
 * No field here has a getter. Gson reads them through reflection when the body is serialized, so
 * the unused warnings are suppressed.
 */
@SuppressWarnings("unused")
public class RegistrationFormBody {

    @SerializedName("fullName")
    @Expose
    private String fullName;

    @SerializedName("gender")
    @Expose
    private Integer gender;

    @SerializedName("birthDate")
    @Expose
    private String birthDate;

    @SerializedName("socialId")
    @Expose
    private String socialId;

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
     * This is a primitive, so unlike the boxed fields it is never null and is always written. A
     * source salary of zero appears as 0.0 in the JSON.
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

    @SerializedName("documents")
    @Expose
    private List<Long> documents;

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

    @SerializedName("assetExtraction")
    @Expose
    private TextExtraction assetExtraction;

    @SerializedName("assetFaceMatching")
    @Expose
    private FaceExtraction assetFaceMatching;

    @SerializedName("contactTimeFrom")
    @Expose
    private String contactTimeFrom;

    @SerializedName("contactTimeTo")
    @Expose
    private String contactTimeTo;

    /**
     * This starts as an empty list rather than null. When the constructor skips the full-data
     * block, the body still carries contactTimeRepeat as an empty JSON array, while
     * contactTimeFrom and contactTimeTo are left out.
     */
    @Expose
    @SerializedName("contactTimeRepeat")
    private ArrayList<Integer> contactTimeRepeat = new ArrayList<>();

    @SerializedName("socialIdTwo")
    @Expose
    private String socialIdTwo;

    @SerializedName("issuancePlaceTwo")
    @Expose
    private String issuancePlaceTwo;

    @SerializedName("issuanceDateTwo")
    @Expose
    private String issuanceDateTwo;

    @SerializedName("businessUnitId")
    @Expose
    private Long businessUnitId;

    @SerializedName("addressStreetCurrent")
    @Expose
    private String addressStreetCurrent;

    @SerializedName("addressPostalCodeCurrent")
    @Expose
    private String addressPostalCodeCurrent;

    @SerializedName("addressCityCurrent")
    @Expose
    private String addressCityCurrent;

    @SerializedName("addressDistrictCurrent")
    @Expose
    private String addressDistrictCurrent;

    @SerializedName("addressWardCurrent")
    @Expose
    private String addressWardCurrent;

    @SerializedName("addressStreet")
    @Expose
    private String addressStreet;

    @SerializedName("addressPostalCode")
    @Expose
    private String addressPostalCode;

    @SerializedName("addressCity")
    @Expose
    private String addressCity;

    @SerializedName("addressDistrict")
    @Expose
    private String addressDistrict;

    @SerializedName("addressWard")
    @Expose
    private String addressWard;

    /**
     * The Java names spell the index as One/Two, but the JSON keys use digits, e.g.
     * contactPerson1FullName. Renaming the field does not change the wire format; only the
     * annotation does.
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

    @SerializedName("contactPerson1RelationshipId")
    @Expose
    private Integer contactPersonOneRelationshipId;

    @SerializedName("contactPerson1Street")
    @Expose
    private String contactPersonOneStreet;

    @SerializedName("contactPerson1City")
    @Expose
    private String contactPersonOneCity;

    @SerializedName("contactPerson1District")
    @Expose
    private String contactPersonOneDistrict;

    @SerializedName("contactPerson1PostalCode")
    @Expose
    private String contactPersonOnePostalCode;

    @SerializedName("contactPerson2FullName")
    @Expose
    private String contactPersonTwoFullName;

    @SerializedName("contactPerson2HomePhone")
    @Expose
    private String contactPersonTwoHomePhone;

    @SerializedName("contactPerson2Phone")
    @Expose
    private String contactPersonTwoPhone;

    @SerializedName("contactPerson2RelationshipId")
    @Expose
    private Integer contactPersonTwoRelationshipId;

    @SerializedName("contactPerson2Street")
    @Expose
    private String contactPersonTwoStreet;

    @SerializedName("contactPerson2City")
    @Expose
    private String contactPersonTwoCity;

    @SerializedName("contactPerson2District")
    @Expose
    private String contactPersonTwoDistrict;

    @SerializedName("contactPerson2PostalCode")
    @Expose
    private String contactPersonTwoPostalCode;

    /**
     * Every value is read from data once, here; data must not be null. When isFullData is true,
     * data.getContactTime() is dereferenced three times, so the source must supply a contact time
     * in that case.
     */
    public RegistrationFormBody(ICareMemberBody data, final boolean isFullData) {
        fullName = data.getFullName();
        gender = data.getGender();
        birthDate = data.getBirthDate();
        socialId = data.getSocialId();
        // Some source getters differ from the target keys: the mobile phone goes to the plain
        // phone key, and further down getBankNumber feeds bankAccountNumber.
        phone = data.getMobilePhone();
        homePhone = data.getHomePhone();
        icareMemberId = data.getICareMemberId();
        jobTitle = data.getJobTitle();
        department = data.getDepartment();
        hiringDate = data.getHiringDate();
        issuanceDate = data.getIssuanceDate();
        issuancePlace = data.getIssuancePlace();
        bankAccountNumber = data.getBankNumber();
        bankName = data.getBankName();
        salary = data.getSalary();
        employeeId = data.getEmployeeId();
        email = data.getEmail();
        nationality = data.getNationality();
        documents = data.getDocuments();
        createdBy = data.getCreatedBy();
        createdByFullName = data.getCreatedByFullName();
        createdByUserName = data.getCreatedByUserName();
        createdByUserRole = data.getCreatedByUserRole();
        // Extraction results, contact time and second ID are only sent with the full form
        if (isFullData) {
            // The extraction results are assigned as whole objects, so Gson writes them as nested
            // JSON objects instead of flattening them like the addresses.
            assetExtraction = data.getAssetExtraction();
            assetFaceMatching = data.getAssetFaceMatching();
            contactTimeFrom = data.getContactTime().getFrom();
            contactTimeTo = data.getContactTime().getTo();
            contactTimeRepeat = data.getContactTime().getRepeat();
            socialIdTwo = data.getSocialIdTwo();
            issuancePlaceTwo = data.getIssuancePlaceTwo();
            issuanceDateTwo = data.getIssuanceDateTwo();
        }
        // This is copied regardless of isFullData, like everything after the optional block.
        businessUnitId = data.getBusinessUnitId();
        final Address currentAddress = data.getCurrentAddress();
        // A missing current address leaves all five addressXxxCurrent fields null, so none of them
        // is sent. The same rule applies to the permanent address below.
        if (currentAddress != null) {
            addressStreetCurrent = currentAddress.getStreet();
            addressPostalCodeCurrent = currentAddress.getPostalCode();
            addressCityCurrent = currentAddress.getCity();
            addressDistrictCurrent = currentAddress.getDistrict();
            addressWardCurrent = currentAddress.getWard();
        }

        // The permanent address maps to the unsuffixed address keys, e.g. its city becomes
        // addressCity.
        final Address permanentAddress = data.getPermanentAddress();
        if (permanentAddress != null) {
            addressStreet = permanentAddress.getStreet();
            addressPostalCode = permanentAddress.getPostalCode();
            addressCity = permanentAddress.getCity();
            addressDistrict = permanentAddress.getDistrict();
            addressWard = permanentAddress.getWard();
        }

        // Only the first two contacts are used. With three contacts, entries 0 and 1 fill the
        // contactPerson1 and contactPerson2 keys and entry 2 is dropped. If Utils.isNotEmpty
        // rejects the list, all sixteen contact fields stay null.
        if (Utils.isNotEmpty(data.getContacts())) {
            final Contact contactOne = data.getContacts().get(0);
            contactPersonOneFullName = contactOne.getName();
            contactPersonOneHomePhone = contactOne.getHomePhone();
            contactPersonOnePhone = contactOne.getMobilePhone();
            contactPersonOneRelationshipId = contactOne.getRelationshipId();
            // A contact without an address still sends its name, phones and relationship; only its
            // four address keys are left null. A contact's flattened address has no ward key.
            if (contactOne.getAddress() != null) {
                contactPersonOneStreet = contactOne.getAddress().getStreet();
                contactPersonOneCity = contactOne.getAddress().getCity();
                contactPersonOneDistrict = contactOne.getAddress().getDistrict();
                contactPersonOnePostalCode = contactOne.getAddress().getPostalCode();
            }

            // This guards get(1): a one-element list fills only the contactPerson1 keys.
            if (data.getContacts().size() > 1) {
                final Contact contactTwo = data.getContacts().get(1);
                contactPersonTwoFullName = contactTwo.getName();
                contactPersonTwoHomePhone = contactTwo.getHomePhone();
                contactPersonTwoPhone = contactTwo.getMobilePhone();
                contactPersonTwoRelationshipId = contactTwo.getRelationshipId();
                if (contactTwo.getAddress() != null) {
                    contactPersonTwoStreet = contactTwo.getAddress().getStreet();
                    contactPersonTwoCity = contactTwo.getAddress().getCity();
                    contactPersonTwoDistrict = contactTwo.getAddress().getDistrict();
                    contactPersonTwoPostalCode = contactTwo.getAddress().getPostalCode();
                }
            }
        }
    }

}
