/*
 * Builds the JSON body for a loan application request. Gson annotations give each exposed field
 * its JSON name. One constructor prefills identity, phone, hiring date, two reference contacts and
 * uploaded documents from an ICareMember. The other copies every field of a LoanApplicationForm
 * and handles its uploads the same way, and mergeData later overwrites identity, company and
 * reference fields on an existing body from an ICareMember. Both document-reading constructors
 * split uploads into social ID, family book and portrait lists by the first extra-data document
 * type, order each list through sortDocuments, and keep at most two social ID uploads.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.UploadBody;

/**
 * Holds every scalar as a boxed type, so a field nobody sets stays null rather than zero or false.
 * Gson by default omits null fields from the JSON unless it is built with serializeNulls.
 */
public class LoanApplicationBody {

    /**
     * The four modifyBy fields are filled only through their setters and never by a constructor or
     * mergeData, so a caller that edits an application must set them itself before sending.
     */
    @Expose
    @SerializedName("modifyBy")
    private Long modifyBy;

    @Expose
    @SerializedName("modifyByFullName")
    private String modifyByFullName;

    @Expose
    @SerializedName("modifyByUserName")
    private String modifyByUserName;

    @Expose
    @SerializedName("modifyByUserRole")
    private String modifyByUserRole;

    /**
     * Starts as an empty list, so it serializes as an empty array until setDocuments puts in
     * another list or null. The constructors never fill it; uploads go to the three unexposed
     * lists below instead.
     */
    @Expose
    @SerializedName("documents")
    private List<Long> documents = new ArrayList<>();

    /**
     * No setter exists for this list, and getDocumentPositions hands out this same object, so
     * callers fill it in place; if they add nothing it is sent as an empty array.
     */
    @Expose
    @SerializedName("documentPositions")
    private List<DocumentPosition> documentPositions = new ArrayList<>();

    /**
     * Kept as a list for the JSON shape although the accessors work on one value:
     * setConvenientContactTime leaves exactly one entry and getConvenientContactTime reads only
     * the first. The LoanApplicationForm constructor assigns the form's list directly instead of
     * using the setter, so after that it can hold more than one entry or whatever the form
     * returned.
     */
    @Expose
    @SerializedName("convenientContactTime")
    private List<ContactTime> convenientContactTime = new ArrayList<>();

    private List<UploadBody> personalDocuments = new ArrayList<>();
    private List<UploadBody> socialIdDocuments = new ArrayList<>();
    private List<UploadBody> familyBookDocuments = new ArrayList<>();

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

    @Expose
    @SerializedName("regAddress")
    private NewAddress regAddress;

    @Expose
    @SerializedName("actAddress")
    private NewAddress actAddress;

    @Expose
    @SerializedName("curAddress")
    private NewAddress curAddress;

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
    @SerializedName("companyPhone")
    private String companyPhone;

    @Expose
    @SerializedName("companyTypeId")
    private Long companyTypeId;

    @Expose
    @SerializedName("careerId")
    private Long careerId;

    @Expose
    @SerializedName("positionId")
    private Long positionId;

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

    @Expose
    @SerializedName("icareMemberId")
    private Long icareMemberId;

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
     * Leaves every scalar field null and every list empty, for callers that fill the body through
     * setters or let Gson populate it.
     */
    public LoanApplicationBody() {
    }

