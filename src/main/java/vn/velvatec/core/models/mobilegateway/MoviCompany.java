/*
 * Holds one company record as Gson reads and writes it, with its business units kept in two forms:
 * a typed list and a JSON string. The getter and setter for the JSON string convert lazily between
 * the two forms. Whichever form is filled first wins, because each conversion runs only when the
 * other side is empty or null. The remaining accessors expose fields directly, and two lookups
 * derive values from them: an active flag from the operation status, and a business unit found by
 * id.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.NewAddress;

public class MoviCompany implements Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("company_name")
    private String companyName;

    @Expose
    @SerializedName("number_employees")
    private int numberEmployees;

    @Expose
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

    @Expose
    @SerializedName("address")
    private String address;

    /**
     * Gson reads this flag from either "allowedCashAdvance" or "allowed_cash_advance". When it
     * writes, it always uses "allowedCashAdvance".
     */
    @Expose
    @SerializedName(value = "allowedCashAdvance", alternate = "allowed_cash_advance")
    private boolean allowedCashAdvance;

    @Expose
    @SerializedName("company_address")
    private NewAddress companyAddress;

    @Expose
    @SerializedName("bu_address")
    private NewAddress buAddress;

    @Expose
    @SerializedName("business_units")
    private List<MoviBusinessUnit> businessUnits;

    private String businessUnitsJson;

    @Expose
    @SerializedName("operation_status")
    private int operationStatus;


    @Expose
    @SerializedName("net_suite_customer_id")
    private long netSuiteCustomerId;


    private int numberICareMember;

    private long updateTime;
    private int serviceFeePercent;

    public MoviCompany() {

    }

    /**
     * The Long is unboxed into the primitive field, so passing null throws a NullPointerException.
     */
    public MoviCompany(Long id) {
        this.id = id;
    }

    /**
     * Every boxed parameter is unboxed into a primitive field, so each must be non-null.
     * businessUnitsJson goes through the setter so that the list is parsed at construction time.
     */
    public MoviCompany(Long id, String companyName, Integer numberEmployees,
                       String vatTaxNumber, String email, String phone,
                       String alternatePhone, String fax, String contractStartDate,
                       String contractEndDate, Integer salaryPaymentDate, String icareMemberEligibleFields,
                       Integer typeOfContract, Integer repaymentMethod, Long netSuiteCustomerId, Integer numberICareMember,
                       Long updateTime, String address, String businessUnitsJson, int serviceFeePercent) {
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
        // The setter is used here instead of a plain assignment. Because businessUnits is still
        // null at this point, any non-null JSON is parsed into the list right away.
        setBusinessUnitsJson(businessUnitsJson);
        this.serviceFeePercent = serviceFeePercent;

    }

    public MoviCompany(long id, String name, long customerId) {
        this.id = id;
        this.companyName = name;
        this.netSuiteCustomerId = customerId;
    }

    /**
     * Serializes the list once and caches the result. Later changes to the list are not reflected,
     * because the cached string is returned whenever it is non-null.
     */
    public String getBusinessUnitsJson() {
        // Returns null when there is no cached JSON and the list is null or empty.
        if (businessUnitsJson == null && Utils.isNotEmpty(businessUnits)) {
            businessUnitsJson = new Gson().toJson(businessUnits);
        }
        return businessUnitsJson;
    }

    /**
     * Stores the string. It parses the string into the list only when the list is still empty, so
     * a list that already holds units is kept and can disagree with the new string.
     */
    public void setBusinessUnitsJson(String businessUnitsJson) {
        this.businessUnitsJson = businessUnitsJson;
        if (businessUnitsJson != null && Utils.isEmpty(businessUnits)) {
            // The anonymous TypeToken subclass keeps the generic type List<MoviBusinessUnit>, so
            // that Gson builds MoviBusinessUnit elements.
            businessUnits = new Gson().fromJson(businessUnitsJson, new TypeToken<List<MoviBusinessUnit>>() {
            }.getType());
        }
    }

    public List<MoviBusinessUnit> getBusinessUnits() {
        return businessUnits;
    }

    /**
     * Returns the primitive id boxed, so the result is never null. An unset id reads as 0.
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
     * The company counts as active only when operation_status is exactly 1. Any other value,
     * including the default 0 when the key is absent, gives false.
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
     * Linear scan of the parsed list that returns the first unit whose id matches. It returns null
     * when the list is null or empty, or when no unit matches.
     */
    public MoviBusinessUnit getBusinessUnitById(long id) {
        if(Utils.isNotEmpty(businessUnits)){
            for (MoviBusinessUnit moviBusinessUnit : businessUnits) {
                if (moviBusinessUnit.getId() == id)
                    return moviBusinessUnit;
            }
        }

        return null;
    }

}
