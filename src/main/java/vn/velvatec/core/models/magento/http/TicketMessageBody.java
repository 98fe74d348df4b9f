/*
 * Wraps a ticket reply (ticket id, text and attachment) under a "ticketReplyInfo" key for JSON
 * serialization; the constructor is the only way to fill it.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TicketMessageBody {

    @Expose
    @SerializedName("ticketReplyInfo")
    private Body body;

    public TicketMessageBody(long ticketId, String content, String attachment) {
        this.body = new Body(ticketId, content, attachment);
    }

    private class Body {
        /**
         * A primitive long, so it is always serialized, as 0 if the caller passes 0, unlike the
         * nullable text fields.
         */
        @Expose
        @SerializedName("ticket_id")
        private long ticketId;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("attachment")
        private String attachment;

        Body(long ticketId, String description, String attachment) {
            this.ticketId = ticketId;
            this.description = description;
            this.attachment = attachment;
        }
    }
}
