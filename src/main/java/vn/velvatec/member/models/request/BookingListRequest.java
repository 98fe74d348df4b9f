/*
 * Identifies which bookings to list for a social id, optionally narrowed by booking code and sale
 * channel, for Gson serialization.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.member.models.base.IntegrationBaseModel;

public class BookingListRequest extends IntegrationBaseModel implements Serializable {

    @SerializedName("socialId")
    @Expose
    private String socialId;

    /**
     * Being a primitive, this reads 0 when a constructor without it is used, and Gson writes that
     * 0 instead of leaving the key out.
     */
    @SerializedName("saleChannel")
    @Expose
    private int saleChannel;

    @SerializedName("bookingCode")
    @Expose
    private String bookingCode;

    public BookingListRequest(String socialId) {
        this.socialId = socialId;
    }

    /**
     * Here the booking code comes first, whereas the one-argument form takes the social id. For
     * example, new BookingListRequest("B1", "S1") sets bookingCode to B1 and socialId to S1.
     */
    public BookingListRequest(String bookingCode, String socialId) {
        this.bookingCode = bookingCode;
        this.socialId = socialId;
    }

    public BookingListRequest(String socialId, int saleChannel) {
        this.socialId = socialId;
        this.saleChannel = saleChannel;
    }

    public BookingListRequest(String bookingCode, String socialId, int saleChannel) {
        this.bookingCode = bookingCode;
        this.socialId = socialId;
        this.saleChannel = saleChannel;
    }
}
