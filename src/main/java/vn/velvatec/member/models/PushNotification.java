/*
 * Stores a push notification as a Realm object, filled either from a JSON payload through Gson or
 * copied from the database entity Notification. The string constants are the values compared
 * against messageType. getMessageHtml turns the stored fields into styled text for display. Most
 * fields have plain getters and setters. The boxed Long fields and the int new-message flag keep
 * the payload's null and count semantics.
 */
package vn.velvatec.member.models;

import androidx.core.text.HtmlCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import vn.velvatec.member.database.entity.Notification;

public class PushNotification extends RealmObject {
    /**
     * Matched against messageType as exact, case-sensitive strings. Within this class only
     * TYPE_ORDER and TYPE_TICKET change how getMessageHtml builds its text.
     */
    public static final String TYPE_ORDER = "ORDER";
    public static final String TYPE_PRODUCT = "PRODUCT";
    public static final String TYPE_REPAYMENT = "REPAYMENT";
    public static final String TYPE_TICKET = "TICKET";
    public static final String TYPE_TOPUP = "TOPUP";
    public static final String TYPE_ZALO_OA = "ZALO_OA";
    public static final String TYPE_OTHER = "other";

    public static final String TYPE_LOAN_APPLICATION_FORM_REJECTED = "LOAN_APPLICATION_FORM_REJECTED";
    public static final String TYPE_LOAN_APPLICATION_FORM_RETURNED = "LOAN_APPLICATION_FORM_RETURNED";
    public static final String TYPE_LOAN_APPLICATION_FORM_APPROVED = "LOAN_APPLICATION_FORM_APPROVED";
    public static final String TYPE_CUSTOMER_SELF_ONBOARD_APPROVED = "CUSTOMER_SELF_ONBOARD_APPROVED";
    public static final String TYPE_CUSTOMER_SELF_ONBOARD_REJECTED = "CUSTOMER_SELF_ONBOARD_REJECTED";
    public static final String TYPE_CUSTOMER_SELF_ONBOARD_REWORK = "CUSTOMER_SELF_ONBOARD_REWORK";
    public static final String TYPE_NOTIFICATION_CALCULATE_FALSE = "CALCULATE_FALSE";
    public static final String TYPE_NOTIFICATION_PLACE_ORDER_SUCCESS = "PLACE_ORDER_SUCCESS";
    public static final String TYPE_NOTIFICATION_PLACE_ORDER_FALSE = "PLACE_ORDER_FALSE";
    public static final String TYPE_NOTIFICATION_REQUEST_TICKET_REJECTED = "REQUEST_TICKET_REJECTED";
    public static final String TYPE_THANKS_MESSAGE_REPAYMENT = "THANKS_MESSAGE_REPAYMENT";
    public static final String TYPE_THANKS_MESSAGE_PURCHASED = "THANKS_MESSAGE_PURCHASED";
    public static final String TYPE_NOTIFICATION_REQUEST_TICKET_RETURNED = "REQUEST_TICKET_RETURNED";
    public static final String TYPE_NOTIFICATION_REQUEST_TICKET_PROCESSING = "REQUEST_TICKET_PROCESSING";
    public static final String TYPE_NOTIFICATION_REQUEST_TICKET_APPROVED = "REQUEST_TICKET_APPROVED";
    public static final String TYPE_ORDER_AUTO_CONFIRM_WITH_APPROVE_FORM = "ORDER_AUTO_CONFIRM_WITH_APPROVE_FORM";
    public static final String TYPE_ICM_COMMENT = "ICM_COMMENT";
    public static final String TYPE_ICM_ACTIVATION = "ICM_ACTIVATION";
    public static final String TYPE_ICM_REJECTED = "ICM_REJECTED";
    public static final String TYPE_ICM_INFORMATION_FORM_APPROVED = "ICM_INFORMATION_FORM_APPROVED";
    public static final String TYPE_ICM_INFORMATION_FORM_REJECTED = "ICM_INFORMATION_FORM_REJECTED";
    public static final String TYPE_ICM_REGISTRATION_FORM_APPROVED = "ICM_REGISTRATION_FORM_APPROVED";
    public static final String TYPE_ICM_REGISTRATION_FORM_REJECTED = "ICM_REGISTRATION_FORM_REJECTED";
    public static final String COMMENT_TYPE_INFORMATION_FORM = "INFORMATION_FORM";
    public static final String COMMENT_TYPE_LOAN_APPLICATION_FORM = "LOAN_APPLICATION_FORM";

