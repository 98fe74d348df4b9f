/*
 * Holds one support ticket as it moves between the server's JSON and local storage. Gson fills the
 * annotated fields from a reply, and the long constructor rebuilds a ticket from stored column
 * values, parsing the two JSON columns on the way in. On the way out, the JSON getters build their
 * strings from the parsed objects only when first asked, so a ticket read from the server gets its
 * column strings lazily. Every other member is a plain getter or setter with no checks, so null is
 * accepted for each boxed field.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.member.utils.Constants;

/**
 * Support ticket, read from Magento and kept in the greenDAO table "TICKET" (see TicketDao).
 * The messages and the rating are held twice, like in Order: as parsed objects (from the server)
 * and as JSON strings (the database columns). Each string setter parses into its object, and each
 * string getter serialises the object only while the string is empty.
 * Times are Unix seconds.
 */
public class TicketModel implements Serializable {
    @SerializedName("ticket_id")
    @Expose
    private Long ticketId;
    @SerializedName("mask_id")
    @Expose
    private String maskId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("department_id")
    @Expose
    private String departmentId;
    @SerializedName("status_id")
    @Expose
    private Integer statusId;
    @SerializedName("priority_id")
    @Expose
    private String priorityId;
    @SerializedName("customer_id")
    @Expose
    private String customerId;
    @SerializedName("customer_name")
    @Expose
    private String customerName;
    @SerializedName("customer_email")
    @Expose
    private String customerEmail;
    @SerializedName("staff_id")
    @Expose
    private String staffId;
    @SerializedName("staff_name")
    @Expose
    private String staffName;
    @SerializedName("staff_email")
    @Expose
    private String staffEmail;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("create_time")
    @Expose
    private Long createTime;
    @SerializedName("update_time")
    @Expose
    private Long updateTime;
    /**
     * Starts as an empty list. A ticket made with the no-argument constructor, or read from a
     * reply without the "message" key, therefore has no messages rather than null.
     */
    @SerializedName("message")
    @Expose
    private List<MessageModel> message = new ArrayList<>();
    /**
     * Column copy of the messages. Unlike the fields around it, it carries no Gson annotations; it
     * is filled by setMessageJson or built on demand by getMessageJson.
     */
    private String messageJson;
    @SerializedName("customer_telephone")
    @Expose
    private String customerTelephone;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("increment_order_id")
    @Expose
    private String incrementOrderId;
    @SerializedName("ticket_type")
    @Expose
    private Integer ticketType;
    /**
     * Null until a rating arrives from the server or setRatingInfoJson parses one.
     */
    @SerializedName("rating_info")
    @Expose
    private RatingInfo ratingInfo;
    /**
     * Column copy of the rating, set together with ratingInfo by setRatingInfoJson and built on
     * demand by getRatingInfoJson.
     */
    private String ratingInfoJson;

    public TicketModel() {
    }

    /**
     * Used by TicketDao.readEntity; the arguments follow the column order of the table. The two
     * JSON columns go through their setters so the messages and the rating are parsed here.
     */
    public TicketModel(Long ticketId, String maskId, String title, String description, String departmentId, Integer statusId, String priorityId, String customerId, String customerName, String customerEmail, String staffId, String staffName, String staffEmail, String orderId, Long createTime, Long updateTime, String messageJson, String customerTelephone, String status, String incrementOrderId, Integer ticketType, String ratingInfoJson) {
        this.ticketId = ticketId;
        this.maskId = maskId;
        this.title = title;
        this.description = description;
        this.departmentId = departmentId;
        this.statusId = statusId;
        this.priorityId = priorityId;
        this.customerId = customerId;
        this.customerName = customerName;
        this.customerEmail = customerEmail;
        this.staffId = staffId;
        this.staffName = staffName;
        this.staffEmail = staffEmail;
        this.orderId = orderId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        // Runs after the field initialiser, so a null or empty column leaves the list empty;
        // getMessageJson then yields "[]" rather than null.
        setMessageJson(messageJson);
        this.customerTelephone = customerTelephone;
        this.status = status;
        this.incrementOrderId = incrementOrderId;
        this.ticketType = ticketType;
        // With a null column, ratingInfo stays null and getRatingInfoJson keeps returning null.
        setRatingInfoJson(ratingInfoJson);
    }

    public Long getTicketId() {
        return ticketId;
    }

    public void setTicketId(Long ticketId) {
        this.ticketId = ticketId;
    }

    public String getMaskId() {
        return maskId;
    }

    public void setMaskId(String maskId) {
        this.maskId = maskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public String getPriorityId() {
        return priorityId;
    }

    public void setPriorityId(String priorityId) {
        this.priorityId = priorityId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getStaffEmail() {
        return staffEmail;
    }

    public void setStaffEmail(String staffEmail) {
        this.staffEmail = staffEmail;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getMessageJson() {
        // A stored non-empty string wins and is returned as it is. Messages added afterwards to
        // the list from getMessage therefore do not show up in it.
        if (Utils.isNotEmpty(messageJson)) {
            return messageJson;
        }
        // With a null list the string stays as it was, null or empty. Example: a list of two
        // messages and no string gives a two-element JSON array, which is then kept.
        if (message != null) {
            messageJson = Constants.GSON.toJson(message);
        }
        return messageJson;
    }

    /**
     * An empty or null string keeps the current messages.
     */
    public void setMessageJson(String messageJson) {
        // The string is stored before parsing. When Gson throws on malformed text, the field
        // already holds that text while the list keeps its old value.
        this.messageJson = messageJson;
        if (Utils.isNotEmpty(messageJson)) {
            // The anonymous TypeToken subclass keeps the generic type List<MessageModel>, which
            // erasure would lose, so Gson builds MessageModel elements instead of maps.
            message = Constants.GSON.fromJson(messageJson, new TypeToken<List<MessageModel>>() {
            }.getType());
        }
    }

    /**
     * Returns the field itself, so changes to the list change this ticket.
     */
    public List<MessageModel> getMessage() {
        return message;
    }

    public String getCustomerTelephone() {
        return customerTelephone;
    }

    public void setCustomerTelephone(String customerTelephone) {
        this.customerTelephone = customerTelephone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIncrementOrderId() {
        return incrementOrderId;
    }

    public void setIncrementOrderId(String incrementOrderId) {
        this.incrementOrderId = incrementOrderId;
    }

    public Integer getTicketType() {
        return ticketType;
    }

    public void setTicketType(Integer ticketType) {
        this.ticketType = ticketType;
    }

    /**
     * Stays null while the ticket has no rating; DatabaseService finds the tickets still to be
     * rated by a NULL column.
     */
    public String getRatingInfoJson() {
        // A rating filled in by Gson has no string yet, so the first call serialises it and keeps
        // the result; later calls return that string.
        if (Utils.isNotEmpty(ratingInfoJson)) {
            return ratingInfoJson;
        }
        if (ratingInfo != null) {
            ratingInfoJson = Constants.GSON.toJson(ratingInfo);
        }
        return ratingInfoJson;
    }

    /**
     * An empty or null string keeps the current rating.
     */
    public void setRatingInfoJson(String ratingInfoJson) {
        // Stored before parsing, as in setMessageJson; RatingInfo is a plain class, so no
        // TypeToken is needed here.
        this.ratingInfoJson = ratingInfoJson;
        if (Utils.isNotEmpty(ratingInfoJson)) {
            ratingInfo = Constants.GSON.fromJson(ratingInfoJson, RatingInfo.class);
        }
    }

    public RatingInfo getRatingInfo() {
        return ratingInfo;
    }
}
