/*
 * Gson-mapped booking summary with a code, a name and an amount, all read-only.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VJABookingData implements Serializable {

    @SerializedName("bookingCode")
    @Expose
    private String bookingCode;
    @SerializedName("bookingName")
    @Expose
    private String bookingName;
    /**
     * The amount stays a String; nothing here parses or formats it.
     */
    @SerializedName("bookingAmount")
    @Expose
    private String bookingAmount;

    public String getBookingCode() {
        return bookingCode;
    }

    public String getBookingName() {
        return bookingName;
    }

    public String getBookingAmount() {
        return bookingAmount;
    }
}
