/*
 * Holds an iCare member's identity papers, two addresses, two contact persons, creator and
 * modifier details and uploaded document ids, mapped to JSON keys through Gson annotations. The
 * one-argument constructor copies a member, turning its address list and contact list into flat
 * fields. The two-argument constructor runs that copy first, then lays the form's values over it,
 * rebuilds the document ids from the form's uploads and switches on the edit and registration
 * flags. Dates are kept as text and turned into or out of Calendar by two private helpers, and
 * setCompany and setFieldSale fill several fields in one call.
 */
package vn.velvatec.core.models.b2b.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.Contact;
import vn.velvatec.core.models.b2b.DocumentPosition;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.UpdateICarememberForm;
import vn.velvatec.core.models.magento.FieldSale;
import vn.velvatec.core.models.magento.Website;

public class UpdateICareMemberFormBody implements Serializable {
    /**
     * Kept as text: the Calendar setter writes it in yyyy-MM-dd form, while the String setter and
     * both constructors store whatever text they are given.
     */
    @Expose
    @SerializedName("issuanceDate")
    private String issuanceDate;
    @Expose
    @SerializedName("issuancePlace")
    private String issuancePlace;
    /**
     * The Two fields make a second identity record beside socialId, issuanceDate and
     * issuancePlace, filled from the same sources and read through the same helpers.
     */
    @Expose
    @SerializedName("socialIdTwo")
    private String socialIdTwo;
    @Expose
    @SerializedName("issuancePlaceTwo")
    private String issuancePlaceTwo;
    @Expose
    @SerializedName("issuanceDateTwo")
    private String issuanceDateTwo;

    @Expose
    @SerializedName("jobTitle")
    private String jobTitle;
    @Expose
    @SerializedName("department")
    private String department;

    /**
     * Creator fields come from the member, are replaced by the form in the two-argument
     * constructor, and are overwritten again by setFieldSale when modifying is false.
     */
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
     * Neither constructor fills the modifier fields; only their setters and setFieldSale with
     * modifying true do.
     */
    @Expose
    @SerializedName("modifiedBy")
    private Long modifiedBy;
    @Expose
    @SerializedName("modifiedByFullName")
    private String modifiedByFullName;
    @Expose
    @SerializedName("modifiedByUserName")
    private String modifiedByUserName;
    @Expose
    @SerializedName("modifiedByUserRole")
    private String modifiedByUserRole;

    @Expose
    @SerializedName("socialId")
    private String socialId;
    @Expose
    @SerializedName("fullName")
    private String fullName;
    private String birthDate;
    @Expose
    @SerializedName("phone")
    private String mobilePhone;
    /**
     * Boxed here, but getICareMemberId unboxes it, so that getter needs a non-null id.
     */
    @Expose
    @SerializedName("icareMemberId")
    private Long icareMemberId;
    private String email;
    @Expose
    @SerializedName("employeeId")
    private String employeeId;
    /**
     * Taken from the member's address of type 1; in the two-argument constructor the form's values
     * replace these four.
     */
    @Expose
    @SerializedName("addressStreet")
    private String addressStreet;
    @Expose
    @SerializedName("addressCity")
    private String addressCity;
    @Expose
    @SerializedName("addressDistrict")
    private String addressDistrict;
    @Expose
    @SerializedName("addressWard")
    private String addressWard;
    /**
     * Taken from the member's address of type 2, and likewise replaced by the form's values when a
     * form is given.
     */
    @Expose
    @SerializedName("addressStreetCurrent")
    private String addressStreetCurrent;
    @Expose
    @SerializedName("addressCityCurrent")
    private String addressCityCurrent;
    @Expose
    @SerializedName("addressDistrictCurrent")
    private String addressDistrictCurrent;
    @Expose
    @SerializedName("addressWardCurrent")
    private String addressWardCurrent;
    /**
     * Comes from the first entry of the member's contact list; the Java names say One and Two
     * while the JSON keys say 1 and 2.
     */
    @Expose
    @SerializedName("contactPerson1FullName")
    private String contactPersonOneFullName;
    @Expose
    @SerializedName("contactPerson1Phone")
    private String contactPersonOnePhone;
    @Expose
    @SerializedName("contactPerson1RelationshipId")
    private Integer contactPersonOneRelationshipId;
    @Expose
    @SerializedName("contactPerson1Street")
    private String contactPersonOneStreet;
    @Expose
    @SerializedName("contactPerson1City")
    private String contactPersonOneCity;
    @Expose
    @SerializedName("contactPerson1District")
    private String contactPersonOneDistrict;
    @Expose
    @SerializedName("contactPerson1Ward")
    private String contactPersonOneWard;
    /**
     * Comes from the second entry of the member's contact list, and stays null when the member has
     * fewer than two contacts.
     */
    @Expose
    @SerializedName("contactPerson2FullName")
    private String contactPersonTwoFullName;
    @Expose
    @SerializedName("contactPerson2Phone")
    private String contactPersonTwoPhone;
    @Expose
    @SerializedName("contactPerson2RelationshipId")
    private Integer contactPersonTwoRelationshipId;
    @Expose
    @SerializedName("contactPerson2Street")
    private String contactPersonTwoStreet;
    @Expose
    @SerializedName("contactPerson2City")
    private String contactPersonTwoCity;
    @Expose
    @SerializedName("contactPerson2District")
    private String contactPersonTwoDistrict;
    @Expose
    @SerializedName("contactPerson2Ward")
    private String contactPersonTwoWard;