    /**
     * Copies only identity, phone, home phone and hiring date from the member, plus references and
     * documents below; loan, address, company, bank and creator fields stay null, so a caller must
     * still set them before sending.
     */
    public LoanApplicationBody(ICareMember iCareMember) {
        setFullName(iCareMember.getFullName());
        setBirthDate(iCareMember.getBirthDate());
        setGenderId(iCareMember.getGender());
        setSocialId(iCareMember.getSocialId());
        setIssuanceDate(iCareMember.getIssuanceDate());
        setIssuancePlace(iCareMember.getIssuancePlace());
        setPhone(iCareMember.getPhone());
        setHomePhone(iCareMember.getHomePhone());
        setHiringDate(iCareMember.getHiringDate());

        // Only the first two contacts are used: index 0 fills reference one and index 1 fills
        // reference two, each with name and mobile phone only. Gender and relationship ids and all
        // of reference three stay null, and any third or later contact is ignored. Example: a
        // member with one contact fills reference one and leaves reference two null.
        if (Utils.isNotEmpty(iCareMember.getContacts())) {
            if (iCareMember.getContacts().size() > 0) {
                Contact contact = iCareMember.getContacts().get(0);
                setReferenceOneFullName(contact.getName());
                setReferenceOnePhone(contact.getMobilePhone());
            }
            if (iCareMember.getContacts().size() > 1) {
                Contact contact = iCareMember.getContacts().get(1);
                setReferenceTwoFullName(contact.getName());
                setReferenceTwoPhone(contact.getMobilePhone());
            }
        }
        // Each upload goes to at most one list, chosen by a case-insensitive match on a document
        // type; uploads whose extra data is empty by Utils.isNotEmpty, or whose type matches none
        // of the three names, end up in no list at all.
        if (Utils.isNotEmpty(iCareMember.getDocuments())) {
            for (UploadBody uploadBody : iCareMember.getDocuments()) {
                if (!Utils.isNotEmpty(uploadBody.getExtraData())) {
                    continue;
                }
                // Only entry 0 of the extra data decides the type; any later entries are never
                // looked at, so an upload tagged with several types lands in one list only.
                String documentType = uploadBody.getExtraData().get(0).getDocumentType();
                if (documentType.equalsIgnoreCase("SOCIAL_ID")) {
                    socialIdDocuments.add(uploadBody);
                } else if (documentType.equalsIgnoreCase("FAMILY_REGISTRATION_BOOK")) {
                    familyBookDocuments.add(uploadBody);
                } else if (documentType.equalsIgnoreCase("PERSONAL_PORTRAIT")) {
                    personalDocuments.add(uploadBody);
                }
            }
            // Sorting runs only after every upload has been distributed, so each list is numbered
            // or ordered on its own and positions in one list have no bearing on the others.
            sortDocuments(socialIdDocuments);
            sortDocuments(familyBookDocuments);
            sortDocuments(personalDocuments);

            // >= 3: Cắt đi doc thứ 3
            if (socialIdDocuments.size() > 2) {
                // Truncation comes after sorting, so the two uploads kept are the first two in
                // sorted order, or the first two in input order when the first upload had position
                // -1 and positions were just assigned. Example: three social ID uploads with
                // positions -1, 7, 3 are renumbered 0, 1, 2 and the third is dropped. subList
                // returns a view over the sorted list rather than a new list, and the field now
                // refers to that view.
                socialIdDocuments = socialIdDocuments.subList(0, 2);
            }
        }
    }

