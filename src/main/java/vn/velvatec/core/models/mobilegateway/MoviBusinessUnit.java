/*
 * Describes one customer business unit as read by Gson, with ids, names, dates kept as text, and
 * integer codes for status and repayment method. Two getters derive values: face matching counts
 * as required for any positive flag, and the alias falls back to the unit name.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.Utils;

public class MoviBusinessUnit implements Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("customer_business_unit_alias")
    private String customerBusinessUnitAlias;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Stored as the raw text from the JSON, and nothing in this class parses it; the same holds
     * for createdAt and modifiedAt.
     */
    @Expose
    @SerializedName("salary_payment_date")
    private String salaryPaymentDate;

    @Expose
    @SerializedName("status")
    private int status;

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
    @SerializedName("net_suite_customer_id")
    private long netSuiteCustomerId;

    @Expose
    @SerializedName("net_suite_business_unit_id")
    private long netSuiteBusinessUnitId;

    @Expose
    @SerializedName("loan_product_id")
    private long loanProductId;

    @Expose
    @SerializedName("face_matching_required")
    private int faceMatchingRequired;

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
     * Any value above 0 means required. A value of 0, which is also what a missing key leaves,
     * means not required.
     */
    public boolean isFaceMatchingRequired() {
        return faceMatchingRequired > 0 ;
    }

    public int getRepaymentMethod() {
        return repaymentMethod;
    }

    /**
     * Returns the alias when Utils.isNotEmpty accepts it and the name otherwise, so a unit with no
     * alias shows its plain name.
     */
    public String getCustomerBusinessUnitAlias() {
        return Utils.isNotEmpty(customerBusinessUnitAlias) ? customerBusinessUnitAlias : name;
    }
}
