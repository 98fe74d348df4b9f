/*
 * Holds one company record read from and written to JSON by Gson, together with its business
 * units, which it keeps in two forms: a list of BusinessUnit objects and a JSON string of that
 * list. getBusinessUnitsJson and setBusinessUnitsJson convert between the two on demand, and each
 * fills the other form only when that form is missing, so the list and the string can be supplied
 * in either order. Most other members are plain getters and setters. isActive and
 * getBusinessUnitById derive their answers from the stored status and the list.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.Utils;

public class Company implements Serializable {
    @Expose
    @SerializedName("id")
    private long id;

    @Expose(serialize = true, deserialize = true)
    @SerializedName("company_name")
    private String companyName;

    @Expose(serialize = true, deserialize = true)
    @SerializedName("number_employees")
    private int numberEmployees;

    @Expose(serialize = true, deserialize = true)
    @SerializedName("vat_tax_number")
    private String vatTaxNumber;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("alternate_phone")
    private String alternatePhone;

    @Expose
    @SerializedName("fax")
    private String fax;

    @Expose
    @SerializedName("contract_start_date")
    private String contractStartDate;

    @Expose
    @SerializedName("contract_end_date")
    private String contractEndDate;

    @Expose
    @SerializedName("salary_payment_date")
    private int salaryPaymentDate;

    @Expose
    @SerializedName("icare_member_eligible_fields")
    private String icareMemberEligibleFields;

    @Expose
    @SerializedName("type_of_contract")
    private int typeOfContract;

    @Expose
    @SerializedName("repayment_method")
    private int repaymentMethod;

    /**
     * Gson accepts either "allowedCashAdvance" or "allowed_cash_advance" when reading, and always
     * writes the first name. There is no setter, so only deserialization sets this field, and it
     * stays false otherwise.
     */
    @Expose
    @SerializedName(value = "allowedCashAdvance", alternate = "allowed_cash_advance")
    private boolean allowedCashAdvance;

    @Expose
    @SerializedName("net_suite_customer_id")
    private long netSuiteCustomerId;

    private int numberICareMember;

    private long updateTime;

    @Expose
    @SerializedName("address")
    private String address;

    private int serviceFeePercent;

    @Expose
    @SerializedName("business_units")
    private List<BusinessUnit> businessUnits;

    /**
     * Cached JSON text of businessUnits. See getBusinessUnitsJson and setBusinessUnitsJson for
     * when the two are synced.
     */
    private String businessUnitsJson;

    @Expose
    @SerializedName("operation_status")
    private int operationStatus;

    @Expose
    @SerializedName("company_address")
    private NewAddress companyAddress;

    @Expose
    @SerializedName("bu_address")
    private NewAddress buAddress;

    public Company() {

    }

    public Company(long id, String companyName, long netSuiteCustomerId) {
        this.id = id;
        this.companyName = companyName;
        this.netSuiteCustomerId = netSuiteCustomerId;
    }

    /**
     * A null id throws NullPointerException when it is unboxed into the long field.
     */
    public Company(Long id) {
        this.id = id;
    }

    /**
     * The boxed parameters are unboxed into primitive fields, so null for any Integer or Long
     * argument throws NullPointerException. buJson goes through setBusinessUnitsJson, so a
     * non-null value also fills businessUnits.
     */
    public Company(Long id, String companyName,
                   Integer numberEmployees,
                   String vatTaxNumber, String email, String phone, String alternatePhone, String fax, String contractStartDate, String contractEndDate, Integer salaryPaymentDate, String icareMemberEligibleFields, Integer typeOfContract, Integer repaymentMethod, Long netSuiteCustomerId, Integer numberICareMember, Long updateTime, String address, String buJson, int serviceFeePercent) {
        this.id = id;
        this.companyName = companyName;
        this.numberEmployees = numberEmployees;
        this.vatTaxNumber = vatTaxNumber;
        this.email = email;
        this.phone = phone;
        this.alternatePhone = alternatePhone;
        this.fax = fax;
        this.contractStartDate = contractStartDate;
        this.contractEndDate = contractEndDate;
        this.salaryPaymentDate = salaryPaymentDate;
        this.icareMemberEligibleFields = icareMemberEligibleFields;
        this.typeOfContract = typeOfContract;
        this.repaymentMethod = repaymentMethod;
        this.netSuiteCustomerId = netSuiteCustomerId;
        this.numberICareMember = numberICareMember;
        this.updateTime = updateTime;
        this.address = address;
        setBusinessUnitsJson(buJson);
        this.serviceFeePercent = serviceFeePercent;
    }

    /**
     * Serializes businessUnits on the first call and keeps the text. After that the cached string
     * is returned as is, even if the list has since changed. If nothing is cached and
     * Utils.isNotEmpty rejects the list, the result is null.
     */
    public String getBusinessUnitsJson() {
        if (businessUnitsJson == null
                && Utils.isNotEmpty(businessUnits)) {
            businessUnitsJson = new Gson().toJson(businessUnits);
        }
        return businessUnitsJson;
    }

    /**
     * Always stores the text, but parses it into businessUnits only while Utils.isEmpty says the
     * list is empty; an already filled list is kept unchanged. Malformed JSON makes Gson throw
     * JsonSyntaxException after the string has already been stored.
     */
    public void setBusinessUnitsJson(String businessUnitsJson) {
        this.businessUnitsJson = businessUnitsJson;
        if (businessUnitsJson != null
                && Utils.isEmpty(businessUnits)) {
            // The anonymous TypeToken subclass carries the full generic type List<BusinessUnit>,
            // which a class literal would lose to erasure, so the elements come back as
            // BusinessUnit objects.
            businessUnits = new Gson().fromJson(businessUnitsJson, new TypeToken<List<BusinessUnit>>() {
            }.getType());
        }
    }

    public List<BusinessUnit> getBusinessUnits() {
        return businessUnits;
    }

    /**
     * Boxes the primitive field, so it never returns null; a company whose JSON lacks id reports
     * 0.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Integer getNumberEmployees() {
        return numberEmployees;
    }

    /**
     * Like the other boxed setters here, passing null throws NullPointerException on unboxing.
     */
    public void setNumberEmployees(Integer numberEmployees) {
        this.numberEmployees = numberEmployees;
    }

    public String getVatTaxNumber() {
        return vatTaxNumber;
    }

    public void setVatTaxNumber(String vatTaxNumber) {
        this.vatTaxNumber = vatTaxNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAlternatePhone() {
        return alternatePhone;
    }

    public void setAlternatePhone(String alternatePhone) {
        this.alternatePhone = alternatePhone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getContractStartDate() {
        return contractStartDate;
    }

    public void setContractStartDate(String contractStartDate) {
        this.contractStartDate = contractStartDate;
    }

    public String getContractEndDate() {
        return contractEndDate;
    }

    public void setContractEndDate(String contractEndDate) {
        this.contractEndDate = contractEndDate;
    }

    public Integer getSalaryPaymentDate() {
        return salaryPaymentDate;
    }

    public void setSalaryPaymentDate(Integer salaryPaymentDate) {
        this.salaryPaymentDate = salaryPaymentDate;
    }

    public String getIcareMemberEligibleFields() {
        return icareMemberEligibleFields;
    }

    public void setIcareMemberEligibleFields(String icareMemberEligibleFields) {
        this.icareMemberEligibleFields = icareMemberEligibleFields;
    }

    public Integer getTypeOfContract() {
        return typeOfContract;
    }

    public void setTypeOfContract(Integer typeOfContract) {
        this.typeOfContract = typeOfContract;
    }

    public Integer getRepaymentMethod() {
        return repaymentMethod;
    }

    public void setRepaymentMethod(Integer repaymentMethod) {
        this.repaymentMethod = repaymentMethod;
    }

    public long getNetSuiteCustomerId() {
        return netSuiteCustomerId;
    }

    public void setNetSuiteCustomerId(Long netSuiteCustomerId) {
        this.netSuiteCustomerId = netSuiteCustomerId;
    }

    public int getNumberICareMember() {
        return numberICareMember;
    }

    public void setNumberICareMember(int numberICareMember) {
        this.numberICareMember = numberICareMember;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isAllowedCashAdvance() {
        return allowedCashAdvance;
    }

    public int getServiceFeePercent() {
        return serviceFeePercent;
    }

    public void setServiceFeePercent(int serviceFeePercent) {
        this.serviceFeePercent = serviceFeePercent;
    }

    /**
     * Only an operation_status of 1 counts as active. Zero, which is the default when the key is
     * absent, and every other value count as inactive.
     */
    public boolean isActive() {
        return operationStatus == 1;
    }

    public NewAddress getCompanyAddress() {
        return companyAddress;
    }

    public NewAddress getBuAddress() {
        return buAddress;
    }

    /**
     * Scans the list in order and returns the first unit whose id matches. Returns null when
     * Utils.isNotEmpty rejects the list or when no unit matches. For example, with units of ids 3
     * and 7, asking for 7 returns the second unit.
     */
    public BusinessUnit getBusinessUnitById(long id) {
        if (Utils.isNotEmpty(businessUnits)) {
            for (BusinessUnit businessUnit : businessUnits) {
                if (businessUnit.getId() == id) {
                    return businessUnit;
                }
            }
        }
        return null;
    }
}
