/*
 * Pairs a booking transaction id with an OTP string, plus an optional sale channel, as a Gson
 * request body.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.member.models.base.IntegrationBaseModel;

public class ConfirmAirTicketBookingOrderRequest extends IntegrationBaseModel implements Serializable {

    @SerializedName("txnID")
    @Expose
    private String txnID;

    @SerializedName("otp")
    @Expose
    private String otp;

    @SerializedName("saleChannel")
    @Expose
    private int saleChannel;

    /**
     * Leaves saleChannel at 0. The OTP string is stored as given, with no format check.
     */
    public ConfirmAirTicketBookingOrderRequest(String txnID, String otp) {
        this.txnID = txnID;
        this.otp = otp;
    }

    public ConfirmAirTicketBookingOrderRequest(String txnID, String otp, int saleChannel) {
        this.txnID = txnID;
        this.otp = otp;
        this.saleChannel = saleChannel;
    }
}