    /**
     * Copies each form field through its matching setter one to one, with no conversion or
     * defaulting, so a null in the form stays null here. Unlike the ICareMember constructor it
     * also takes loan, address, company, all three references, bank, creator and spouse fields,
     * while the modifyBy fields are still left for the caller.
     */
    public LoanApplicationBody(LoanApplicationForm loanApplicationForm) {
        setLoanPurposeId(loanApplicationForm.getLoanPurposeId());
        setRequestLoanAmount(loanApplicationForm.getRequestLoanAmount());
        setRequestLoanTerm(loanApplicationForm.getRequestLoanTerm());
        setFamilyOwnerFullName(loanApplicationForm.getFamilyOwnerFullName());
        setFullName(loanApplicationForm.getFullName());
        setGenderId(loanApplicationForm.getGenderId());
        setSocialId(loanApplicationForm.getSocialId());
        setIssuanceDate(loanApplicationForm.getIssuanceDate());
        setIssuancePlace(loanApplicationForm.getIssuancePlace());
        setMarriedId(loanApplicationForm.getMarriedId());
        setBirthDate(loanApplicationForm.getBirthDate());
        setEducationId(loanApplicationForm.getEducationId());
        setHomePhone(loanApplicationForm.getHomePhone());
        setRegAddress(loanApplicationForm.getRegAddress());
        setActAddress(loanApplicationForm.getActAddress());
        setCurAddress(loanApplicationForm.getCurAddress());
        setPhone(loanApplicationForm.getPhone());
        setAccommodationId(loanApplicationForm.getAccommodationId());
        setWorkingTypeId(loanApplicationForm.getWorkingTypeId());
        setCompanyName(loanApplicationForm.getCompanyName());
        setWorAddress(loanApplicationForm.getWorAddress());
        setCompanyPhone(loanApplicationForm.getCompanyPhone());
        setCompanyTypeId(loanApplicationForm.getCompanyTypeId());
        setCareerId(loanApplicationForm.getCareerId());
        setPositionId(loanApplicationForm.getPositionId());
        setIncome(loanApplicationForm.getIncome());
        setFamilyIncome(loanApplicationForm.getFamilyIncome());
        setExpense(loanApplicationForm.getExpense());
        setFamilyExpense(loanApplicationForm.getFamilyExpense());
        setNumberOfFamilyExpense(loanApplicationForm.getNumberOfFamilyExpense());
        setReferenceOneGenderId(loanApplicationForm.getReferenceOneGenderId());
        setReferenceOneFullName(loanApplicationForm.getReferenceOneFullName());
        setReferenceOneRelationshipId(loanApplicationForm.getReferenceOneRelationshipId());
        setReferenceOnePhone(loanApplicationForm.getReferenceOnePhone());
        setReferenceTwoGenderId(loanApplicationForm.getReferenceTwoGenderId());
        setReferenceTwoFullName(loanApplicationForm.getReferenceTwoFullName());
        setReferenceTwoRelationshipId(loanApplicationForm.getReferenceTwoRelationshipId());
        setReferenceTwoPhone(loanApplicationForm.getReferenceTwoPhone());
        setReferenceThreeGenderId(loanApplicationForm.getReferenceThreeGenderId());
        setReferenceThreeFullName(loanApplicationForm.getReferenceThreeFullName());
        setReferenceThreeRelationshipId(loanApplicationForm.getReferenceThreeRelationshipId());
        setReferenceThreePhone(loanApplicationForm.getReferenceThreePhone());
        setNumberOfFamily(loanApplicationForm.getNumberOfFamily());
        setCustomerAccount(loanApplicationForm.getCustomerAccount());
        setCustomerBankProvinceId(loanApplicationForm.getCustomerBankProvinceId());
        setCustomerBankId(loanApplicationForm.getCustomerBankId());
        setCustomerBankBrandId(loanApplicationForm.getCustomerBankBrandId());
        setCustomerBankProvinceName(loanApplicationForm.getCustomerBankProvinceName());
        setCustomerBankName(loanApplicationForm.getCustomerBankName());
        setCustomerBankBrandName(loanApplicationForm.getCustomerBankBrandName());
        setIcareMemberId(loanApplicationForm.getICareMemberId());
        setCreatedBy(loanApplicationForm.getCreatedBy());
        setCreatedByFullName(loanApplicationForm.getCreatedByFullName());
        setCreatedByUserName(loanApplicationForm.getCreatedByUserName());
        setCreatedByUserRole(loanApplicationForm.getCreatedByUserRole());
        setHiringDate(loanApplicationForm.getHiringDate());
        setLivingHereSince(loanApplicationForm.getLivingHereSince());
        setFeesAndInterest(loanApplicationForm.getFeesAndInterest());
        setCustomerAccountName(loanApplicationForm.getCustomerAccountName());
        setRegAddressStatusId(loanApplicationForm.getRegAddressStatusId());
        setCompanyAddress(loanApplicationForm.getCompanyAddress());
        setEstimateDisbursalFromDate(loanApplicationForm.getEstimateDisbursalFromDate());
        setEstimateDisbursalToDate(loanApplicationForm.getEstimateDisbursalToDate());
        setSpouseFullName(loanApplicationForm.getSpouseFullName());
        setSpouseIdCard(loanApplicationForm.getSpouseIdCard());
        setSpousePhone(loanApplicationForm.getSpousePhone());
        setFamilyOwnerIDCard(loanApplicationForm.getFamilyOwnerIDCard());
        setFamilyDeputyFullName(loanApplicationForm.getFamilyDeputyFullName());
        setFamilyDeputyIDCard(loanApplicationForm.getFamilyDeputyIDCard());
        convenientContactTime = loanApplicationForm.getConvenientContactTime();

        if (Utils.isNotEmpty(loanApplicationForm.getDocuments())) {
            for (UploadBody uploadBody : loanApplicationForm.getDocuments()) {
                // Every upload in the form gets type 3 before the extra-data check, so uploads
                // skipped below, and those whose type matches no list, are changed as well. The
                // three lists hold these same objects, so the new type and any positions set by
                // sortDocuments are visible to whoever still holds the form's uploads.
                uploadBody.setType(3);
                if (!Utils.isNotEmpty(uploadBody.getExtraData())) {
                    continue;
                }
                // The type branching, sorting and cut to two social ID uploads repeat the
                // ICareMember constructor step for step, so a change to the document rules has to
                // be made in both constructors to keep them alike.
                String documentType = uploadBody.getExtraData().get(0).getDocumentType();
                if (documentType.equalsIgnoreCase("SOCIAL_ID")) {
                    socialIdDocuments.add(uploadBody);
                } else if (documentType.equalsIgnoreCase("FAMILY_REGISTRATION_BOOK")) {
                    familyBookDocuments.add(uploadBody);
                } else if (documentType.equalsIgnoreCase("PERSONAL_PORTRAIT")) {
                    personalDocuments.add(uploadBody);
                }
            }

            sortDocuments(socialIdDocuments);
            sortDocuments(familyBookDocuments);
            sortDocuments(personalDocuments);

            // >= 3: Cắt đi doc thứ 3
            if (socialIdDocuments.size() > 2) {
                socialIdDocuments = socialIdDocuments.subList(0, 2);
            }
        }
    }