    /**
     * Ids sent as the document list; the form constructor rebuilds it from the ids in images, and
     * after that the two lists stay in step only if callers change both together.
     */
    @Expose
    @SerializedName("documents")
    private List<Long> documents = new ArrayList<>();

    /**
     * Starts empty and changes only through setDocumentPositions; the constructors never touch it.
     */
    private List<DocumentPosition> documentPositions = new ArrayList<>();
    /**
     * Holds the upload bodies whose ids make up documents; the form constructor may replace it
     * with the list the form returns.
     */
    private List<UploadBody> images = new ArrayList<>();
    /**
     * Set only by the two-argument constructor with a non-null form; null otherwise.
     */
    private Long updateInformationFormId;
    /**
     * Primitive, so it reads 0 until the form constructor copies the member's customer id.
     */
    private long customerId;
    private Company company;
    /**
     * Null until setCompany or the form constructor sets it; getOrganizationId turns null into 0.
     */
    private Long organizationId;
    private Website website;
    private Website language;
    private Long businessUnitId;

    /**
     * Both flags are set to true by the form constructor; isRegistrationForm decides the value
     * getUploadType returns.
     */
    private boolean isEdit = false;
    private boolean isRegistrationForm = false;
    /**
     * Zero until setIcareAddressId is called; no constructor sets it.
     */
    private long icareAddressId;
    /**
     * Never replaced by this class, so ids added through getNeedCloneDocuments stay in this list.
     */
    private List<Long> needCloneDocuments = new ArrayList<>();

