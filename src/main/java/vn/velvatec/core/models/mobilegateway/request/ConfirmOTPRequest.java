/*
 * Carries an OTP code with the phone number and transaction id it belongs to, plus a type saying
 * which flow it confirms. All four values are fixed in the constructor and have no setters.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfirmOTPRequest implements Serializable {
    /**
     * These are the values for the type argument, but the constructor accepts any string and does
     * not check it against them.
     */
    public static final String RESET_PASS = "RESET_PASS";
    public static final String MEMBER_OTP = "MEMBER_OTP";
    public static final String ORDER = "ORDER";
    public static final String MEMBER_UPDATE_INFO = "MEMBER_UPDATE_INFO";

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    @Expose
    @SerializedName("otp")
    private String otp;

    public ConfirmOTPRequest(String type, String phone, String transactionId, String otp) {
        this.type = type;
        this.phone = phone;
        this.transactionId = transactionId;
        this.otp = otp;
    }
}
