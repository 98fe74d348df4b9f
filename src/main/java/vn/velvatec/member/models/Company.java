/*
 * Read-only Gson model of a customer record, reached through CompanyResponse; absent keys leave id
 * at 0, allowedCashAdvance false and netSuiteCustomerId null.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Company {
    @SerializedName("id")
    @Expose
    private long id;

    /**
     * A missing key reads as false, not as allowed.
     */
    @SerializedName("allowedCashAdvance")
    @Expose
    private boolean allowedCashAdvance;

    @SerializedName("netSuiteCustomerId")
    @Expose
    private String netSuiteCustomerId;

    public long getId() {
        return id;
    }

    public boolean isAllowedCashAdvance() {
        return allowedCashAdvance;
    }

    public String getNetSuiteCustomerId() {
        return netSuiteCustomerId;
    }
}
