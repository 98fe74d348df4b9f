/*
 * Holds one member's registration data as the body of an HTTP request: fields marked @Expose carry
 * the JSON keys named in @SerializedName, while the unmarked fields keep client-side state such as
 * the chosen company and store, photos and eKYC flags. Constructors fill it from an ICareMember,
 * from a member overlaid with a RegistrationForm, or from a flat map whose snake_case keys mirror
 * the ones getMapData writes, so most of a body can be flattened and rebuilt. The images list and
 * the documents id list are filled together, one id per image. Dates live as strings and pass
 * through formatCalendar and getCalendar when callers work with Calendar values.
 */
package vn.velvatec.core.models.b2b.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.Contact;
import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.models.b2b.DocumentPosition;
import vn.velvatec.core.models.b2b.FaceExtraction;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.RegistrationForm;
import vn.velvatec.core.models.b2b.TextExtraction;
import vn.velvatec.core.models.magento.FieldSale;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;

/**
 * Several getters turn null into a default (gender 1, organization and business unit ids 0, salary
 * 0), so a caller can't tell an unset value from one really set to that default.
 */
public class ICareMemberBody implements Serializable{
    /**
     * Starts at 1, and getGender also answers 1 when a constructor copies in null, so 1 is the
     * effective default; getGenderString reads 1 as male and 2 as female.
     */
    @Expose
    @SerializedName("gender")
    private Integer gender = 1;
    @Expose
    @SerializedName("jobTitle")
    private String jobTitle;
    @Expose
    @SerializedName("fullName")
    private String fullName;
    @Expose
    @SerializedName("birthDate")
    private String birthDate;
    @Expose
    @SerializedName("socialId")
    private String socialId;
    @Expose
    @SerializedName("socialIdTwo")
    private String socialIdTwo;
    @Expose
    @SerializedName("issuanceDate")
    private String issuanceDate;
    @Expose
    @SerializedName("issuanceDateTwo")
    private String issuanceDateTwo;
    @Expose
    @SerializedName("issuancePlace")
    private String issuancePlace;
    @Expose
    @SerializedName("issuancePlaceTwo")
    private String issuancePlaceTwo;
    /**
     * Nullable; getBusinessUnitId reports null as 0, and the map constructor casts its value
     * straight to Long.
     */
    @Expose
    @SerializedName("businessUnitId")
    private Long businessUnitId;
    @Expose
    @SerializedName("bankName")
    private String bankName;
    /**
     * Sent under the JSON key bankAccountNumber, and under bank_account_number in getMapData,
     * though the field is named bankNumber.
     */
    @Expose
    @SerializedName("bankAccountNumber")
    private String bankNumber;
    /**
     * Not exposed to JSON; the member-based constructors copy the member's id here, while the
     * default, map and offline constructors leave it 0.
     */
    private long iCareMemberId;
    /**
     * Sent as phone both in the JSON body and in getMapData.
     */
    @Expose
    @SerializedName("phone")
    private String mobilePhone;
    @Expose
    @SerializedName("hiringDate")
    private String hiringDate;
    /**
     * Nullable; getSalary reports null as 0, and the map constructor casts its value straight to
     * Double, so an Integer there would fail the cast.
     */
    @Expose
    @SerializedName("salary")
    private Double salary;
    @Expose
    @SerializedName("employeeId")
    private String employeeId;
    @Expose
    @SerializedName("department")
    private String department;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("homePhone")
    private String homePhone;
    @Expose
    @SerializedName("nationality")
    private String nationality;
    /**
     * Set from the member, or replaced whenever setCompany gets a non-null company;
     * getOrganizationId reports null as 0.
     */
    @Expose
    @SerializedName("organizationId")
    private Long organizationId;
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
     * Starts empty; the member constructors swap in the member's list, the offline constructor
     * sets it to null, and the form constructor rebuilds it from up to two contact persons.
     */
    @Expose
    @SerializedName("contacts")
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Entries are told apart by type: 1 is the permanent address and 2 the current one, which is
     * what the address getters and setters search for.
     */
    @Expose
    @SerializedName("addresses")
    private List<Address> addresses = new ArrayList<>();
    /**
     * Ids of the entries in images, one per image, added in the same loops that set images.
     */
    @Expose
    @SerializedName("documents")
    private List<Long> documents = new ArrayList<>();
    @Expose
    @SerializedName("maritalStatus")
    private Integer maritalStatus;
    @Expose
    @SerializedName("numberPeopleInHouse")
    private Integer numberPeopleInHouse;
    @Expose
    @SerializedName("storeId")
    private Long storeId;
    /**
     * contactTimeFrom, contactTimeTo and contactTimeRepeat hold one ContactTime split into three
     * JSON fields; setConvenientContactTime splits one in and getContactTime joins them back.
     */
    @Expose
    @SerializedName("contactTimeFrom")
    private String contactTimeFrom;
    @Expose
    @SerializedName("contactTimeTo")
    private String contactTimeTo;
    @Expose
    @SerializedName("contactTimeRepeat")
    private ArrayList<Integer> contactTimeRepeat = new ArrayList<>();

