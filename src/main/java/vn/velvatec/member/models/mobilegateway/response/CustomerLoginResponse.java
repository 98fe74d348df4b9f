/*
 * Carries the customer data returned after login. Gson fills its seven string fields from JSON
 * keys with the same names. Callers can only read the values through getters, because the class
 * declares no setters and no constructor.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerLoginResponse implements Serializable {
    /**
     * Any key missing from the JSON leaves its field, and the getter that returns it, null.
     */
    @SerializedName("customerId")
    @Expose
    private String customerId;
    @SerializedName("fullName")
    @Expose
    private String fullName;
    @SerializedName("system")
    @Expose
    private String system;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("clientId")
    @Expose
    private String clientId;
    @SerializedName("token")
    @Expose
    private String token;


    public String getCustomerId() {
        return customerId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSystem() {
        return system;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getClientId() {
        return clientId;
    }

    public String getToken() {
        return token;
    }
}
