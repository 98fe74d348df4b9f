/*
 * Holds one push notification as a Room table row, keyed by the id carried in the push message. A
 * row can be filled field by field or copied from a PushNotification. NotificationRepository uses
 * the copy constructor to store an incoming notification, and later turns rows back into
 * PushNotification objects. Only the copy constructor sets time and isRead; the field-by-field
 * constructor leaves them at 0 and false.
 */
package vn.velvatec.member.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import vn.velvatec.member.models.PushNotification;

@Entity
public class Notification {
    /**
     * The id comes from the push message rather than being generated, so a second notification
     * with the same id targets the same row.
     */
    @PrimaryKey
    public long id;

    public String messageType;

    public String entityId;

    public String entityNo;

    public String status;

    public int hasNewMessage;

    public String message;

    public long iCareMemberId;

    /**
     * Boxed Long, like magentoWebId, so a row can store null here, unlike the primitive id fields
     * that default to 0.
     */
    public Long requestorId;

    public String requestorUserName;

    public String requestorRole;

    public Long magentoWebId;

    public long b2bUserId;

    public String b2bUserName;

    public long loanApplicationFormId;

    public String soId;

    public String commentType;

    public String customerName;

    /**
     * Copied from the push message; NotificationRepository sorts rows on this value, largest
     * first, when reading them back.
     */
    public long time;

    public boolean isRead;

    /**
     * Sets every column except time and isRead, which keep their defaults of 0 and false.
     */
    public Notification(long id, String messageType, String entityId, String entityNo, String status, int hasNewMessage, String message, long iCareMemberId, Long requestorId, String requestorUserName, String requestorRole, Long magentoWebId, long b2bUserId, String b2bUserName, long loanApplicationFormId, String soId, String commentType, String customerName) {
        this.id = id;
        this.messageType = messageType;
        this.entityId = entityId;
        this.entityNo = entityNo;
        this.status = status;
        this.hasNewMessage = hasNewMessage;
        this.message = message;
        this.iCareMemberId = iCareMemberId;
        this.requestorId = requestorId;
        this.requestorUserName = requestorUserName;
        this.requestorRole = requestorRole;
        this.magentoWebId = magentoWebId;
        this.b2bUserId = b2bUserId;
        this.b2bUserName = b2bUserName;
        this.loanApplicationFormId = loanApplicationFormId;
        this.soId = soId;
        this.commentType = commentType;
        this.customerName = customerName;
    }

    public Notification(PushNotification pushNotification) {
        id = pushNotification.getId();
        messageType = pushNotification.getMessageType();
        entityId = pushNotification.getEntityId();
        entityNo = pushNotification.getEntityNo();
        status = pushNotification.getStatus();
        hasNewMessage = pushNotification.getHasNewMessage();
        message = pushNotification.getMessage();
        iCareMemberId = pushNotification.getiCareMemberId();
        requestorId = pushNotification.getRequestorId();
        requestorUserName = pushNotification.getRequestorUserName();
        requestorRole = pushNotification.getRequestorRole();
        magentoWebId = pushNotification.getMagentoWebId();
        b2bUserId = pushNotification.getB2bUserId();
        b2bUserName = pushNotification.getB2bUserName();
        loanApplicationFormId = pushNotification.getLoanApplicationFormId();
        soId = pushNotification.getSoId();
        commentType = pushNotification.getCommentType();
        customerName = pushNotification.getCustomerName();
        time = pushNotification.getTime();
        isRead = pushNotification.isRead();
    }
}
