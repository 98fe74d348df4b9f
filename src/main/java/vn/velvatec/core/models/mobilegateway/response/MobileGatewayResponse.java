package vn.velvatec.core.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the transaction-action endpoint. errorCode is a string code ("00" is success) that
 * callers switch on; data is left untyped and parsed by each service.
 */
public class MobileGatewayResponse<T> implements Serializable {
    @Expose
    @SerializedName("error_code")
    private String errorCode;

    @Expose
    @SerializedName("messages")
    private String messages;

    @Expose
    @SerializedName("data")
    private T data;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessages() {
        return messages;
    }

    public T getData() {
        return data;
    }
}
