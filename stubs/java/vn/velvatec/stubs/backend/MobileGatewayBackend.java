// Stand-in for the company's mobile gateway (POST api/v1/core/transaction-action): customers,
// OTPs, passwords, onboarding forms, sessions, push registrations and notifications in memory.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The gateway has one endpoint. Its body is an envelope {"tran_code": CODE, "body_request": {...}}
 * and it answers HTTP 200 with {"error_code": "00", "messages": ..., "data": ...}; "00" is success,
 * any other code carries the reason in "messages". A request without a valid envelope is answered
 * HTTP 400, and a code that needs a signed-in customer without a valid
 * "Authorization: Bearer TOKEN" (from CUSTOMER_LOGIN) is answered HTTP 401.
 *
 * Each transaction code is a handler in a table, so the calls of further areas are added with
 * {@link #register(String, Code)} next to the ones here.
 */
public final class MobileGatewayBackend extends Backend {
    static final String PATH = "/api/v1/core/transaction-action";

    public static final String SUCCESS = "00";
    /** No such customer, transaction, form, session or registration. */
    public static final String NOT_FOUND = "01";
    /** Wrong credentials. */
    public static final String WRONG_CREDENTIALS = "02";
    public static final String OTP_INVALID = "88";
    public static final String SYSTEM_ERROR = "99";
    /** Invalid data: "data" holds {"errors": {field: [message]}}. */
    public static final String VALIDATION_ERROR = "402";

    public static final String FORM_PROCESSING = "processing";
    public static final String FORM_APPROVED = "approved";
    public static final String FORM_REWORK = "awaiting_more_info";
    public static final String FORM_REJECTED = "rejected";
    static final String SELF_ONBOARD_FORM = "CUSTOMER_SELF_ONBOARD";

    static final long OTP_LIFETIME_MS = 5 * 60 * 1000L;
    static final int OTP_MAX_ATTEMPTS = 5;
    static final long RESET_LIFETIME_MS = 30 * 60 * 1000L;
    static final long SET_PASSWORD_LIFETIME_MS = 24 * 60 * 60 * 1000L;
    static final long TOKEN_LIFETIME_MS = 24 * 60 * 60 * 1000L;
    static final int MIN_PASSWORD_LENGTH = 6;

    /** One request: the transaction code, its body and the HTTP headers. */
    public static final class Call {
        public final String tranCode;
        public final JsonObject body;
        private final HttpExchange exchange;

        Call(String tranCode, JsonObject body, HttpExchange exchange) {
            this.tranCode = tranCode;
            this.body = body;
            this.exchange = exchange;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String string(String name) {
            return Backend.string(body, name);
        }

        public String bearerToken() {
            return Backend.bearerToken(exchange);
        }
    }

    /** A transaction code's work: it returns the "data" of a success or throws a Failure. */
    public interface Code {
        JsonElement handle(Call call);
    }

    /** A non-"00" answer. */
    public static class Failure extends RuntimeException {
        final String errorCode;
        final JsonElement data;

        public Failure(String errorCode, String message) {
            this(errorCode, message, JsonNull.INSTANCE);
        }

        public Failure(String errorCode, String message, JsonElement data) {
            super(message);
            this.errorCode = errorCode;
            this.data = data;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

    /** No valid token for a code that needs a signed-in customer: HTTP 401. */
    static final class Unauthorized extends RuntimeException {
        Unauthorized(String message) {
            super(message);
        }
    }

    public static final class Customer {
        public final long id;
        public final String socialId;
        public String phone;
        public String fullName;
        public String birthDate;
        public String email;
        public int gender;
        public String organizationId;
        public long storeId = 2;
        String password;
        public Form form;

        Customer(long id, String socialId) {
            this.id = id;
            this.socialId = socialId;
        }

        /** "active" once a password is set, "unregister" before. */
        public String status() {
            return password == null ? "unregister" : "active";
        }

        public boolean hasPassword(String candidate) {
            return password != null && password.equals(candidate);
        }
    }

    public static final class Form {
        public final String id;
        public final String type;
        public final long customerId;
        public String state = FORM_PROCESSING;
        /** What the back office sent with a rework or rejection. */
        public JsonObject detail;

        Form(String id, String type, long customerId) {
            this.id = id;
            this.type = type;
            this.customerId = customerId;
        }
    }

    /** An OTP sent for a purpose, or a token that allows setting a password. */
    static final class Transaction {
        final String id;
        final String type;
        final String phone;
        final Long customerId;
        final long expiresAt;
        String otp;
        long otpSentAt;
        int attempts;
        boolean verified;
        boolean used;

        Transaction(String type, String phone, Long customerId, long lifetime) {
            this(UUID.randomUUID().toString().replace("-", ""), type, phone, customerId, lifetime);
        }

        Transaction(String id, String type, String phone, Long customerId, long lifetime) {
            this.id = id;
            this.type = type;
            this.phone = phone;
            this.customerId = customerId;
            this.expiresAt = System.currentTimeMillis() + lifetime;
        }

        boolean isExpired() {
            return System.currentTimeMillis() > expiresAt;
        }
    }

    static final class Session {
        final long id;
        final String guid;
        final Long customerId;
        final long startedAt = System.currentTimeMillis();
        final List<Integer> actions = new ArrayList<>();
        long endedAt;

        Session(long id, String guid, Long customerId) {
            this.id = id;
            this.guid = guid;
            this.customerId = customerId;
        }
    }

    static final class Token {
        final long customerId;
        long expiresAt;

        Token(long customerId, long expiresAt) {
            this.customerId = customerId;
            this.expiresAt = expiresAt;
        }
    }

    static final class Notification {
        final long id;
        final long customerId;
        final String messageType;
        final String message;
        final String entityId;
        final long createdAt = System.currentTimeMillis();

        Notification(long id, long customerId, String messageType, String message, String entityId) {
            this.id = id;
            this.customerId = customerId;
            this.messageType = messageType;
            this.message = message;
            this.entityId = entityId;
        }
    }

    /** Whether the customer of this id has a portrait on file (EkycCalls keeps them). */
    java.util.function.LongPredicate portraitOnFile = id -> false;
    /** Whether the onboarding of this social id got past its ID card and face (EkycCalls keeps them). */
    java.util.function.Predicate<String> ekycPassed = socialId -> false;

    private final Map<String, Code> codes = new HashMap<>();
    private final Map<Long, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Form> forms = new LinkedHashMap<>();
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Long, Session> sessions = new LinkedHashMap<>();
    private final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    /** The last OTP sent, by phone number and by social id: what the customer reads in the SMS. */
    private final Map<String, String> smsOutbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextCustomerId = 100001;
    private long nextFormId = 5001;
    private long nextSessionId = 1;
    private long nextRegistrationId = 1;
    private long nextNotificationId = 1;

    MobileGatewayBackend(ServerConfig config) {
        super(config);
        register("GET_MOBILE_PARAMS", this::getMobileParams);
        register("LIST_CMS_PAGE", this::listCmsPage);
        register("VERIFY_CUSTOMER", this::verifyCustomer);
        register("CUSTOMER_LOGIN", this::customerLogin);
        register("VALIDATE_CUSTOMER_RESET_PASS", this::validateCustomerResetPass);
        register("REQUEST_OTP", this::requestOtp);
        register("CONFIRM_OTP", this::confirmOtp);
        register("CHECK_TOKEN_RESET_PASS", this::checkTokenResetPass);
        register("CUSTOMER_RESET_PASS", this::customerResetPass);
        register("CUSTOMER_CHANGE_PASS", this::customerChangePass);
        register("ONBOARD_GET_LIST_ORG", this::onboardGetListOrg);
        register("ONBOARD_CHECK_STATUS", this::onboardCheckStatus);
        register("FORM_STATUS_CHECK", this::formStatusCheck);
        register("GET_CUSTOMER_INFO", this::getCustomerInfo);
        register("GET_NOTIFICATIONS", this::getNotifications);
        register("PUSH_NOTIFICATION_REGISTER", this::pushNotificationRegister);
        register("PUSH_NOTIFICATION_UNREGISTER", this::pushNotificationUnregister);
        register("START_SESSION", this::startSession);
        register("UPDATE_SESSION", this::updateSession);
        register("END_SESSION", this::endSession);
    }

    /** Adds (or replaces) the handler of a transaction code. */
    public synchronized void register(String tranCode, Code code) {
        codes.put(tranCode, code);
    }

    /** The handler of a transaction code, or null (to extend an answer). */
    synchronized Code code(String tranCode) {
        return codes.get(tranCode);
    }

    @Override
    boolean handles(String path) {
        return PATH.equals(path);
    }

    @Override
    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendJson(exchange, 405, object("errors", object("message", "Only POST is allowed")));
            return;
        }
        JsonObject envelope = readJsonObject(exchange);
        String tranCode = string(envelope, "tran_code");
        if (isEmpty(tranCode)) {
            sendJson(exchange, 400, object("errors", object("message", "tran_code is required")));
            return;
        }
        JsonElement bodyRequest = envelope.get("body_request");
        JsonObject body = bodyRequest != null && bodyRequest.isJsonObject() ? bodyRequest.getAsJsonObject() : new JsonObject();

        Code code = codes.get(tranCode);
        if (code == null) {
            sendJson(exchange, 200, envelope(SYSTEM_ERROR, "Transaction code " + tranCode + " is not supported", JsonNull.INSTANCE));
            return;
        }
        try {
            JsonElement data = code.handle(new Call(tranCode, body, exchange));
            sendJson(exchange, 200, envelope(SUCCESS, "Success", data == null ? JsonNull.INSTANCE : data));
        } catch (Unauthorized e) {
            sendJson(exchange, 401, envelope("401", e.getMessage(), JsonNull.INSTANCE));
        } catch (Failure e) {
            sendJson(exchange, 200, envelope(e.errorCode, e.getMessage(), e.data));
        }
    }

    private static JsonObject envelope(String errorCode, String messages, JsonElement data) {
        JsonObject response = new JsonObject();
        response.addProperty("error_code", errorCode);
        response.addProperty("messages", messages);
        response.add("data", data);
        return response;
    }

    static Failure invalid(String field, String message) {
        JsonObject errors = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        errors.add(field, messages);
        return new Failure(VALIDATION_ERROR, message, object("errors", errors));
    }

    static String required(Call call, String field, String label) {
        String value = call.string(field);
        if (isEmpty(value)) {
            throw invalid(field, label + " is required");
        }
        return value.trim();
    }

    // ---------------------------------------------------------------------------------------
    // configuration

    private JsonElement getMobileParams(Call call) {
        JsonObject data = new JsonObject();
        // The app reads the params as a JSON text inside the JSON.
        data.addProperty("mobile_client_params", GSON.toJson(config.clientParams));
        data.add("screenList", config.startupScreens.deepCopy());
        data.addProperty("cyclingInterval", String.valueOf(config.cyclingInterval));
        return data;
    }

    /** The back office publishes a new build of the app: the update the installed apps are offered. */
    public synchronized void publishAppVersion(int build, boolean force) {
        config.clientParams.add("android_icaremember_lastest_version", object("build", build, "link", "", "force", force ? 1 : 0));
    }

    private JsonElement listCmsPage(Call call) {
        int categoryId;
        try {
            categoryId = Integer.parseInt(required(call, "categoryId", "Category"));
        } catch (NumberFormatException e) {
            throw invalid("categoryId", "Category must be a number");
        }
        JsonArray pages = config.cmsPages.get(categoryId);
        return object("list", pages != null ? pages.deepCopy() : new JsonArray());
    }

    private JsonElement onboardGetListOrg(Call call) {
        String name = call.string("orgName");
        JsonArray result = new JsonArray();
        for (int i = 0; i < config.companies.size(); i++) {
            JsonObject company = config.companies.get(i).getAsJsonObject();
            if (isEmpty(name) || company.get("companyName").getAsString().toLowerCase(Locale.ROOT)
                    .contains(name.trim().toLowerCase(Locale.ROOT))) {
                result.add(company.deepCopy());
            }
        }
        return object("result", result);
    }

    // ---------------------------------------------------------------------------------------
    // customers and passwords

    public synchronized Customer findBySocialId(String socialId) {
        if (socialId == null) {
            return null;
        }
        for (Customer customer : customers.values()) {
            if (customer.socialId.equalsIgnoreCase(socialId.trim())) {
                return customer;
            }
        }
        return null;
    }

    public synchronized Customer findByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (Customer customer : customers.values()) {
            if (phone.trim().equals(customer.phone)) {
                return customer;
            }
        }
        return null;
    }

    public synchronized Customer customer(long id) {
        return customers.get(id);
    }

    /**
     * Creates a customer whose onboarding form was submitted (state "processing"), with a token
     * that lets the customer set a password without another OTP. This is where an onboarding
     * submission ends; the answer is the "data" that submission returns.
     */
    public synchronized JsonObject register(String socialId, String phone, String fullName, String birthDate,
                                            String organizationId) {
        if (isEmpty(socialId)) {
            throw invalid("social_id", "Social ID is required");
        }
        if (isEmpty(phone)) {
            throw invalid("phone", "Phone number is required");
        }
        if (findBySocialId(socialId) != null) {
            throw new Failure("3", "This social ID is already registered");
        }
        if (findByPhone(phone) != null) {
            throw invalid("phone", "This phone number is already used by another account");
        }
        if (!isEmpty(organizationId) && config.company(organizationId) == null) {
            throw invalid("organization_id", "Unknown company");
        }
        Customer customer = new Customer(nextCustomerId++, socialId.trim());
        customer.phone = phone.trim();
        customer.fullName = fullName;
        customer.birthDate = birthDate;
        customer.organizationId = organizationId;
        customer.form = new Form(String.valueOf(nextFormId++), SELF_ONBOARD_FORM, customer.id);
        customers.put(customer.id, customer);
        forms.put(customer.form.id, customer.form);

        Transaction setPassword = new Transaction("ONBOARD", customer.phone, customer.id, SET_PASSWORD_LIFETIME_MS);
        setPassword.verified = true;
        transactions.put(setPassword.id, setPassword);

        JsonObject data = new JsonObject();
        data.addProperty("transaction_id", setPassword.id);
        data.addProperty("formId", customer.form.id);
        data.addProperty("formType", customer.form.type);
        data.addProperty("birth_date", birthDate);
        data.addProperty("customer_id", String.valueOf(customer.id));
        data.addProperty("social_id", customer.socialId);
        data.addProperty("phone", customer.phone);
        return data;
    }

    private JsonElement verifyCustomer(Call call) {
        JsonObject credentials = call.body.has("credentials") && call.body.get("credentials").isJsonObject()
                ? call.body.getAsJsonObject("credentials") : null;
        String socialId = string(credentials, "socialId");
        if (isEmpty(socialId)) {
            throw invalid("socialId", "Social ID is required");
        }
        Customer customer = findBySocialId(socialId);
        // Unknown customers are asked to request an account.
        return object("socialId", socialId.trim(), "status", customer == null ? "account_request" : customer.status());
    }

    private JsonElement customerLogin(Call call) {
        String username = required(call, "username", "Social ID");
        String password = required(call, "password", "Password");
        Customer customer = findBySocialId(username);
        if (customer == null || !customer.hasPassword(password)) {
            throw new Failure(WRONG_CREDENTIALS, customer != null && customer.password == null
                    ? "The password of this account has not been set yet"
                    : "Social ID or password is incorrect");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(customer.id, System.currentTimeMillis() + TOKEN_LIFETIME_MS));

        JsonObject data = new JsonObject();
        data.addProperty("customerId", String.valueOf(customer.id));
        data.addProperty("fullName", customer.fullName);
        data.addProperty("system", "MOVI");
        data.addProperty("email", customer.email);
        data.addProperty("status", customer.status());
        data.add("clientId", JsonNull.INSTANCE);
        data.addProperty("token", token);
        return data;
    }

    /** The customer of the request's token, or HTTP 401. */
    Customer signedIn(Call call) {
        String value = call.bearerToken();
        Token token = value != null ? tokens.get(value) : null;
        if (token == null || System.currentTimeMillis() > token.expiresAt) {
            throw new Unauthorized("The session has expired, please log in again");
        }
        Customer customer = customers.get(token.customerId);
        if (customer == null) {
            throw new Unauthorized("The session has expired, please log in again");
        }
        return customer;
    }

    private JsonElement validateCustomerResetPass(Call call) {
        String socialId = required(call, "social_id", "Social ID");
        String telephone = call.string("telephone");
        String dob = call.string("dob");
        Customer customer = findBySocialId(socialId);
        if (customer == null) {
            throw new Failure(NOT_FOUND, "No account is registered with this social ID");
        }
        if (!isEmpty(telephone) && !telephone.trim().equals(customer.phone)) {
            throw new Failure(NOT_FOUND, "The phone number does not match this account");
        }
        if (!isEmpty(dob) && customer.birthDate != null && !dob.trim().equals(customer.birthDate)) {
            throw new Failure(NOT_FOUND, "The date of birth does not match this account");
        }
        Transaction transaction = new Transaction("RESET_PASS", customer.phone, customer.id, RESET_LIFETIME_MS);
        transactions.put(transaction.id, transaction);
        sendOtp(transaction);
        return otpAnswer(transaction, null);
    }

    private JsonElement requestOtp(Call call) {
        String transactionId = call.string("transaction_id");
        Transaction transaction;
        if (!isEmpty(transactionId)) {
            transaction = transactions.get(transactionId);
            if (transaction == null || transaction.used || transaction.isExpired()) {
                throw new Failure(NOT_FOUND, "The request has expired, please start again");
            }
        } else {
            String phone = required(call, "phone", "Phone number");
            String type = required(call, "type", "Type");
            Customer customer = call.bearerToken() != null ? signedIn(call) : findByPhone(phone);
            transaction = new Transaction(type, customer != null ? customer.phone : phone.trim(),
                    customer != null ? customer.id : null, RESET_LIFETIME_MS);
            transactions.put(transaction.id, transaction);
        }
        sendOtp(transaction);
        return otpAnswer(transaction, null);
    }

    private JsonElement confirmOtp(Call call) {
        String otp = required(call, "otp", "OTP");
        Transaction transaction = transactionOf(call);
        if (transaction == null || transaction.used || transaction.isExpired()) {
            throw new Failure(NOT_FOUND, "The request has expired, please start again");
        }
        if (transaction.otp == null || System.currentTimeMillis() - transaction.otpSentAt > OTP_LIFETIME_MS) {
            throw new Failure(OTP_INVALID, "The OTP has expired, please request a new one");
        }
        if (transaction.attempts >= OTP_MAX_ATTEMPTS) {
            throw new Failure(OTP_INVALID, "Too many wrong attempts, please request a new OTP");
        }
        if (!transaction.otp.equals(otp.trim())) {
            transaction.attempts++;
            throw new Failure(OTP_INVALID, "The OTP is incorrect");
        }
        transaction.otp = null;
        transaction.verified = true;
        return otpAnswer(transaction, "The OTP is confirmed");
    }

    /** By transaction id; without one, the newest open transaction of the phone and type. */
    private Transaction transactionOf(Call call) {
        String transactionId = call.string("transaction_id");
        if (!isEmpty(transactionId)) {
            return transactions.get(transactionId);
        }
        String phone = call.string("phone");
        String type = call.string("type");
        Transaction found = null;
        for (Transaction transaction : transactions.values()) {
            if (transaction.phone != null && transaction.phone.equals(phone) && transaction.type.equals(type)
                    && !transaction.used) {
                found = transaction;
            }
        }
        return found;
    }

    private JsonObject otpAnswer(Transaction transaction, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("transaction_id", transaction.id);
        data.addProperty("phone", transaction.phone);
        // A customer with a portrait on file confirms a password reset with a selfie.
        data.addProperty("face_recognition", transaction.customerId != null && portraitOnFile.test(transaction.customerId));
        data.addProperty("opt", message);
        return data;
    }

    private void sendOtp(Transaction transaction) {
        transaction.otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        transaction.otpSentAt = System.currentTimeMillis();
        transaction.attempts = 0;
        transaction.verified = false;
        smsOutbox.put(transaction.phone, transaction.otp);
        if (transaction.customerId != null) {
            smsOutbox.put(customers.get(transaction.customerId).socialId, transaction.otp);
        }
    }

    /** The last OTP sent to a phone number or to the customer with this social id. */
    /** Sends an OTP for a purpose to a phone (onboarding steps); the caller checks it on its transaction. */
    synchronized Transaction openOtp(String type, String phone) {
        Transaction transaction = new Transaction(type, phone.trim(), null, RESET_LIFETIME_MS);
        transactions.put(transaction.id, transaction);
        sendOtp(transaction);
        return transaction;
    }

    /** Sends a customer the OTP that confirms something of his (an order), under that thing's id. */
    synchronized void openOtp(String type, String id, Customer customer) {
        Transaction transaction = new Transaction(id, type, customer.phone, customer.id, RESET_LIFETIME_MS);
        transactions.put(id, transaction);
        sendOtp(transaction);
    }

    /** Uses up a customer's transaction of a type whose OTP he confirmed (a pre-order's); refused otherwise. */
    synchronized void useConfirmedOtp(String type, String id, Customer customer) {
        Transaction transaction = isEmpty(id) ? null : transactions.get(id);
        if (transaction == null || !transaction.type.equals(type) || !Long.valueOf(customer.id).equals(transaction.customerId)
                || !transaction.verified || transaction.used || transaction.isExpired()) {
            throw new Failure(OTP_INVALID, "The OTP has not been confirmed");
        }
        transaction.used = true;
    }

    /** The customer an open transaction (password reset) belongs to, or null. */
    synchronized Customer customerOfTransaction(String transactionId) {
        Transaction transaction = transactions.get(transactionId);
        return transaction == null || transaction.isExpired() || transaction.customerId == null ? null : customers.get(transaction.customerId);
    }

    public synchronized String lastOtp(String phoneOrSocialId) {
        return phoneOrSocialId == null ? null : smsOutbox.get(phoneOrSocialId.trim());
    }

    private JsonElement checkTokenResetPass(Call call) {
        Transaction transaction = transactions.get(required(call, "transaction_id", "Transaction"));
        boolean valid = transaction != null && transaction.verified && !transaction.used && !transaction.isExpired()
                && transaction.customerId != null;
        long secondsLeft = valid ? (transaction.expiresAt - System.currentTimeMillis()) / 1000 : 0;
        return object("is_valid", valid, "expired_time", secondsLeft);
    }

    private JsonElement customerResetPass(Call call) {
        String password = call.string("password");
        String transactionId = required(call, "transaction_id", "Transaction");
        Customer customer = resetPassword(transactionId, password);
        return object("transaction_id", transactionId, "phone", customer.phone);
    }

    /** Sets the password allowed by a confirmed OTP or by the token of a registration. */
    public synchronized Customer resetPassword(String transactionId, String password) {
        Transaction transaction = transactions.get(transactionId);
        if (transaction == null || transaction.used || transaction.isExpired() || transaction.customerId == null) {
            throw new Failure(NOT_FOUND, "The request has expired, please start again");
        }
        if (!transaction.verified) {
            throw new Failure(OTP_INVALID, "The OTP has not been confirmed");
        }
        checkPassword("password", password);
        Customer customer = customers.get(transaction.customerId);
        customer.password = password;
        transaction.used = true;
        // Every sign-in made with the old password ends.
        tokens.values().removeIf(token -> token.customerId == customer.id);
        return customer;
    }

    private static void checkPassword(String field, String password) {
        if (isEmpty(password)) {
            throw invalid(field, "Password is required");
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            throw invalid(field, "Password must have at least " + MIN_PASSWORD_LENGTH + " characters");
        }
    }

    private JsonElement customerChangePass(Call call) {
        Customer customer = signedIn(call);
        String oldPassword = call.string("oldPassword");
        String newPassword = call.string("newPassword");
        if (!customer.hasPassword(oldPassword)) {
            throw new Failure(WRONG_CREDENTIALS, "The current password is incorrect");
        }
        checkPassword("newPassword", newPassword);
        customer.password = newPassword;
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // onboarding forms

    private JsonElement onboardCheckStatus(Call call) {
        String socialId = required(call, "social_id", "Social ID");
        String phone = call.string("phone");
        String organizationId = call.string("organization_id");
        Customer customer = findBySocialId(socialId);
        if (customer != null) {
            Form form = customer.form;
            if (form != null && FORM_REWORK.equals(form.state)) {
                return rework(customer, form);
            }
            JsonObject data = new JsonObject();
            data.addProperty("isRework", false);
            data.addProperty("status", customer.status());
            data.addProperty("formId", form != null ? form.id : null);
            data.addProperty("formType", form != null ? form.type : null);
            data.addProperty("state", form != null ? form.state : null);
            data.addProperty("type_form", form != null ? form.type : null);
            data.add("packs", new JsonArray());
            data.add("packs_allow", new JsonArray());
            data.addProperty("is_ocr_ekyc_success", true);
            return data;
        }
        if (!isEmpty(organizationId) && config.company(organizationId) == null) {
            throw invalid("organization_id", "Unknown company");
        }
        if (!isEmpty(phone) && findByPhone(phone) != null) {
            throw invalid("phone", "This phone number is already used by another account");
        }
        JsonArray allowed = new JsonArray();
        for (int i = 0; i < config.onboardPacks.size(); i++) {
            allowed.add(config.onboardPacks.get(i).getAsJsonObject().get("packageCode").getAsString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("isRework", false);
        data.addProperty("type_form", SELF_ONBOARD_FORM);
        data.add("packs", config.onboardPacks.deepCopy());
        data.add("packs_allow", allowed);
        data.addProperty("is_ocr_ekyc_success", ekycPassed.test(socialId));
        return data;
    }

    private JsonObject rework(Customer customer, Form form) {
        JsonObject data = form.detail != null ? form.detail.deepCopy() : new JsonObject();
        data.addProperty("isRework", true);
        data.addProperty("formReworkId", form.id);
        data.addProperty("formReworkType", form.type);
        data.addProperty("phone", customer.phone);
        data.addProperty("organization_id", customer.organizationId);
        return data;
    }

    private JsonElement formStatusCheck(Call call) {
        Form form = forms.get(required(call, "formId", "Form"));
        String formType = call.string("formType");
        if (form == null || (!isEmpty(formType) && !formType.equals(form.type))) {
            throw new Failure(NOT_FOUND, "The form was not found");
        }
        return formInfo(form);
    }

    /** The form of that id if it is approved; null for any other. */
    synchronized Form approvedForm(String formId) {
        Form form = forms.get(formId);
        return form != null && FORM_APPROVED.equals(form.state) ? form : null;
    }

    private JsonObject formInfo(Form form) {
        JsonObject data = new JsonObject();
        data.addProperty("formId", form.id);
        data.addProperty("formType", form.type);
        data.addProperty("state", form.state);
        data.add("data_rework", FORM_REWORK.equals(form.state) ? rework(customers.get(form.customerId), form) : JsonNull.INSTANCE);
        data.add("data_rejected", FORM_REJECTED.equals(form.state) && form.detail != null ? form.detail.deepCopy() : JsonNull.INSTANCE);
        return data;
    }

    /**
     * The back office's decision on a form: "approved", "awaiting_more_info" (rework, with the
     * reasons in detail), "rejected" (with detail) or "processing". The customer is notified.
     */
    public synchronized void setFormState(String formId, String state, JsonObject detail) {
        Form form = forms.get(formId);
        if (form == null) {
            throw new Failure(NOT_FOUND, "The form was not found");
        }
        form.state = state;
        form.detail = detail;
        String messageType;
        switch (state) {
            case FORM_APPROVED:
                messageType = "CUSTOMER_SELF_ONBOARD_APPROVED";
                break;
            case FORM_REWORK:
                messageType = "CUSTOMER_SELF_ONBOARD_REWORK";
                break;
            case FORM_REJECTED:
                messageType = "CUSTOMER_SELF_ONBOARD_REJECTED";
                break;
            default:
                return;
        }
        notifyCustomer(form.customerId, messageType, "Your registration form " + form.id + " is " + state.replace('_', ' '), form.id);
    }

    private JsonElement getCustomerInfo(Call call) {
        Customer customer = signedIn(call);
        Form form = customer.form;
        boolean approved = form != null && FORM_APPROVED.equals(form.state);
        boolean pending = form != null && (FORM_PROCESSING.equals(form.state) || FORM_REWORK.equals(form.state));

        JsonObject data = new JsonObject();
        data.addProperty("id", customer.id);
        data.addProperty("customer_id", customer.id);
        data.addProperty("full_name", customer.fullName);
        data.addProperty("birth_date", customer.birthDate);
        data.addProperty("phone", customer.phone);
        data.addProperty("email", customer.email);
        data.addProperty("gender", customer.gender);
        data.addProperty("social_id", customer.socialId);
        data.addProperty("store_id", customer.storeId);
        data.addProperty("is_active", approved ? 1 : 0);
        data.addProperty("is_pending", pending ? 1 : 0);
        data.addProperty("is_i_care_form_approved", approved ? 2 : pending ? 1 : 0);
        JsonObject company = customer.organizationId != null ? config.company(customer.organizationId) : null;
        if (company != null) {
            data.add("company_info", object("id", company.get("id").getAsLong(),
                    "company_name", company.get("companyName").getAsString(),
                    "net_suite_customer_id", Long.parseLong(company.get("netSuiteCustomerId").getAsString()),
                    "company_address", object("extraData", object("province", object("name", company.get("city").getAsString())))));
        }
        if (form != null) {
            data.add("formInfo", formInfo(form));
        }
        data.add("inactive_reasons", new JsonArray());
        data.add("addresses", new JsonArray());
        data.add("documents", new JsonArray());
        return data;
    }

    // ---------------------------------------------------------------------------------------
    // notifications and push registrations

    /**
     * Keeps a notification in the customer's history (GET_NOTIFICATIONS). No device is reachable
     * from here, so nothing is pushed.
     */
    public synchronized long notifyCustomer(long customerId, String messageType, String message, String entityId) {
        Notification notification = new Notification(nextNotificationId++, customerId, messageType, message, entityId);
        notifications.add(notification);
        return notification.id;
    }

    /**
     * What Firebase hands the device for a kept notification (the "default" data of the push): its
     * "id" is the second it was sent, which is how the app numbers the history it stores.
     */
    public synchronized String pushMessage(long notificationId) {
        for (Notification notification : notifications) {
            if (notification.id == notificationId) {
                return GSON.toJson(object("message_type", notification.messageType, "id", notification.createdAt / 1000,
                        "entity_id", notification.entityId, "message", notification.message));
            }
        }
        throw new IllegalArgumentException("No notification " + notificationId);
    }

    /** GET_NOTIFICATIONS for another backend's route (the legacy Magento history). */
    synchronized JsonElement notificationHistory(JsonObject body) {
        return getNotifications(new Call("GET_NOTIFICATIONS", body, null));
    }

    private JsonElement getNotifications(Call call) {
        String type = required(call, "type", "Type");
        if (!type.startsWith("member:")) {
            throw invalid("type", "Type must be member:CUSTOMER_ID");
        }
        long customerId;
        try {
            customerId = Long.parseLong(type.substring("member:".length()));
        } catch (NumberFormatException e) {
            throw invalid("type", "Type must be member:CUSTOMER_ID");
        }
        long from = 0;
        String fromDate = call.string("fromDate");
        if (!isEmpty(fromDate)) {
            try {
                from = dateFormat().parse(fromDate.trim()).getTime();
            } catch (ParseException e) {
                throw invalid("fromDate", "fromDate must be yyyy-MM-dd HH:mm:ss");
            }
        }
        JsonArray result = new JsonArray();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            Notification notification = notifications.get(i);
            // Dates are kept to the second, like the app's fromDate.
            if (notification.customerId != customerId || notification.createdAt / 1000 * 1000 < from) {
                continue;
            }
            JsonObject payload = object("message_type", notification.messageType, "id", notification.id,
                    "entity_id", notification.entityId, "message", notification.message);
            JsonObject item = new JsonObject();
            item.addProperty("id", notification.id);
            item.addProperty("GCM", GSON.toJson(object("data", payload)));
            item.addProperty("default", notification.message);
            item.addProperty("date_time", dateFormat().format(new Date(notification.createdAt)));
            result.add(item);
        }
        return object("result", result);
    }

    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    private JsonElement pushNotificationRegister(Call call) {
        String platform = required(call, "platform", "Platform");
        String deviceToken = required(call, "deviceToken", "Device token");
        String customerId = call.string("customerId");
        for (JsonObject registration : pushRegistrations.values()) {
            if (registration.get("deviceToken").getAsString().equals(deviceToken)) {
                registration.addProperty("customerId", customerId);
                registration.addProperty("platform", platform);
                return registration.deepCopy();
            }
        }
        String id = String.valueOf(nextRegistrationId++);
        JsonObject registration = object("id", id, "platform", platform, "deviceToken", deviceToken, "customerId", customerId);
        pushRegistrations.put(id, registration);
        return registration.deepCopy();
    }

    private JsonElement pushNotificationUnregister(Call call) {
        String registrationId = required(call, "registrationId", "Registration");
        if (pushRegistrations.remove(registrationId) == null) {
            throw new Failure(NOT_FOUND, "The device is not registered");
        }
        return null;
    }

    /** The devices registered for pushes: id, platform, deviceToken, customerId. */
    public synchronized List<JsonObject> pushRegistrations() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject registration : pushRegistrations.values()) {
            list.add(registration.deepCopy());
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // sessions

    private JsonElement startSession(Call call) {
        Long customerId = null;
        String value = call.bearerToken();
        Token token = value != null ? tokens.get(value) : null;
        if (token != null && System.currentTimeMillis() <= token.expiresAt) {
            customerId = token.customerId;
        }
        Session session = new Session(nextSessionId++, call.header("GUID"), customerId);
        sessions.put(session.id, session);
        return object("session-id", session.id);
    }

    private Session openSession(Call call) {
        String header = call.header("session-id");
        Session session = null;
        try {
            session = header != null ? sessions.get(Long.parseLong(header.trim())) : null;
        } catch (NumberFormatException ignored) {
            // not a session id
        }
        if (session == null || session.endedAt != 0) {
            throw new Failure(NOT_FOUND, "The session was not found");
        }
        return session;
    }

    private JsonElement updateSession(Call call) {
        Session session = openSession(call);
        JsonElement action = call.body.get("action");
        session.actions.add(action != null && !action.isJsonNull() ? action.getAsInt() : 0);
        return object("session-id", session.id);
    }

    private JsonElement endSession(Call call) {
        Session session = openSession(call);
        session.endedAt = System.currentTimeMillis();
        return object("session-id", session.id);
    }

    /** Whether the session exists and has not ended. */
    public synchronized boolean isSessionOpen(long sessionId) {
        Session session = sessions.get(sessionId);
        return session != null && session.endedAt == 0;
    }

    /** The actions UPDATE_SESSION recorded for a session, oldest first. */
    public synchronized List<Integer> sessionActions(long sessionId) {
        Session session = sessions.get(sessionId);
        return session == null ? new ArrayList<>() : new ArrayList<>(session.actions);
    }

    /** Ends every sign-in, so the next call that needs one is answered HTTP 401. */
    public synchronized void expireTokens() {
        for (Iterator<Token> it = tokens.values().iterator(); it.hasNext(); ) {
            it.next().expiresAt = 0;
        }
    }
}
