/*
 * Holds a business unit read from JSON with Gson, together with its customer, loan product and
 * status ids. Dates such as the salary payment date stay raw strings. Two getters derive values:
 * the face-matching flag comes from an int, and the display alias falls back to the name.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.Utils;

public class BusinessUnit implements Serializable {

    @Expose
    @SerializedName("net_suite_customer_id")
    private long netSuiteCustomerId;

    @Expose
    @SerializedName("net_suite_business_unit_id")
    private long netSuiteBusinessUnitId;

    @Expose
    @SerializedName("salary_payment_date")
    private String salaryPaymentDate;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("loan_product_id")
    private long loanProductId;

    @Expose
    @SerializedName("status")
    private int status;

    /**
     * Stored as an int and read through isFaceMatchingRequired rather than exposed directly.
     */
    @Expose
    @SerializedName("face_matching_required")
    private int faceMatchingRequired;

    @Expose
    @SerializedName("repayment_method")
    private int repaymentMethod;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("modified_at")
    private String modifiedAt;

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("customer_business_unit_alias")
    private String customerBusinessUnitAlias;

    public long getId() {
        return id;
    }

    public long getNetSuiteCustomerId() {
        return netSuiteCustomerId;
    }

    public long getNetSuiteBusinessUnitId() {
        return netSuiteBusinessUnitId;
    }

    public String getSalaryPaymentDate() {
        return salaryPaymentDate;
    }

    public String getName() {
        return name;
    }

    public long getLoanProductId() {
        return loanProductId;
    }

    public int getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    /**
     * Any positive value counts as required. Zero, a negative value, or a missing key (which
     * leaves 0) gives false.
     */
    public boolean isFaceMatchingRequired() {
        return faceMatchingRequired > 0;
    }

    public int getRepaymentMethod() {
        return repaymentMethod;
    }

    /**
     * When the alias fails Utils.isNotEmpty, the unit's name is returned instead, so callers get
     * one display label from a single call.
     */
    public String getCustomerBusinessUnitAlias() {
        return Utils.isNotEmpty(customerBusinessUnitAlias) ? customerBusinessUnitAlias : name;
    }
}
