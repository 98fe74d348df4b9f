/*
 * Wraps one TicketModel read from the JSON key data, or null when absent.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TicketData {
    @Expose
    @SerializedName("data")
    private TicketModel data;

    public TicketModel getData() {
        return data;
    }
}
