/*
 * Wraps a transaction code and an already built JSON body in one envelope. Gson writes the
 * JsonObject as a nested object under "body_request", next to "tran_code".
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MobileGatewayBaseRequest implements Serializable {

    @Expose
    @SerializedName("tran_code")
    private String tranCode;

    @Expose
    @SerializedName("body_request")
    private JsonObject bodyRequest;

    public MobileGatewayBaseRequest(String tranCode, JsonObject bodyRequest) {
        this.tranCode = tranCode;
        this.bodyRequest = bodyRequest;
    }
}