    public static final String TYPE_ANNOUNCEMENT_PUBLISH = "ANNOUNCEMENT_PUBLISH";

    public static final String TYPE_FORCE_LOGOUT = "FORCE_LOGOUT";


    /**
     * Gson accepts the type under any of three keys: "message_type", "messageType" or
     * "notification_type".
     */
    @Expose
    @SerializedName(value = "message_type", alternate = {"messageType", "notification_type"})
    String messageType;

    /**
     * This is the Realm primary key, so saving two objects with equal id targets the same stored
     * row. Both constructors seed it from System.nanoTime(), and a JSON "id" or setId replaces
     * that value.
     */
    @PrimaryKey
    @Expose
    @SerializedName("id")
    long id;

    @Expose
    @SerializedName("entity_id")
    String entityId;

    @Expose
    @SerializedName("entity_no")
    String entityNo;

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("message")
    String message;

    /**
     * Kept as the raw int from the payload. hasNewMessage() treats any positive value as true, and
     * setNewMessage writes only 1 or 0.
     */
    @Expose
    @SerializedName("has_new_message")
    int hasNewMessage;

    @Expose
    @SerializedName("iCareMemberId")
    long iCareMemberId;

    /**
     * requestorId and magentoWebId are boxed so that a missing value stays null. The primitive id
     * fields, such as b2bUserId, default to 0 instead.
     */
    @Expose
    @SerializedName("requestorId")
    Long requestorId;

    @Expose
    @SerializedName("requestorUserName")
    String requestorUserName;

    @Expose
    @SerializedName("requestorRole")
    String requestorRole;

    @Expose
    @SerializedName("magentoWebId")
    Long magentoWebId;

    @Expose
    @SerializedName("b2bUserId")
    long b2bUserId;

    @Expose
    @SerializedName("b2bUserName")
    String b2bUserName;

    @Expose
    @SerializedName("loan_application_form_id")
    private long loanApplicationFormId;


    @Expose
    @SerializedName("soId")
    private String soId;

    @Expose
    @SerializedName("comment_type")
    private String commentType;

    @Expose
    @SerializedName("customerName")
    private String customerName;

    @Expose
    @SerializedName("zalo_oa_id")
    private String zaloOAId;

    /**
     * These two fields carry no serialization annotations. The constructors set isRead to false,
     * and time is filled only by setTime or by the copy from Notification.
     */
    boolean isRead;
    long time;

    /**
     * Realm needs this no-arg constructor. Seeding id from nanoTime gives instances created one
     * after another different keys until JSON or setId overrides them.
     */
    public PushNotification() {
        id = System.nanoTime();
        isRead = false;
    }

    /**
     * The nanoTime id and the false isRead set first are overwritten by the entity's own id and
     * isRead, so the copy keeps the entity's key. zaloOAId is not copied and stays null.
     */
    public PushNotification(Notification notification) {
        id = System.nanoTime();
        isRead = false;

        this.id = notification.id;
        this.messageType = notification.messageType;
        this.entityId = notification.entityId;
        this.entityNo = notification.entityNo;
        this.status = notification.status;
        this.hasNewMessage = notification.hasNewMessage;
        this.message = notification.message;
        this.iCareMemberId = notification.iCareMemberId;
        this.requestorId = notification.requestorId;
        this.requestorUserName = notification.requestorUserName;
        this.requestorRole = notification.requestorRole;
        this.magentoWebId = notification.magentoWebId;
        this.b2bUserId = notification.b2bUserId;
        this.b2bUserName = notification.b2bUserName;
        this.loanApplicationFormId = notification.loanApplicationFormId;
        this.soId = notification.soId;
        this.commentType = notification.commentType;
        this.customerName = notification.customerName;
        this.time = notification.time;
        this.isRead = notification.isRead;
    }


