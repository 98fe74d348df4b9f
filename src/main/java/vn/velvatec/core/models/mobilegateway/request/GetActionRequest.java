/*
 * Sends a single transaction code, set once in the constructor, under the camelCase key
 * "transactionCode", unlike the envelope request that uses "tran_code".
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetActionRequest implements Serializable {

    @Expose
    @SerializedName("transactionCode")
    private String transactionCode;

    public GetActionRequest(String transactionCode) {
        this.transactionCode = transactionCode;
    }
}
