// Stand-in for the company's servers: the calls of the app's finance screens, added to the
// in-process backends of BackendServer.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers this area's transaction codes and REST routes on the shared backends.
 *
 * The core-banking side (Mifos) keeps clients, each with one savings account and its loans. A
 * loan is a schedule of monthly periods; a repayment pays the oldest unpaid periods first. The
 * gateway's loan codes (GET_LOAN_SUMMARY, GET_LOAN_DETAIL, GET_REPAYMENT_TRANSACTION) read the
 * same clients, the signed-in customer's id being the client id.
 *
 * What the back office does (open a client with a credit limit, take a deposit, disburse the loan
 * of an approved order) is done through {@link #current()}.
 */
public final class FinanceCalls {
    private static FinanceCalls current;

    private final ServerConfig config;
    private final MobileGatewayBackend mobileGateway;
    private final B2BBackend b2b;
    private final MagentoBackend magento;
    private final MifosBackend mifos;

    /** Clients by id. */
    private final Map<Long, Client> clients = new LinkedHashMap<>();
    /** Loans by id. */
    private final Map<Long, Loan> loans = new LinkedHashMap<>();
    /** B2B iCare member id to the core-banking client id of the member. */
    private final Map<Long, Long> memberClients = new LinkedHashMap<>();
    /** Magento customer id to the core-banking client id. */
    private final Map<Long, Long> customerClients = new LinkedHashMap<>();
    /** Top-up carts by id: what a preview priced. */
    private final Map<Long, JsonObject> topupCarts = new LinkedHashMap<>();
    /** Finance orders (top-ups) by increment id. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private long nextCartId = 801;
    private long nextOrderId = 3001;
    private long nextLoanId = 9001;
    private long nextTransactionId = 70001;

    static final class Client {
        final long id;
        final long savingsId;
        double creditLimit;
        double savingsBalance;
        final List<JsonObject> savingsTransactions = new ArrayList<>();
        final List<JsonObject> repayments = new ArrayList<>();

        Client(long id, double creditLimit) {
            this.id = id;
            this.savingsId = 500000 + id;
            this.creditLimit = creditLimit;
        }
    }

    static final class Period {
        final int number;
        final LocalDate dueDate;
        final double due;
        double paid;
        LocalDate paidOn;

        Period(int number, LocalDate dueDate, double due) {
            this.number = number;
            this.dueDate = dueDate;
            this.due = due;
        }

        double outstanding() {
            return Math.max(0, due - paid);
        }
    }

    static final class Loan {
        final long id;
        final long clientId;
        final String orderId;
        final double principal;
        final List<Period> periods = new ArrayList<>();

        Loan(long id, long clientId, String orderId, double principal) {
            this.id = id;
            this.clientId = clientId;
            this.orderId = orderId;
            this.principal = principal;
        }

        double outstanding() {
            double sum = 0;
            for (Period period : periods) {
                sum += period.outstanding();
            }
            return sum;
        }

        double paid() {
            double sum = 0;
            for (Period period : periods) {
                sum += period.paid;
            }
            return sum;
        }

        Period nextUnpaid() {
            for (Period period : periods) {
                if (period.outstanding() > 0) {
                    return period;
                }
            }
            return null;
        }
    }

    FinanceCalls(ServerConfig config, MobileGatewayBackend mobileGateway, B2BBackend b2b, MagentoBackend magento, MifosBackend mifos) {
        this.config = config;
        this.mobileGateway = mobileGateway;
        this.b2b = b2b;
        this.magento = magento;
        this.mifos = mifos;
        current = this;

        mifos.routes.add("GET", "v1/icare/clients/{client_id}", this::getClientDetail);
        mifos.routes.add("GET", "v1/icare/clients/{client_id}/repaymentTransactions", this::getRepaymentHistory);
        mifos.routes.add("POST", "v1/icare/clients/{client_id}", this::clientCommand);
        mifos.routes.add("GET", "v1/loans/{loan_id}", this::getLoanDetail);
        mifos.routes.add("GET", "v1/savingsaccounts/{saving_account_id}", this::getSavingAccountDetail);

        mifos.routes.add("POST", "v1/icare/loans", this::calculateLoanSchedule);

        b2b.routes.add("GET", "api/v3/icare-member/{icm_id}/cash-services-validate", this::validateConsumerFinance);
        b2b.routes.add("GET", "api/v3/icare-member-bank-list/{icm_id}", this::icmIdentifiers);
        magento.routes.add("GET", "V1/icare/cashadvance/flexible", (exchange, params) -> Backend.sendJson(exchange, 200, flexibleProducts(customerLender(exchange))));
        magento.routes.add("GET", "V1/icare/cashadvance/flexible/default", (exchange, params) -> Backend.sendJson(exchange, 200, flexibleProducts(DEFAULT_LENDER)));
        magento.routes.add("POST", "V1/icare/cashadvance/flexible/calculate", this::calculateFlexibleCashAdvance);
        magento.routes.add("POST", "V1/icare/cashadvance/flexible", this::requestFlexibleCashAdvance);
        publishCashAdvanceContracts();
        magento.routes.add("GET", "icare/member/{customer_id}/load", this::reloadMember);
        b2b.routes.add("GET", "api/v3/master-data/all/{source}", this::allMasterData);
        b2b.routes.add("GET", "api/v3/loan-application-form/icare-member/{icm_id}/bank/{funding_source}", this::lastLoanForm);
        b2b.routes.add("GET", "api/v3/loan-application-form/{loan_id}", this::loanFormById);
        b2b.routes.add("POST", "api/v3/loan-application-form/update/{loan_form_id}", this::updateLoanForm);

        magento.routes.add("GET", "V1/icare/cashadvances/{store_id}", this::storeCashAdvances);
        magento.routes.add("POST", "V1/icare/customer/topup/preview", this::topupPreview);
        magento.routes.add("POST", "V1/icare/customer/topup/request", this::topupRequest);
        magento.routes.add("POST", "icare/order/{increment_id}/confirm", this::confirmOrder);

        mobileGateway.register("GET_LOAN_SUMMARY", this::gatewayLoanSummary);
        mobileGateway.register("GET_LOAN_DETAIL", this::gatewayLoanDetail);
        mobileGateway.register("GET_REPAYMENT_TRANSACTION", this::gatewayRepaymentTransactions);

        // term loan
        magento.routes.add("POST", "icare/banks/payment", this::termLoanBanks);
        magento.routes.add("POST", "icare/termloan/calculate", this::calculateTermLoan);
        magento.routes.add("POST", "icare/termloan/request", this::requestTermLoan);
        b2b.routes.add("POST", "api/v3/assets/clone", this::cloneDocuments);
    }

    /** The finance calls of the running server. */
    public static FinanceCalls current() {
        BackendServer.url();
        return current;
    }

    // ---------------------------------------------------------------------------------------
    // air tickets (VietJet bookings paid in installments, through Magento "movi/integration")

    /** Installment tenors offered for an air ticket, in months. */
    static final int[] AIR_TICKET_TENORS = {3, 6, 9, 12};
    /** Fixed processing fee of an air-ticket order, and the monthly installment fee rate. */
    static final double AIR_TICKET_ADMIN_FEE = 50000, AIR_TICKET_MONTHLY_FEE_RATE = 0.01;
    static final long AIR_TICKET_OTP_SECONDS = 120;
    /** Coupon codes to their discount amount. */
    private final Map<String, Double> airTicketCoupons = new LinkedHashMap<>();
    /** Air-ticket bookings by transaction id: the booking data, and the order state under "order". */
    private final Map<String, JsonObject> airTicketBookings = new LinkedHashMap<>();
    private final Map<String, String> airTicketOtpOutbox = new LinkedHashMap<>();

    /**
     * A booking made on the airline's site and handed over for installment payment, as the
     * airline does; returns its transaction id.
     */
    public synchronized String bookAirTicket(String socialId, String phone, String fullName, double amount) {
        String txnId = "VJA" + (nextTransactionId++);
        JsonObject booking = Backend.object("requestId", txnId, "identityNumber", socialId, "fullName", fullName,
                "bookingCode", "VJ" + txnId.substring(3), "amount", String.valueOf((long) amount), "phoneNumber", phone,
                "email", socialId + "@mail.test", "createdAt", LocalDate.now().toString());
        airTicketBookings.put(txnId, booking);
        return txnId;
    }

    public synchronized void addAirTicketCoupon(String code, double discount) {
        airTicketCoupons.put(code, discount);
    }

    /** The last air-ticket OTP sent by SMS to this phone. */
    public synchronized String lastAirTicketOtp(String phone) {
        return airTicketOtpOutbox.get(phone);
    }

    /** The placed air-ticket order of the booking (tenor, grand_total, ...), or null. */
    public synchronized JsonObject airTicketOrder(String txnId) {
        JsonObject booking = airTicketBookings.get(txnId);
        return booking != null && booking.has("placed") ? booking.getAsJsonObject("order").deepCopy() : null;
    }

    /**
     * The air-ticket order calls of Magento "movi/integration" (api "*-vja-booking-order"); the
     * route is EkycCalls', which hands over every api other than "process-trans" with the read body.
     */
    void airTicketIntegration(HttpExchange exchange, JsonObject body) throws IOException {
        airTicketIntegration(exchange, body, airTicketLimits(body));
    }

    private synchronized void airTicketIntegration(HttpExchange exchange, JsonObject body, JsonObject limits) throws IOException {
        JsonObject integration = body != null && body.has("integration") && body.get("integration").isJsonObject()
                ? body.getAsJsonObject("integration") : null;
        String api = integration == null ? null : Backend.string(integration, "api");
        JsonObject request = integration != null && integration.has("bodyRequest") && integration.get("bodyRequest").isJsonObject()
                ? integration.getAsJsonObject("bodyRequest") : new JsonObject();
        JsonObject answer;
        JsonObject booking = airTicketBookings.get(Backend.string(request, "txnID"));
        if (api == null) {
            answer = airTicketError("99", "Unknown service");
        } else if ("get-vja-flight-booking".equals(api)) {
            answer = airTicketFlightBookings(request);
        } else if (!api.endsWith("vja-booking-order")) {
            answer = airTicketError("99", "Unknown service " + api);
        } else if (booking == null) {
            answer = airTicketError("01", "The booking does not exist");
        } else if (booking.has("placed")) {
            answer = airTicketError("05", "The booking has already been paid");
        } else {
            switch (api) {
                case "get-vja-booking-order":
                    answer = Backend.object("errorCode", "00");
                    JsonObject bookingData = booking.deepCopy();
                    JsonObject byTenor = new JsonObject();
                    double amount = Double.parseDouble(Backend.string(booking, "amount"));
                    for (int t : AIR_TICKET_TENORS) {
                        long extraFee = Math.round(amount * AIR_TICKET_MONTHLY_FEE_RATE * t);
                        byTenor.add(String.valueOf(t), Backend.object("tenor", t, "extraFee", extraFee, "extraMonth", 0,
                                "grandTotal", (long) (amount + AIR_TICKET_ADMIN_FEE) + extraFee));
                    }
                    bookingData.add("vjaProduct", Backend.object("productId", "VJA", "minTenor", "3", "maxTenor", "12", "tenorStep", "3",
                            "serviceAmount", String.valueOf((long) AIR_TICKET_ADMIN_FEE), "calculateByTenor", byTenor));
                    if (limits != null) {
                        bookingData.add("creditLimit", limits.get("creditLimit"));
                        bookingData.add("dueLimit", limits.get("dueLimit"));
                    }
                    answer.add("bookingData", bookingData);
                    break;
                case "calculate-vja-booking-order":
                    answer = calculateAirTicketOrder(booking, request);
                    break;
                case "get-otp-vja-booking-order":
                    if (!booking.has("order")) {
                        answer = airTicketError("03", "Choose a tenor first");
                        break;
                    }
                    String otp = String.format("%06d", java.util.concurrent.ThreadLocalRandom.current().nextInt(1000000));
                    booking.addProperty("otp", otp);
                    booking.addProperty("otpExpiresAt", System.currentTimeMillis() + AIR_TICKET_OTP_SECONDS * 1000);
                    airTicketOtpOutbox.put(Backend.string(booking, "phoneNumber"), otp);
                    answer = Backend.object("errorCode", "00", "otpRemainingSeconds", String.valueOf(AIR_TICKET_OTP_SECONDS));
                    break;
                case "confirm-vja-booking-order":
                    String sent = Backend.string(booking, "otp");
                    if (sent == null || System.currentTimeMillis() > booking.get("otpExpiresAt").getAsLong()) {
                        answer = airTicketError("04", "The OTP has expired. Please request a new one");
                    } else if (!sent.equals(Backend.string(request, "otp"))) {
                        answer = airTicketError("02", "The OTP is incorrect");
                    } else {
                        booking.addProperty("placed", true);
                        booking.remove("otp");
                        answer = Backend.object("errorCode", "00");
                    }
                    break;
                default:
                    answer = airTicketError("99", "Unknown service " + api);
            }
        }
        JsonArray data = new JsonArray();
        data.add(answer);
        Backend.sendJson(exchange, 200, data);
    }

    private JsonObject calculateAirTicketOrder(JsonObject booking, JsonObject request) {
        long tenor = request.has("tenor") ? request.get("tenor").getAsLong() : 0;
        boolean offered = false;
        for (int t : AIR_TICKET_TENORS) {
            offered |= t == tenor;
        }
        if (!offered) {
            return airTicketError("03", "The tenor is not offered");
        }
        String coupon = Backend.string(request, "couponCode");
        double discount = 0;
        if (coupon != null && !coupon.isEmpty()) {
            if (!airTicketCoupons.containsKey(coupon)) {
                return airTicketError("06", "The promotion code is not valid");
            }
            discount = airTicketCoupons.get(coupon);
        }
        double amount = Double.parseDouble(Backend.string(booking, "amount"));
        double extraFee = Math.round(amount * AIR_TICKET_MONTHLY_FEE_RATE * tenor);
        double grandTotal = amount + AIR_TICKET_ADMIN_FEE + extraFee - discount;
        JsonObject order = Backend.object("admin_fee", String.valueOf((long) AIR_TICKET_ADMIN_FEE), "extra_fee", String.valueOf((long) extraFee),
                "discount_amount", String.valueOf((long) discount), "coupon_code", coupon == null ? "" : coupon,
                "original_total", String.valueOf((long) amount), "grand_total", String.valueOf((long) grandTotal),
                "base_grand_total", String.valueOf((long) grandTotal), "tenor", tenor);
        booking.add("order", order);
        JsonObject answer = Backend.object("errorCode", "00");
        answer.add("vjaBookingOrderInfo", order.deepCopy());
        return answer;
    }

    private static JsonObject airTicketError(String code, String message) {
        return Backend.object("errorCode", code, "errorMessage", message, "errorDesc", message);
    }

    // ---------------------------------------------------------------------------------------
    // air ticket and repayment tabs

    /** A booking as the airline lists it (the app's AirTicket), with the monthly amount over the longest tenor. */
    private static JsonObject airTicketListed(String txnId, JsonObject booking) {
        double amount = Double.parseDouble(Backend.string(booking, "amount"));
        int maxTenor = AIR_TICKET_TENORS[AIR_TICKET_TENORS.length - 1];
        double grandTotal = amount + AIR_TICKET_ADMIN_FEE + Math.round(amount * AIR_TICKET_MONTHLY_FEE_RATE * maxTenor);
        String createdAt = Backend.string(booking, "createdAt");
        return Backend.object("session_id", txnId, "request_id", txnId, "booking_code", Backend.string(booking, "bookingCode"),
                "full_name", Backend.string(booking, "fullName"), "phone", Backend.string(booking, "phoneNumber"),
                "email", Backend.string(booking, "email"), "identityNumber", Backend.string(booking, "identityNumber"),
                "amount", Backend.string(booking, "amount"), "created_at", createdAt,
                "expired_at", LocalDate.parse(createdAt).plusDays(1).toString(), "status", "Awaiting payment", "airline", "VJ",
                "max_tenor", maxTenor, "max_tenor_emi", Math.round(grandTotal / maxTenor));
    }

    /** The social id's bookings awaiting payment; a booking code narrows them to that booking. */
    synchronized JsonArray airTicketBookingList(String socialId, String bookingCode) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : airTicketBookings.entrySet()) {
            JsonObject booking = entry.getValue();
            if (!booking.has("placed") && socialId != null && socialId.trim().equals(Backend.string(booking, "identityNumber"))
                    && (isEmpty(bookingCode) || bookingCode.trim().equalsIgnoreCase(Backend.string(booking, "bookingCode")))) {
                list.add(airTicketListed(entry.getKey(), booking));
            }
        }
        return list;
    }

    /**
     * The onboarding result for a traveller who has just joined (the member) or was refused
     * (null), by his bookings awaiting payment: joined "100" (those still payable covered by the
     * credit limit granted), "101" (one not covered), "102" (the payment time of all has passed),
     * "106" (none); refused "103" (one still payable), "104" (none payable), "107" (none).
     */
    String airTicketOnboardCode(JsonObject member, String socialId) {
        double creditLimit = member != null && member.has("credit_limit") ? member.get("credit_limit").getAsDouble() : 0;
        JsonArray bookings = airTicketBookingList(socialId, null);
        boolean payable = false, covered = true;
        for (JsonElement booking : bookings) {
            if (!LocalDate.parse(Backend.string(booking.getAsJsonObject(), "expired_at")).isBefore(LocalDate.now())) {
                payable = true;
                covered &= Double.parseDouble(Backend.string(booking.getAsJsonObject(), "amount")) <= creditLimit;
            }
        }
        if (member == null) {
            return bookings.size() == 0 ? "107" : payable ? "103" : "104";
        }
        return bookings.size() == 0 ? "106" : !payable ? "102" : covered ? "100" : "101";
    }

    /** An air-ticket onboarding answer (its step, the new member or the refused applicant) with the social id's bookings awaiting payment. */
    JsonObject withAirTicketBookings(JsonObject data, String socialId) {
        data.add("bookingList", airTicketBookingList(socialId, null));
        return data;
    }

    /** Api "get-vja-flight-booking" ({"socialId", "bookingCode"?}): the bookings under "bookingData". */
    private JsonObject airTicketFlightBookings(JsonObject request) {
        String socialId = Backend.string(request, "socialId");
        if (isEmpty(socialId)) {
            return airTicketError("02", "The social ID is required");
        }
        JsonObject answer = Backend.object("errorCode", "00");
        answer.add("bookingData", airTicketBookingList(socialId, Backend.string(request, "bookingCode")));
        return answer;
    }

    /**
     * What the traveller of the booking may still borrow ("creditLimit", "dueLimit"): the
     * available limits of the member's core-banking client; for a member onboarded for air tickets
     * without a loan account yet, the member's credit limit with half of it as the due limit. Null
     * when the traveller is no member. The gateway and B2B are read without this object's lock
     * (they call into it while holding theirs).
     */
    private JsonObject airTicketLimits(JsonObject body) {
        JsonObject integration = body != null && body.has("integration") && body.get("integration").isJsonObject()
                ? body.getAsJsonObject("integration") : null;
        JsonObject request = integration != null && integration.has("bodyRequest") && integration.get("bodyRequest").isJsonObject()
                ? integration.getAsJsonObject("bodyRequest") : null;
        String socialId;
        synchronized (this) {
            JsonObject booking = request == null ? null : airTicketBookings.get(Backend.string(request, "txnID"));
            socialId = booking == null ? null : Backend.string(booking, "identityNumber");
        }
        MobileGatewayBackend.Customer customer = socialId == null ? null : mobileGateway.findBySocialId(socialId);
        if (customer == null) {
            return null;
        }
        synchronized (this) {
            // An approved iCare member's client, otherwise the customer's own loan account.
            Long memberClient = customerClients.get(customer.id);
            Client client = clients.get(memberClient != null ? memberClient : customer.id);
            if (client != null) {
                JsonObject installment = clientDetail(client).getAsJsonObject("installment");
                return Backend.object("creditLimit", String.valueOf(Math.round(installment.get("availableCreditLimit").getAsDouble())),
                        "dueLimit", String.valueOf(Math.round(installment.get("availableDueLimit").getAsDouble())));
            }
        }
        JsonObject member;
        try {
            member = b2b.findICareMember(Long.parseLong(customer.organizationId), customer.id);
        } catch (RuntimeException e) {
            member = null;
        }
        if (member == null || !member.has("credit_limit")) {
            return null;
        }
        double creditLimit = member.get("credit_limit").getAsDouble();
        return Backend.object("creditLimit", String.valueOf(Math.round(creditLimit)), "dueLimit", String.valueOf(Math.round(creditLimit / 2)));
    }

    // ---------------------------------------------------------------------------------------
    // back office

    /** Opens (or updates) the core-banking client with its credit limit. */
    public synchronized void openClient(long clientId, double creditLimit) {
        clients.computeIfAbsent(clientId, id -> new Client(id, creditLimit)).creditLimit = creditLimit;
    }

    /** A deposit into the client's savings account, as made at a counter. */
    public synchronized void deposit(long clientId, double amount) {
        Client client = client(clientId);
        client.savingsBalance += amount;
        client.savingsTransactions.add(0, savingsTransaction(1, "Deposit", true, amount, LocalDate.now()));
    }

    /**
     * Disburses the loan of an approved order: the principal in equal monthly installments, the
     * first due on firstDueDate. Refused when it exceeds the client's available credit limit.
     */
    public synchronized long disburseLoan(long clientId, String orderId, double principal, int installments, LocalDate firstDueDate) {
        Client client = client(clientId);
        if (principal > availableCredit(client)) {
            throw new IllegalArgumentException("The loan exceeds the available credit limit");
        }
        Loan loan = new Loan(nextLoanId++, clientId, orderId, principal);
        double each = Math.round(principal / installments);
        for (int i = 0; i < installments; i++) {
            double due = i == installments - 1 ? principal - each * (installments - 1) : each;
            loan.periods.add(new Period(i + 1, firstDueDate.plusMonths(i), due));
        }
        loans.put(loan.id, loan);
        return loan.id;
    }

    /**
     * The B2B iCare member of a Magento customer, approved by the back office: its member id,
     * salary and core-banking client. The member keeps what its registration left: the record and
     * the hiring date of its registration form.
     */
    public void approveMember(long organizationId, long customerId, long icmId, long clientId, double salary) {
        JsonObject registered = b2b.findICareMember(organizationId, customerId);
        JsonObject member = registered != null ? registered : new JsonObject();
        JsonObject form = ICareMemberCalls.registrationForm(member);
        if (form != null && form.has("hiringDate")) {
            member.add("hiring_date", form.get("hiringDate"));
        }
        member.addProperty("id", icmId);
        member.addProperty("organization_id", organizationId);
        member.addProperty("salary", salary);
        member.addProperty("is_i_care_form_approved", 2);
        member.addProperty("is_active", 1);
        // The member is the person the customer registered as.
        MobileGatewayBackend.Customer customer = mobileGateway.customer(customerId);
        if (customer != null) {
            member.addProperty("full_name", customer.fullName);
            member.addProperty("social_id", customer.socialId);
            member.addProperty("phone", customer.phone);
            member.addProperty("birth_date", customer.birthDate);
        }
        JsonObject organization = organization(organizationId);
        member.addProperty("organization_name", organization != null ? organization.get("companyName").getAsString() : null);
        b2b.saveICareMember(organizationId, customerId, member);
        synchronized (this) {
            memberApprovals.put(icmId, now());
            memberClients.put(icmId, clientId);
            customerClients.put(customerId, clientId);
            customerOrganizations.put(customerId, organizationId);
            memberOrganizations.put(icmId, organizationId);
        }
    }

    /** Magento customer id to the organization of its approved member. */
    private final Map<Long, Long> customerOrganizations = new LinkedHashMap<>();
    /** iCare member id to the organization of the member. */
    private final Map<Long, Long> memberOrganizations = new LinkedHashMap<>();

    /** The partner company with this id, or null. */
    private JsonObject organization(Long organizationId) {
        for (JsonElement company : config.companies) {
            if (organizationId != null && company.getAsJsonObject().get("id").getAsLong() == organizationId) {
                return company.getAsJsonObject();
            }
        }
        return null;
    }

    /** When the back office approved each iCare member (ISO time); the cash-advance lender took the member on then. */
    private final Map<Long, String> memberApprovals = new LinkedHashMap<>();

    private static String now() {
        return java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
                java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).truncatedTo(java.time.temporal.ChronoUnit.SECONDS));
    }

    /**
     * The member as the app reloads it: the customer's record (as the login answers it) with the
     * credit limit of its core-banking client, and a due limit of half of it (as the client detail
     * counts it).
     */
    private void reloadMember(HttpExchange exchange, Map<String, String> params) throws IOException {
        Long customerId = null;
        try {
            customerId = Long.parseLong(params.get("customer_id"));
        } catch (NumberFormatException ignored) {
            // not an id
        }
        // Read before this lock is taken: the record is the gateway's state.
        JsonObject customer = customerId == null ? null : AccountCalls.customerRecord(customerId);
        Long organizationId;
        synchronized (this) {
            organizationId = customerId == null ? null : customerOrganizations.get(customerId);
        }
        if (customer == null || !customer.has("client_id")) {
            sendMagentoError(exchange, 404, "The member does not exist");
            return;
        }
        customer.remove("security");
        customer.addProperty("organization_id", organizationId);
        customer.addProperty("confirm_terms_conditions", EkycCalls.current().hasConfirmedTerms(customerId) ? 1 : 0);
        // The rest of the customer record, as the sign-in lists it.
        MobileGatewayBackend.Customer registered = mobileGateway.customer(customerId);
        if (registered != null) {
            customer.addProperty("full_name", registered.fullName);
            customer.addProperty("telephone", registered.phone);
            customer.addProperty("social_id", registered.socialId);
            customer.addProperty("website_id", 1);
            customer.addProperty("store_id", registered.storeId);
        }
        JsonArray answer = new JsonArray();
        answer.add(Backend.object("customer", customer));
        Backend.sendJson(exchange, 200, answer);
    }

    /** The core-banking client and its limits on a Magento customer record (none without a client). */
    synchronized void addClient(long customerId, JsonObject customer) {
        Long clientId = customerClients.get(customerId);
        Client client = clientId == null ? null : clients.get(clientId);
        if (client != null) {
            customer.addProperty("client_id", client.id);
            customer.addProperty("credit_limit", client.creditLimit);
            customer.addProperty("due_limit", client.creditLimit / 2);
        }
    }

    /** What the client still owes on the loan. */
    public synchronized double outstanding(long loanId) {
        return loans.get(loanId).outstanding();
    }

    public synchronized double savingsBalance(long clientId) {
        return client(clientId).savingsBalance;
    }

    private Client client(long clientId) {
        Client client = clients.get(clientId);
        if (client == null) {
            throw new IllegalArgumentException("No client " + clientId);
        }
        return client;
    }

    /** The loans by id, for the installment reduction of SupportCalls. */
    Map<Long, Loan> loans() {
        return loans;
    }

    private List<Loan> loansOf(long clientId) {
        List<Loan> list = new ArrayList<>();
        for (Loan loan : loans.values()) {
            if (loan.clientId == clientId) {
                list.add(loan);
            }
        }
        return list;
    }

    private double availableCredit(Client client) {
        double used = 0;
        for (Loan loan : loansOf(client.id)) {
            used += loan.outstanding();
        }
        return client.creditLimit - used;
    }

    // ---------------------------------------------------------------------------------------
    // JSON of the core-banking models

    private static JsonArray date(LocalDate date) {
        JsonArray array = new JsonArray();
        array.add(date.getYear());
        array.add(date.getMonthValue());
        array.add(date.getDayOfMonth());
        return array;
    }

    private JsonObject savingsTransaction(long typeId, String type, boolean deposit, double amount, LocalDate date) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id", nextTransactionId++);
        transaction.add("transactionType", Backend.object("id", typeId, "value", type, "deposit", deposit));
        transaction.addProperty("amount", amount);
        transaction.add("date", date(date));
        return transaction;
    }

    private JsonObject clientDetail(Client client) {
        List<Loan> clientLoans = loansOf(client.id);
        double totalLoan = 0;
        double balance = 0;
        double paid = 0;
        double dueNow = 0;
        long overdueDays = 0;
        JsonArray nextRepayments = new JsonArray();
        LocalDate today = LocalDate.now();
        for (Loan loan : clientLoans) {
            totalLoan += loan.principal;
            balance += loan.outstanding();
            paid += loan.paid();
            Period next = loan.nextUnpaid();
            if (next == null) {
                continue;
            }
            // What is due: every unpaid period up to the next one not yet overdue.
            double amount = 0;
            for (Period period : loan.periods) {
                if (period.outstanding() > 0 && (period == next || !period.dueDate.isAfter(today))) {
                    amount += period.outstanding();
                }
            }
            dueNow += amount;
            if (next.dueDate.isBefore(today)) {
                overdueDays = Math.max(overdueDays, java.time.temporal.ChronoUnit.DAYS.between(next.dueDate, today));
            }
            nextRepayments.add(Backend.object("amount", amount, "duedate", date(next.dueDate), "loanId", loan.id,
                    "orderId", loan.orderId));
        }
        JsonArray repayments = new JsonArray();
        for (JsonObject repayment : client.repayments) {
            repayments.add(repayment.deepCopy());
        }
        JsonObject installment = new JsonObject();
        installment.addProperty("clientId", client.id);
        installment.addProperty("totalLoanAmount", totalLoan);
        installment.addProperty("totalLoanBalance", balance);
        installment.addProperty("totalPaidAmount", paid);
        installment.addProperty("totalUsingCreditAmount", balance);
        installment.addProperty("totalUsingDueAmount", dueNow);
        installment.addProperty("availableCreditLimit", availableCredit(client));
        installment.addProperty("availableDueLimit", Math.max(0, client.creditLimit / 2 - dueNow));
        installment.addProperty("overdueDays", overdueDays);
        installment.add("nextRepayments", nextRepayments);
        installment.add("repaymentTransactions", repayments);

        JsonObject data = new JsonObject();
        data.add("installment", installment);
        data.add("savingsAccount", savingsAccount(client));
        return data;
    }

    private JsonObject savingsAccount(Client client) {
        JsonArray transactions = new JsonArray();
        for (JsonObject transaction : client.savingsTransactions) {
            transactions.add(transaction.deepCopy());
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", client.savingsId);
        account.addProperty("accountNo", String.format("%09d", client.savingsId));
        account.add("summary", Backend.object("accountBalance", client.savingsBalance, "totalOutstanding", 0));
        account.add("transactions", transactions);
        return account;
    }

    private static JsonObject loanDetail(Loan loan) {
        JsonArray periods = new JsonArray();
        // Period 0 is the disbursement, as Fineract lists it.
        JsonObject disbursement = new JsonObject();
        disbursement.addProperty("period", 0);
        disbursement.add("dueDate", date(loan.periods.get(0).dueDate.minusMonths(1)));
        disbursement.addProperty("totalOutstandingForPeriod", 0);
        disbursement.addProperty("principalPaid", 0);
        disbursement.addProperty("totalPaidForPeriod", 0);
        disbursement.addProperty("totalDueForPeriod", 0);
        periods.add(disbursement);
        for (Period period : loan.periods) {
            JsonObject json = new JsonObject();
            json.addProperty("period", period.number);
            json.add("dueDate", date(period.dueDate));
            json.addProperty("totalOutstandingForPeriod", period.outstanding());
            json.addProperty("principalPaid", period.paid);
            json.addProperty("totalPaidForPeriod", period.paid);
            json.addProperty("totalDueForPeriod", period.due);
            if (period.paidOn != null && period.outstanding() == 0) {
                json.add("obligationsMetOnDate", date(period.paidOn));
            }
            periods.add(json);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", loan.id);
        data.addProperty("clientId", loan.clientId);
        data.addProperty("externalId", loan.orderId);
        data.addProperty("numberOfRepayments", loan.periods.size());
        data.addProperty("repaymentEvery", 1);
        data.add("summary", Backend.object("totalOutstanding", loan.outstanding(), "accountBalance", 0));
        data.add("repaymentSchedule", Backend.object("periods", periods));
        return data;
    }

    // ---------------------------------------------------------------------------------------
    // Mifos routes

    private Client clientOf(HttpExchange exchange, Map<String, String> params) throws IOException {
        Client client = null;
        try {
            client = clients.get(Long.parseLong(params.get("client_id")));
        } catch (NumberFormatException ignored) {
            // not an id
        }
        if (client == null) {
            MifosBackend.sendError(exchange, 404, "Client with identifier " + params.get("client_id") + " does not exist",
                    "Client does not exist.");
        }
        return client;
    }

    private synchronized void getClientDetail(HttpExchange exchange, Map<String, String> params) throws IOException {
        Client client = clientOf(exchange, params);
        if (client != null) {
            Backend.sendJson(exchange, 200, clientDetail(client));
        }
    }

    private synchronized void getRepaymentHistory(HttpExchange exchange, Map<String, String> params) throws IOException {
        Client client = clientOf(exchange, params);
        if (client != null) {
            Backend.sendJson(exchange, 200, repaymentPage(client, 0, 100));
        }
    }

    private JsonObject repaymentPage(Client client, int offset, int limit) {
        JsonArray result = new JsonArray();
        for (int i = offset; i < client.repayments.size() && i < offset + limit; i++) {
            result.add(client.repayments.get(i).deepCopy());
        }
        JsonObject page = new JsonObject();
        page.add("result", result);
        page.addProperty("isLastPage", offset + limit >= client.repayments.size());
        return page;
    }

    /** The loan of the path's loan_id, or null after answering 404 as Mifos does. */
    Loan loanOf(HttpExchange exchange, Map<String, String> params) throws IOException {
        Loan loan = null;
        try {
            loan = loans.get(Long.parseLong(params.get("loan_id")));
        } catch (NumberFormatException ignored) {
            // not an id
        }
        if (loan == null) {
            MifosBackend.sendError(exchange, 404, "Loan with identifier " + params.get("loan_id") + " does not exist",
                    "Loan does not exist.");
        }
        return loan;
    }

    private synchronized void getLoanDetail(HttpExchange exchange, Map<String, String> params) throws IOException {
        Loan loan = loanOf(exchange, params);
        if (loan != null) {
            Backend.sendJson(exchange, 200, loanDetail(loan));
        }
    }

    private synchronized void getSavingAccountDetail(HttpExchange exchange, Map<String, String> params) throws IOException {
        for (Client client : clients.values()) {
            if (String.valueOf(client.savingsId).equals(params.get("saving_account_id"))) {
                Backend.sendJson(exchange, 200, savingsAccount(client));
                return;
            }
        }
        MifosBackend.sendError(exchange, 404, "Savings account does not exist", "Savings account does not exist.");
    }

    private synchronized void clientCommand(HttpExchange exchange, Map<String, String> params) throws IOException {
        String command = Backend.query(exchange).get("command");
        JsonObject body = Backend.readJsonObject(exchange);
        Client client = clientOf(exchange, params);
        if (client == null) {
            return;
        }
        if (!"repaymentBySaving".equals(command)) {
            MifosBackend.sendError(exchange, 400, "Unrecognized command " + command, "Unrecognized command.");
            return;
        }
        String error = repayBySaving(client, body);
        if (error != null) {
            MifosBackend.sendError(exchange, 400, error, error);
            return;
        }
        Backend.send(exchange, 200, "application/json; charset=utf-8", "");
    }

    /** Pays the chosen loans from savings, oldest period first. Returns the refusal, or null. */
    private String repayBySaving(Client client, JsonObject body) {
        String amountText = Backend.string(body, "savingAmount");
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (RuntimeException e) {
            return "The amount is required";
        }
        if (amount <= 0) {
            return "The amount must be greater than zero";
        }
        if (amount > client.savingsBalance) {
            return "Insufficient balance in the savings account";
        }
        List<Loan> chosen = new ArrayList<>();
        JsonElement ids = body.get("loanIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Loan loan = loans.get(id.getAsLong());
                if (loan == null || loan.clientId != client.id) {
                    return "Loan " + id + " does not belong to the client";
                }
                chosen.add(loan);
            }
        }
        if (chosen.isEmpty()) {
            return "No loan was chosen";
        }
        double owed = 0;
        for (Loan loan : chosen) {
            owed += loan.outstanding();
        }
        if (amount > owed) {
            return "The amount exceeds what the loans owe";
        }
        client.savingsBalance -= amount;
        client.savingsTransactions.add(0, savingsTransaction(2, "Withdrawal", false, amount, LocalDate.now()));
        applyRepayment(client, chosen, amount);
        return null;
    }

    /** Pays the loans' oldest unpaid periods first and records the repayment. */
    private void applyRepayment(Client client, List<Loan> chosen, double amount) {
        LocalDate today = LocalDate.now();
        double left = amount;
        for (Loan loan : chosen) {
            for (Period period : loan.periods) {
                if (left <= 0) {
                    break;
                }
                double pay = Math.min(left, period.outstanding());
                if (pay > 0) {
                    period.paid += pay;
                    period.paidOn = today;
                    left -= pay;
                }
            }
        }
        JsonObject repayment = new JsonObject();
        repayment.addProperty("id", nextTransactionId++);
        repayment.add("paymentDate", date(today));
        repayment.addProperty("amount", amount);
        repayment.addProperty("createdDate", today + " 00:00:00");
        client.repayments.add(0, repayment);
    }

    /** A repayment of one loan made in cash at a partner counter. */
    public synchronized void payAtCounter(long loanId, double amount) {
        Loan loan = loans.get(loanId);
        if (amount <= 0 || amount > loan.outstanding()) {
            throw new IllegalArgumentException("The amount must be between 0 and what the loan owes");
        }
        List<Loan> chosen = new ArrayList<>();
        chosen.add(loan);
        applyRepayment(client(loan.clientId), chosen, amount);
    }

    // ---------------------------------------------------------------------------------------
    // cash advance

    /** The flexible cash advance of the shop: amounts, tenors and the monthly fee rate by tenor. */
    static final String CASH_ADVANCE_FLEXIBLE_SKU = "CASH-ADVANCE-FLEX";
    static final int CASH_ADVANCE_MIN = 1000000;
    static final int CASH_ADVANCE_MAX = 10000000;
    static final int CASH_ADVANCE_STEP = 500000;
    static final int CASH_ADVANCE_MAX_TENOR = 12;
    /** Fees are set for tenors of 1 to 9 months only. */
    static final int CASH_ADVANCE_RATED_TENORS = 9;
    /** The reason a member with an overdue installment gets no cash advance. */
    public static final String OVERDUE_INSTALLMENT = "cash_advance_overdue_installment";

    /** The lender of the shop's own cash advance: for guests and for members of no partner company. */
    static final String DEFAULT_LENDER = "hds";

    /** Who lends to the members of the organization: its lender, otherwise the shop's. */
    private String lender(Long organizationId) {
        JsonObject organization = organization(organizationId);
        return organization != null ? organization.get("fundingSource").getAsString() : DEFAULT_LENDER;
    }

    /** The lender of the signed-in customer ("customer-id"): that of the organization of its approved member. */
    private synchronized String customerLender(HttpExchange exchange) {
        return lender(customerOrganizations.get(parseId(exchange.getRequestHeaders().getFirst("customer-id"))));
    }

    /** The flexible cash advance as the lender offers it. */
    private static JsonArray flexibleProducts(String lender) {
        JsonArray rates = new JsonArray();
        for (int tenor = 1; tenor <= CASH_ADVANCE_RATED_TENORS; tenor++) {
            rates.add(2);
        }
        JsonObject product = new JsonObject();
        product.addProperty("sku", CASH_ADVANCE_FLEXIBLE_SKU);
        product.addProperty("min_amount", CASH_ADVANCE_MIN);
        product.addProperty("max_amount", CASH_ADVANCE_MAX);
        product.addProperty("amount_step", CASH_ADVANCE_STEP);
        product.addProperty("min_tenor", 1);
        product.addProperty("max_tenor", CASH_ADVANCE_MAX_TENOR);
        product.addProperty("tenor_step", 1);
        product.addProperty("max_amount_allowed_one_tenor", 3000000);
        product.addProperty("min_principal_tenor", 100000);
        product.add("rates", rates);
        product.addProperty("insurance_rate", 0.5);
        product.addProperty("min_insurance_tenor", 3);
        product.add("block_list", new JsonArray());
        product.addProperty("ca_funding_source", lender);
        product.addProperty("is_auto_banking", false);
        product.addProperty("is_allowed_insurance", true);
        JsonArray list = new JsonArray();
        list.add(product);
        return list;
    }

    private boolean hasOverdue(Client client) {
        LocalDate today = LocalDate.now();
        for (Loan loan : loansOf(client.id)) {
            for (Period period : loan.periods) {
                if (period.outstanding() > 0 && period.dueDate.isBefore(today)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A term-loan lender pays a cash loan out from 3 to 7 days after the application. */
    static final int DISBURSEMENT_FROM_DAYS = 3;
    static final int DISBURSEMENT_TO_DAYS = 7;

    /**
     * Whether the member may take a cash advance now: not while an installment is overdue; the
     * vendor (the lender of the member's organization) lends up to the member's available credit.
     * A term-loan lender also lends the eligible member a cash loan, with its disbursement dates.
     */
    private synchronized void validateConsumerFinance(HttpExchange exchange, Map<String, String> params) throws IOException {
        Long clientId = null;
        String lender = DEFAULT_LENDER;
        try {
            clientId = memberClients.get(Long.parseLong(params.get("icm_id")));
            lender = lender(memberOrganizations.get(Long.parseLong(params.get("icm_id"))));
        } catch (NumberFormatException ignored) {
            // not an id
        }
        Client client = clientId != null ? clients.get(clientId) : null;
        if (client == null) {
            B2BBackend.sendError(exchange, 404, "iCare member not found");
            return;
        }
        JsonArray errors = new JsonArray();
        if (hasOverdue(client)) {
            errors.add(OVERDUE_INSTALLMENT);
        }
        JsonArray extraData = new JsonArray();
        extraData.add(Backend.object("key", "creditLimit", "value", String.valueOf((long) availableCredit(client))));
        JsonObject vendor = new JsonObject();
        vendor.addProperty("fundingSourceId", 1);
        vendor.addProperty("fundingSourceCode", lender);
        vendor.addProperty("allowed", errors.size() == 0);
        vendor.addProperty("allowedPreOrder", false);
        vendor.addProperty("payDayLoanValid", true);
        vendor.add("fundingExtraData", extraData);
        vendor.add("errors", new JsonArray());
        JsonArray vendors = new JsonArray();
        vendors.add(vendor);
        JsonObject cashAdvance = new JsonObject();
        cashAdvance.addProperty("allowed", errors.size() == 0);
        cashAdvance.addProperty("allowedInsurance", 1);
        cashAdvance.add("errors", errors);
        cashAdvance.add("fundingVendor", vendors);
        boolean termLoanLender = java.util.Arrays.asList(TERM_LOAN_LENDERS).contains(lender);
        JsonArray loanVendors = new JsonArray();
        if (termLoanLender && errors.size() == 0) {
            JsonObject loanVendor = vendor.deepCopy();
            loanVendor.addProperty("disbursementsFrom", LocalDate.now().plusDays(DISBURSEMENT_FROM_DAYS).toString());
            loanVendor.addProperty("disbursementsTo", LocalDate.now().plusDays(DISBURSEMENT_TO_DAYS).toString());
            loanVendors.add(loanVendor);
        }
        JsonObject cashLoan = new JsonObject();
        cashLoan.addProperty("allowed", loanVendors.size() > 0);
        cashLoan.add("errors", termLoanLender ? errors.deepCopy() : new JsonArray());
        cashLoan.add("fundingVendor", loanVendors);
        B2BBackend.sendData(exchange, Backend.object("cashAdvance", cashAdvance, "cashLoan", cashLoan,
                "message", errors.size() == 0 ? "Eligible" : "Not eligible"));
    }

    /** A fixed cash-advance package: the cash and the lender's fee as sub-items, over the tenor. */
    private static JsonObject cashAdvancePackage(long id, String fundingSource, double cash, double fee, int months) {
        JsonArray subItems = new JsonArray();
        subItems.add(Backend.object("id", id * 10 + 1, "name", "Cash", "sku", "CA-CASH-" + id, "price", cash, "is_cash_advance", true,
                "is_cash_advance_fee", false));
        subItems.add(Backend.object("id", id * 10 + 2, "name", "Fee", "sku", "CA-FEE-" + id, "price", fee, "is_cash_advance", false,
                "is_cash_advance_fee", true));
        JsonArray installments = new JsonArray();
        installments.add(Backend.object("id", 1, "title", months + " months", "month", months));
        JsonObject product = new JsonObject();
        product.addProperty("id", id);
        product.addProperty("name", "Cash advance " + (long) cash);
        product.addProperty("sku", "CA-" + fundingSource.toUpperCase() + "-" + id);
        product.addProperty("price", cash + fee);
        // The lender's fee rules, shown by the package's info button.
        product.addProperty("description", "<p>Service fee: " + (long) fee + " VND, " + Math.round(fee * 100 / cash)
                + "% of the " + (long) cash + " VND advanced.</p><p>Repay " + (long) (cash + fee) + " VND in " + months
                + " monthly installments.</p>");
        product.addProperty("ca_funding_source", fundingSource);
        product.addProperty("is_term_loan", "ocb".equals(fundingSource) ? 1 : 0);
        product.add("sub_items", subItems);
        product.add("installment", installments);
        return product;
    }

    /**
     * The fixed cash-advance packages each store offers: store, package id, lender, cash, fee,
     * months. The cash-advance lender's packages differ by city; the term loan of "ocb" is offered
     * in both.
     */
    private static final String[][] CASH_ADVANCE_PACKAGES = {
            {"2", "5101", "hds", "1000000", "60000", "3"},
            {"2", "5102", "hds", "2000000", "240000", "6"},
            {"2", "5103", "ocb", "20000000", "3600000", "12"},
            {"3", "5201", "hds", "1500000", "90000", "3"},
            {"3", "5103", "ocb", "20000000", "3600000", "12"},
    };

    private static JsonObject cashAdvancePackage(String[] row) {
        return cashAdvancePackage(Long.parseLong(row[1]), row[2], Double.parseDouble(row[3]), Double.parseDouble(row[4]),
                Integer.parseInt(row[5]));
    }

    /** The cash-advance packages of a store (none in a store without any); an unknown store is answered 404. */
    private void storeCashAdvances(HttpExchange exchange, Map<String, String> params) throws IOException {
        boolean known = false;
        for (JsonElement store : config.stores) {
            known |= store.getAsJsonObject().get("id").getAsString().equals(params.get("store_id"));
        }
        if (!known) {
            sendMagentoError(exchange, 404, "The store " + params.get("store_id") + " does not exist");
            return;
        }
        JsonArray products = new JsonArray();
        for (String[] row : CASH_ADVANCE_PACKAGES) {
            if (row[0].equals(params.get("store_id"))) {
                products.add(cashAdvancePackage(row));
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(Backend.object("total", products.size(), "isLastPage", true, "products", products));
        Backend.sendJson(exchange, 200, answer);
    }

    /**
     * The member's standing with each lender ("bank", "state", "modifiedAt"): taken on by the
     * cash-advance lender when the back office approved the member; with a term-loan lender, as
     * the member's last application there stands.
     */
    private synchronized void icmIdentifiers(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonArray list = new JsonArray();
        String approved = memberApprovals.get(parseId(params.get("icm_id")));
        if (approved != null) {
            list.add(Backend.object("bank", "hds", "state", "approved", "modifiedAt", approved));
        }
        for (String lender : TERM_LOAN_LENDERS) {
            JsonObject form = lastForm(parseId(params.get("icm_id")), lender);
            if (form != null) {
                list.add(Backend.object("bank", lender, "state", Backend.string(form, "status"), "modifiedAt", Backend.string(form, "modifiedAt")));
            }
        }
        B2BBackend.sendData(exchange, list);
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The schedule a loan would have: equal monthly installments from next month. */
    private synchronized void calculateLoanSchedule(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        if (!"calculateLoanSchedule".equals(Backend.query(exchange).get("command"))) {
            MifosBackend.sendError(exchange, 400, "Unrecognized command", "Unrecognized command.");
            return;
        }
        double principal;
        int count;
        try {
            principal = Double.parseDouble(Backend.string(body, "principal"));
            count = Integer.parseInt(Backend.string(body, "numberOfRepayments"));
        } catch (RuntimeException e) {
            MifosBackend.sendError(exchange, 400, "principal and numberOfRepayments are required", "Invalid loan.");
            return;
        }
        if (principal <= 0 || count < 1) {
            MifosBackend.sendError(exchange, 400, "principal and numberOfRepayments must be positive", "Invalid loan.");
            return;
        }
        Loan loan = new Loan(0, 0, null, principal);
        LocalDate first = LocalDate.now().plusMonths(1);
        double each = Math.round(principal / count);
        for (int i = 0; i < count; i++) {
            loan.periods.add(new Period(i + 1, first.plusMonths(i), i == count - 1 ? principal - each * (count - 1) : each));
        }
        Backend.sendJson(exchange, 200, loanDetail(loan).get("repaymentSchedule"));
    }

    // ---------------------------------------------------------------------------------------
    // flexible cash advance: contract, calculation, request

    /** The code of the lender's disbursement contract template (a configuration variable). */
    static final String DISBURSEMENT_CONTRACT = "hds_disbursement_contract_html_template";

    /**
     * The content team's contracts: the debt acknowledgement before the order (tcb) and after it
     * (ptf) as CMS pages of category 10, and the lender's disbursement contract template.
     */
    private void publishCashAdvanceContracts() {
        JsonArray pages = config.cmsPages.computeIfAbsent(10, id -> new JsonArray());
        pages.add(Backend.object("title", "Acknowledgement of debt", "type", "cash_advance_contract_tcb",
                "content", "<p>Lender: [form_funding_source]</p><p>Borrower: [form_contract_name], [form_contract_phone]</p>"
                        + "<p>Amount: [form_contract_amount]; fee: [form_contract_fee]; due on [form_contract_due_date]</p>"
                        + "<p>Paid to [form_contract_account_name], [form_contract_account_number], [form_contract_bank_name]</p>"
                        + "<table><tr class=\"tr-optional\"><td>Insurance fee</td><td>[form_insurance_fee]</td></tr></table>"));
        pages.add(Backend.object("title", "Acknowledgement of debt", "type", "cash_advance_contract_ptf",
                "content", "<p>Borrower: [form_contract_name], ID [form_contract_social_id]</p>"
                        + "<p>Amount: [form_contract_amount] ([form_contract_amount_text]) over [form_contract_installment] months"
                        + " at [form_contract_interest_rate]% a month</p>"));
        magento.putVariable(DISBURSEMENT_CONTRACT, "<p>The lender disburses #amount# over #tenor# months.</p>");
    }

    /** Why the flexible cash advance does not lend the amount ("amount") over the tenor ("itemInstallment") sent, or null. */
    private static String flexibleRefusal(JsonObject request) {
        try {
            double amount = Double.parseDouble(Backend.string(request, "amount"));
            int tenor = Integer.parseInt(Backend.string(request, "itemInstallment"));
            if (amount < CASH_ADVANCE_MIN || amount > CASH_ADVANCE_MAX || amount % CASH_ADVANCE_STEP != 0) {
                return "The amount must be from 1,000,000 to 10,000,000 in steps of 500,000";
            }
            return tenor < 1 || tenor > CASH_ADVANCE_RATED_TENORS ? "This tenor is not available" : null;
        } catch (RuntimeException e) {
            return "The amount and the tenor are required";
        }
    }

    /**
     * Prices a flexible cash advance: the monthly fee rate of the tenor on the amount, plus the
     * insurance when asked for and the tenor allows it. Returns the price, or sends the refusal
     * and returns null.
     */
    private JsonObject priceFlexibleCashAdvance(HttpExchange exchange, JsonObject request) throws IOException {
        Client client = null;
        try {
            Long clientId = customerClients.get(Long.parseLong(Backend.string(request, "customerId")));
            client = clientId == null ? null : clients.get(clientId);
        } catch (RuntimeException ignored) {
            // no customer
        }
        if (client == null) {
            sendMagentoError(exchange, 400, "The customer has no installment account");
            return null;
        }
        String refusal = flexibleRefusal(request);
        if (refusal != null) {
            sendMagentoError(exchange, 400, refusal);
            return null;
        }
        double amount = Double.parseDouble(Backend.string(request, "amount"));
        int tenor = Integer.parseInt(Backend.string(request, "itemInstallment"));
        if (hasOverdue(client)) {
            sendMagentoError(exchange, 400, "An installment is overdue");
            return null;
        }
        double fee = amount * 2 / 100 * tenor;
        boolean insured = "true".equals(Backend.string(request, "isInsurance")) && tenor >= 3;
        double insurance = insured ? amount * 0.5 / 100 : 0;
        double total = amount + fee + insurance;
        if (total > availableCredit(client)) {
            sendMagentoError(exchange, 400, "The amount exceeds the available credit limit");
            return null;
        }
        JsonObject cart = new JsonObject();
        cart.addProperty("client_id", client.id);
        cart.addProperty("amount", amount);
        cart.addProperty("tenor", tenor);
        cart.addProperty("grand_total", total);
        cart.addProperty("base_grand_total", total);
        cart.addProperty("original_total", total);
        cart.addProperty("fee_total", fee);
        cart.addProperty("insurance_fee", insurance);
        cart.addProperty("discount_amount", 0);
        cart.addProperty("debit_service_fee", 0);
        return cart;
    }

    private synchronized void calculateFlexibleCashAdvance(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject request = readRequest(exchange, "cashAdvanceRequest");
        JsonObject cart = priceFlexibleCashAdvance(exchange, request);
        if (cart == null) {
            return;
        }
        cart.addProperty("cart_id", nextCartId++);
        sendCart(exchange, topupCarts, cart);
    }

    /** Places the order a calculation priced; the member confirms it with the PIN. */
    private synchronized void requestFlexibleCashAdvance(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject request = readRequest(exchange, "cashAdvanceRequest");
        JsonObject price = priceFlexibleCashAdvance(exchange, request);
        if (price == null) {
            return;
        }
        JsonObject cart = null;
        try {
            cart = topupCarts.get(Long.parseLong(Backend.string(request, "cartId")));
        } catch (RuntimeException ignored) {
            // no cart
        }
        if (cart == null || !cart.has("tenor") || cart.get("grand_total").getAsDouble() != price.get("grand_total").getAsDouble()) {
            sendMagentoError(exchange, 400, "The cart has expired. Please review the cash advance again.");
            return;
        }
        topupCarts.remove(cart.get("cart_id").getAsLong());
        JsonObject order = newOrder(cart.get("client_id").getAsLong(), cart.get("grand_total").getAsDouble());
        order.addProperty("saving_amount", 0);
        order.addProperty("installments", cart.get("tenor").getAsInt());
        order.addProperty("bank_account", Backend.string(request, "bankAccount"));
        JsonArray items = new JsonArray();
        items.add(Backend.object("name", "Cash advance", "sku", Backend.string(request, "cashAdvanceSku"), "price", price.get("amount").getAsDouble()));
        items.add(Backend.object("name", "Fee", "sku", "fee", "price", price.get("fee_total").getAsDouble() + price.get("insurance_fee").getAsDouble()));
        order.add("cash_advance_info", Backend.object("bank_name", Backend.string(request, "bankName"),
                "bank_branch_name", Backend.string(request, "bankBranchName"), "bank_account", Backend.string(request, "bankAccount"),
                "bank_account_name", Backend.string(request, "bankAccountName"),
                "document_url", config.baseUrl + "docs/contract-" + order.get("increment_id").getAsString() + ".pdf"));
        detailed(order, items);
        sendOrder(exchange, order);
    }

    /** A finance order as Magento's order detail shows it (with its items); from now on the detail is answered. */
    private void detailed(JsonObject order, JsonArray saleItems) {
        order.addProperty("entity_id", order.get("order_id").getAsLong());
        order.addProperty("grand_total", order.get("amount").getAsDouble());
        order.addProperty("created_at", System.currentTimeMillis() / 1000);
        order.add("sale_items", saleItems);
        answerOrderDetails();
    }

    /** The subscriber type ("prepaid" or "postpaid") a top-up order was placed with, or null. */
    public synchronized String topupType(String incrementId) {
        JsonObject order = orders.get(incrementId);
        return order == null ? null : Backend.string(order, "subscriber_type");
    }

    /** The loan of a confirmed finance order, or null before confirmation. */
    public synchronized Long orderLoan(String incrementId) {
        JsonObject order = orders.get(incrementId);
        return order == null || !order.has("loan_id") ? null : order.get("loan_id").getAsLong();
    }

    /** How many installments the loan has. */
    public synchronized int installments(long loanId) {
        return loans.get(loanId).periods.size();
    }

    // ---------------------------------------------------------------------------------------
    // term loan (cash loan) application

    /** The term-loan lenders and the choices their application forms offer, by type. */
    private static final String[][] MASTER_DATA = {
            {"married_id", "0", "Single"}, {"married_id", "1", "Married"}, {"married_id", "2", "Divorced"},
            {"education_id", "1", "High school"}, {"education_id", "2", "College"}, {"education_id", "3", "University"},
            {"loan_purpose", "1", "Consumer spending"}, {"loan_purpose", "2", "Education"}, {"loan_purpose", "3", "Medical care"},
            {"relationship", "1", "Parent"}, {"relationship", "2", "Sibling"}, {"relationship", "3", "Colleague"},
            {"contact_time", "1", "Morning"}, {"contact_time", "2", "Afternoon"},
            {"accommodations_id", "1", "Own house"}, {"accommodations_id", "2", "Rented house"},
            {"reg_address_status", "1", "Permanent residence"}, {"reg_address_status", "2", "Temporary residence"},
            {"company_type_id", "1", "Private company"}, {"company_type_id", "2", "State-owned company"},
            {"career_id", "1", "Manufacturing"}, {"career_id", "2", "Retail"},
            {"working_type_id", "1", "Indefinite-term contract"}, {"working_type_id", "2", "Fixed-term contract"},
            {"position_id", "1", "Staff"}, {"position_id", "2", "Manager"},
            {"gender", "1", "Male"}, {"gender", "2", "Female"},
    };
    private static final String[] TERM_LOAN_LENDERS = {"ocb"};

    /** The members' application forms by id, oldest first; documents as the ids the app sent. */
    private final Map<Long, JsonObject> loanForms = new LinkedHashMap<>();

    private void allMasterData(HttpExchange exchange, Map<String, String> params) throws IOException {
        int lender = java.util.Arrays.asList(TERM_LOAN_LENDERS).indexOf(params.get("source"));
        if (lender < 0) {
            B2BBackend.sendError(exchange, 404, "No master data for " + params.get("source"));
            return;
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < MASTER_DATA.length; i++) {
            list.add(Backend.object("id", (lender + 1) * 1000 + i + 1, "type", MASTER_DATA[i][0], "value", MASTER_DATA[i][1],
                    "name", MASTER_DATA[i][2]));
        }
        B2BBackend.sendData(exchange, list);
    }

    private JsonObject lastForm(long icmId, String lender) {
        JsonObject last = null;
        for (JsonObject form : loanForms.values()) {
            if (form.get("icareMemberId").getAsLong() == icmId && lender.equals(Backend.string(form, "bank"))) {
                last = form;
            }
        }
        return last;
    }

    private synchronized void lastLoanForm(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject form = lastForm(parseId(params.get("icm_id")), params.get("funding_source"));
        if (form == null) {
            B2BBackend.sendError(exchange, 404, "The member has no loan application form for this bank");
            return;
        }
        B2BBackend.sendData(exchange, formAnswer(form));
    }

    private synchronized void loanFormById(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject form = loanForms.get(parseId(params.get("loan_id")));
        if (form == null) {
            B2BBackend.sendError(exchange, 404, "The loan application form does not exist");
            return;
        }
        B2BBackend.sendData(exchange, formAnswer(form));
    }

    /**
     * The member changes an application the lender has not taken up yet (pending, or returned to
     * the member): the fields sent replace the form's, its owner and state stay.
     */
    private synchronized void updateLoanForm(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        JsonObject form = loanForms.get(parseId(params.get("loan_form_id")));
        if (form == null) {
            B2BBackend.sendError(exchange, 404, "The loan application form does not exist");
            return;
        }
        String status = Backend.string(form, "status");
        if (!"pending".equals(status) && !"returned_to_requestor".equals(status)) {
            B2BBackend.sendError(exchange, 400, "The application is " + status + " and can no longer be changed");
            return;
        }
        if (body == null || !body.has("loanPurposeId")) {
            B2BBackend.sendError(exchange, 400, "The loan application is incomplete");
            return;
        }
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!java.util.Arrays.asList("id", "icareMemberId", "bank", "soId", "status").contains(field.getKey())
                    && !field.getKey().startsWith("createdBy")) {
                form.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        form.addProperty("modifiedAt", now());
        B2BBackend.sendData(exchange, formAnswer(form));
    }

    /**
     * A form as the lender answers it: the documents, which the app sends as ids, as the
     * documents themselves (type, file, document type), each under its id and at the position the
     * app gave it. A copy reads as the document it was copied from: an upload, or a document of
     * the member's profile. Called while the B2B API serves the call (its lock is held).
     */
    private JsonObject formAnswer(JsonObject form) {
        JsonObject answer = form.deepCopy();
        Map<Long, Integer> positions = new LinkedHashMap<>();
        if (form.has("documentPositions") && form.get("documentPositions").isJsonArray()) {
            for (JsonElement position : form.getAsJsonArray("documentPositions")) {
                JsonObject entry = position.getAsJsonObject();
                positions.put(entry.get("documentId").getAsLong(), entry.get("position").getAsInt());
            }
        }
        JsonArray documents = new JsonArray();
        if (form.has("documents") && form.get("documents").isJsonArray()) {
            for (JsonElement element : form.getAsJsonArray("documents")) {
                long id = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsLong() : element.getAsLong();
                long original = documentClones.getOrDefault(id, id);
                JsonObject document = ICareMemberCalls.asset(original);
                if (document == null) {
                    document = memberDocument(form.get("icareMemberId").getAsLong(), original);
                }
                document = document != null ? document : Backend.object("id", id);
                document.addProperty("id", id);
                if (positions.containsKey(id)) {
                    document.addProperty("position", positions.get(id));
                }
                documents.add(document);
            }
        }
        answer.add("documents", documents);
        return answer;
    }

    /** A document of the member's profile (the B2B member record), or null. */
    private JsonObject memberDocument(long icmId, long documentId) {
        for (JsonObject member : b2b.allICareMembers()) {
            if (member.has("id") && member.get("id").getAsLong() == icmId && member.has("documents") && member.get("documents").isJsonArray()) {
                for (JsonElement document : member.getAsJsonArray("documents")) {
                    if (document.isJsonObject() && document.getAsJsonObject().has("id")
                            && document.getAsJsonObject().get("id").getAsLong() == documentId) {
                        return document.getAsJsonObject().deepCopy();
                    }
                }
            }
        }
        return null;
    }

    /** The member's last application to a lender, as the lender keeps it; null if none. */
    public synchronized JsonObject loanForm(long icmId, String lender) {
        JsonObject form = lastForm(icmId, lender);
        return form == null ? null : form.deepCopy();
    }

    /** An application the member made to the lender (kept by the lender's back office); returns its id. */
    public synchronized long fileLoanForm(long icmId, String lender, JsonObject form) {
        JsonObject kept = form.deepCopy();
        long id = nextLoanFormId++;
        kept.addProperty("id", id);
        kept.addProperty("icareMemberId", icmId);
        kept.addProperty("bank", lender);
        if (!kept.has("status")) {
            kept.addProperty("status", "pending");
        }
        kept.addProperty("createdAt", now());
        kept.addProperty("modifiedAt", now());
        loanForms.put(id, kept);
        return id;
    }

    /**
     * Where a lender pays a term loan out: bank id, bank name, province id, province name,
     * branch id, branch name.
     */
    private static final String[][] TERM_LOAN_BRANCHES = {
            {"ocb", "Orient Commercial Bank", "01", "Ha Noi", "OCB-HN-1", "OCB Hoan Kiem"},
            {"ocb", "Orient Commercial Bank", "01", "Ha Noi", "OCB-HN-2", "OCB Cau Giay"},
            {"ocb", "Orient Commercial Bank", "79", "Ho Chi Minh", "OCB-HCM-1", "OCB District 1"},
            {"vcb", "Vietcombank", "01", "Ha Noi", "VCB-HN-1", "Vietcombank Ba Dinh"},
    };
    /** Term-loan carts by id: what a calculation priced, with the bank it pays to. */
    private final Map<Long, JsonObject> termLoanCarts = new LinkedHashMap<>();
    /** Cloned documents: the copy's id to the id of the document copied. */
    private final Map<Long, Long> documentClones = new LinkedHashMap<>();
    private long nextLoanFormId = 6001;
    private long nextCloneId = 880001;

    /**
     * The banks a lender pays into ("bankCode"), narrowed by "bankId" to that bank's provinces
     * and by "provinceId" to the branches there.
     */
    private void termLoanBanks(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject request = Backend.readJsonObject(exchange);
        String lender = Backend.string(request, "bankCode");
        String bankId = Backend.string(request, "bankId");
        String provinceId = Backend.string(request, "provinceId");
        if (!java.util.Arrays.asList(TERM_LOAN_LENDERS).contains(lender)) {
            sendMagentoError(exchange, 404, "The lender " + lender + " pays no term loans");
            return;
        }
        JsonArray banks = new JsonArray();
        JsonObject bank = null;
        JsonArray items = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (String[] row : TERM_LOAN_BRANCHES) {
            if (bankId == null) {
                if (seen.add(row[0])) {
                    banks.add(Backend.object("id", row[0], "bank_name", row[1]));
                }
            } else if (row[0].equals(bankId)) {
                bank = Backend.object("id", row[0], "bank_name", row[1]);
                if (provinceId == null) {
                    if (seen.add(row[2])) {
                        items.add(Backend.object("provinceId", row[2], "provinceName", row[3]));
                    }
                } else if (row[2].equals(provinceId)) {
                    items.add(Backend.object("bankBranchId", row[4], "bankBranchName", row[5]));
                }
            }
        }
        JsonArray answer = new JsonArray();
        if (bankId == null) {
            answer.add(Backend.object("banks", banks));
        } else if (bank == null || items.size() == 0) {
            sendMagentoError(exchange, 404, "The bank has no branch there");
            return;
        } else {
            bank.add(provinceId == null ? "provinces" : "bankBranchs", items);
            answer.add(bank);
        }
        Backend.sendJson(exchange, 200, answer);
    }

    /**
     * The term-loan package of the SKU sent; on the flexible cash advance of a term-loan lender, the
     * loan of the amount and tenor sent, at the cash advance's monthly fee rate; or null.
     */
    private static JsonObject termLoanPackage(JsonObject request) {
        String sku = Backend.string(request, "cashAdvanceSku");
        String lender = Backend.string(request, "fundingSource");
        if (CASH_ADVANCE_FLEXIBLE_SKU.equals(sku) && java.util.Arrays.asList(TERM_LOAN_LENDERS).contains(lender) && flexibleRefusal(request) == null) {
            double amount = Double.parseDouble(Backend.string(request, "amount"));
            int tenor = Integer.parseInt(Backend.string(request, "itemInstallment"));
            JsonObject loan = cashAdvancePackage(0, lender, amount, amount * 2 / 100 * tenor, tenor);
            loan.addProperty("sku", sku);
            return loan;
        }
        for (String[] row : CASH_ADVANCE_PACKAGES) {
            JsonObject product = cashAdvancePackage(row);
            if (product.get("sku").getAsString().equals(sku) && product.get("is_term_loan").getAsInt() == 1) {
                return product;
            }
        }
        return null;
    }

    /** Checks the loan and the account it is paid into; returns the refusal, or null. */
    private static String checkTermLoan(JsonObject request) {
        if (request == null || termLoanPackage(request) == null) {
            return "The term-loan package does not exist";
        }
        String bankName = Backend.string(request, "bankName");
        String branch = Backend.string(request, "bankBranchName");
        boolean known = false;
        for (String[] row : TERM_LOAN_BRANCHES) {
            known |= row[1].equals(bankName) && row[5].equals(branch);
        }
        if (!known) {
            return "The bank branch does not receive term loans";
        }
        if (isEmpty(Backend.string(request, "bankAccount")) || isEmpty(Backend.string(request, "bankAccountName"))) {
            return "The bank account is required";
        }
        return null;
    }

    /** Prices a term loan: the package's cash plus its fees, paid to the member's account. */
    private synchronized void calculateTermLoan(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject request = readRequest(exchange, "cashAdvanceRequest");
        String refusal = checkTermLoan(request);
        if (refusal != null) {
            sendMagentoError(exchange, 400, refusal);
            return;
        }
        JsonObject product = termLoanPackage(request);
        JsonObject cart = new JsonObject();
        cart.addProperty("cart_id", nextCartId++);
        cart.addProperty("grand_total", product.get("price").getAsDouble());
        cart.addProperty("base_grand_total", product.get("price").getAsDouble());
        cart.addProperty("message", "The bank pays the loan into account " + Backend.string(request, "bankAccount"));
        cart.addProperty("sku", product.get("sku").getAsString());
        cart.addProperty("tenor", product.getAsJsonArray("installment").get(0).getAsJsonObject().get("month").getAsInt());
        sendCart(exchange, termLoanCarts, cart);
    }

    /**
     * Places the term-loan order of a priced cart with the member's application, which the lender
     * keeps as the member's last application; the order (a Magento order of the package, carrying
     * the form's id) and its loan, submitted at once, wait for the lender's approval.
     */
    private synchronized void requestTermLoan(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject request = readRequest(exchange, "cashAdvanceRequest");
        Client client = customerClient(exchange);
        String refusal = client == null ? "The customer has no installment account" : checkTermLoan(request);
        JsonObject product = refusal == null ? termLoanPackage(request) : null;
        JsonObject cart = null;
        JsonObject form = null;
        if (refusal == null) {
            try {
                cart = termLoanCarts.get(Long.parseLong(Backend.string(request, "cartId")));
                form = com.google.gson.JsonParser.parseString(Backend.string(request, "loanApplicationInfo")).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // no cart or no application
            }
            if (cart == null || !cart.get("sku").getAsString().equals(Backend.string(request, "cashAdvanceSku"))
                    || cart.get("grand_total").getAsDouble() != product.get("price").getAsDouble()) {
                refusal = "The cart has expired. Please review the loan again.";
            } else if (form == null || !form.has("icareMemberId") || !form.has("loanPurposeId")) {
                refusal = "The loan application is incomplete";
            }
        }
        if (refusal != null) {
            sendMagentoError(exchange, 400, refusal);
            return;
        }
        termLoanCarts.remove(cart.get("cart_id").getAsLong());
        JsonObject order = newOrder(client.id, cart.get("grand_total").getAsDouble());
        order.addProperty("saving_amount", 0);
        order.addProperty("installments", cart.get("tenor").getAsInt());
        order.addProperty("bank_account", Backend.string(request, "bankAccount"));
        form.addProperty("soId", order.get("increment_id").getAsString());
        long formId = fileLoanForm(form.get("icareMemberId").getAsLong(), Backend.string(request, "fundingSource"), form);

        order.addProperty("entity_id", order.get("order_id").getAsLong());
        order.addProperty("grand_total", cart.get("grand_total").getAsDouble());
        order.addProperty("created_at", System.currentTimeMillis() / 1000);
        order.addProperty("tenor", cart.get("tenor").getAsInt());
        order.addProperty("loan_application_id", formId);
        order.add("sale_items", product.get("sub_items").deepCopy());
        order.add("cash_advance_info", Backend.object("bank_name", Backend.string(request, "bankName"),
                "bank_branch_name", Backend.string(request, "bankBranchName"), "bank_account", Backend.string(request, "bankAccount"),
                "bank_account_name", Backend.string(request, "bankAccountName")));
        Loan loan = new Loan(nextLoanId++, client.id, order.get("increment_id").getAsString(), cart.get("grand_total").getAsDouble());
        int count = cart.get("tenor").getAsInt();
        double each = Math.round(loan.principal / count);
        for (int i = 0; i < count; i++) {
            loan.periods.add(new Period(i + 1, LocalDate.now().plusMonths(i + 1), i == count - 1 ? loan.principal - each * (count - 1) : each));
        }
        loans.put(loan.id, loan);
        order.addProperty("loan_id", loan.id);
        answerOrderDetails();
        sendOrder(exchange, order);
    }

    private boolean answeringOrderDetails;

    /**
     * Magento's order detail ("icare/order/detail/{increment_id}") and cancel
     * ("icare/order/{increment_id}/canceled") are the shop's routes, added after these; from the
     * first finance order with items on (term loan, cash advance, top-up), the orders placed here
     * are answered in front of them, the others by the shop.
     */
    private void answerOrderDetails() {
        if (answeringOrderDetails) {
            return;
        }
        answeringOrderDetails = true;
        Backend.Route shop = magento.routes.replace("GET", "icare/order/detail/0", null);
        magento.routes.replace("GET", "icare/order/detail/0", (exchange, params) -> {
            JsonObject view = orderView(params.get("increment_id"));
            if (view != null) {
                JsonArray answer = new JsonArray();
                answer.add(view);
                Backend.sendJson(exchange, 200, answer);
            } else if (shop != null) {
                shop.handle(exchange, params);
            } else {
                sendMagentoError(exchange, 404, "The order does not exist");
            }
        });
        Backend.Route shopCancel = magento.routes.replace("POST", "icare/order/0/canceled", null);
        magento.routes.replace("POST", "icare/order/0/canceled", (exchange, params) -> {
            Boolean updated = cancel(params.get("increment_id"));
            if (updated != null) {
                JsonArray answer = new JsonArray();
                answer.add(Backend.object("action", "canceled", "is_updated", updated));
                Backend.sendJson(exchange, 200, answer);
            } else if (shopCancel != null) {
                shopCancel.handle(exchange, params);
            } else {
                sendMagentoError(exchange, 404, "The order does not exist");
            }
        });
    }

    /**
     * Cancels a pending finance order (a term loan's loan, made with the order, goes with it):
     * true; false when it is no longer pending; null for any other order.
     */
    private synchronized Boolean cancel(String incrementId) {
        JsonObject order = orders.get(incrementId);
        if (order == null) {
            return null;
        }
        if (!"pending".equals(order.get("status").getAsString())) {
            return false;
        }
        order.addProperty("status", "canceled");
        order.addProperty("updated_at", System.currentTimeMillis() / 1000);
        if (order.has("loan_id")) {
            loans.remove(order.remove("loan_id").getAsLong());
        }
        return true;
    }

    /** A finance order with its items, as Magento's order detail shows it; null for any other. */
    private synchronized JsonObject orderView(String incrementId) {
        JsonObject order = orders.get(incrementId);
        return order != null && order.has("sale_items") ? order.deepCopy() : null;
    }

    /** Copies documents for a new application: each id gets a copy with a new id. */
    private synchronized void cloneDocuments(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        if (body == null || !body.has("documents") || body.getAsJsonArray("documents").size() == 0) {
            B2BBackend.sendError(exchange, 400, "No document to copy");
            return;
        }
        JsonArray copies = new JsonArray();
        for (JsonElement id : body.getAsJsonArray("documents")) {
            long copy = nextCloneId++;
            documentClones.put(copy, id.getAsLong());
            copies.add(copy);
        }
        B2BBackend.sendData(exchange, Backend.object("documents", copies));
    }

    /** The document a copy was made from, or null if the id is no copy. */
    public synchronized Long clonedFrom(long documentId) {
        return documentClones.get(documentId);
    }

    // ---------------------------------------------------------------------------------------
    // prepaid top-up

    /** The state of a finance order: "pending" until the member confirms it with the PIN. */
    public synchronized String orderStatus(String incrementId) {
        JsonObject order = orders.get(incrementId);
        return order == null ? null : order.get("status").getAsString();
    }

    private Client customerClient(HttpExchange exchange) {
        try {
            Long clientId = customerClients.get(Long.parseLong(exchange.getRequestHeaders().getFirst("customer-id")));
            return clientId == null ? null : clients.get(clientId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void sendMagentoError(HttpExchange exchange, int status, String message) throws IOException {
        Backend.sendJson(exchange, status, Backend.object("message", message));
    }

    /** The object a call's body holds under the name, or null. */
    private static JsonObject readRequest(HttpExchange exchange, String name) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        return body != null && body.has(name) ? body.getAsJsonObject(name) : null;
    }

    /** Keeps a priced cart among the carts and answers with a copy of it. */
    private static void sendCart(HttpExchange exchange, Map<Long, JsonObject> carts, JsonObject cart) throws IOException {
        carts.put(cart.get("cart_id").getAsLong(), cart);
        JsonArray answer = new JsonArray();
        answer.add(cart.deepCopy());
        Backend.sendJson(exchange, 200, answer);
    }

    /** A new pending finance order of the client for the amount; the caller adds the rest. */
    private JsonObject newOrder(long clientId, double amount) {
        long orderId = nextOrderId++;
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("increment_id", String.valueOf(300000000L + orderId));
        order.addProperty("status", "pending");
        order.addProperty("client_id", clientId);
        order.addProperty("amount", amount);
        return order;
    }

    /** Keeps an order and answers with its ids. */
    private void sendOrder(HttpExchange exchange, JsonObject order) throws IOException {
        String incrementId = order.get("increment_id").getAsString();
        orders.put(incrementId, order);
        JsonArray answer = new JsonArray();
        answer.add(Backend.object("order_id", order.get("order_id").getAsLong(), "increment_id", incrementId));
        Backend.sendJson(exchange, 200, answer);
    }

    /**
     * Checks a top-up request: a phone number, an amount from 10,000 to 500,000 in steps of
     * 10,000, savings within the balance and a credit limit that covers the rest. Returns the
     * refusal, or null.
     */
    private String checkTopup(Client client, JsonObject request) {
        if (client == null) {
            return "The customer has no installment account";
        }
        if (isEmpty(Backend.string(request, "subscriber_number"))) {
            return "The phone number is required";
        }
        double amount;
        double saving;
        try {
            amount = Double.parseDouble(Backend.string(request, "amount"));
            String savingText = Backend.string(request, "saving_amount");
            saving = savingText == null ? 0 : Double.parseDouble(savingText);
        } catch (RuntimeException e) {
            return "The amount is required";
        }
        if (amount < 10000 || amount > 500000 || amount % 10000 != 0) {
            return "The top-up amount must be from 10,000 to 500,000 in steps of 10,000";
        }
        if (saving < 0 || saving > client.savingsBalance) {
            return "Insufficient balance in the savings account";
        }
        if (amount - Math.min(saving, amount) > availableCredit(client)) {
            return "The amount exceeds the available credit limit";
        }
        return null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private synchronized void topupPreview(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject request = readRequest(exchange, "request");
        Client client = customerClient(exchange);
        String refusal = checkTopup(client, request);
        if (refusal != null) {
            sendMagentoError(exchange, 400, refusal);
            return;
        }
        double amount = Double.parseDouble(Backend.string(request, "amount"));
        JsonObject cart = new JsonObject();
        cart.addProperty("cart_id", nextCartId++);
        cart.addProperty("original_total", amount);
        cart.addProperty("grand_total", amount);
        cart.addProperty("base_grand_total", amount);
        cart.addProperty("discount_amount", 0);
        cart.addProperty("debit_service_fee", 0);
        cart.addProperty("subscriber_number", Backend.string(request, "subscriber_number"));
        sendCart(exchange, topupCarts, cart);
    }

    private synchronized void topupRequest(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject request = readRequest(exchange, "request");
        Client client = customerClient(exchange);
        String refusal = checkTopup(client, request);
        JsonObject cart = null;
        try {
            cart = topupCarts.remove(Long.parseLong(Backend.string(request, "cartId")));
        } catch (RuntimeException ignored) {
            // no cart
        }
        if (refusal == null && (cart == null || cart.get("grand_total").getAsDouble() != Double.parseDouble(Backend.string(request, "amount")))) {
            refusal = "The cart has expired. Please review the top-up again.";
        }
        if (refusal != null) {
            sendMagentoError(exchange, 400, refusal);
            return;
        }
        JsonObject order = newOrder(client.id, Double.parseDouble(Backend.string(request, "amount")));
        order.addProperty("saving_amount", Double.parseDouble(Backend.string(request, "saving_amount")));
        order.addProperty("subscriber_number", Backend.string(request, "subscriber_number"));
        order.addProperty("subscriber_type", Backend.string(request, "subscriber_type"));
        order.addProperty("saving_account_amount", order.get("saving_amount").getAsDouble());
        JsonArray items = new JsonArray();
        // The top-up product of Vietnam, as the client params name it.
        items.add(Backend.object("name", "Top-up " + Backend.string(request, "subscriber_number"), "sku", "TOPUP-VN", "price", order.get("amount").getAsDouble()));
        detailed(order, items);
        sendOrder(exchange, order);
    }

    /**
     * Confirms a pending finance order with the member's PIN: the savings part is taken from the
     * savings account and the rest becomes a one-installment loan due next month.
     */
    private synchronized void confirmOrder(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject order = orders.get(params.get("increment_id"));
        if (order == null) {
            sendMagentoError(exchange, 404, "The order does not exist");
            return;
        }
        String pin = exchange.getRequestHeaders().getFirst("iCare-Pin");
        if (pin == null || !pin.matches("\\d{4,6}")) {
            sendMagentoError(exchange, 400, "The PIN is invalid");
            return;
        }
        JsonArray answer = new JsonArray();
        if (!"pending".equals(order.get("status").getAsString())) {
            answer.add(Backend.object("action", "confirm", "is_updated", false, "note", "The order is " + order.get("status").getAsString()));
            Backend.sendJson(exchange, 200, answer);
            return;
        }
        Client client = clients.get(order.get("client_id").getAsLong());
        double amount = order.get("amount").getAsDouble();
        double saving = Math.min(order.get("saving_amount").getAsDouble(), amount);
        if (saving > client.savingsBalance) {
            sendMagentoError(exchange, 400, "Insufficient balance in the savings account");
            return;
        }
        if (saving > 0) {
            client.savingsBalance -= saving;
            client.savingsTransactions.add(0, savingsTransaction(2, "Withdrawal", false, saving, LocalDate.now()));
        }
        // A term loan's loan was submitted with the order.
        if (amount - saving > 0 && !order.has("loan_id")) {
            Loan loan = new Loan(nextLoanId++, client.id, params.get("increment_id"), amount - saving);
            int count = order.has("installments") ? order.get("installments").getAsInt() : 1;
            double each = Math.round((amount - saving) / count);
            for (int i = 0; i < count; i++) {
                loan.periods.add(new Period(i + 1, LocalDate.now().plusMonths(i + 1), i == count - 1 ? amount - saving - each * (count - 1) : each));
            }
            loans.put(loan.id, loan);
            order.addProperty("loan_id", loan.id);
        }
        order.addProperty("status", "processing");
        answer.add(Backend.object("action", "confirm", "is_updated", true, "note", ""));
        Backend.sendJson(exchange, 200, answer);
    }

    // ---------------------------------------------------------------------------------------
    // gateway codes

    private Client signedInClient(MobileGatewayBackend.Call call) {
        MobileGatewayBackend.Customer customer = mobileGateway.signedIn(call);
        synchronized (this) {
            Client client = clients.get(customer.id);
            if (client == null) {
                throw new MobileGatewayBackend.Failure(MobileGatewayBackend.NOT_FOUND, "The customer has no installment account");
            }
            return client;
        }
    }

    private JsonElement gatewayLoanSummary(MobileGatewayBackend.Call call) {
        Client client = signedInClient(call);
        synchronized (this) {
            return clientDetail(client);
        }
    }

    private JsonElement gatewayLoanDetail(MobileGatewayBackend.Call call) {
        Client client = signedInClient(call);
        synchronized (this) {
            Loan loan = null;
            try {
                loan = loans.get(Long.parseLong(MobileGatewayBackend.required(call, "loanId", "Loan")));
            } catch (NumberFormatException ignored) {
                // not an id
            }
            if (loan == null || loan.clientId != client.id) {
                throw new MobileGatewayBackend.Failure(MobileGatewayBackend.NOT_FOUND, "The loan was not found");
            }
            return loanDetail(loan);
        }
    }

    private JsonElement gatewayRepaymentTransactions(MobileGatewayBackend.Call call) {
        Client client = signedInClient(call);
        int pageNum;
        int pageSize;
        try {
            pageNum = Integer.parseInt(MobileGatewayBackend.required(call, "pageNum", "Page"));
            pageSize = Integer.parseInt(MobileGatewayBackend.required(call, "pageSize", "Page size"));
        } catch (NumberFormatException e) {
            throw MobileGatewayBackend.invalid("pageNum", "Page and page size must be numbers");
        }
        if (pageNum < 1 || pageSize < 1) {
            throw MobileGatewayBackend.invalid("pageNum", "Page and page size start at 1");
        }
        synchronized (this) {
            return repaymentPage(client, (pageNum - 1) * pageSize, pageSize);
        }
    }
}
