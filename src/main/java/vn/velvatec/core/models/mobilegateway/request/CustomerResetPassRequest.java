/*
 * Sets a new password for the reset identified by a transaction id. The id is written under
 * "transaction_id", the same key used by the token-check and OTP requests.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerResetPassRequest implements Serializable {

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    public CustomerResetPassRequest(String password, String transactionId) {
        this.password = password;
        this.transactionId = transactionId;
    }
}
