/*
 * Holds a message on a ticket that Gson reads and writes. The Java fields named requestor* map to
 * JSON keys named sender_*. The constructor fills the outgoing fields and leaves id and created_at
 * for the response.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CommentB2BRequest {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("ticket_id")
    @Expose
    private Long ticketId;

    @SerializedName("created_at")
    @Expose
    private Date createdAt;

    /**
     * The JSON key is "sender_id" even though the field and getter use the requestor name. The
     * same mapping applies to the user name and role below.
     */
    @SerializedName("sender_id")
    @Expose
    private Long requestorId;
    @SerializedName("sender_user_name")
    @Expose
    private String requestorUserName;
    @SerializedName("sender_role")
    @Expose
    private String requestorRole;

    public CommentB2BRequest() {
    }

    /**
     * The primitive ticketId is boxed into the Long field; id and createdAt stay null.
     */
    public CommentB2BRequest(String message, Long requestorId, String requestorUserName, String requestorRole, long ticketId) {
        this.ticketId = ticketId;
        this.message = message;
        this.requestorId = requestorId;
        this.requestorUserName = requestorUserName;
        this.requestorRole = requestorRole;
    }

    public Long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public Long getRequestorId() {
        return requestorId;
    }

    public String getRequestorUserName() {
        return requestorUserName;
    }

    public String getRequestorRole() {
        return requestorRole;
    }

    /**
     * Returns a new current Date when none was received; otherwise it returns the stored Date
     * object itself.
     */
    public Date getCreatedAt() {
        if (createdAt == null) {
            return new Date();
        }
        return createdAt;
    }
}