    // Sắp xếp riêng trên mỗi list của document
    private void sortDocuments(List<UploadBody> documents) {
        // Returning early on an empty list keeps get(0) below from throwing
        // IndexOutOfBoundsException.
        if (documents.isEmpty()) {
            return;
        }
        if (documents.get(0).getPosition() == -1) {
            for (int i = 0; i < documents.size(); i++) {
                // Positions are written onto the upload objects themselves, so the numbering
                // reaches every holder of those objects, not just this list.
                documents.get(i).setPosition(i);
            }
        } else {
            // Sort by position
            Collections.sort(documents, new Comparator<UploadBody>() {
                @Override
                public int compare(UploadBody uploadBody, UploadBody other) {
                    // Collections.sort is a stable sort, so uploads that Utils.compare ranks equal
                    // keep the order in which they were added from the input list.
                    return Utils.compare(uploadBody.getPosition(), other.getPosition());
                }
            });
        }
    }

    /**
     * Overwrites an existing body from the member. Each identity field is replaced even when the
     * member's value is null, so merging can blank out values that came from a form. Home phone,
     * documents, loan, bank and spouse fields are left alone, and, unlike the ICareMember
     * constructor, company fields are merged.
     */
    public void mergeData(ICareMember iCareMember) {
        setFullName(iCareMember.getFullName());
        setGenderId(iCareMember.getGender());
        setSocialId(iCareMember.getSocialId());
        setIssuanceDate(iCareMember.getIssuanceDate());
        setIssuancePlace(iCareMember.getIssuancePlace());
        setBirthDate(iCareMember.getBirthDate());
        setPhone(iCareMember.getPhone());

        // Company fields change only when the member has a Company. With none, the body keeps its
        // earlier company name, phone and both addresses. companyAddress comes from
        // getCompanyAddress and worAddress from getBuAddress of the same object.
        Company company = iCareMember.getCompany();
        if (company != null) {
            setCompanyName(company.getCompanyName());
            setCompanyAddress(company.getCompanyAddress());
            setCompanyPhone(company.getPhone());
            setWorAddress(company.getBuAddress());
        }

        setHiringDate(iCareMember.getHiringDate());

        // set reference contacts
        if (Utils.isNotEmpty(iCareMember.getContacts())) {
            if (iCareMember.getContacts().size() > 0) {
                Contact contact = iCareMember.getContacts().get(0);
                setReferenceOneFullName(contact.getName());
                setReferenceOnePhone(contact.getMobilePhone());
            }
            if (iCareMember.getContacts().size() > 1) {
                Contact contact = iCareMember.getContacts().get(1);
                setReferenceTwoFullName(contact.getName());
                setReferenceTwoPhone(contact.getMobilePhone());
            }
        }
    }

    public void setLoanPurposeId(Long loanPurposeId) {
        this.loanPurposeId = loanPurposeId;
    }

    public void setRequestLoanAmount(Double requestLoanAmount) {
        this.requestLoanAmount = requestLoanAmount;
    }

    public void setRequestLoanTerm(Integer requestLoanTerm) {
        this.requestLoanTerm = requestLoanTerm;
    }

