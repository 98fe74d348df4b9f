/*
 * Names one booking transaction by id, with an optional sale channel, for Gson serialization.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.member.models.base.IntegrationBaseModel;

public class BookingOrderRequest extends IntegrationBaseModel implements Serializable {

    @SerializedName("txnID")
    @Expose
    private String txnID;

    @SerializedName("saleChannel")
    @Expose
    private int saleChannel;

    /**
     * Leaves saleChannel at 0. Because it is a primitive, that value is still written to the JSON.
     */
    public BookingOrderRequest(String txnID) {
        this.txnID = txnID;
    }

    public BookingOrderRequest(String txnID, int saleChannel) {
        this.txnID = txnID;
        this.saleChannel = saleChannel;
    }
}