    @Expose
    @SerializedName("assetExtraction")
    private TextExtraction assetExtraction;

    @Expose
    @SerializedName("assetFaceMatching")
    private FaceExtraction assetFaceMatching;
    /**
     * JSON form of preOrderNoteStr, built by setPreOrderNoteObj; only this parsed form is exposed
     * to JSON.
     */
    @Expose
    @SerializedName("preOrderNote")
    private JsonElement preOrderNote;

    /**
     * Raw note text; getMapData and the map constructor pass this string, not the parsed
     * JsonElement.
     */
    private String preOrderNoteStr;
    private Website website;
    private Website language;
    private String extractId;

    private Company company;
    private Store store;
    private long icareAddressId;
    /**
     * isEdit is true after the member and member-plus-form constructors and false after the
     * four-argument constructor; isRegistrationForm is true only when a non-null form was applied
     * or setRegistrationForm set it, and getUploadType turns it into upload type 2.
     */
    private boolean isEdit = false;
    private boolean isRegistrationForm = false;
    /**
     * Ids of form documents that the four-argument constructor took when cloneDocsFromMember was
     * false; cleared at the start of that constructor and filled nowhere else in this class.
     */
    private List<Long> needCloneDocuments = new ArrayList<>();
    private Calendar issuanceEndDate;
    private String domicile;
    private String religion;

    /**
     * Base64 photo strings kept only on the client side, with no JSON annotation and not written
     * by getMapData.
     */
    private String frontNIDPhotoBase64;
    private String selfiePhotoBase64;
    private List<String> extractPhotosBase64;
    private List<DocumentPosition> documentPositions = new ArrayList<>();
    /**
     * Upload records behind the documents id list; getMapData writes this whole list, not just the
     * ids, under the documents key.
     */
    private List<UploadBody> images = new ArrayList<>();
    /**
     * Starts true and turns false only when verifyAndGetImages finds a full set of identity images
     * or the setter is called; isSkipBiometrics changes only through its setter.
     */
    private boolean isNeedEKYC = true;
    private boolean isSkipBiometrics = true;

    /**
     * Leaves every field at its initializer: gender 1, the lists empty, isNeedEKYC and
     * isSkipBiometrics true, everything else null, false or 0.
     */
    public ICareMemberBody() {
    }

    /**
     * Copies an existing member for editing: the basic, bank, first-ID and creator fields come
     * across, while the second ID fields, marital status, household size and store are left unset.
     */
    public ICareMemberBody(ICareMember member) {
        iCareMemberId = member.getId();
        hiringDate = member.getHiringDate();
        gender = member.getGender();
        jobTitle = member.getJobTitle();
        fullName = member.getFullName();
        employeeId = member.getEmployeeId();
        salary = member.getSalary();
        birthDate = member.getBirthDate();
        mobilePhone = member.getPhone();
        socialId = member.getSocialId();
        department = member.getDepartment();
        email = member.getEmail();
        homePhone = member.getHomePhone();
        nationality = member.getNationality();
        contacts = member.getContacts();
        addresses = member.getAddresses();
        businessUnitId = member.getBusinessUnitId();
        organizationId = member.getOrganizationId();
        bankName = member.getBankName();
        bankNumber = member.getBankNumber();

        issuanceDate = member.getIssuanceDate();
        issuancePlace = member.getIssuancePlace();

        createdBy = member.getCreatedBy();
        createdByFullName = member.getCreatedByFullName();
        createdByUserName = member.getCreatedByUserName();
        createdByUserRole = member.getCreatedByUserRole();

        // Only a member with documents replaces images; otherwise images stays its empty initial
        // list and documents stays empty.
        if (Utils.isNotEmpty(member.getDocuments())) {
            images = member.getDocuments();
            for (UploadBody photo : images) {
                documents.add(photo.getId());
            }
        }
        isEdit = true;
        isRegistrationForm = false;
    }