    public long getId() {
        return id;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * Example: a payload value of 3 reads as true, while 0 or a negative count reads as false.
     */
    public boolean hasNewMessage() {
        return hasNewMessage > 0;
    }

    public void setNewMessage(boolean newMessage) {
        this.hasNewMessage = newMessage ? 1 : 0;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEntityNo() {
        return entityNo;
    }

    public void setEntityNo(String entityNo) {
        this.entityNo = entityNo;
    }

    public long getiCareMemberId() {
        return iCareMemberId;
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

    public Long getMagentoWebId() {
        return magentoWebId;
    }

    public long getB2bUserId() {
        return b2bUserId;
    }

    public String getB2bUserName() {
        return b2bUserName;
    }

    /**
     * When message is present, the result is that message with the entity number bolded for orders
     * or tickets. Otherwise the text is built from a template using entityId and status. For ORDER
     * and TICKET with a message, entityId or entityNo must be non-null, because String.replace
     * rejects a null target.
     */
    public CharSequence getMessageHtml() {
        if (message != null) {
            String msgOutput = "";
            // A switch on a null String throws, so a null type is mapped to "" and falls through
            // to default.
            switch (messageType == null ? "" : messageType) {
                case PushNotification.TYPE_ORDER:
                    // Bolds every occurrence of entityId. For example, "Order 123 shipped" with
                    // entityId "123" becomes "Order <b>123</b> shipped".
                    msgOutput = message.replace(entityId,
                            String.format("<b>%s</b>", entityId));
                    break;
                case PushNotification.TYPE_TICKET:
                    msgOutput = message.replace(entityNo,
                            String.format("<b>%s</b>", entityNo));
                    break;
                default:
                    msgOutput = message;
                    break;
            }
            // Legacy mode turns <b> into bold spans. The message itself is parsed as HTML too, so
            // any markup it already holds is rendered as well.
            return HtmlCompat.fromHtml(msgOutput, HtmlCompat.FROM_HTML_MODE_LEGACY);
        } else {
            if (messageType == null) {
                // This is returned as a plain String and is not passed through fromHtml.
                return "Notification type is not support";
            }

            String msgOutput = "";
            switch (messageType) {
                case PushNotification.TYPE_ORDER:
                    // String.format prints a null status as "null". For example, entityId "123"
                    // with status "complete" gives "Your order number <b>123</b> has been
                    // <b>complete</b>".
                    msgOutput = String.format("Your order number <b>%s</b> has been <b>%s</b>", entityId, status);
                    break;
                case PushNotification.TYPE_TICKET:
                    // The ticket template fills its number from entityId, not entityNo.
                    msgOutput = String.format("Your ticket number <b>%s</b> has been <b>%s</b>", entityId, status);
                    break;
                default:
                    // Any other type without a message gets this fixed text, which still goes
                    // through fromHtml below.
                    msgOutput = "Notification type is not support";
                    break;
            }
            return HtmlCompat.fromHtml(msgOutput, HtmlCompat.FROM_HTML_MODE_LEGACY);
        }
    }

    /**
     * Changes the primary key. Realm does not allow this on an object it already manages.
     */
    public void setId(long id) {
        this.id = id;
    }

    public int getHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(int hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public void setiCareMemberId(long iCareMemberId) {
        this.iCareMemberId = iCareMemberId;
    }

    public void setRequestorId(Long requestorId) {
        this.requestorId = requestorId;
    }

    public void setRequestorUserName(String requestorUserName) {
        this.requestorUserName = requestorUserName;
    }

    public void setRequestorRole(String requestorRole) {
        this.requestorRole = requestorRole;
    }

    public void setMagentoWebId(Long magentoWebId) {
        this.magentoWebId = magentoWebId;
    }

    public void setB2bUserId(long b2bUserId) {
        this.b2bUserId = b2bUserId;
    }

    public void setB2bUserName(String b2bUserName) {
        this.b2bUserName = b2bUserName;
    }

    public long getLoanApplicationFormId() {
        return loanApplicationFormId;
    }

    public String getSoId() {
        return soId;
    }

    public String getCommentType() {
        return commentType;
    }

    public String getZaloOAId() {
        return zaloOAId;
    }

    public String getCustomerName() {
        return customerName;
    }
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
