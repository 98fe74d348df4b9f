/*
 * Unwraps the JSON key customer into a Company, so getCompany is null when that key is missing.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompanyResponse {
    @SerializedName("customer")
    @Expose
    private Company company;

    public Company getCompany() {
        return company;
    }
}
