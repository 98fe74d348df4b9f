/*
 * Holds a customer's document status record read from JSON; with no setters, only deserialization
 * fills it. Each status and requirement is stored as an int and exposed as a boolean that is true
 * only when the value is above zero.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one is used.
 */
public class Document implements Serializable {
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("customerId")
    private long customerId;

    @Expose
    @SerializedName("iCareMemberId")
    private long iCareMemberId;

    @Expose
    @SerializedName("socialIdStatus")
    private int socialIdStatus;

    @Expose
    @SerializedName("socialIdHcReceivedStatus")
    private int socialIdHcReceivedStatus;

    @Expose
    @SerializedName("icareFormStatus")
    private int icareFormStatus;

    @Expose
    @SerializedName("icareFormHcReceivedStatus")
    private int icareFormHcReceivedStatus;

    @Expose
    @SerializedName("bankAuthorizationStatus")
    private int bankAuthorizationStatus;

    @Expose
    @SerializedName("bankAuthorizationHcReceivedStatus")
    private int bankAuthorizationHcReceivedStatus;

    @Expose
    @SerializedName("requireRegistrationForm")
    private int requireRegistrationForm;

    @Expose
    @SerializedName("requireBankAuthForm")
    private int requireBankAuthForm;

    public long getId() {
        return id;
    }

    /**
     * A missing iCareMemberId key leaves 0, as it does for id and customerId.
     */
    public long getiCareMemberId() {
        return iCareMemberId;
    }

    public long getCustomerId() {
        return customerId;
    }

    /**
     * Zero, negative values and a missing key (which leaves the default 0) all read as false; 1 or
     * 2 read as true. The other boolean getters follow the same rule.
     */
    public boolean isSocialIdStatus() {
        return socialIdStatus > 0;
    }

    public boolean isSocialIdHcReceivedStatus() {
        return socialIdHcReceivedStatus > 0;
    }

    public boolean isIcareFormStatus() {
        return icareFormStatus > 0;
    }

    public boolean isIcareFormHcReceivedStatus() {
        return icareFormHcReceivedStatus > 0;
    }

    public boolean isBankAuthorizationStatus() {
        return bankAuthorizationStatus > 0;
    }

    public boolean isBankAuthorizationHcReceivedStatus() {
        return bankAuthorizationHcReceivedStatus > 0;
    }

    public boolean isRequireRegistrationForm() {
        return requireRegistrationForm > 0;
    }

    public boolean isRequireBankAuthForm() {
        return requireBankAuthForm > 0;
    }
}
