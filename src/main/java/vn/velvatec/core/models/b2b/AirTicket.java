/*
 * Holds an air-ticket booking record that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. The Parcel constructor and writeToParcel form a matched pair: they
 * must read and write the same fields in the same order, including the typed passenger list and
 * the trailing double and int. Amount, timestamps and identifiers are kept as raw strings with no
 * parsing here. Except for the Parcel path, the fields can only be set through the ten-argument
 * constructor.
 */
package vn.velvatec.core.models.b2b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Implements both Serializable and Parcelable. Serializable is used when the object goes through
 * Java serialization; the Parcel methods below are used for Android bundles and intents.
 */
public class AirTicket implements Serializable, Parcelable {
    @SerializedName("session_id")
    @Expose
    private String sessionId;
    @SerializedName("request_id")
    @Expose
    private String requestId;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("failure_url")
    @Expose
    private String failureUrl;
    @SerializedName("passengers")
    @Expose
    private List<Passenger> passengers;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("transaction_request_id")
    @Expose
    private String transactionRequestId;
    @SerializedName("expired_at")
    @Expose
    private String expiredAt;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("identityNumber")
    @Expose
    private String identityNumber;
    @SerializedName("booking_code")
    @Expose
    private String bookingCode;
    @SerializedName("airline")
    @Expose
    private String airline;
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("order_number")
    @Expose
    private String orderNumber;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("success_url")
    @Expose
    private String successUrl;
    @SerializedName("cancel_url")
    @Expose
    private String cancelUrl;
    @SerializedName("magento_id")
    @Expose
    private String magentoId;
    /**
     * A primitive field, so a missing key leaves 0.0 rather than null.
     */
    @SerializedName("max_tenor_emi")
    @Expose
    private double maxTenorEmi;

    /**
     * A missing key leaves this at 0.
     */
    @SerializedName("max_tenor")
    @Expose
    private int maxTenor;

    public AirTicket() {
    }

    /**
     * Fills only the summary and contact fields. Passengers, status, URLs and the various ids stay
     * null.
     */
    public AirTicket(String expiredAt, String bookingCode, String amount, String createdAt, String fullName, String phone, String email, String sessionId, int maxTenor, double maxTenorEmi) {
        this.expiredAt = expiredAt;
        this.bookingCode = bookingCode;
        this.amount = amount;
        this.createdAt = createdAt;
        this.fullName = fullName;
        this.phone = phone;
        this.email = email;
        this.sessionId = sessionId;
        this.maxTenor = maxTenor;
        this.maxTenorEmi = maxTenorEmi;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side without the other shifts every later read, so values land in
     * the wrong fields or reading fails.
     */
    protected AirTicket(Parcel in) {
        sessionId = in.readString();
        requestId = in.readString();
        fullName = in.readString();
        failureUrl = in.readString();
        // Rebuilds the list with Passenger.CREATOR. A list written as null by writeTypedList comes
        // back as null, not as an empty list.
        passengers = in.createTypedArrayList(Passenger.CREATOR);
        status = in.readString();
        transactionRequestId = in.readString();
        expiredAt = in.readString();
        email = in.readString();
        createdAt = in.readString();
        phone = in.readString();
        identityNumber = in.readString();
        bookingCode = in.readString();
        airline = in.readString();
        amount = in.readString();
        orderNumber = in.readString();
        id = in.readString();
        successUrl = in.readString();
        cancelUrl = in.readString();
        magentoId = in.readString();
        // The double and then the int come last, matching the last two writes in writeToParcel.
        maxTenorEmi = in.readDouble();
        maxTenor = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances from a
     * Parcel. newArray supplies typed arrays when a whole array of tickets is unparcelled.
     */
    public static final Creator<AirTicket> CREATOR = new Creator<AirTicket>() {
        @Override
        public AirTicket createFromParcel(Parcel in) {
            return new AirTicket(in);
        }

        @Override
        public AirTicket[] newArray(int size) {
            return new AirTicket[size];
        }
    };

    public String getRequestId() {
        return requestId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFailureUrl() {
        return failureUrl;
    }

    public List<Passenger> getPassengers() {
        return passengers;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionRequestId() {
        return transactionRequestId;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public String getEmail() {
        return email;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public String getBookingCode() {
        return bookingCode;
    }

    public String getAirline() {
        return airline;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getId() {
        return id;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMagentoId() {
        return magentoId;
    }

    public double getMaxTenorEmi() {
        return maxTenorEmi;
    }

    public int getMaxTenor() {
        return maxTenor;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here must stay in the same order as the reads in the Parcel constructor.
        dest.writeString(sessionId);
        dest.writeString(requestId);
        dest.writeString(fullName);
        dest.writeString(failureUrl);
        // Writes the list with Passenger's own writeToParcel, so Passenger must itself be
        // Parcelable.
        dest.writeTypedList(passengers);
        dest.writeString(status);
        dest.writeString(transactionRequestId);
        dest.writeString(expiredAt);
        dest.writeString(email);
        dest.writeString(createdAt);
        dest.writeString(phone);
        dest.writeString(identityNumber);
        dest.writeString(bookingCode);
        dest.writeString(airline);
        dest.writeString(amount);
        dest.writeString(orderNumber);
        dest.writeString(id);
        dest.writeString(successUrl);
        dest.writeString(cancelUrl);
        dest.writeString(magentoId);
        dest.writeDouble(maxTenorEmi);
        dest.writeInt(maxTenor);
    }
}
