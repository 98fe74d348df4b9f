/*
 * Per-country credential record that ClientParams picks from its two token lists by matching code
 * against a country, ignoring case. Key styles are mixed, with clientId in camel case beside
 * client_secret, api_domain and max_salary in snake case, so each @SerializedName must match the
 * JSON exactly; a missing max_salary leaves 0.0.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class B2BToken {
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("clientId")
    private String clientId;

    @Expose
    @SerializedName("client_secret")
    private String clientSecret;

    @Expose
    @SerializedName("api_domain")
    private String apiDomain;

    @Expose
    @SerializedName("max_salary")
    private double maxSalary;

    public String getCode() {
        return code;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public double getMaxSalary() {
        return maxSalary;
    }
}
