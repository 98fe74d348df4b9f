/*
 * Builds the JSON request body for ticket calls, with every value nested under a single
 * "ticketInfo" object. Each constructor fills a different subset of the shared inner Body: a full
 * ticket with order, customer and store data, a login-help ticket typed as ACCOUNT_LOGIN, or a
 * close request carrying only a ticket id and a status. Fields a constructor leaves unset stay
 * null, and Gson by default omits null fields, so each request carries only its own subset.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import vn.velvatec.core.models.magento.TicketType;

public class TicketBody {

    @Expose
    @SerializedName("ticketInfo")
    private Body body = new Body();

    /**
     * ticketType must not be null, because both its id and its code are read here and a null
     * throws NullPointerException. issueType is sent under "params", and content is sent as
     * "description".
     */
    public TicketBody(String title, String content, String attachment, Long orderId, String issueType, TicketType ticketType, RmaRequest rmaRequest, Long customerId, Long userId, String customerName, String customerEmail, Long storeId) {
        body.title = title;
        body.description = content;
        body.attachment = attachment;
        body.orderId = orderId;
        body.params = issueType;
        body.ticketType = ticketType.getId();
        body.ticketTypeCode = ticketType.getCode();
        body.rmaRequest = rmaRequest;
        body.customerId = customerId;
        body.userId = userId;
        body.customerName = customerName;
        body.customerEmail = customerEmail;
        body.storeId = storeId;
    }

    /**
     * The type is fixed to ACCOUNT_LOGIN rather than passed in. This constructor fills the contact
     * fields that no other constructor sets: social id, telephone, company and website. Order,
     * store and customer ids stay null.
     */
    public TicketBody(String title, String content, String name, String socialId, long websiteId, String phone, String company) {
        body.title = title;
        body.description = content;
        body.customerName = name;
        body.socialId = socialId;
        body.websiteId = websiteId;
        body.phone = phone;
        body.company = company;
        body.ticketType = TicketType.ACCOUNT_LOGIN.getId();
        body.ticketTypeCode = TicketType.ACCOUNT_LOGIN.getCode();
    }
    /**
     * Sends only the id and the literal status "closed"; title, description and type stay null.
     */
    public TicketBody(Long ticketId) {
        body.ticketId = ticketId;
        body.status = "closed";
    }

    /**
     * A non-static inner class, so each Body belongs to its TicketBody, and Gson writes its fields
     * inside the outer "ticketInfo" key.
     */
    private class Body {
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("attachment")
        private String attachment;
        @Expose
        @SerializedName("order_id")
        private Long orderId;
        @Expose
        @SerializedName("params")
        private String params;
        @Expose
        @SerializedName("ticket_type")
        private Integer ticketType;
        @Expose
        @SerializedName("ticket_type_code")
        private String ticketTypeCode;
        @Expose
        @SerializedName("rmaRequest")
        private RmaRequest rmaRequest;
        @Expose
        @SerializedName("customer_id")
        private Long customerId;
        @Expose
        @SerializedName("user_id")
        private Long userId;
        @Expose
        @SerializedName("customer_name")
        private String customerName;
        @Expose
        @SerializedName("customer_social_id")
        private String socialId; // create ticket for login request
        @Expose
        @SerializedName("customer_telephone")
        private String phone; // create ticket for login request
        @Expose
        @SerializedName("company")
        private String company; // create ticket for login request
        @Expose
        @SerializedName("customer_email")
        private String customerEmail;
        @Expose
        @SerializedName("store_id")
        private Long storeId;
        /**
         * Only the login-help constructor fills this. It boxes a primitive argument, so a website
         * id of 0 is sent as 0 rather than left out.
         */
        @Expose
        @SerializedName("website")
        private Long websiteId;
        @Expose
        @SerializedName("ticketId")
        public Long ticketId;
        @Expose
        @SerializedName("status")
        public String status;
    }
}
