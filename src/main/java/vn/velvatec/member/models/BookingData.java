/*
 * Read-only Gson model with getters but no setters, so its values come from JSON alone. Most
 * fields take a camelCase key plus a snake_case alternate, while the session and OTP fields use
 * only snake_case keys; passengers and vjaProduct are nested models.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.models.b2b.Passenger;

public class BookingData implements Serializable {
    /**
     * Gson fills requestId from either requestId or request_id; writing uses requestId, the value
     * name.
     */
    @SerializedName(alternate = {"request_id"}, value = "requestId")
    @Expose
    private String requestId;

    @SerializedName(alternate = {"identity_number"}, value = "identityNumber")
    @Expose
    private String identityNumber;

    @SerializedName(alternate = {"full_name"}, value = "fullName")
    @Expose
    private String fullName;

    @SerializedName(alternate = {"booking_code"}, value = "bookingCode")
    @Expose
    private String bookingCode;

    /**
     * Like passengerCount, the limits and remainingSeconds, this is kept as a String that callers
     * must parse; a JSON number such as 1500000 arrives as the text 1500000.
     */
    @SerializedName("amount")
    @Expose
    private String amount;

    /**
     * Passenger comes from the core module's b2b models; the list is null when the key is absent,
     * not empty.
     */
    @SerializedName("passengers")
    @Expose
    private List<Passenger> passengers;

    @SerializedName("passengerCount")
    @Expose
    private String passengerCount;

    @SerializedName("icmId")
    @Expose
    private String icmId;

    @SerializedName("magentoId")
    @Expose
    private String magentoId;

    @SerializedName(alternate = {"phone_number"}, value = "phoneNumber")
    @Expose
    private String phoneNumber;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName(alternate = {"created_at"}, value = "createdAt")
    @Expose
    private String createdAt;

    /**
     * The alternate key differs from the Java name: order_number fills vjaOrderNumber.
     */
    @SerializedName(alternate = {"order_number"}, value = "vjaOrderNumber")
    @Expose
    private String vjaOrderNumber;

    @SerializedName(value = "vjaSuccessUrl")
    @Expose
    private String vjaSuccessUrl;

    @SerializedName(value = "vjaCancelUrl")
    @Expose
    private String vjaCancelUrl;

    @SerializedName(value = "vjaFailureUrl")
    @Expose
    private String vjaFailureUrl;

    /**
     * From here through session_id only snake_case keys are accepted, with no camelCase alternate.
     */
    @SerializedName(value = "session_expired_at")
    @Expose
    private String sessionExpiredAt;

    @SerializedName(value = "otp")
    @Expose
    private String otp;

    @SerializedName(value = "otp_expired_at")
    @Expose
    private String otpExpiredAt;

    /**
     * A count held as a String, so any arithmetic on it needs a parse first.
     */
    @SerializedName(value = "otp_wrong_count")
    @Expose
    private String otpWrongCount;

    @SerializedName(value = "otp_sent_time")
    @Expose
    private String otpSentTime;

    @SerializedName(value = "session_id")
    @Expose
    private String sessionId;

    @SerializedName(value = "creditLimit")
    @Expose
    private String creditLimit;

    @SerializedName(value = "dueLimit")
    @Expose
    private String dueLimit;

    /**
     * Nested object mapped through VJAProduct's own annotations.
     */
    @SerializedName(value = "vjaProduct")
    @Expose
    private VJAProduct vjaProduct;

    /**
     * Held as a String, so any countdown built on it must parse it first; a missing key leaves
     * null.
     */
    @SerializedName(value = "remainingSeconds")
    @Expose
    private String remainingSeconds;


    public String getRequestId() {
        return requestId;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public String getFullName() {
        return fullName;
    }


    public String getBookingCode() {
        return bookingCode;
    }

    public String getAmount() {
        return amount;
    }

    public List<Passenger> getPassengers() {
        return passengers;
    }

    public String getPassengerCount() {
        return passengerCount;
    }

    public String getIcmId() {
        return icmId;
    }

    public String getMagentoId() {
        return magentoId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getVjaOrderNumber() {
        return vjaOrderNumber;
    }

    public String getVjaSuccessUrl() {
        return vjaSuccessUrl;
    }

    public String getVjaCancelUrl() {
        return vjaCancelUrl;
    }

    public String getVjaFailureUrl() {
        return vjaFailureUrl;
    }

    public String getSessionExpiredAt() {
        return sessionExpiredAt;
    }

    public String getOtp() {
        return otp;
    }

    public String getOtpExpiredAt() {
        return otpExpiredAt;
    }

    public String getOtpWrongCount() {
        return otpWrongCount;
    }

    public String getOtpSentTime() {
        return otpSentTime;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public String getDueLimit() {
        return dueLimit;
    }

    public VJAProduct getVjaProduct() {
        return vjaProduct;
    }

    public String getRemainingSeconds() {
        return remainingSeconds;
    }
}
