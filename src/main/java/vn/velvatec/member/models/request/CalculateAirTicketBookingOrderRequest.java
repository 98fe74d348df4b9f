/*
 * Carries a booking transaction id and a tenor, plus an optional sale channel and coupon code, for
 * a calculate call on an air ticket booking.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.member.models.base.IntegrationBaseModel;

public class CalculateAirTicketBookingOrderRequest extends IntegrationBaseModel implements Serializable {

    @SerializedName("txnID")
    @Expose
    private String txnID;

    /**
     * Held as a long and passed through as given; nothing here checks its range.
     */
    @SerializedName("tenor")
    @Expose
    private long tenor;

    @SerializedName("saleChannel")
    @Expose
    private int saleChannel;

    @SerializedName("couponCode")
    @Expose
    private String couponCode;

    /**
     * saleChannel stays 0 and couponCode stays null. Only the four-argument constructor sets a
     * coupon.
     */
    public CalculateAirTicketBookingOrderRequest(String txnID, long tenor) {
        this.txnID = txnID;
        this.tenor = tenor;
    }

    public CalculateAirTicketBookingOrderRequest(String txnID, long tenor, int saleChannel, String couponCode) {
        this.txnID = txnID;
        this.tenor = tenor;
        this.saleChannel = saleChannel;
        this.couponCode = couponCode;
    }

    /**
     * Matches the four-argument form except that couponCode stays null.
     */
    public CalculateAirTicketBookingOrderRequest(String txnID, long tenor, int saleChannel) {
        this.txnID = txnID;
        this.tenor = tenor;
        this.saleChannel = saleChannel;
    }
}