    public void setFamilyOwnerFullName(String familyOwnerFullName) {
        this.familyOwnerFullName = familyOwnerFullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGenderId(Integer genderId) {
        this.genderId = genderId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setIssuanceDate(String issuanceDate) {
        this.issuanceDate = issuanceDate;
    }

    public void setIssuancePlace(String issuancePlace) {
        this.issuancePlace = issuancePlace;
    }

    public void setMarriedId(Long marriedId) {
        this.marriedId = marriedId;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setEducationId(Long educationId) {
        this.educationId = educationId;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setRegAddress(NewAddress regAddress) {
        this.regAddress = regAddress;
    }

    public void setActAddress(NewAddress actAddress) {
        this.actAddress = actAddress;
    }

    public void setCurAddress(NewAddress curAddress) {
        this.curAddress = curAddress;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAccommodationId(Long accommodationId) {
        this.accommodationId = accommodationId;
    }

    public void setWorkingTypeId(Long workingTypeId) {
        this.workingTypeId = workingTypeId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setWorAddress(NewAddress worAddress) {
        this.worAddress = worAddress;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public void setCompanyTypeId(Long companyTypeId) {
        this.companyTypeId = companyTypeId;
    }

    public void setCareerId(Long careerId) {
        this.careerId = careerId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public void setIncome(Double income) {
        this.income = income;
    }

    public void setFamilyIncome(Double familyIncome) {
        this.familyIncome = familyIncome;
    }

    public void setExpense(Double expense) {
        this.expense = expense;
    }

    public void setFamilyExpense(Double familyExpense) {
        this.familyExpense = familyExpense;
    }

    public void setNumberOfFamilyExpense(Integer numberOfFamilyExpense) {
        this.numberOfFamilyExpense = numberOfFamilyExpense;
    }

    public void setReferenceOneGenderId(Long referenceOneGenderId) {
        this.referenceOneGenderId = referenceOneGenderId;
    }

    public void setReferenceOneFullName(String referenceOneFullName) {
        this.referenceOneFullName = referenceOneFullName;
    }

    /**
     * Returns only the first entry, or null when Utils.isNotEmpty rejects the list. Any further
     * entries, which the form constructor's direct assignment can bring in, are never returned
     * here even though they are serialized.
     */
    public ContactTime getConvenientContactTime() {
        if (Utils.isNotEmpty(convenientContactTime)) {
            return convenientContactTime.get(0);
        }
        return null;
    }

    public void setReferenceOneRelationshipId(Long referenceOneRelationshipId) {
        this.referenceOneRelationshipId = referenceOneRelationshipId;
    }

    public void setReferenceOnePhone(String referenceOnePhone) {
        this.referenceOnePhone = referenceOnePhone;
    }

    public void setReferenceTwoGenderId(Long referenceTwoGenderId) {
        this.referenceTwoGenderId = referenceTwoGenderId;
    }

    public void setReferenceTwoFullName(String referenceTwoFullName) {
        this.referenceTwoFullName = referenceTwoFullName;
    }

    public void setReferenceTwoRelationshipId(Long referenceTwoRelationshipId) {
        this.referenceTwoRelationshipId = referenceTwoRelationshipId;
    }

    public void setReferenceTwoPhone(String referenceTwoPhone) {
        this.referenceTwoPhone = referenceTwoPhone;
    }

    public void setReferenceThreeGenderId(Long referenceThreeGenderId) {
        this.referenceThreeGenderId = referenceThreeGenderId;
    }

    public void setReferenceThreeFullName(String referenceThreeFullName) {
        this.referenceThreeFullName = referenceThreeFullName;
    }

    public void setReferenceThreeRelationshipId(Long referenceThreeRelationshipId) {
        this.referenceThreeRelationshipId = referenceThreeRelationshipId;
    }

    public void setReferenceThreePhone(String referenceThreePhone) {
        this.referenceThreePhone = referenceThreePhone;
    }

    public void setNumberOfFamily(Integer numberOfFamily) {
        this.numberOfFamily = numberOfFamily;
    }

    public void setCustomerAccount(String customerAccount) {
        this.customerAccount = customerAccount;
    }

    public void setCustomerBankProvinceId(String customerBankProvinceId) {
        this.customerBankProvinceId = customerBankProvinceId;
    }

    public void setCustomerBankId(String customerBankId) {
        this.customerBankId = customerBankId;
    }

    public void setCustomerBankBrandId(String customerBankBrandId) {
        this.customerBankBrandId = customerBankBrandId;
    }

    public void setCustomerBankProvinceName(String customerBankProvinceName) {
        this.customerBankProvinceName = customerBankProvinceName;
    }

    public void setCustomerBankName(String customerBankName) {
        this.customerBankName = customerBankName;
    }

    public void setCustomerBankBrandName(String customerBankBrandName) {
        this.customerBankBrandName = customerBankBrandName;
    }

    public void setIcareMemberId(Long icareMemberId) {
        this.icareMemberId = icareMemberId;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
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

    /**
     * Replaces the list object itself rather than copying into it, so the caller's list is what
     * gets serialized and later edits the caller makes to it show up here.
     */
    public void setDocuments(List<Long> documents) {
        this.documents = documents;
    }

    public void setHiringDate(String hiringDate) {
        this.hiringDate = hiringDate;
    }

    public void setLivingHereSince(String livingHereSince) {
        this.livingHereSince = livingHereSince;
    }

    public void setFeesAndInterest(Double feesAndInterest) {
        this.feesAndInterest = feesAndInterest;
    }

    public void setCustomerAccountName(String customerAccountName) {
        this.customerAccountName = customerAccountName;
    }

    public void setEstimateDisbursalFromDate(String estimateDisbursalFromDate) {
        this.estimateDisbursalFromDate = estimateDisbursalFromDate;
    }

    public void setEstimateDisbursalToDate(String estimateDisbursalToDate) {
        this.estimateDisbursalToDate = estimateDisbursalToDate;
    }

    public void setSpouseFullName(String spouseFullName) {
        this.spouseFullName = spouseFullName;
    }

    public void setSpouseIdCard(String spouseIdCard) {
        this.spouseIdCard = spouseIdCard;
    }

    public void setSpousePhone(String spousePhone) {
        this.spousePhone = spousePhone;
    }

    public void setFamilyOwnerIDCard(String familyOwnerIDCard) {
        this.familyOwnerIDCard = familyOwnerIDCard;
    }

    public void setFamilyDeputyFullName(String familyDeputyFullName) {
        this.familyDeputyFullName = familyDeputyFullName;
    }

    public void setFamilyDeputyIDCard(String familyDeputyIDCard) {
        this.familyDeputyIDCard = familyDeputyIDCard;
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

    public Long getIcareMemberId() {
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
     * Returns the live list, so adding or removing ids through the result changes what this body
     * sends.
     */
    public List<Long> getDocuments() {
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

    /**
     * Returns the live list built by a constructor, already ordered by sortDocuments; callers who
     * add to it bypass that ordering and the type split.
     */
    public List<UploadBody> getFamilyBookDocuments() {
        return familyBookDocuments;
    }

    public List<UploadBody> getPersonalDocuments() {
        return personalDocuments;
    }

    /**
     * After a constructor trimmed more than two social ID uploads, this returns the two-element
     * subList view over the sorted list rather than an independent list. Otherwise it is the
     * original list, which holds zero, one or two entries.
     */
    public List<UploadBody> getSocialIdDocuments() {
        return socialIdDocuments;
    }

    public void setModifyBy(Long modifyBy) {
        this.modifyBy = modifyBy;
    }

    public void setModifyByFullName(String modifyByFullName) {
        this.modifyByFullName = modifyByFullName;
    }

    public void setModifyByUserName(String modifyByUserName) {
        this.modifyByUserName = modifyByUserName;
    }

    public void setModifyByUserRole(String modifyByUserRole) {
        this.modifyByUserRole = modifyByUserRole;
    }

    public void setCompanyAddress(NewAddress companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setRegAddressStatusId(Long regAddressStatusId) {
        this.regAddressStatusId = regAddressStatusId;
    }

    public Long getRegAddressStatusId() {
        return regAddressStatusId;
    }

    /**
     * Returns the field itself, the only way to fill document positions, since there is no setter
     * for it.
     */
    public List<DocumentPosition> getDocumentPositions() {
        return documentPositions;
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

    /**
     * Clears before adding, so the list ends with exactly this one entry. A null argument leaves a
     * single null entry, which getConvenientContactTime returns as null. After the
     * LoanApplicationForm constructor, this clears and refills the list object that came from the
     * form.
     */
    public void setConvenientContactTime(ContactTime convenientContactTime) {
        this.convenientContactTime.clear();
        this.convenientContactTime.add(convenientContactTime);
    }
}
