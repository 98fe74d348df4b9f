// Stand-in for the company's servers: the calls of the app's support screens, added to the
// in-process backends of BackendServer.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Registers this area's transaction codes and REST routes on the shared backends.
 *
 * Magento helpdesk: the support issues (CMS pages) by category and their votes, the tickets of
 * each customer with their messages and status, the notification history (the same notifications
 * the gateway's GET_NOTIFICATIONS hands out), the content of the week and the order cancellation
 * reasons (the iCare centres are ShopCalls'). B2B: the announcements of an organisation and who has read them.
 * The media path ("media/..."): the photos sent with tickets, and a placeholder picture for the
 * catalogue's and the banners' pictures.
 */
final class SupportCalls {
    /** Ticket status ids and names, as the helpdesk numbers them. */
    static final int STATUS_OPEN = 1;
    static final int STATUS_IN_PROGRESS = 2;
    static final int STATUS_CLOSED = 3;

    private final ServerConfig config;
    private final MobileGatewayBackend mobileGateway;
    private final B2BBackend b2b;
    private final MagentoBackend magento;
    private final MifosBackend mifos;

    /** Support issues (CMS pages) by category id. */
    private final Map<Integer, JsonArray> issues = new LinkedHashMap<>();
    /** Votes per CMS page id: type ("like", "unlike", "rating") to count. */
    private final Map<Long, Map<String, Integer>> votes = new LinkedHashMap<>();
    private final List<JsonObject> ratings = new ArrayList<>();
    private final Map<Long, JsonObject> tickets = new LinkedHashMap<>();
    /** The photos sent with tickets (JPEG bytes) by their name on the media path; read by serveMedia outside the backend's lock. */
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private byte[] placeholder;
    private final JsonArray contentOfWeek = new JsonArray();
    private final JsonArray cancellationReasons = new JsonArray();
    private final List<JsonObject> announcements = new ArrayList<>();
    /** Announcement id to the Magento customer ids that have read it. */
    private final Map<Long, Set<Long>> announcementReads = new LinkedHashMap<>();
    private long nextTicketId = 1;

    SupportCalls(ServerConfig config, MobileGatewayBackend mobileGateway, B2BBackend b2b, MagentoBackend magento, MifosBackend mifos) {
        this.config = config;
        this.mobileGateway = mobileGateway;
        this.b2b = b2b;
        this.magento = magento;
        this.mifos = mifos;
        seed();

        magento.routes.add("POST", "icare/cms/page/list", this::listIssues);
        magento.routes.add("POST", "icare/cms/page/vote", this::vote);
        magento.routes.add("POST", "icare/helpdesk/ticket/create", this::createTicket);
        magento.routes.add("POST", "icare/helpdesk/ticket/reply", this::replyTicket);
        magento.routes.add("POST", "icare/helpdesk/ticket/update", this::updateTicket);
        magento.routes.add("GET", "icare/helpdesk/ticket/{ticket_id}", this::ticketDetail);
        magento.routes.add("POST", "V2/icare/helpdesk/customer", this::customerTickets);
        magento.routes.add("GET", "icare/helpdesk/order/{order_id}", this::orderTickets);
        magento.routes.add("POST", "movi/m/getnotifications", this::notifications);
        magento.routes.add("GET", "icare/product/contentofweek/{store_id}", (exchange, params) ->
                MagentoBackend.sendJson(exchange, 200, contentOfWeek.deepCopy()));
        magento.routes.add("GET", "icare/order/cancellation_reason", (exchange, params) ->
                MagentoBackend.sendJson(exchange, 200, cancellationReasons.deepCopy()));

        mifos.routes.add("GET", "v1/icare/clients/{client_id}/closestPaymentDate", this::closestPaymentDate);
        mifos.routes.add("POST", "v1/icare/loan/{loan_id}/installment/reduce", this::reduceInstallment);

        b2b.routes.add("POST", "api/v3/announcement/publish/by-org", this::listAnnouncements);
        b2b.routes.add("POST", "api/v3/announcement/{announcement_id}/mark-as-read", (exchange, params) -> markAnnouncement(exchange, params, true));
        b2b.routes.add("POST", "api/v3/announcement/{announcement_id}/mark-unread", (exchange, params) -> markAnnouncement(exchange, params, false));
    }

    /** What the helpdesk and the content team have published before any customer comes. */
    private void seed() {
        long pageId = 100;
        addIssues(2, "Installment", pageId,
                "hd6", "I paid more than the principal due",
                "hd7", "I paid this month but it does not show",
                "hd8", "Why should I pay this much?",
                "hd9", "How long until my installment is updated?",
                "hd10", "How is my loan balance calculated?",
                "hd11", "How is the overall progress calculated?",
                "issue_with_bill", "There is an issue with my bill");
        for (JsonElement issue : issues.get(2)) {
            String type = Backend.string(issue.getAsJsonObject(), "type");
            if ("hd8".equals(type)) {
                issue.getAsJsonObject().addProperty("content", "<p>Your balance is [balance_amount]: [permonth] a month for [month] months.</p>");
            } else if ("hd6".equals(type) || "hd7".equals(type)) {
                issue.getAsJsonObject().add("variables", list(Backend.object("key", "payment_amount", "value", "Amount paid"),
                        Backend.object("key", "hd6".equals(type) ? "for_installment" : "payment_date", "value", "hd6".equals(type) ? "For installment" : "Paid on")));
            }
        }
        issues.get(2).add(Backend.object("page_id", pageId + 7, "title", "I want fewer installments", "type", "reduce_installment_type11",
                "content", "<p>[installament_count] installments can still be rescheduled.</p>", "category", "Installment",
                "variables", new JsonArray()));
        addIssues(3, "Sales Order", pageId + 20,
                "hd1", "I have not received my order",
                "hd2", "I want to change the shipping address",
                "hd3", "My item is defective",
                "hd4", "I have not received my gift",
                "hd_cancel_order", "I want to cancel my order",
                "return_order_ticket", "I want to return my order",
                "after_sale_02", "How do I use my product?");
        addIssues(4, "Credit", pageId + 40,
                "hd12", "What is a saving account?",
                "hd13", "I want to deposit money",
                "hd14", "I want a refund",
                "hd15", "My credit limit is too low",
                "hd16", "My credit limit was higher",
                "hd17", "My salary just changed",
                "hd18", "I want to adjust my salary",
                "adjust_credit_limit", "I want my credit limit adjusted",
                "reactive_account", "I want my account reactivated");
        for (JsonElement issue : issues.get(4)) {
            if ("hd14".equals(Backend.string(issue.getAsJsonObject(), "type"))) {
                issue.getAsJsonObject().add("variables", list(Backend.object("key", "refund_amount", "value", "Refund amount"),
                        Backend.object("key", "bank_name", "value", "Bank"), Backend.object("key", "account_name", "value", "Account holder"),
                        Backend.object("key", "account_number", "value", "Account number")));
            }
        }
        addIssues(6, "Reset Pincode", pageId + 60, "hd20", "I forgot my passcode");
        addIssues(7, "System Rating", pageId + 70,
                "system_rate01", "<p>How was our order service?</p>",
                "system_rate02", "<p>How was our credit service?</p>",
                "system_rate03", "<p>How was our installment service?</p>");
        addIssues(13, "Personal Information", pageId + 80,
                "update_personal_info", "Update my personal information",
                "update_phone", "Update my phone number",
                "update_social_id", "Update my social id");
        // Category 10: the e-commerce terms pages the app reads, and the generic question.
        JsonArray generic = new JsonArray();
        JsonArray legal = config.cmsPages.get(10);
        for (int i = 0; legal != null && i < legal.size(); i++) {
            JsonObject page = legal.get(i).getAsJsonObject().deepCopy();
            page.addProperty("page_id", pageId + 90 + i);
            page.addProperty("category", "Terms and Conditions");
            generic.add(page);
        }
        issues.put(10, generic);
        addIssues(10, "Generic", pageId + 99, "generic_01", "Other questions");

        contentOfWeek.add(Backend.object("id", 1, "name", "Rice cooker C5", "sku", "RICE-C5", "price", 1250000,
                "image", config.baseUrl + "media/rice-cooker.png", "description", "Cook rice the easy way",
                "media_content", list(Backend.object("mediaType", "external-video", "videoUrl", config.baseUrl + "media/rice-cooker.mp4")),
                "expired_date", System.currentTimeMillis() / 1000 + 7 * 24 * 3600));
        contentOfWeek.add(Backend.object("id", 2, "name", "Standing fan S1", "sku", "FAN-S1", "price", 890000,
                "image", config.baseUrl + "media/fan.png", "description", "Stay cool this summer",
                "media_content", list(Backend.object("mediaType", "image", "imageUrl", config.baseUrl + "media/fan.html")),
                "expired_date", System.currentTimeMillis() / 1000 + 7 * 24 * 3600));

        cancellationReasons.add(Backend.object("code", "changed_mind", "label", "I changed my mind"));
        cancellationReasons.add(Backend.object("code", "found_cheaper", "label", "I found a cheaper product"));
        cancellationReasons.add(Backend.object("code", "wrong_product", "label", "I ordered the wrong product"));


        announcements.add(Backend.object("id", 1, "title", "Public holiday", "type", 1, "is_publish", 1, "is_send_to_all", 1, "status", 1,
                "content", "<p>The office is closed on the national day.</p>", "created_at", "2026-08-25T08:00:00",
                "updated_at", "2026-08-25T08:00:00"));
        announcements.add(Backend.object("id", 2, "title", "New installment policy", "type", 2, "is_publish", 1, "is_send_to_all", 1, "status", 1,
                "content", "<p>Installments can now be paid at partner counters.</p>", "created_at", "2026-09-01T08:00:00",
                "updated_at", "2026-09-01T08:00:00"));
    }

    private void addIssues(int categoryId, String category, long firstPageId, String... typesAndTitles) {
        JsonArray list = issues.computeIfAbsent(categoryId, id -> new JsonArray());
        for (int i = 0; i + 1 < typesAndTitles.length; i += 2) {
            JsonArray variables = new JsonArray();
            variables.add(Backend.object("key", "comment", "value", "Tell us more"));
            list.add(Backend.object("page_id", firstPageId + i / 2, "title", typesAndTitles[i + 1], "type", typesAndTitles[i],
                    "content", "<p>" + typesAndTitles[i + 1] + "</p>", "category", category, "variables", variables));
        }
    }


    private static JsonArray list(JsonElement... items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    // ---------------------------------------------------------------------------------------
    // issues and votes

    private void listIssues(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String categoryId = Backend.string(body, "categoryId");
        JsonArray found;
        try {
            found = categoryId == null ? null : issues.get(Integer.parseInt(categoryId));
        } catch (NumberFormatException e) {
            found = null;
        }
        Backend.sendJson(exchange, 200, found == null ? new JsonArray() : found.deepCopy());
    }

    private void vote(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String type = Backend.string(body, "type");
        long pageId = number(body, "pageId");
        if (Backend.isEmpty(type) || pageId < 0) {
            Backend.sendJson(exchange, 400, Backend.object("message", "pageId and type are required"));
            return;
        }
        int number = (int) Math.max(number(body, "number"), 1);
        if ("rating".equals(type)) {
            if (number > 5) {
                Backend.sendJson(exchange, 400, Backend.object("message", "A rating is 1 to 5 stars"));
                return;
            }
            boolean ofTicket = "ticket".equals(Backend.string(body, "ratingType"));
            JsonObject ticket = ofTicket ? tickets.get(number(body, "entityId")) : null;
            if (ofTicket && ticket == null) {
                Backend.sendJson(exchange, 404, Backend.object("message", "The ticket does not exist"));
                return;
            }
            ratings.add(body.deepCopy());
            if (ticket != null) {
                // The helpdesk keeps a ticket's rating on the ticket: it is rated once.
                ticket.add("rating_info", Backend.object("id", ratings.size(), "page_id", pageId, "customer_id", number(body, "customerId"),
                        "rating", number, "data", Backend.string(body, "data"), "creation_time", System.currentTimeMillis() / 1000));
            }
        }
        votes.computeIfAbsent(pageId, id -> new LinkedHashMap<>()).merge(type, "rating".equals(type) ? 1 : number, Integer::sum);
        Backend.sendJson(exchange, 200, list(Backend.object("status", true)));
    }

    // ---------------------------------------------------------------------------------------
    // tickets

    private void createTicket(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject info = child(Backend.readJsonObject(exchange), "ticketInfo");
        String title = Backend.string(info, "title");
        String description = Backend.string(info, "description");
        String customerId = Backend.string(info, "customer_id");
        String socialId = Backend.string(info, "customer_social_id");
        if (info == null || Backend.isEmpty(title)) {
            Backend.sendJson(exchange, 400, Backend.object("message", "The ticket title is required"));
            return;
        }
        // The forms that calculate or show figures (credit limit, loan balance) send the title alone.
        if (Backend.isEmpty(customerId) && Backend.isEmpty(socialId)) {
            Backend.sendJson(exchange, 400, Backend.object("message", "The customer is required"));
            return;
        }
        String attachment = photoUrl(exchange, Backend.string(info, "attachment"));
        if (attachment == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        long id = nextTicketId++;
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticket_id", id);
        ticket.addProperty("mask_id", String.format("TK-%06d", id));
        ticket.addProperty("title", title);
        ticket.addProperty("description", description);
        ticket.addProperty("department_id", "1");
        ticket.addProperty("priority_id", "1");
        ticket.addProperty("customer_id", customerId);
        ticket.addProperty("customer_name", Backend.string(info, "customer_name"));
        ticket.addProperty("customer_email", Backend.string(info, "customer_email"));
        ticket.addProperty("customer_telephone", Backend.string(info, "customer_telephone"));
        ticket.addProperty("customer_social_id", socialId);
        ticket.addProperty("order_id", Backend.string(info, "order_id"));
        ticket.addProperty("ticket_type", (int) Math.max(number(info, "ticket_type"), 0));
        ticket.addProperty("params", Backend.string(info, "params"));
        if (info.has("rmaRequest")) {
            ticket.add("rma_request", info.get("rmaRequest").deepCopy());
        }
        ticket.addProperty("create_time", now);
        ticket.addProperty("update_time", now);
        setStatus(ticket, STATUS_OPEN);
        ticket.add("rating_info", JsonNull.INSTANCE);
        JsonArray messages = new JsonArray();
        messages.add(message(description, Backend.string(info, "customer_name"), false, attachment, now));
        ticket.add("message", messages);
        tickets.put(id, ticket);
        Backend.sendJson(exchange, 200, list(ticket.deepCopy()));
    }

    /** The ticket with this id, or null after answering 404. */
    private JsonObject ticketOf(HttpExchange exchange, long id) throws IOException {
        JsonObject ticket = tickets.get(id);
        if (ticket == null) {
            Backend.sendJson(exchange, 404, Backend.object("message", "The ticket does not exist"));
        }
        return ticket;
    }

    private void replyTicket(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject info = child(Backend.readJsonObject(exchange), "ticketReplyInfo");
        JsonObject ticket = ticketOf(exchange, number(info, "ticket_id"));
        if (ticket == null) {
            return;
        }
        String description = Backend.string(info, "description");
        String attachment = Backend.string(info, "attachment");
        if (Backend.isEmpty(description) && Backend.isEmpty(attachment)) {
            Backend.sendJson(exchange, 400, Backend.object("message", "Write a message or attach a photo"));
            return;
        }
        if (ticket.get("status_id").getAsInt() == STATUS_CLOSED) {
            Backend.sendJson(exchange, 400, Backend.object("message", "The ticket is closed"));
            return;
        }
        attachment = photoUrl(exchange, attachment);
        if (attachment == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject message = message(description, Backend.string(ticket, "customer_name"), false, attachment, now);
        ticket.getAsJsonArray("message").add(message);
        ticket.addProperty("update_time", now);
        Backend.sendJson(exchange, 200, list(message.deepCopy()));
    }

    private void updateTicket(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject info = child(Backend.readJsonObject(exchange), "ticketInfo");
        JsonObject ticket = ticketOf(exchange, number(info, "ticketId"));
        if (ticket == null) {
            return;
        }
        String status = Backend.string(info, "status");
        if ("reopen".equalsIgnoreCase(status) || "open".equalsIgnoreCase(status)) {
            setStatus(ticket, STATUS_OPEN);
        } else if ("closed".equalsIgnoreCase(status) || "close".equalsIgnoreCase(status)) {
            setStatus(ticket, STATUS_CLOSED);
        } else if ("in_progress".equalsIgnoreCase(status)) {
            setStatus(ticket, STATUS_IN_PROGRESS);
        } else {
            Backend.sendJson(exchange, 400, Backend.object("message", "Unknown status " + status));
            return;
        }
        ticket.addProperty("update_time", System.currentTimeMillis() / 1000);
        Backend.sendJson(exchange, 200, list(Backend.object("status", true)));
    }

    private void ticketDetail(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject ticket = ticketOf(exchange, parse(params.get("ticket_id")));
        if (ticket == null) {
            return;
        }
        Backend.sendJson(exchange, 200, list(ticket.deepCopy()));
    }

    private void customerTickets(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject filter = child(Backend.readJsonObject(exchange), "ticketParams");
        String customerId = Backend.string(filter, "customerId");
        if (Backend.isEmpty(customerId)) {
            Backend.sendJson(exchange, 400, Backend.object("message", "customerId is required"));
            return;
        }
        long statusId = number(filter, "statusId");
        long typeId = number(filter, "ticketTypeId");
        JsonArray found = new JsonArray();
        List<JsonObject> newestFirst = new ArrayList<>(tickets.values());
        java.util.Collections.reverse(newestFirst);
        for (JsonObject ticket : newestFirst) {
            if (!customerId.equals(Backend.string(ticket, "customer_id"))
                    || (statusId > 0 && ticket.get("status_id").getAsLong() != statusId)
                    || (typeId > 0 && ticket.get("ticket_type").getAsLong() != typeId)
                    || !within(ticket, "create_time", filter, "createdAtFrom", "createdAtTo")
                    || !within(ticket, "update_time", filter, "updatedAtFrom", "updatedAtTo")) {
                continue;
            }
            found.add(ticket.deepCopy());
        }
        Backend.sendJson(exchange, 200, found);
    }

    private void orderTickets(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonObject ticket : tickets.values()) {
            if (params.get("order_id").equals(Backend.string(ticket, "order_id"))) {
                found.add(ticket.deepCopy());
            }
        }
        Backend.sendJson(exchange, 200, found);
    }

    private static boolean within(JsonObject ticket, String field, JsonObject filter, String fromName, String toName) {
        long from = number(filter, fromName);
        long to = number(filter, toName);
        if (from <= 0 || to <= 0) {
            return true;
        }
        long value = ticket.get(field).getAsLong();
        return value >= from && value <= to;
    }

    /** The helpdesk closes a ticket, as its staff do once it is answered. */
    void closeTicket(long ticketId) {
        JsonObject ticket = tickets.get(ticketId);
        setStatus(ticket, STATUS_CLOSED);
        ticket.addProperty("update_time", System.currentTimeMillis() / 1000);
    }

    private static void setStatus(JsonObject ticket, int statusId) {
        ticket.addProperty("status_id", statusId);
        ticket.addProperty("status", statusId == STATUS_OPEN ? "open" : statusId == STATUS_IN_PROGRESS ? "in_progress" : "closed");
    }

    /**
     * Keeps a photo sent with a ticket (a Base64 JPEG) and returns the URL it is served on; "" for
     * no photo, null after answering 400 when it is not Base64.
     */
    private String photoUrl(HttpExchange exchange, String base64) throws IOException {
        if (Backend.isEmpty(base64)) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(base64.trim());
        } catch (IllegalArgumentException e) {
            Backend.sendJson(exchange, 400, Backend.object("message", "The attachment is not a Base64 photo"));
            return null;
        }
        String name = "ticket-photo-" + (photos.size() + 1) + ".jpg";
        photos.put(name, bytes);
        return config.baseUrl + "media/" + name;
    }

    private static JsonObject message(String text, String replier, boolean staff, String attachment, long time) {
        JsonArray attachments = new JsonArray();
        if (!Backend.isEmpty(attachment)) {
            attachments.add(attachment);
        }
        return Backend.object("message", text == null ? "" : text, "replier_name", replier, "create_time", time,
                "is_staff", staff, "attachments", attachments);
    }

    // ---------------------------------------------------------------------------------------
    // notifications

    private void notifications(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        try {
            JsonElement history = mobileGateway.notificationHistory(body == null ? new JsonObject() : body);
            Backend.sendJson(exchange, 200, history.getAsJsonObject().get("result"));
        } catch (MobileGatewayBackend.Failure failure) {
            Backend.sendJson(exchange, 400, Backend.object("message", failure.getMessage()));
        }
    }


    // ---------------------------------------------------------------------------------------
    // installment reduction, on the loans of the core-banking side (FinanceCalls)

    /** The next due date of the client's loans (its earliest unpaid period), or null when nothing is due. */
    private static LocalDate nextDueDate(FinanceCalls finance, long clientId) {
        LocalDate closest = null;
        for (FinanceCalls.Loan loan : finance.loans().values()) {
            FinanceCalls.Period next = loan.clientId == clientId ? loan.nextUnpaid() : null;
            if (next != null && (closest == null || next.dueDate.isBefore(closest))) {
                closest = next.dueDate;
            }
        }
        return closest;
    }

    /** The installment being collected: periods due after it can be rescheduled. */
    private void closestPaymentDate(HttpExchange exchange, Map<String, String> params) throws IOException {
        FinanceCalls finance = FinanceCalls.current();
        LocalDate closest;
        synchronized (finance) {
            closest = nextDueDate(finance, parse(params.get("client_id")));
        }
        Backend.sendJson(exchange, 200, Backend.object("dateFormat", "yyyy-MM-dd", "paymentDate", closest == null ? null : closest.toString()));
    }

    /**
     * command=preview answers the new schedule, command=confirm applies it: the periods due after
     * the closest payment date become numberOfRepayments monthly periods sharing what they were
     * due (and what was paid on them ahead), from the first of them on.
     */
    private void reduceInstallment(HttpExchange exchange, Map<String, String> params) throws IOException {
        String command = Backend.query(exchange).get("command");
        long count = number(Backend.readJsonObject(exchange), "numberOfRepayments");
        FinanceCalls finance = FinanceCalls.current();
        synchronized (finance) {
            FinanceCalls.Loan loan = finance.loanOf(exchange, params);
            if (loan == null) {
                return;
            }
            LocalDate closest = nextDueDate(finance, loan.clientId);
            List<FinanceCalls.Period> kept = new ArrayList<>();
            List<FinanceCalls.Period> later = new ArrayList<>();
            for (FinanceCalls.Period period : loan.periods) {
                (closest != null && period.dueDate.isAfter(closest) ? later : kept).add(period);
            }
            if (count < 1 || count >= later.size()) {
                MifosBackend.sendError(exchange, 400, "numberOfRepayments must be between 1 and " + (later.size() - 1),
                        "The installments cannot be reduced to " + count + ".");
                return;
            }
            double due = 0;
            double paid = 0;
            for (FinanceCalls.Period period : later) {
                due += period.due;
                paid += period.paid;
            }
            List<FinanceCalls.Period> schedule = new ArrayList<>(kept);
            double each = Math.round(due / count);
            for (int i = 0; i < count; i++) {
                FinanceCalls.Period period = new FinanceCalls.Period(kept.size() + i + 1, later.get(0).dueDate.plusMonths(i),
                        i == count - 1 ? due - each * (count - 1) : each);
                period.paid = Math.min(paid, period.due);
                paid -= period.paid;
                schedule.add(period);
            }
            if ("confirm".equals(command)) {
                loan.periods.clear();
                loan.periods.addAll(schedule);
                Backend.send(exchange, 200, "application/json; charset=utf-8", "");
            } else if ("preview".equals(command)) {
                JsonArray periods = new JsonArray();
                for (FinanceCalls.Period period : schedule) {
                    periods.add(Backend.object("period", period.number, "dueDate", list(new com.google.gson.JsonPrimitive(period.dueDate.getYear()),
                                    new com.google.gson.JsonPrimitive(period.dueDate.getMonthValue()), new com.google.gson.JsonPrimitive(period.dueDate.getDayOfMonth())),
                            "totalDueForPeriod", period.due, "principalPaid", period.paid, "totalPaidForPeriod", period.paid,
                            "totalOutstandingForPeriod", period.outstanding()));
                }
                Backend.sendJson(exchange, 200, Backend.object("periods", periods));
            } else {
                MifosBackend.sendError(exchange, 400, "Unrecognized command " + command, "Unrecognized command.");
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // documents: the legal documents of the client params ("documents/<name>.pdf"), downloaded
    // without a token

    /** Answers a document download: a one-page PDF made here for each legal document named. */
    void serveDocument(HttpExchange exchange, String name) throws IOException {
        String title = null;
        JsonArray legal = config.clientParams.getAsJsonArray("legal_documents");
        for (int i = 0; legal != null && i < legal.size() && title == null; i++) {
            for (JsonElement document : legal.get(i).getAsJsonObject().getAsJsonArray("data")) {
                if (name.equals(Backend.string(document.getAsJsonObject(), "document_name"))) {
                    title = Backend.string(document.getAsJsonObject(), "title");
                }
            }
        }
        if (!"GET".equals(exchange.getRequestMethod()) || title == null) {
            Backend.sendJson(exchange, 404, Backend.object("message", "No document " + name));
            return;
        }
        Backend.send(exchange, 200, "application/pdf", pdf(title));
    }

    /**
     * Answers a picture of the media path: a photo sent with a ticket, or for any other PNG name (a
     * product's, a banner's) the placeholder picture.
     */
    void serveMedia(HttpExchange exchange, String name) throws IOException {
        byte[] picture = photos.get(name);
        String type = "image/jpeg";
        if (picture == null && name.endsWith(".png") && !name.contains("/")) {
            synchronized (this) {
                if (placeholder == null) {
                    placeholder = placeholderPng();
                }
                picture = placeholder;
            }
            type = "image/png";
        }
        if (!"GET".equals(exchange.getRequestMethod()) || picture == null) {
            Backend.sendJson(exchange, 404, Backend.object("message", "No picture " + name));
            return;
        }
        Backend.send(exchange, 200, type, picture);
    }

    /** A plain placeholder picture, 2:1 as the banners are: a grey disc on a light ground. */
    static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xEEEEEE));
        graphics.fillRect(0, 0, 640, 320);
        graphics.setColor(new Color(0x9E9E9E));
        graphics.fillOval(220, 60, 200, 200);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A minimal valid PDF: one A4 page with the title written on it. */
    static byte[] pdf(String title) {
        String text = title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 770 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------------------------------
    // B2B announcements

    private void listAnnouncements(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        long customerId = number(body, "magentoCustomerId");
        if (number(body, "organizationId") < 0 || customerId < 0) {
            B2BBackend.sendError(exchange, 400, "organizationId and magentoCustomerId are required");
            return;
        }
        int page = (int) Math.max(number(body, "pageNumber"), 1);
        int size = (int) Math.max(number(body, "pageSize"), 1);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < announcements.size() && i < page * size; i++) {
            JsonObject item = announcements.get(i).deepCopy();
            Set<Long> readers = announcementReads.getOrDefault(item.get("id").getAsLong(), new HashSet<>());
            item.addProperty("total_read", readers.size());
            item.addProperty("has_read_by_this_member", readers.contains(customerId));
            items.add(item);
        }
        B2BBackend.sendData(exchange, Backend.object("total", announcements.size(), "items", items));
    }

    private void markAnnouncement(HttpExchange exchange, Map<String, String> params, boolean read) throws IOException {
        long id = parse(params.get("announcement_id"));
        long customerId = number(Backend.readJsonObject(exchange), "magentoCustomerId");
        boolean exists = announcements.stream().anyMatch(a -> a.get("id").getAsLong() == id);
        if (!exists) {
            B2BBackend.sendError(exchange, 404, "Announcement not found");
            return;
        }
        if (customerId < 0) {
            B2BBackend.sendError(exchange, 400, "magentoCustomerId is required");
            return;
        }
        Set<Long> readers = announcementReads.computeIfAbsent(id, key -> new HashSet<>());
        if (read) {
            readers.add(customerId);
        } else {
            readers.remove(customerId);
        }
        B2BBackend.sendData(exchange, Backend.object("id", id, "has_read_by_this_member", read));
    }

    // ---------------------------------------------------------------------------------------

    private static JsonObject child(JsonObject body, String name) {
        return body != null && body.has(name) && body.get(name).isJsonObject() ? body.getAsJsonObject(name) : null;
    }

    /** The number in a field, or -1 when it is missing or not a number. */
    private static long number(JsonObject object, String name) {
        return parse(Backend.string(object, name));
    }

    private static long parse(String value) {
        try {
            return value == null ? -1 : (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
