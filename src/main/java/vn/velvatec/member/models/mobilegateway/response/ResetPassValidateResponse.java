/*
 * Holds the result of validating a password-reset request: whether face recognition applies, plus
 * a transaction id, an opt value and a phone number. Only transactionId and opt have setters, so
 * callers can replace those two values after parsing.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResetPassValidateResponse implements Serializable {
    @SerializedName("face_recognition")
    @Expose
    private boolean faceRecognition;

    @SerializedName("transaction_id")
    @Expose
    private String transactionId;

    @SerializedName("opt")
    @Expose
    private String opt;

    @SerializedName("phone")
    @Expose
    private String phone;

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Overwrites the value Gson parsed from transaction_id.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isFaceRecognition() {
        return faceRecognition;
    }
}