    /**
     * Builds a body from a member for sending again after a form was turned back: member fields
     * are copied, contacts and addresses are then emptied, and the documents come from either the
     * member or the form. With cloneDocsFromMember false, each form document id lands in both
     * documents and needCloneDocuments, and needClearOldImages first runs verifyAndGetImages,
     * which may drop the identity images and sets isNeedEKYC. The result is not in edit mode.
     */
    public ICareMemberBody(ICareMember member, RegistrationForm registrationForm, boolean needClearOldImages, boolean cloneDocsFromMember) {
        Log.d("Test", " body form reject");
        iCareMemberId = member.getId();
        hiringDate = member.getHiringDate();
        gender = member.getGender();
        jobTitle = member.getJobTitle();
        fullName = member.getFullName();
        employeeId = member.getEmployeeId();
        salary = member.getSalary();
        birthDate = member.getBirthDate();
        mobilePhone = member.getPhone();
        socialId = member.getSocialId();
        department = member.getDepartment();
        email = member.getEmail();
        homePhone = member.getHomePhone();
        nationality = member.getNationality();
        contacts = member.getContacts();
        addresses = member.getAddresses();
        businessUnitId = member.getBusinessUnitId();
        organizationId = member.getOrganizationId();
        bankName = member.getBankName();
        bankNumber = member.getBankNumber();
        issuanceDate = member.getIssuanceDate();
        issuancePlace = member.getIssuancePlace();

        createdBy = member.getCreatedBy();
        createdByFullName = member.getCreatedByFullName();
        createdByUserName = member.getCreatedByUserName();
        createdByUserRole = member.getCreatedByUserRole();

        // Clearing after copying means this body carries no contacts or addresses, whatever the
        // member had.
        this.contacts.clear();
        this.addresses.clear();
        this.documents.clear();
        if (images != null) {
            images.clear();
        }
        needCloneDocuments.clear();
        // Member documents are taken as they are: no eKYC check runs and no ids go into
        // needCloneDocuments.
        if (cloneDocsFromMember) {
            if (Utils.isNotEmpty(member.getDocuments())) {
                images = member.getDocuments();
                for (UploadBody photo : images) {
                    documents.add(photo.getId());
                }
            }
        } else {
            if (Utils.isNotEmpty(registrationForm.getDocuments())) {
                images = registrationForm.getDocuments();
                // Example: with six form documents, two SOCIAL_ID, one PERSONAL_PORTRAIT, two
                // BIOMETRIC_IMAGES and one without extra data, the biometric count 2 is below 3,
                // so the five identity images are removed and only the sixth id reaches documents
                // and needCloneDocuments.
                if (needClearOldImages) {
                    images = verifyAndGetImages(images);
                }
                for (UploadBody photo : images) {
                    documents.add(photo.getId());
                    needCloneDocuments.add(photo.getId());
                    Log.d("Test", "need clone id: " + photo.getId());
                }
            }
        }
        isEdit = false;
        isRegistrationForm = false;

    }

