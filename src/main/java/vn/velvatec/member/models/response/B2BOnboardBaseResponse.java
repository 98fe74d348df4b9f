/*
 * Gson-mapped envelope for an onboarding reply: a generic payload, two optional booking objects,
 * two countdowns kept as strings, and four error fields. Only data is set in code, and only
 * errorTitle has a setter; every other field is filled by Gson from the JSON keys in the
 * annotations, or left null.
 */
package vn.velvatec.member.models.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class B2BOnboardBaseResponse implements Serializable {

    @SerializedName("data")
    private Object data;

    /**
     * Both countdowns stay as raw strings, so callers convert them and must handle null or
     * non-numeric text.
     */
    @SerializedName("otpRemainingSeconds")
    private String otpRemainingSeconds;

    @SerializedName("remainingSeconds")
    private String remainingSeconds;

    @SerializedName("bookingData")
    private Object bookingData;

    @SerializedName("vjaBookingOrderInfo")
    private Object vjaBookingOrderInfo;

    @SerializedName("errorCode")
    private String errorCode;

    @SerializedName("errorDesc")
    private String errorDesc;

    @SerializedName("errorMessage")
    private String errorMessage;

    @SerializedName("errorTitle")
    private String errorTitle;

    /**
     * Sets only data; the error and booking fields stay null in objects built this way.
     */
    public B2BOnboardBaseResponse(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public Object getBookingData() {
        return bookingData;
    }

    public Object getVjaBookingOrderInfo() {
        return vjaBookingOrderInfo;
    }

    public String getRemainingSeconds() {
        return remainingSeconds;
    }

    public String getOtpRemainingSeconds() {
        return otpRemainingSeconds;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }
}
