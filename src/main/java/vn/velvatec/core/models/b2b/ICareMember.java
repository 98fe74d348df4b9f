/*
 * Holds one member record as Gson maps it from JSON, and derives status flags, missing-document
 * lists and parsed dates from the raw fields. Most fields accept both a snake_case and a camelCase
 * key, so payloads in either style fill the same object. Dates arrive in three shapes: plain
 * strings parsed on demand by getCalendar or getCreateAt, and Date fields that Gson fills
 * directly. The soft-copy and hard-copy checks each come as a pair of methods applying the same
 * three rules to the document field, one giving a yes/no answer and one listing what is missing.
 * Getters hand back the stored references, lists included, without copying.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.bind.util.ISO8601Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.UploadBody;

public class ICareMember implements Serializable {

    /**
     * Values the state field can be compared with; getState returns the raw string and this class
     * does not check it against these constants.
     */
    public static final String STATE_IN_PROGRESS = "in_progress";
    public static final String STATE_PRE_APPROVED = "pre_approved";
    public static final String STATE_APPROVED = "approved";
    public static final String STATE_PENDING = "pending";
    public static final String STATE_REJECTED = "rejected";
    public static final String STATE_AWAITING_MORE_INFO = "awaiting_more_info";

    /**
     * Registration-form stage codes, kept as plain ints.
     */
    public static final int REGISTRATION_FORM_NO_COMPLETE = 0;

    public static final int REGISTRATION_FORM_PENDING_APPROVAL = 1;

    public static final int REGISTRATION_FORM_APPROVAL = 2;

    /**
     * Pattern read by getCreateAt: four-digit year, month, day, then 24-hour time with seconds.
     */
    public static final String DATE_AND_HOUR_SIMPLE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * For this and the following fields, Gson reads either the value key or any alternate key, and
     * writes only the value key.
     */
    @Expose
    @SerializedName(alternate = {"icareMemberId"}, value = "id")
    private long id;
    @Expose
    @SerializedName(alternate = {"organizationId"}, value = "organization_id")
    private long organizationId;
    @Expose
    @SerializedName(alternate = {"organizationName"}, value = "organization_name")
    private String organizationName;
    @Expose
    @SerializedName(alternate = {"customerId"}, value = "customer_id")
    private long customerId;
    @Expose
    @SerializedName(alternate = {"legacyId"}, value = "legacy_id")
    private String legacyId;
    @Expose
    @SerializedName(alternate = {"businessUnitId"}, value = "business_unit_id")
    private long businessUnitId;
    /**
     * Integer flag with a public setter, so callers may overwrite what the payload sent.
     */
    @Expose
    @SerializedName("allowed_insurance")
    private int allowedInsurance;
    /**
     * Stored as an int; isActive() treats only 1 as active, so 0, 2 or any other number reads as
     * inactive.
     */
    @Expose
    @SerializedName(alternate = {"isActive"}, value = "is_active")
    private int isActive;
    @Expose
    @SerializedName("nationality")
    private String nationality;
    @Expose
    @SerializedName(alternate = {"hiringDate"}, value = "hiring_date")
    private String hiringDate;
    @Expose
    @SerializedName(alternate = {"employeeId"}, value = "employee_id")
    private String employeeId;
    /**
     * Read only from the snake_case key "company_info"; there is no camelCase alternate for this
     * field.
     */
    @Expose
    @SerializedName("company_info")
    private Company company;
    @Expose
    @SerializedName(alternate = {"fullName"}, value = "full_name")
    private String fullName;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName(alternate = {"socialId"}, value = "social_id")
    private String socialId;
    @Expose
    @SerializedName(alternate = {"creditLimit"}, value = "credit_limit")
    private double creditLimit;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("gender")
    private int gender;
    @Expose
    @SerializedName(alternate = {"birthDate"}, value = "birth_date")
    private String birthDate;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("salary")
    private double salary;
    /**
     * The JSON key says bank_account_number while the field and getter use bankNumber.
     */
    @Expose
    @SerializedName(alternate = {"bankAccountNumber"}, value = "bank_account_number")
    private String bankNumber;
    @Expose
    @SerializedName(alternate = {"bankName"}, value = "bank_name")
    private String bankName;
    @Expose
    @SerializedName(alternate = {"dueLimit"}, value = "due_limit")
    private double dueLimit;
    @Expose
    @SerializedName(alternate = {"maritalStatus"}, value = "marital_status")
    private int maritalStatus;
    @Expose
    @SerializedName(alternate = {"numberPeopleInHouse"}, value = "number_people_in_house")
    private int numberPeopleInHouse;
    @Expose
    @SerializedName(alternate = {"jobTitle"}, value = "job_title")
    private String jobTitle;
    @Expose
    @SerializedName("department")
    private String department;
    /**
     * Initialized to empty lists so that a member built with either constructor, or by Gson (which
     * calls the no-arg constructor) from JSON without these keys, still has a list here.
     */
    @Expose
    @SerializedName("contacts")
    private List<Contact> contacts = new ArrayList<>();
    @Expose
    @SerializedName("addresses")
    private List<Address> addresses = new ArrayList<>();
    /**
     * Read by isOrganizationActive only when isActive is not 1.
     */
    @Expose
    @SerializedName(alternate = {"inactiveReasons"}, value = "inactive_reasons")
    private List<String> inactiveReasons;
    @Expose
    @SerializedName(alternate = {"createdBy"}, value = "created_by")
    private long createdBy;
    @Expose
    @SerializedName(alternate = {"createdByFullName"}, value = "created_by_full_name")
    private String createdByFullName;
    @Expose
    @SerializedName(alternate = {"createdByUserName"}, value = "created_by_user_name")
    private String createdByUserName;
    @Expose
    @SerializedName(alternate = {"createdByUserRole"}, value = "created_by_user_role")
    private String createdByUserRole;
    @Expose
    @SerializedName("documents")
    private List<UploadBody> documents;
    /**
     * Boxed so that a missing form reads as null; isPending uses null to choose which flag
     * decides.
     */
    @Expose
    @SerializedName(alternate = {"iCareRegistrationFormId"}, value = "i_care_registration_form_id")
    private Long iCareRegistrationFormId;

    /**
     * Read only from the camelCase key, unlike most fields here.
     */
    @Expose
    @SerializedName("iCareInformationFormId")
    private Long iCareInformationFormId;

    /**
     * When a registration form id is present, isPending reports true exactly when this equals 1.
     */
    @Expose
    @SerializedName(alternate = {"isICareFormApproved"}, value = "is_i_care_form_approved")
    private int iCareFormApproved;
    @Expose
    @SerializedName(alternate = {"isPending"}, value = "is_pending")
    private int isPending;
    @Expose
    @SerializedName("is_grey_list")
    private int isGreyList;
    @Expose
    @SerializedName("has_pending_ticket")
    private int hasPendingTicket;
    @Expose
    @SerializedName("group_state")
    private int groupState;
    /**
     * Per-document status flags read by the soft-copy and hard-copy checks; while null, both
     * completeness checks answer false.
     */
    @Expose
    @SerializedName(alternate = {"documentStatus"}, value = "document_status")
    private Document document;

    /**
     * Null or empty here is replaced by a fresh empty list in getIcmIdentifiers.
     */
    @Expose
    @SerializedName("icmIdentifiers")
    private List<IcmIdentifiers> icmIdentifiers;

    @Expose
    @SerializedName(alternate = {"issuanceDate"}, value = "issuance_date")
    private String issuanceDate;

    @Expose
    @SerializedName(alternate = {"issuancePlace"}, value = "issuance_place")
    private String issuancePlace;

    @Expose
    @SerializedName(alternate = {"socialIdTwo"}, value = "social_id_two")
    private String socialIdTwo;

    @Expose
    @SerializedName(alternate = {"issuanceDateTwo"}, value = "issuance_date_two")
    private String issuanceDateTwo;

    @Expose
    @SerializedName(alternate = {"issuancePlaceTwo"}, value = "issuance_place_two")
    private String issuancePlaceTwo;

    /**
     * Raw created_at text, parsed with DATE_AND_HOUR_SIMPLE_FORMAT by getCreateAt; kept apart from
     * the createdAt Date field, which comes from the camelCase key.
     */
    @Expose
    @SerializedName("created_at")
    private String createAt;

    /**
     * Filled by Gson's own Date handling, so the score_date text has to match the date format of
     * the Gson instance doing the parsing.
     */
    @Expose
    @SerializedName("score_date")
    private Date scoringAt;

    @Expose
    @SerializedName("createdAt")
    private Date createdAt;

    /**
     * KYC workflow steps from the applicationFormWorkFlow key; isCompleteKYC scans their status
     * values.
     */
    @Expose
    @SerializedName("applicationFormWorkFlow")
    private List<ICarememberKycInformation> kycInformationList;

    @Expose
    @SerializedName("bookingList")
    private List<AirTicket> bookingList;

    @Expose
    @SerializedName("allowedOrderType")
    private AllowedOrderType allowedOrderType;

    @Expose
    @SerializedName("orderNote")
    private PreOrderNote preOrderNote;

    @Expose
    @SerializedName("store_id")
    private long storeId;

    public ICareMember() {
    }

    /**
     * Sets only these three fields; every other number stays 0 and every other reference stays
     * null, except contacts and addresses, which start empty.
     */
    public ICareMember(String socialId, double creditLimit, List<AirTicket> list) {
        this.socialId = socialId;
        this.creditLimit = creditLimit;
        this.bookingList = list;
    }

    public PreOrderNote getPreOrderNote() {
        return preOrderNote;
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

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHiringDate() {
        return hiringDate;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getDepartment() {
        return department;
    }

    public double getSalary() {
        return salary;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    /**
     * A null calendar leaves birthDate unchanged. Formatting with Locale.US keeps the digits
     * ASCII, and the day is taken in the formatter's default time zone rather than in the
     * calendar's own zone.
     */
    public void setBirthDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        birthDate = formatter.format(calendar.getTime());
    }

    public String getEmail() {
        return email;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public long getBusinessUnitId() {
        return businessUnitId;
    }

    public long getId() {
        return id;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public boolean isActive() {
        return isActive == 1;
    }

    /**
     * True if the member is active, or no inactive reasons are listed, or neither contract reason
     * is among them. For example, isActive 0 with reasons containing customer_stopped_contract
     * gives false, while reasons containing only some other value give true.
     */
    public boolean isOrganizationActive() {
        return isActive() || Utils.isEmpty(inactiveReasons)
                || (!inactiveReasons.contains("customer_no_contract") && !inactiveReasons.contains("customer_stopped_contract"));
    }

    public double getCreditLimit() {
        return creditLimit;
    }

    public double getDueLimit() {
        return dueLimit;
    }

    public long getCustomerId() {
        return customerId;
    }

    public String getLegacyId() {
        return legacyId;
    }

    /**
     * Declared among the methods but mapped by Gson like the other fields, from home_phone or
     * homePhone.
     */
    @Expose
    @SerializedName(alternate = {"homePhone"}, value = "home_phone")
    private String homePhone;

    public String getHomePhone() {
        return homePhone;
    }

    public long getCreatedBy() {
        return createdBy;
    }

    public boolean isPending() {
        // With a registration form, the form approval flag decides; otherwise the pending counter does
        if (iCareRegistrationFormId != null) {
            return iCareFormApproved == 1;
        }
        // Any positive counter counts as pending; 0 or a negative value gives false, so a member
        // with form id null and isPending 3 reads as pending.
        return isPending > 0;
    }

    public String getNationality() {
        return nationality;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<String> getInactiveReasons() {
        return inactiveReasons;
    }

    public String getBankNumber() {
        return bankNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIssuanceDate() {
        return issuanceDate;
    }

    public void setIssuanceDate(String issuanceDate) {
        this.issuanceDate = issuanceDate;
    }

    public String getIssuancePlace() {
        return issuancePlace;
    }

    public void setIssuancePlace(String issuancePlace) {
        this.issuancePlace = issuancePlace;
    }

    public List<UploadBody> getDocuments() {
        return documents;
    }

    public void setDocuments(List<UploadBody> uploadBodies) {
        this.documents = uploadBodies;
    }

    public int getMaritalStatus() {
        return maritalStatus;
    }

    public int getNumberPeopleInHouse() {
        return numberPeopleInHouse;
    }

    public int getICareFormApproved() {
        return iCareFormApproved;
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

    public Document getDocument() {
        return document;
    }

    public Long getICareRegistrationFormId() {
        return iCareRegistrationFormId;
    }

    public Long getiCareInformationFormId() {
        return iCareInformationFormId;
    }

    /**
     * The social id copy is always required; the registration form and bank authorization count
     * only when the document marks them as required. These rules must match getMissingSoftCopy so
     * that the two answers agree.
     */
    public boolean isSoftCopyComplete() {
        if (document == null) {
            return false;
        }
        if (!document.isSocialIdStatus()) {
            return false;
        }
        if (document.isRequireRegistrationForm() && !document.isIcareFormStatus()) {
            return false;
        }
        if (document.isRequireBankAuthForm() && !document.isBankAuthorizationStatus()) {
            return false;
        }
        return true;
    }

    /**
     * Lists missing keys in the fixed order social_id, icare_form, bank_authorization. A null
     * document gives an empty list even though isSoftCopyComplete returns false for it, so an
     * empty list alone does not mean complete.
     */
    public List<String> getMissingSoftCopy() {
        List<String> stringList = new ArrayList<>();
        if (document == null) {
            return stringList;
        }
        if (!document.isSocialIdStatus()) {
            stringList.add("social_id");
        }
        if (document.isRequireRegistrationForm() && !document.isIcareFormStatus()) {
            stringList.add("icare_form");
        }
        if (document.isRequireBankAuthForm() && !document.isBankAuthorizationStatus()) {
            stringList.add("bank_authorization");
        }
        return stringList;
    }

    /**
     * Same three rules as the soft-copy check, applied to the hard-copy received flags.
     */
    public boolean isHardCopyComplete() {
        if (document == null) {
            return false;
        }
        if (!document.isSocialIdHcReceivedStatus()) {
            return false;
        }
        if (document.isRequireRegistrationForm() && !document.isIcareFormHcReceivedStatus()) {
            return false;
        }
        if (document.isRequireBankAuthForm() && !document.isBankAuthorizationHcReceivedStatus()) {
            return false;
        }
        return true;
    }

    /**
     * Hard-copy counterpart of getMissingSoftCopy, with the same keys, the same order and the same
     * empty result for a null document.
     */
    public List<String> getMissingHardCopy() {
        List<String> stringList = new ArrayList<>();
        if (document == null) {
            return stringList;
        }
        if (!document.isSocialIdHcReceivedStatus()) {
            stringList.add("social_id");
        }
        if (document.isRequireRegistrationForm() && !document.isIcareFormHcReceivedStatus()) {
            stringList.add("icare_form");
        }
        if (document.isRequireBankAuthForm() && !document.isBankAuthorizationHcReceivedStatus()) {
            stringList.add("bank_authorization");
        }
        return stringList;
    }

    /**
     * Maps 1 to "male" and 2 to "female"; 0 or any other code gives "status_unknown".
     */
    public String getGenderString() {
        switch (gender) {
            case 1:
                return "male";
            case 2:
                return "female";
            default:
                return "status_unknown";
        }
    }

    public String getState() {
        return state;
    }

    /**
     * Null when hiringDate is empty or fits neither format that getCalendar tries.
     */
    public Calendar getHiringCalendar() {
        return getCalendar(hiringDate);
    }

    /**
     * Tries the plain yyyy-MM-dd pattern first and falls back to ISO 8601 only when that throws.
     * Each call builds a new Calendar in the default time zone and locale. Empty input, or text
     * neither parser accepts, yields null.
     */
    private Calendar getCalendar(String dateTime) {
        if (Utils.isNotEmpty(dateTime)) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat correctFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                // SimpleDateFormat.parse ignores text after the match, so an ISO value carrying a
                // time part also succeeds here with only its date, and the time of day is dropped.
                calendar.setTime(correctFormatter.parse(dateTime));
                return calendar;
            } catch (ParseException e) {
                // Fall back to ISO 8601 when the plain date format does not match
                try {
                    // Gson's internal ISO 8601 parser, started at position 0; any exception it
                    // throws is caught and turned into null.
                    calendar.setTime(ISO8601Utils.parse(dateTime, new ParsePosition(0)));
                    return calendar;
                } catch (Exception e1) {
                    return null;
                }
            }
        }
        return null;
    }

    public Calendar getBirthDateCalendar() {
        return getCalendar(birthDate);
    }

    public Company getCompany() {
        return company;
    }

    public int getIsActive() {
        return isActive;
    }

    public List<ICarememberKycInformation> getKycInformationList() {
        return kycInformationList;
    }

    /**
     * True only when the list has at least one entry and no entry's status equals "pending" in any
     * letter case. For example, statuses done and PENDING give false, and an empty list gives
     * false. The list and every status must be non-null, since size() and equalsIgnoreCase are
     * called on them.
     */
    public boolean isCompleteKYC() {
        if (kycInformationList.size() > 0) {
            for (int i = 0; i < kycInformationList.size(); i++)
                if (kycInformationList.get(i).getStatus().equalsIgnoreCase("pending")) return false;
        } else if (kycInformationList.size() == 0) return false;
        return true;
    }

    public List<IcmIdentifiers> getIcmIdentifiers() {
        // Substitutes a new empty list for a null or empty field, so callers can iterate without a
        // null check; changes made to that substitute are not stored.
        return Utils.isEmpty(icmIdentifiers) ? new ArrayList<>() : icmIdentifiers;
    }

    public int getIsGreyList() {
        return isGreyList;
    }

    public int getHasPendingTicket() {
        return hasPendingTicket;
    }

    public int getGroupState() {
        return groupState;
    }

    public String getIssuanceDateTwo() {
        return issuanceDateTwo;
    }

    public String getIssuancePlaceTwo() {
        return issuancePlaceTwo;
    }

    public String getSocialIdTwo() {
        return socialIdTwo;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getScoringAt() {
        return scoringAt;
    }

    public List<AirTicket> getBookingList() {
        return bookingList;
    }

    public void setBookingList(List<AirTicket> bookingList) {
        this.bookingList = bookingList;
    }

    public AllowedOrderType getAllowedOrderType() {
        return allowedOrderType;
    }

    public int getAllowedInsurance() {
        return allowedInsurance;
    }

    public void setAllowedInsurance(int allowedInsurance) {
        this.allowedInsurance = allowedInsurance;
    }

    /**
     * Parses the raw created_at string on every call and returns a new Date. Any failure,
     * including a null string, prints the stack trace and returns null. The default locale is used
     * here, while the other date parsing in this class uses Locale.US.
     */
    public Date getCreateAt() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_AND_HOUR_SIMPLE_FORMAT, Locale.getDefault());
        try {
            return simpleDateFormat.parse(createAt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the text as given; getCreateAt can read it back only if it follows
     * DATE_AND_HOUR_SIMPLE_FORMAT.
     */
    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    /**
     * Per-bank identifier entry carried in the member's icmIdentifiers list, with integer activity
     * and registration status codes.
     */
    public static class IcmIdentifiers implements Serializable {
        @Expose
        @SerializedName("bank")
        private String bank;
        @Expose
        @SerializedName("isActive")
        private int isActive;
        @Expose
        @SerializedName("registrationStatus")
        private int registrationStatus;

        public String getBank() {
            return bank;
        }

        public int getIsActive() {
            return isActive;
        }
    }
}
