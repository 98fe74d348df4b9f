/*
 * Holds the parsed login reply: the customer plus up to four follow-up items (a pending order, an
 * unrated delivered order, a nearby ticket and an unrated ticket). Gson maps each from its
 * snake_case key and leaves it null when the key is absent. The KYC flag is the only value with a
 * setter, so it can be changed after parsing.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("customer")
    @Expose
    private UserModel customer;
    @SerializedName("last_pending_order")
    @Expose
    private Order lastPendingOrder;
    @SerializedName("delivered_order_not_rated")
    @Expose
    private Order deliveredOrderNotRated;
    @SerializedName("ticket_nearby")
    @Expose
    private TicketModel ticketNearby;
    @SerializedName("ticket_not_rated")
    @Expose
    private TicketModel ticketNotRated;
    private boolean showKycInformation;

    public UserModel getCustomer() {
        return customer;
    }

    public Order getLastPendingOrder() {
        return lastPendingOrder;
    }

    public Order getDeliveredOrderNotRated() {
        return deliveredOrderNotRated;
    }

    public TicketModel getTicketNearby() {
        return ticketNearby;
    }

    public TicketModel getTicketNotRated() {
        return ticketNotRated;
    }

    public boolean isShowKycInformation() {
        return showKycInformation;
    }

    public void setShowKycInformation(boolean showKycInformation) {
        this.showKycInformation = showKycInformation;
    }
}
