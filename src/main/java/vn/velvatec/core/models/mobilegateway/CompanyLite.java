/*
 * Minimal company record with an id, a name and an external customer id, mapped to JSON by Gson
 * and Serializable.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompanyLite implements Serializable{
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("companyName")
    private String companyName;

    @Expose
    @SerializedName("netSuiteCustomerId")
    private String netSuiteCustomerId;

    public CompanyLite(long id, String companyName, String netSuiteCustomerId) {
        this.id = id;
        this.companyName = companyName;
        this.netSuiteCustomerId = netSuiteCustomerId;
    }

    /**
     * Leaves id at 0 and both strings null until Gson or a caller fills them.
     */
    public CompanyLite() {
    }

    public long getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getNetSuiteCustomerId() {
        return netSuiteCustomerId;
    }
}