    /**
     * Rebuilds a body from a flat map, such as one made by getMapData; each known key sets one
     * field and other keys are ignored. Most values are cast to String and skipped when empty,
     * leaving the field at its initial value, while nested objects and lists arrive as JSON
     * strings that Gson parses.
     */
    public ICareMemberBody(Map<String, Object> map) {
        Gson gson = new Gson();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            System.out.println(entry.getKey());
            if (entry.getKey().equals("full_name"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    fullName = (String) entry.getValue();
            if (entry.getKey().equals("birth_date"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    birthDate = (String) entry.getValue();
            // Parsed from the value's text, so both an Integer, as getMapData writes, and a
            // numeric String work.
            if (entry.getKey().equals("gender"))
                gender = Integer.parseInt(entry.getValue().toString());
            if (entry.getKey().equals("social_id"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    socialId = (String) entry.getValue();
            if (entry.getKey().equals("social_id_two"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    socialIdTwo = (String) entry.getValue();
            if (entry.getKey().equals("issuance_date"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    issuanceDate = (String) entry.getValue();
            if (entry.getKey().equals("issuance_date_two"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    issuanceDateTwo = (String) entry.getValue();
            if (entry.getKey().equals("issuance_place"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    issuancePlace = (String) entry.getValue();
            if (entry.getKey().equals("issuance_place_two"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    issuancePlaceTwo = (String) entry.getValue();
            // Goes through setCompany so organizationId follows the parsed company.
            if (entry.getKey().equals("company"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    setCompany(gson.fromJson((String) entry.getValue(), Company.class));
            // Cast, not parsed: the value must be a Long or null.
            if (entry.getKey().equals("business_unit_id"))
                businessUnitId = (Long) entry.getValue();
            if (entry.getKey().equals("bank_name"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    bankName = (String) entry.getValue();
            if (entry.getKey().equals("bank_account_number"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    bankNumber = (String) entry.getValue();
            if (entry.getKey().equals("phone"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    mobilePhone = (String) entry.getValue();
            if (entry.getKey().equals("hiring_date"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    hiringDate = (String) entry.getValue();
            if (entry.getKey().equals("hiring_date"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    hiringDate = (String) entry.getValue();
            if (entry.getKey().equals("salary"))
                salary = (Double) entry.getValue();
            if (entry.getKey().equals("employee_id"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    employeeId = (String) entry.getValue();
            if (entry.getKey().equals("department"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    department = (String) entry.getValue();
            if (entry.getKey().equals("addresses"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    addresses = gson.fromJson((String) entry.getValue(), new TypeToken<List<Address>>() {
                    }.getType());
            if (entry.getKey().equals("contacts"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    contacts = gson.fromJson((String) entry.getValue(), new TypeToken<List<Contact>>() {
                    }.getType());
            // A ContactTime JSON string is split into the three contact-time fields, replacing the
            // initial empty repeat list.
            if (entry.getKey().equals("contact_time")) {
                if (Utils.isNotEmpty((String) entry.getValue())) {

                    ContactTime contactTime = gson.fromJson((String) entry.getValue(), ContactTime.class);
                    contactTimeFrom = contactTime.getFrom();
                    contactTimeTo = contactTime.getTo();
                    contactTimeRepeat = contactTime.getRepeat();
                }
            }
            // images is replaced by the parsed upload list and each id is added to documents,
            // which is still empty at this point.
            if (entry.getKey().equals("documents"))
                if (Utils.isNotEmpty((String) entry.getValue())) {
                    images = gson.fromJson((String) entry.getValue(), new TypeToken<List<UploadBody>>() {
                    }.getType());
                    for (UploadBody upload : images) {
                        documents.add(upload.getId());

                    }
                }

            // Routed through setPreOrderNoteStr so both the raw text and its parsed JsonElement
            // are set.
            if (entry.getKey().equals("pre_order_note"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    setPreOrderNoteStr((String) entry.getValue());
            // Parsed from the value's text, so a Long, an Integer or a numeric String all work;
            // getMapData never writes this key.
            if (entry.getKey().equals("store_id"))
                storeId = Long.parseLong(entry.getValue().toString());
            if (entry.getKey().equals("asset_extraction"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    assetExtraction = gson.fromJson((String) entry.getValue(), TextExtraction.class);
            if (entry.getKey().equals("asset_face_matching"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    assetFaceMatching = gson.fromJson((String) entry.getValue(), FaceExtraction.class);
            if (entry.getKey().equals("extract_id"))
                if (Utils.isNotEmpty((String) entry.getValue()))
                    extractId = (String) entry.getValue();

        }

    }

    /**
     * Makes a light body carrying only gender, birth date, salary, marital status and household
     * size. contacts, addresses and documents are set to null rather than empty, so code that
     * walks them, such as the address getters, can't be used on a body built here.
     */
    public ICareMemberBody(ICareMember member, boolean offlineMode) {
        contacts = null;
        addresses = null;
        documents = null;
        gender = member.getGender();
        birthDate = member.getBirthDate();
        salary = member.getSalary();
        maritalStatus = member.getMaritalStatus();
        numberPeopleInHouse = member.getNumberPeopleInHouse();
    }

    /**
     * Starts from the member copy, then, when the form is non-null, overlays the form's values:
     * contacts and addresses are rebuilt from the form's flat fields, documents are replaced by
     * the form's documents, and the body is marked as a registration form upload. organizationId
     * stays the member's. With a null form the result equals the single-argument constructor.
     */
    public ICareMemberBody(ICareMember member, RegistrationForm registrationForm) {
        this(member);
        if (registrationForm != null) {
            iCareMemberId = member.getId();
            hiringDate = registrationForm.getHiringDate();
            gender = registrationForm.getGender();
            jobTitle = registrationForm.getJobTitle();
            fullName = registrationForm.getFullName();
            employeeId = registrationForm.getEmployeeId();
            salary = registrationForm.getSalary();
            birthDate = registrationForm.getBirthDate();
            mobilePhone = registrationForm.getPhone();
            socialId = registrationForm.getSocialId();
            department = registrationForm.getDepartment();
            email = registrationForm.getEmail();
            homePhone = registrationForm.getHomePhone();
            nationality = registrationForm.getNationality();
            contacts.clear();
            // A contact person is added only when a full name is present, and its address only
            // when a street is present. The relationship id is unboxed with intValue, so it must
            // be set whenever the name is.
            if (registrationForm.getContactPersonOneFullName() != null) {
                Address contactAddress1 = null;
                if (registrationForm.getContactPersonOneStreet() != null) {
                    contactAddress1 = new Address(registrationForm.getContactPersonOneStreet(),
                            registrationForm.getContactPersonOneDistrict(),
                            registrationForm.getContactPersonOneCity(),
                            registrationForm.getContactPersonOnePostalCode());
                }
                Contact contact1 = new Contact(registrationForm.getContactPersonOneFullName(),
                        registrationForm.getContactPersonOnePhone(),
                        registrationForm.getContactPersonOneHomePhone(),
                        registrationForm.getContactPersonOneRelationshipId().intValue(),
                        contactAddress1);
                contacts.add(contact1);

            }
            // Same rules for the second contact person, added after the first so the list order
            // follows the form.
            if (registrationForm.getContactPersonTwoFullName() != null) {
                Address contactAddress2 = null;
                if (registrationForm.getContactPersonTwoStreet() != null) {
                    contactAddress2 = new Address(registrationForm.getContactPersonTwoStreet(),
                            registrationForm.getContactPersonTwoDistrict(),
                            registrationForm.getContactPersonTwoCity(),
                            registrationForm.getContactPersonTwoPostalCode());
                }
                Contact contact2 = new Contact(registrationForm.getContactPersonTwoFullName(),
                        registrationForm.getContactPersonTwoPhone(),
                        registrationForm.getContactPersonTwoHomePhone(),
                        registrationForm.getContactPersonTwoRelationshipId().intValue(),
                        contactAddress2);
                contacts.add(contact2);
            }
            addresses.clear();
            if (registrationForm.getAddressStreet() != null) {
                // This Address constructor takes street, city, district and ward in that order,
                // unlike the contact addresses built above with street, district, city and postal
                // code.
                Address address1 = new Address(registrationForm.getAddressStreet(), registrationForm.getAddressCity(),
                        registrationForm.getAddressDistrict(), registrationForm.getAddressWard(), true);
                // Type 1 marks the permanent address that getPermanentAddress looks up; type 2
                // below marks the current one.
                address1.setType(1);
                addresses.add(address1);
            }
            if (registrationForm.getAddressStreetCurrent() != null) {
                Address address2 = new Address(registrationForm.getAddressStreetCurrent(), registrationForm.getAddressCityCurrent(),
                        registrationForm.getAddressDistrictCurrent(), registrationForm.getAddressWardCurrent(), true);
                address2.setType(2);
                addresses.add(address2);
            }
            businessUnitId = registrationForm.getBusinessUnitId();
            organizationId = member.getOrganizationId();
            bankName = registrationForm.getBankName();
            bankNumber = registrationForm.getBankAccountNumber();
            issuanceDate = registrationForm.getIssuanceDate();
            issuancePlace = registrationForm.getIssuancePlace();

            createdBy = registrationForm.getCreatedBy();
            createdByFullName = registrationForm.getCreatedByFullName();
            createdByUserName = registrationForm.getCreatedByUserName();
            createdByUserRole = registrationForm.getCreatedByUserRole();
            // The member's documents are dropped first, so a form with no documents leaves both
            // lists empty.
            documents.clear();
            if (images != null) {
                images.clear();
            }
            if (Utils.isNotEmpty(registrationForm.getDocuments())) {
                images = registrationForm.getDocuments();
                for (UploadBody photo : images) {
                    documents.add(photo.getId());
                }
            }

            isEdit = true;
            isRegistrationForm = true;
        }
    }

    /**
     * Returns the field itself, so changes made by the caller show in this body.
     */
    public List<Long> getNeedCloneDocuments() {
        return needCloneDocuments;
    }

    public Store getStore() {
        return store;
    }

    /**
     * Keeps storeId in step with the store; a null store clears store but leaves the old storeId.
     */
    public void setStore(Store store) {
        this.store = store;
        if (store != null) {
            storeId = store.getId();
        }
    }

    public boolean isEdit() {
        return isEdit;
    }

    public Company getCompany() {
        return company;
    }

    /**
     * organizationId follows a non-null company; a null company clears company but leaves
     * organizationId as it was.
     */
    public void setCompany(Company company) {
        this.company = company;
        if (company != null) {
            organizationId = company.getNetSuiteCustomerId();
        }
    }

    /**
     * null, as after the default or map constructors without a company, reads as 0.
     */
    public long getOrganizationId() {
        return organizationId != null ? organizationId : 0;
    }

    public long getBusinessUnitId() {
        return businessUnitId != null ? businessUnitId : 0;
    }

    public void setBusinessUnitId(long businessUnitId) {
        this.businessUnitId = businessUnitId;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    /**
     * Returns the first address with type 1, or null when there is none.
     */
    public Address getPermanentAddress() {
        for (Address address : addresses) {
            if (address.getType() == 1) {
                return address;
            }
        }
        return null;
    }

    public String getExtractId() {
        return extractId;
    }

    public void setExtractId(String extractId) {
        this.extractId = extractId;
    }

    /**
     * Replaces the first type-1 entry in place, or appends when none exists. The passed address's
     * type is not set here, so getPermanentAddress finds it later only if it already carries type
     * 1.
     */
    public void setPermanentAddress(Address permanentAddress) {
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getType() == 1) {
                addresses.set(i, permanentAddress);
                return;
            }
        }
        addresses.add(permanentAddress);
    }

    public Address getCurrentAddress() {
        for (Address address : addresses) {
            if (address.getType() == 2) {
                return address;
            }
        }
        return null;
    }

    /**
     * Same replace-or-append rule as setPermanentAddress, for type 2; the passed address must
     * already have type 2 to be found again.
     */
    public void setCurrentAddress(Address currentAddress) {
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getType() == 2) {
                addresses.set(i, currentAddress);
                return;
            }
        }
        addresses.add(currentAddress);
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    /**
     * Returns a fresh Calendar on each call, or null when the date is empty or can't be parsed.
     */
    public Calendar getIssuanceDateCalendar() {
        return getCalendar(issuanceDate);
    }

    public void setIssuanceDate(Calendar calendar) {
        this.issuanceDate = formatCalendar(calendar);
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

    public String getBankNumber() {
        return bankNumber;
    }

    public void setBankNumber(String bankNumber) {
        this.bankNumber = bankNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public Calendar getHiringDateCalendar() {
        return getCalendar(hiringDate);
    }

    public void setHiringDateCalendar(Calendar calendar) {
        this.hiringDate = formatCalendar(calendar);
    }

    /**
     * Unlike getGenderString, which reports null as Unknown, this reports null as 1.
     */
    public int getGender() {
        return gender != null ? gender : 1;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * null reads as 0.0, so an unset salary and a zero salary look the same.
     */
    public Double getSalary() {
        return salary != null ? salary : 0;
    }

    public void setSalary(Double salary) {
        this.salary = salary;
    }

    public Calendar getBirthDateCalendar() {
        return getCalendar(birthDate);
    }

    public void setBirthDate(Calendar calendar) {
        this.birthDate = formatCalendar(calendar);
    }

    public String getBirthDate() {
        return birthDate;
    }

    private String formatCalendar(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        // Writes only the day, in the US locale, so any time of day on the Calendar is
        // dropped. A null Calendar clears the field.
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return displayDateFormat.format(calendar.getTime());
    }

    // Parses "yyyy-MM-dd" first, then falls back to ISO 8601.
    private Calendar getCalendar(String date) {
        if (Utils.isNotEmpty(date)) {
            // Calendar.getInstance uses the device's default time zone, the same zone
            // SimpleDateFormat parses in, so a plain day lands at midnight there.
            Calendar result = Calendar.getInstance();
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                // SimpleDateFormat.parse only needs the text to start with a match, so an ISO 8601
                // string whose first ten characters are a day is read here with its time part
                // ignored; the ISO fallback runs only when that prefix doesn't parse. Parsing is
                // lenient by default, so out-of-range parts roll over rather than fail.
                result.setTime(displayDateFormat.parse(date));
            } catch (ParseException pe) {
                try {
                    result.setTime(ISO8601Utils.parse(date, new ParsePosition(0)));
                } catch (Exception ignored) {
                    // Any failure of the fallback, not only a parse error, yields null, the same
                    // as an empty string.
                    return null;
                }
            }
            return result;
        } else {
            return null;
        }
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<Long> getDocuments() {
        return documents;
    }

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
     * Fills all four creator fields from the field sale user, with the e-mail as user name and the
     * role fixed to FS.
     */
    public void setFieldSale(FieldSale fieldSale) {
        createdBy = fieldSale.getUserId();
        createdByFullName = fieldSale.getFullName();
        createdByUserName = fieldSale.getEmail();
        createdByUserRole = "FS";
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
     * Unboxes the stored Integer, which only the offline constructor or setMaritalStatus sets, so
     * call it only after one of them.
     */
    public int getMaritalStatus() {
        return maritalStatus;
    }

    /**
     * Same unboxing rule as getMaritalStatus, for numberPeopleInHouse.
     */
    public int getNumberPeopleInHouse() {
        return numberPeopleInHouse;
    }

    public void setMaritalStatus(int maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setNumberPeopleInHouse(int numberPeopleInHouse) {
        this.numberPeopleInHouse = numberPeopleInHouse;
    }

    public long getICareMemberId() {
        return iCareMemberId;
    }

    public void setICareMemberId(long iCareMemberId) {
        this.iCareMemberId = iCareMemberId;
    }

    /**
     * 1 gives male, 2 female, any other number status_unknown, and null Unknown.
     */
    public String getGenderString() {
        if (gender == null) {
            return "Unknown";
        }
        switch (gender) {
            case 1:
                return "male";
            case 2:
                return "female";
            default:
                return "status_unknown";
        }
    }

    public Long getStoreId() {
        return storeId;
    }

    public String getHiringDate() {
        return hiringDate;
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

    // 2 for a registration form upload, 1 for a member upload.
    public int getUploadType() {
        if (isRegistrationForm) {
            return 2;
        } else {
            return 1;
        }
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

    /**
     * Sets storeId without touching store, so the two can disagree after this call.
     */
    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public List<DocumentPosition> getDocumentPositions() {
        return documentPositions;
    }

    public FaceExtraction getAssetFaceMatching() {
        return assetFaceMatching;
    }

    public void setAssetExtraction(TextExtraction assetExtraction) {
        this.assetExtraction = assetExtraction;
    }

    public TextExtraction getAssetExtraction() {
        return assetExtraction;
    }

    public void setAssetFaceMatching(FaceExtraction assetFaceMatching) {
        this.assetFaceMatching = assetFaceMatching;
    }

    public void setHiringDate(String hiringDate) {
        this.hiringDate = hiringDate;
    }

    public String getSocialIdTwo() {
        return socialIdTwo;
    }

    public void setSocialIdTwo(String socialIdTwo) {
        this.socialIdTwo = socialIdTwo;
    }

    public Calendar getIssuanceDateTwoCalendar() {
        return getCalendar(issuanceDateTwo);
    }

    public void setIssuanceDateTwo(Calendar calendar) {
        this.issuanceDateTwo = formatCalendar(calendar);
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

    /**
     * Stores the text and parses it at once, so preOrderNote follows the last string set here;
     * null text gives a null preOrderNote.
     */
    public void setPreOrderNoteStr(String preOrderNote) {
        this.preOrderNoteStr = preOrderNote;
        setPreOrderNoteObj();
    }

    public JsonElement getPreOrderNote() {
        return preOrderNote;
    }

    /**
     * Reparses preOrderNoteStr; text that isn't a JSON object makes Gson throw.
     */
    public void setPreOrderNoteObj() {
        preOrderNote = new Gson().fromJson(preOrderNoteStr, JsonObject.class);
    }

    public String getPreOrderNoteStr() {
        return preOrderNoteStr;
    }

    /**
     * Splits the given ContactTime into the three flat fields; a null argument throws before any
     * field changes.
     */
    public void setConvenientContactTime(ContactTime contactTime){
        this.contactTimeFrom = contactTime.getFrom();
        this.contactTimeTo = contactTime.getTo();
        this.contactTimeRepeat = contactTime.getRepeat();
    }

    /**
     * Returns null only when from and to are both empty and the repeat list is empty; otherwise
     * builds a new ContactTime from the current fields on each call.
     */
    public ContactTime getContactTime(){
        if (TextUtils.isEmpty(contactTimeFrom) && TextUtils.isEmpty(contactTimeTo) && Utils.isEmpty(contactTimeRepeat)){
            return null;
        } else {
            return new ContactTime(contactTimeFrom, contactTimeTo, contactTimeRepeat);
        }
    }

    public Calendar getIssuanceEndDate() {
        return issuanceEndDate;
    }

    public void setIssuanceEndDate(Calendar issuanceDateEndDate) {
        this.issuanceEndDate = issuanceDateEndDate;
    }

    public String getDomicile() {
        return domicile;
    }

    public void setDomicile(String domicile) {
        this.domicile = domicile;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getFrontNIDPhotoBase64() {
        return frontNIDPhotoBase64;
    }

    public void setFrontNIDPhotoBase64(String frontNIDPhotoBase64) {
        this.frontNIDPhotoBase64 = frontNIDPhotoBase64;
    }

    public String getSelfiePhotoBase64() {
        return selfiePhotoBase64;
    }

    public void setSelfiePhotoBase64(String selfiePhotoBase64) {
        this.selfiePhotoBase64 = selfiePhotoBase64;
    }

    public List<String> getExtractPhotosBase64() {
        return extractPhotosBase64;
    }

    public void setExtractPhotosBase64(List<String> extractPhotosBase64) {
        this.extractPhotosBase64 = extractPhotosBase64;
    }

    /**
     * Flattens the body into the snake_case map read back by the map constructor: plain fields go
     * in as they are, possibly null, and nested objects and lists go in as JSON strings from Gson.
     * Several fields, among them store_id, job title, e-mail, nationality and the client-side
     * photo and flag fields, are not written, and documents holds the full upload records rather
     * than ids.
     */
    public Map<String, Object> getMapData(){
        Map<String, Object> params = new HashMap<>();
        Gson gson = new Gson();
        params.put("full_name", fullName);
        params.put("birth_date", birthDate);
        params.put("gender", gender);
        params.put("social_id",socialId);
        params.put("social_id_two",socialIdTwo);
        params.put("issuance_date", issuanceDate);
        params.put("issuance_date_two", issuanceDateTwo);
        params.put("issuance_place", issuancePlace);
        params.put("issuance_place_two", issuancePlaceTwo);
        params.put("bank_name", bankName);
        params.put("bank_account_number", bankNumber);
        params.put("phone", mobilePhone);
        params.put("company", company != null ? gson.toJson(company, Company.class) : null);
        params.put("business_unit_id", businessUnitId);
        params.put("hiring_date", hiringDate);
        params.put("salary", salary);
        params.put("employee_id", employeeId);
        params.put("department", department);
        params.put("addresses", addresses != null ? gson.toJson(addresses, new TypeToken<List<Address>>() {}.getType()) : null);
        params.put("contacts", contacts != null ? gson.toJson(contacts, new TypeToken<List<Contact>>() {}.getType()) : null);
        // getContactTime builds a new object on each call, so it runs twice here, once to test for
        // null and once to serialize.
        params.put("contact_time", getContactTime() == null ? null : gson.toJson(getContactTime(), new TypeToken<ContactTime>(){}.getType()));
        // Written without a null check, unlike the lists above; the map constructor parses this
        // JSON back into both images and documents.
        params.put("documents", gson.toJson(images, new TypeToken<List<UploadBody>>() {}.getType()));
        params.put("pre_order_note", preOrderNoteStr);
        params.put("asset_extraction", assetExtraction != null ? gson.toJson(assetExtraction, TextExtraction.class) : null);
        params.put("asset_face_matching", assetFaceMatching != null ? gson.toJson(assetFaceMatching, FaceExtraction.class) : null);
        params.put("extract_id", extractId);
        return params;
    }

    // Keeps the eKYC images only when a full set is present; otherwise removes them and marks eKYC as needed.
    private List<UploadBody> verifyAndGetImages(List<UploadBody> images){
        int numbSocialId = 0;
        int numbPersonalPortrait = 0;
        int numbBiometric = 0;
        // Each upload is classed by the document type of its first extra-data entry; uploads with
        // no extra data, or with another type, are not counted and are never removed.
        for (UploadBody upload : images){
            if (upload.getExtraData() != null && !upload.getExtraData().isEmpty() && upload.getExtraData().get(0) != null){
                switch (upload.getExtraData().get(0).getDocumentType()){
                    case "SOCIAL_ID":
                        numbSocialId ++;
                        break;
                    case "PERSONAL_PORTRAIT":
                        numbPersonalPortrait ++;
                        break;
                    case "BIOMETRIC_IMAGES":
                        numbBiometric ++;
                        break;
                }
            }
        }
        // A full set means at least two SOCIAL_ID, one PERSONAL_PORTRAIT and three
        // BIOMETRIC_IMAGES uploads; for example counts of two, one and two fail on the biometric
        // count.
        if (numbSocialId < 2 || numbPersonalPortrait < 1 || numbBiometric < 3){
            isNeedEKYC = true;
            // Removing through the iterator lets entries be dropped while walking the list without
            // a ConcurrentModificationException; the passed list itself is changed and then
            // returned.
            Iterator<UploadBody> iterator = images.iterator();
            while (iterator.hasNext()) {
                UploadBody upload = iterator.next();
                if (upload.getExtraData() != null && !upload.getExtraData().isEmpty() && upload.getExtraData().get(0) != null){
                    switch (upload.getExtraData().get(0).getDocumentType()){
                        case "SOCIAL_ID":
                        case "PERSONAL_PORTRAIT":
                        case "BIOMETRIC_IMAGES":
                            iterator.remove();
                            break;
                    }
                }
            }
        } else {
            isNeedEKYC = false;
        }
        return images;
    }

    /**
     * Set by the four-argument constructor only when needClearOldImages runs verifyAndGetImages;
     * otherwise it keeps its initial true or a value from the setter.
     */
    public boolean isNeedEKYC() {
        return isNeedEKYC;
    }

    public void setNeedEKYC(boolean needEKYC) {
        isNeedEKYC = needEKYC;
    }

    /**
     * Starts true; nothing in this class changes it besides the setter.
     */
    public boolean isSkipBiometrics() {
        return isSkipBiometrics;
    }

    public void setSkipBiometrics(boolean skipBiometrics) {
        isSkipBiometrics = skipBiometrics;
    }
}