    public UpdateICareMemberFormBody(ICareMember member, UpdateICarememberForm form) {
        // Runs the member-only constructor first, so each field the form branch leaves alone
        // (employeeId, and every field when form is null) keeps the member's value; member must
        // therefore not be null.
        this(member);

        // With a null form the result matches the one-argument constructor: flags stay false and
        // the ids below are never read.
        if (form != null) {
            socialIdTwo = form.getSocialIdTwo();
            issuanceDate = form.getIssuanceDate();
            issuanceDateTwo = form.getIssuanceDateTwo();
            issuancePlace = form.getIssuancePlace();
            issuancePlaceTwo = form.getIssuancePlaceTwo();
            jobTitle = form.getJobTitle();
            department = form.getDepartment();

            // The form's address values replace the member's even when the form's value is null.
            addressStreet = form.getAddressStreet();
            addressStreetCurrent = form.getAddressStreetCurrent();
            addressCity = form.getAddressCity();
            addressCityCurrent = form.getAddressCityCurrent();
            addressDistrict = form.getAddressDistrict();
            addressDistrictCurrent = form.getAddressDistrictCurrent();
            addressWard = form.getAddressWard();
            addressWardCurrent = form.getAddressWardCurrent();

            contactPersonOneFullName = form.getContactPersonOneFullName();
            contactPersonTwoFullName = form.getContactPersonTwoFullName();

            contactPersonOnePhone = form.getContactPersonOnePhone();
            contactPersonTwoPhone = form.getContactPersonTwoPhone();
            contactPersonOneRelationshipId = form.getContactPersonOneRelationshipId();
            contactPersonTwoRelationshipId = form.getContactPersonTwoRelationshipId();

            contactPersonOneWard = form.getContactPersonOneWard();
            contactPersonTwoWard = form.getContactPersonTwoWard();

            contactPersonOneStreet = form.getContactPersonOneStreet();
            contactPersonTwoStreet = form.getContactPersonTwoStreet();

            contactPersonOneCity = form.getContactPersonOneCity();
            contactPersonTwoCity = form.getContactPersonTwoCity();

            contactPersonOneDistrict = form.getContactPersonOneDistrict();
            contactPersonTwoDistrict = form.getContactPersonTwoDistrict();

            // The form's creator replaces the member's; a later setFieldSale with modifying false
            // replaces it again.
            createdBy = form.getCreatedBy();
            createdByFullName = form.getCreatedByFullName();
            createdByUserName = form.getCreatedByUserName();
            createdByUserRole = form.getCreatedByUserRole();

            // documents is emptied whether or not the form has uploads, so a form with no
            // documents sends an empty id list; images is cleared too, since it may still be the
            // list from the field initializer.
            documents.clear();
            if (images != null) {
                images.clear();
            }
            if (Utils.isNotEmpty(form.getDocuments())) {
                // images now refers to the list the form returns, and documents gets one id per
                // upload in the same order; uploads with ids 7 and 9 give documents [7, 9].
                images = form.getDocuments();
                for (UploadBody uploadBody : images) {
                    documents.add(uploadBody.getId());
                }
            }

            // Both flags turn on, so getUploadType returns 2 for every body built from a non-null
            // form.
            setEdit(true);
            setRegistrationForm(true);

            // These member values are read again after the form block; socialId, birthDate, phone,
            // email and fullName repeat what the one-argument constructor set, while the form id
            // and the three numeric ids are read only here.
            updateInformationFormId = member.getiCareInformationFormId();
            socialId = member.getSocialId();
            birthDate = member.getBirthDate();
            mobilePhone = member.getPhone();
            email = member.getEmail();
            fullName = member.getFullName();

            customerId = member.getCustomerId();
            icareMemberId = member.getId();
            organizationId = member.getOrganizationId();
            businessUnitId = member.getBusinessUnitId();
        }
    }

