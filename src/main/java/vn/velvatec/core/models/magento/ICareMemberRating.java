/*
 * Groups two RatingList values read from JSON, one under "ticket" and one under "sales_order";
 * either stays null when its key is missing.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ICareMemberRating {
    @SerializedName("ticket")
    @Expose
    private RatingList ticket;

    @SerializedName("sales_order")
    @Expose
    private RatingList salesOrder;

    public RatingList getTicket() {
        return ticket;
    }

    public RatingList getSalesOrder() {
        return salesOrder;
    }
}
