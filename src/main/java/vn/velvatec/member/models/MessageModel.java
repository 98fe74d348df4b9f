package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One message of a support ticket: the customer's or a staff member's reply. Kept inside
 * TicketModel's message list (and its JSON column), so it must stay Serializable.
 */
public class MessageModel implements Serializable {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("replier_name")
    @Expose
    private String replierName;
    /**
     * Unix seconds.
     */
    @SerializedName("create_time")
    @Expose
    private long createTime;
    @SerializedName("is_staff")
    @Expose
    private boolean staff;
    /**
     * Image URLs; the first one is shown as the thumbnail.
     */
    @SerializedName("attachments")
    @Expose
    private List<String> attachments;

    public String getMessage() {
        return message;
    }

    public String getReplierName() {
        return replierName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isStaff() {
        return staff;
    }

    public List<String> getAttachments() {
        return attachments;
    }
}