    /**
     * Copies member data, turning addresses and contacts into flat fields; the list, flag and id
     * fields not named here keep their initial values.
     */
    public UpdateICareMemberFormBody(ICareMember iCareMember) {
        issuanceDate = iCareMember.getIssuanceDate();
        issuancePlace = iCareMember.getIssuancePlace();
        socialIdTwo = iCareMember.getSocialIdTwo();
        issuancePlaceTwo = iCareMember.getIssuancePlaceTwo();
        issuanceDateTwo = iCareMember.getIssuanceDateTwo();

        jobTitle = iCareMember.getJobTitle();
        department = iCareMember.getDepartment();

        createdBy = iCareMember.getCreatedBy();
        createdByFullName = iCareMember.getCreatedByFullName();
        createdByUserName = iCareMember.getCreatedByUserName();
        createdByUserRole = iCareMember.getCreatedByUserRole();

        socialId = iCareMember.getSocialId();
        fullName = iCareMember.getFullName();
        birthDate = iCareMember.getBirthDate();
        mobilePhone = iCareMember.getPhone();
        icareMemberId = iCareMember.getId();
        email = iCareMember.getEmail();
        employeeId = iCareMember.getEmployeeId();

        // An address of type 1 fills the address fields and type 2 fills the Current fields; other
        // types are skipped, and when two addresses share a type the later one wins, so types [2,
        // 1, 2] take the Current fields from the third entry.
        List<Address> addresses = iCareMember.getAddresses();
        if (Utils.isNotEmpty(addresses)) {
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.getType() == 1) {
                    addressStreet = address.getStreet();
                    addressCity = address.getCity();
                    addressDistrict = address.getDistrict();
                    addressWard = address.getWard();
                } else if (address.getType() == 2) {
                    addressStreetCurrent = address.getStreet();
                    addressCityCurrent = address.getCity();
                    addressDistrictCurrent = address.getDistrict();
                    addressWardCurrent = address.getWard();
                }
            }
        }

        List<Contact> contacts = iCareMember.getContacts();
        if (Utils.isNotEmpty(contacts)) {
            // Only the first two contacts are used; any third or later contact is ignored.
            Contact contact = contacts.get(0);
            contactPersonOneFullName = contact.getName();
            contactPersonOnePhone = contact.getMobilePhone();
            contactPersonOneRelationshipId = contact.getRelationshipId();

            // A contact with no address leaves that person's street, city, district and ward null.
            if (contact.getAddress() != null) {
                contactPersonOneStreet = contact.getAddress().getStreet();
                contactPersonOneCity = contact.getAddress().getCity();
                contactPersonOneDistrict = contact.getAddress().getDistrict();
                contactPersonOneWard = contact.getAddress().getWard();
            }

            if (iCareMember.getContacts().size() > 1) {
                contact = iCareMember.getContacts().get(1);
                contactPersonTwoFullName = contact.getName();
                contactPersonTwoPhone = contact.getMobilePhone();
                contactPersonTwoRelationshipId = contact.getRelationshipId();

                if (contact.getAddress() != null) {
                    contactPersonTwoStreet = contact.getAddress().getStreet();
                    contactPersonTwoCity = contact.getAddress().getCity();
                    contactPersonTwoDistrict = contact.getAddress().getDistrict();
                    contactPersonTwoWard = contact.getAddress().getWard();
                }
            }
        }
    }

    /**
     * Returns the live list, so callers add ids to it directly.
     */
    public List<Long> getNeedCloneDocuments() {
        return needCloneDocuments;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public Company getCompany() {
        return company;
    }

    /**
     * A null company sets company to null but leaves organizationId as it was.
     */
    public void setCompany(Company company) {
        this.company = company;
        if (company != null) {
            organizationId = company.getNetSuiteCustomerId();
        }
    }

    /**
     * Maps an unset id to 0, so callers cannot tell an unset id from a real 0.
     */
    public long getOrganizationId() {
        return organizationId != null ? organizationId : 0;
    }

    public long getBusinessUnitId() {
        return businessUnitId != null ? businessUnitId : 0;
    }

    /**
     * Stores a boxed value, so after this call getBusinessUnitId returns the argument instead of
     * the 0 default.
     */
    public void setBusinessUnitId(long businessUnitId) {
        this.businessUnitId = businessUnitId;
    }

    /**
     * Parses the stored text on each call and returns a new Calendar, or null when the text is
     * empty or neither parser accepts it.
     */
    public Calendar getIssuanceDateCalendar() {
        return getCalendar(issuanceDate);
    }

    /**
     * A null calendar stores an empty string rather than null.
     */
    public void setIssuanceDate(Calendar calendar) {
        issuanceDate = formatCalendar(calendar);
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public String getIssuanceDate() {
        return issuanceDate;
    }

    public String getIssuancePlace() {
        return issuancePlace;
    }

    public void setIssuancePlace(String issuancePlace) {
        this.issuancePlace = issuancePlace;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /**
     * Formats with a new SimpleDateFormat on each call, in the default time zone: a four-digit
     * year, then a two-digit month and a two-digit day, joined by dashes.
     */
    private String formatCalendar(Calendar calendar) {
        if (calendar == null) {
            return "";
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(calendar.getTime());
    }

    /**
     * Tries yyyy-MM-dd first, then the ISO 8601 parser; returns null for empty input and when both
     * parsers fail.
     */
    private Calendar getCalendar(String dateString) {
        if (Utils.isNotEmpty(dateString)) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // DateFormat.parse(String) fails only when nothing at the start matches, so text
                // that begins with a yyyy-MM-dd day and goes on with a time is accepted here and
                // keeps only the day; lenient parsing also rolls a month of 13 into the next year
                // instead of failing.
                calendar.setTime(format.parse(dateString));
                return calendar;
            } catch (ParseException e) {
                try {
                    // Reached only when the start of the text does not match yyyy-MM-dd;
                    // ISO8601Utils.parse throws ParseException on bad input, and catching
                    // Exception turns that into a null result.
                    calendar.setTime(ISO8601Utils.parse(dateString, new ParsePosition(0)));
                    return calendar;
                } catch (Exception ignored) {
                    return null;
                }
            }
        }

        return null;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    /**
     * Returns the live list, the same object that setDocuments last stored.
     */
    public List<Long> getDocuments() {
        return documents;
    }

    /**
     * May be the list the form returned in the two-argument constructor, not a list this object
     * created.
     */
    public List<UploadBody> getImages() {
        return images;
    }

    public void setWebsite(Website website) {
        this.website = website;
    }

    public Website getWebsite() {
        return website;
    }

    public Website getLanguage() {
        return language;
    }

    public void setLanguage(Website language) {
        this.language = language;
    }

    /**
     * Fills the modifier fields when modifying is true and the creator fields otherwise, always
     * with role "FS" and with the user name taken from the field sale's email; fieldSale must not
     * be null.
     */
    public void setFieldSale(FieldSale fieldSale, boolean modifying) {
        if (modifying) {
            modifiedBy = fieldSale.getUserId();
            modifiedByFullName = fieldSale.getFullName();
            modifiedByUserName = fieldSale.getEmail();
            modifiedByUserRole = "FS";
        } else {
            createdBy = fieldSale.getUserId();
            createdByFullName = fieldSale.getFullName();
            createdByUserName = fieldSale.getEmail();
            createdByUserRole = "FS";
        }
    }

    public void setCreatedByFullName(String createdByFullName) {
        this.createdByFullName = createdByFullName;
    }

    public void setCreatedByUserName(String createdByUserName) {
        this.createdByUserName = createdByUserName;
    }

    public void setCreatedByUserRole(String createdByUserRole) {
        this.createdByUserRole = createdByUserRole;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Call only after an id is set: unboxing a null icareMemberId, as on a body from the
     * no-argument constructor, throws NullPointerException.
     */
    public long getICareMemberId() {
        return icareMemberId;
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

    /**
     * Returns 2 for a registration form and 1 otherwise, so it follows setRegistrationForm and the
     * form constructor.
     */
    public int getUploadType() {
        return isRegistrationForm ? 2 : 1;
    }

    public boolean isRegistrationForm() {
        return isRegistrationForm;
    }

    public void setRegistrationForm(boolean registrationForm) {
        isRegistrationForm = registrationForm;
    }

    public long getIcareAddressId() {
        return icareAddressId;
    }

    public void setIcareAddressId(long icareAddressId) {
        this.icareAddressId = icareAddressId;
    }

    public List<DocumentPosition> getDocumentPositions() {
        return documentPositions;
    }

    public String getSocialIdTwo() {
        return socialIdTwo;
    }

    public void setSocialIdTwo(String socialIdTwo) {
        this.socialIdTwo = socialIdTwo;
    }

    /**
     * Same parsing rules as getIssuanceDateCalendar, applied to the second issuance date.
     */
    public Calendar getIssuanceDateTwoCalendar() {
        return getCalendar(issuanceDateTwo);
    }

    /**
     * A null calendar stores an empty string, as setIssuanceDate(Calendar) does.
     */
    public void setIssuanceDateTwo(Calendar calendar) {
        issuanceDateTwo = formatCalendar(calendar);
    }

    public String getIssuanceDateTwo() {
        return issuanceDateTwo;
    }

    public String getIssuancePlaceTwo() {
        return issuancePlaceTwo;
    }

    public void setIssuancePlaceTwo(String issuancePlaceTwo) {
        this.issuancePlaceTwo = issuancePlaceTwo;
    }

    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Same parsing rules as the issuance dates; null when birthDate is null, empty or unparsable.
     */
    public Calendar getBirthDateCalendar() {
        return getCalendar(birthDate);
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns 0 unless the two-argument constructor ran with a non-null form.
     */
    public long getCustomerId() {
        return customerId;
    }

    public String getContactPersonOneWard() {
        return contactPersonOneWard;
    }

    public String getContactPersonTwoWard() {
        return contactPersonTwoWard;
    }

    /**
     * Stores the text as given, with no format check; getIssuanceDateCalendar returns null later
     * if neither parser accepts it.
     */
    public void setIssuanceDate(String issuanceDate) {
        this.issuanceDate = issuanceDate;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public void setAddressDistrict(String addressDistrict) {
        this.addressDistrict = addressDistrict;
    }

    public void setAddressStreetCurrent(String addressStreetCurrent) {
        this.addressStreetCurrent = addressStreetCurrent;
    }

    public void setAddressCityCurrent(String addressCityCurrent) {
        this.addressCityCurrent = addressCityCurrent;
    }

    public void setAddressDistrictCurrent(String addressDistrictCurrent) {
        this.addressDistrictCurrent = addressDistrictCurrent;
    }

    public void setContactPersonOneFullName(String contactPersonOneFullName) {
        this.contactPersonOneFullName = contactPersonOneFullName;
    }

    public void setContactPersonOnePhone(String contactPersonOnePhone) {
        this.contactPersonOnePhone = contactPersonOnePhone;
    }

    public void setContactPersonOneStreet(String contactPersonOneStreet) {
        this.contactPersonOneStreet = contactPersonOneStreet;
    }

    public void setContactPersonOneCity(String contactPersonOneCity) {
        this.contactPersonOneCity = contactPersonOneCity;
    }

    public void setContactPersonOneDistrict(String contactPersonOneDistrict) {
        this.contactPersonOneDistrict = contactPersonOneDistrict;
    }

    public void setContactPersonOneWard(String contactPersonOneWard) {
        this.contactPersonOneWard = contactPersonOneWard;
    }

    public void setContactPersonOneRelationshipId(Integer contactPersonOneRelationshipId) {
        this.contactPersonOneRelationshipId = contactPersonOneRelationshipId;
    }

    public void setContactPersonTwoFullName(String contactPersonTwoFullName) {
        this.contactPersonTwoFullName = contactPersonTwoFullName;
    }

    public void setContactPersonTwoPhone(String contactPersonTwoPhone) {
        this.contactPersonTwoPhone = contactPersonTwoPhone;
    }

    public void setContactPersonTwoStreet(String contactPersonTwoStreet) {
        this.contactPersonTwoStreet = contactPersonTwoStreet;
    }

    public void setContactPersonTwoCity(String contactPersonTwoCity) {
        this.contactPersonTwoCity = contactPersonTwoCity;
    }

    public void setContactPersonTwoDistrict(String contactPersonTwoDistrict) {
        this.contactPersonTwoDistrict = contactPersonTwoDistrict;
    }

    public void setContactPersonTwoWard(String contactPersonTwoWard) {
        this.contactPersonTwoWard = contactPersonTwoWard;
    }

    public void setContactPersonTwoRelationshipId(Integer contactPersonTwoRelationshipId) {
        this.contactPersonTwoRelationshipId = contactPersonTwoRelationshipId;
    }

    /**
     * Replaces the list reference only; images is left as it was.
     */
    public void setDocuments(List<Long> documents) {
        this.documents = documents;
    }

    public void setAddressWardCurrent(String addressWardCurrent) {
        this.addressWardCurrent = addressWardCurrent;
    }

    public void setAddressWard(String addressWard) {
        this.addressWard = addressWard;
    }

    public void setIssuanceDateTwo(String issuanceDateTwo) {
        this.issuanceDateTwo = issuanceDateTwo;
    }

    /**
     * Replaces the list reference, so later changes through getDocumentPositions reach the
     * caller's list.
     */
    public void setDocumentPositions(List<DocumentPosition> documentPositions) {
        this.documentPositions = documentPositions;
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

    public String getAddressWardCurrent() {
        return addressWardCurrent;
    }

    public String getAddressWard() {
        return addressWard;
    }

    /**
     * Null unless the two-argument constructor ran with a non-null form.
     */
    public Long getUpdateInformationFormId() {
        return updateInformationFormId;
    }

    /**
     * Leaves every field at its initial value: empty lists, false flags, zero primitive ids and
     * null for everything else.
     */
    public UpdateICareMemberFormBody() {
    }

    /**
     * These setters change one modifier field each, while setFieldSale with modifying true sets
     * all four together.
     */
    public void setModifiedBy(Long modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedByFullName(String modifiedByFullName) {
        this.modifiedByFullName = modifiedByFullName;
    }

    public void setModifiedByUserName(String modifiedByUserName) {
        this.modifiedByUserName = modifiedByUserName;
    }

    public void setModifiedByUserRole(String modifiedByUserRole) {
        this.modifiedByUserRole = modifiedByUserRole;
    }
}
