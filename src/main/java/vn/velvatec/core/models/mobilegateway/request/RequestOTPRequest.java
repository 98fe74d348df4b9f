/*
 * Asks for a one-time password for a phone number, tagged with a purpose type and transaction id
 * and flagged when it is a resend, all fixed at construction.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestOTPRequest implements Serializable {

    /**
     * Named values for the type field; the constructor takes any string and does not check it
     * against these.
     */
    public static final String MEMBER_UPDATE_INFO = "MEMBER_UPDATE_INFO";
    public static final String MEMBER_OTP = "MEMBER_OTP";
    public static final String ORDER = "ORDER";
    public static final String PRE_ORDER = "PRE_ORDER";
    public static final String RESET_PASS = "RESET_PASS";

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    /**
     * Primitive boolean, so is_resend is always present in the JSON, as false on a first request.
     */
    @Expose
    @SerializedName("is_resend")
    private boolean isResend;

    public RequestOTPRequest(String phone, String type, String transactionId, boolean isResend) {
        this.phone = phone;
        this.type = type;
        this.transactionId = transactionId;
        this.isResend = isResend;
    }
}
