/*
 * Sends one transaction id, set once in the constructor and serialized under the snake_case key
 * "transaction_id" even though the Java field is camelCase.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckTokenResetPassRequest implements Serializable {

    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    public CheckTokenResetPassRequest(String transactionId) {
        this.transactionId = transactionId;
    }
}
