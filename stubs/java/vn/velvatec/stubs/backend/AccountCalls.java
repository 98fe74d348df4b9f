// Stand-in for the company's servers: the calls of the app's account screens, added to the
// in-process backends of BackendServer.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers this area's transaction codes and REST routes on the shared backends.
 *
 * The old iCare sign-in (Magento "icare/customer/login") finds the customers the gateway holds,
 * by social id and/or phone: the same person signs in to both flows. Their passcode (PIN) lives
 * here ("icare/m/security/*"): registering one answers an iCare token, checking one counts wrong
 * attempts, and after {@link #MAX_PIN_ATTEMPTS} wrong ones in a row the account is locked.
 * Magento errors are {"message": ...} with the HTTP status; the PIN checks answer a one-entry
 * array, as the app reads them.
 */
public final class AccountCalls {
    static final int MAX_PIN_ATTEMPTS = 5;
    static final String WRONG_PIN = "Incorrect passcode. Please try again.";
    static final String LOCKED = "This account is locked after too many wrong passcodes, please contact iCare support";
    /** Sends (again) the OTP that confirms a reworked onboarding form (OnboardOTPActivity). */
    static final String ONBOARD_OTP_RESEND = "ONBOARD_OTP_RESEND";
    /** Confirms a reworked form with its OTP; named by the rework's "rework_submit_trans_code". */
    static final String REWORK_OTP_SUBMIT = "REWORK_OTP_SUBMIT";

    private final ServerConfig config;
    private final MobileGatewayBackend mobileGateway;
    private final B2BBackend b2b;
    private final MagentoBackend magento;
    private final MifosBackend mifos;

    /** Passcodes by customer id. */
    private final Map<Long, String> pins = new HashMap<>();
    /** Wrong passcodes in a row by customer id. */
    private final Map<Long, Integer> wrongPins = new HashMap<>();
    /** iCare tokens handed out by register/auth, to the customer id. */
    private final Map<String, Long> icareTokens = new HashMap<>();
    /** The OTP sent to confirm a reworked form, by form id. */
    private final Map<String, MobileGatewayBackend.Transaction> reworkOtps = new HashMap<>();
    /** The iCare employee email each member named as their supporter, by customer id. */
    private final Map<Long, String> supporters = new HashMap<>();
    private static AccountCalls current;

    AccountCalls(ServerConfig config, MobileGatewayBackend mobileGateway, B2BBackend b2b, MagentoBackend magento, MifosBackend mifos) {
        this.config = config;
        this.mobileGateway = mobileGateway;
        this.b2b = b2b;
        this.magento = magento;
        this.mifos = mifos;
        magento.routes.add("POST", "icare/customer/login", this::login);
        magento.routes.add("POST", "icare/m/security/register", this::registerPin);
        magento.routes.add("POST", "icare/m/security/verify_pincode", this::verifyPin);
        magento.routes.add("POST", "icare/m/security/auth", this::authPin);
        magento.routes.add("POST", "icare/customer/savesupporter", this::saveSupporter);
        magento.routes.add("POST", "icare/customer/search", this::searchCustomers);
        magento.routes.add("GET", "V1/icare/customer/service_fee/{org_id}", this::serviceFee);
        current = this;
        // An approved registration has its signed e-MOVI form (a PDF) on the member profile; others none ("").
        MobileGatewayBackend.Code customerInfo = mobileGateway.code("GET_CUSTOMER_INFO");
        mobileGateway.register("GET_CUSTOMER_INFO", call -> {
            JsonObject data = customerInfo.handle(call).getAsJsonObject();
            MobileGatewayBackend.Form form = mobileGateway.signedIn(call).form;
            boolean approved = form != null && MobileGatewayBackend.FORM_APPROVED.equals(form.state);
            data.addProperty("e_movi_form", approved ? config.baseUrl + "forms/e-movi/" + form.id + ".pdf" : "");
            return data;
        });
        mobileGateway.register(ONBOARD_OTP_RESEND, this::resendReworkOtp);
        mobileGateway.register(REWORK_OTP_SUBMIT, this::submitReworkOtp);
        // The flexible onboarding (NewAuthenticateActivity) sends its OTP with this template.
        CoreCalls.SMS_TEMPLATES.put("VJA_ONBOARD_OTP", "Your iCare onboarding verification code is {OTP}");
    }

    // ---------------------------------------------------------------------------------------
    // the e-MOVI form of the member profile ("forms/e-movi/<form id>.pdf"), downloaded without a token

    /** Answers an e-MOVI form download: a one-page PDF, made as the legal documents are, for an approved form. */
    void serveMoviForm(HttpExchange exchange, String name) throws IOException {
        MobileGatewayBackend.Form form = name.endsWith(".pdf") ? mobileGateway.approvedForm(name.substring(0, name.length() - 4)) : null;
        if (!"GET".equals(exchange.getRequestMethod()) || form == null) {
            Backend.sendJson(exchange, 404, Backend.object("message", "No e-MOVI form " + name));
            return;
        }
        Backend.send(exchange, 200, "application/pdf", SupportCalls.pdf("e-MOVI form " + form.id));
    }

    // ---------------------------------------------------------------------------------------
    // confirming a reworked onboarding form by OTP

    /** The form of {"social_id", "formReworkId"} that waits for more information. */
    private MobileGatewayBackend.Customer reworkCustomer(MobileGatewayBackend.Call call) {
        MobileGatewayBackend.Customer customer = mobileGateway.findBySocialId(MobileGatewayBackend.required(call, "social_id", "Social ID"));
        String formId = call.string("formReworkId");
        if (customer == null || customer.form == null || !customer.form.id.equals(formId)
                || !MobileGatewayBackend.FORM_REWORK.equals(customer.form.state)) {
            throw new MobileGatewayBackend.Failure(MobileGatewayBackend.NOT_FOUND, "There is no form waiting for more information");
        }
        return customer;
    }

    private JsonElement resendReworkOtp(MobileGatewayBackend.Call call) {
        MobileGatewayBackend.Customer customer = reworkCustomer(call);
        reworkOtps.put(customer.form.id, mobileGateway.openOtp("ONBOARD", customer.phone));
        return null;
    }

    /** Checks the OTP, takes the corrected name and hands the form back for review ("processing"). */
    private JsonElement submitReworkOtp(MobileGatewayBackend.Call call) {
        MobileGatewayBackend.Customer customer = reworkCustomer(call);
        String otp = MobileGatewayBackend.required(call, "otp", "OTP");
        MobileGatewayBackend.Transaction transaction = reworkOtps.get(customer.form.id);
        if (transaction == null || transaction.otp == null
                || System.currentTimeMillis() - transaction.otpSentAt > MobileGatewayBackend.OTP_LIFETIME_MS) {
            throw new MobileGatewayBackend.Failure(MobileGatewayBackend.OTP_INVALID, "The OTP has expired, please request a new one");
        }
        if (transaction.attempts >= MobileGatewayBackend.OTP_MAX_ATTEMPTS) {
            throw new MobileGatewayBackend.Failure(MobileGatewayBackend.OTP_INVALID, "Too many wrong attempts, please request a new OTP");
        }
        if (!transaction.otp.equals(otp.trim())) {
            transaction.attempts++;
            throw new MobileGatewayBackend.Failure(MobileGatewayBackend.OTP_INVALID, "The OTP is incorrect");
        }
        reworkOtps.remove(customer.form.id);
        String fullName = call.string("fullName");
        if (!Backend.isEmpty(fullName)) {
            customer.fullName = fullName.trim();
        }
        MobileGatewayBackend.Form form = customer.form;
        mobileGateway.setFormState(form.id, MobileGatewayBackend.FORM_PROCESSING, null);
        return Backend.object("formId", form.id, "formType", form.type, "birth_date", customer.birthDate,
                "customer_id", String.valueOf(customer.id));
    }

    // ---------------------------------------------------------------------------------------
    // old iCare sign-in

    /** {"credentials": {"phone", "socialId", "websiteId", "deviceInfo"}}: the member, in a list. */
    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        JsonObject credentials = body != null && body.has("credentials") && body.get("credentials").isJsonObject()
                ? body.getAsJsonObject("credentials") : null;
        String socialId = Backend.string(credentials, "socialId");
        String phone = Backend.string(credentials, "phone");
        if (Backend.isEmpty(socialId) && Backend.isEmpty(phone)) {
            Backend.sendJson(exchange, 400, Backend.object("message", "Phone number or social ID is required"));
            return;
        }
        MobileGatewayBackend.Customer customer = !Backend.isEmpty(socialId) ? mobileGateway.findBySocialId(socialId) : mobileGateway.findByPhone(phone);
        if (customer == null) {
            // The app routes on this exact text (SignInActivity, LoginFragment).
            Backend.sendJson(exchange, 404, Backend.object("message", "Customer not found."));
            return;
        }
        if (!Backend.isEmpty(socialId) && !Backend.isEmpty(phone) && !phone.trim().equals(customer.phone)) {
            Backend.sendJson(exchange, 400, Backend.object("message", "The phone number does not match this member"));
            return;
        }
        JsonArray list = new JsonArray();
        list.add(member(customer, Backend.string(credentials, "websiteId")));
        Backend.sendJson(exchange, 200, list);
    }

    private JsonObject member(MobileGatewayBackend.Customer customer, String websiteId) {
        JsonObject user = new JsonObject();
        user.addProperty("id", customer.id);
        user.addProperty("telephone", customer.phone);
        user.addProperty("full_name", customer.fullName);
        user.addProperty("email", customer.email);
        user.addProperty("social_id", customer.socialId);
        long website = websiteId != null && websiteId.matches("\\d+") ? Long.parseLong(websiteId) : 1;
        user.addProperty("website_id", website);
        JsonObject company = customer.organizationId != null ? config.company(customer.organizationId) : null;
        user.addProperty("organization_id", company != null ? company.get("id").getAsLong() : 0);
        user.addProperty("organization_name", company != null ? company.get("companyName").getAsString() : null);
        user.addProperty("store_id", customer.storeId);
        user.addProperty("store_code", websiteCode(customer.storeId));
        user.addProperty("country_code", "VN");
        user.addProperty("currency_code", "VND");
        user.addProperty("is_active", 1);
        FinanceCalls.current().addClient(customer.id, user);
        String status;
        synchronized (this) {
            status = !pins.containsKey(customer.id) ? "unregister"
                    : wrongPins.getOrDefault(customer.id, 0) >= MAX_PIN_ATTEMPTS ? "reset" : "active";
        }
        user.add("security", Backend.object("status", status, "device_id", null));
        return user;
    }

    /** The code of the website (country: "vn", "kh", "la") the store belongs to. */
    private String websiteCode(long storeId) {
        long websiteId = -1;
        for (JsonElement store : config.stores) {
            if (store.getAsJsonObject().get("id").getAsLong() == storeId) {
                websiteId = store.getAsJsonObject().get("website_id").getAsLong();
            }
        }
        for (JsonElement website : config.websites) {
            if (website.getAsJsonObject().get("id").getAsLong() == websiteId) {
                return website.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }

    /** The customer's record as Magento answers it (login, search, reload); null for an unknown id. */
    static JsonObject customerRecord(long customerId) {
        MobileGatewayBackend.Customer customer = current.mobileGateway.customer(customerId);
        return customer == null ? null : current.member(customer, null);
    }

    /**
     * {"search": {"keyword", "websiteId", ...}}: [{"customers", "isLastPage"}]. "ids:N" finds the
     * member of that id, another keyword a phone number or social id; none found is an empty list.
     */
    private void searchCustomers(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        JsonObject search = body != null && body.has("search") && body.get("search").isJsonObject() ? body.getAsJsonObject("search") : null;
        String keyword = Backend.string(search, "keyword");
        keyword = keyword == null ? "" : keyword.trim();
        MobileGatewayBackend.Customer customer;
        if (keyword.startsWith("ids:")) {
            String id = keyword.substring(4).trim();
            customer = id.matches("\\d+") ? mobileGateway.customer(Long.parseLong(id)) : null;
        } else {
            customer = keyword.isEmpty() ? null : mobileGateway.findByPhone(keyword);
            if (customer == null && !keyword.isEmpty()) {
                customer = mobileGateway.findBySocialId(keyword);
            }
        }
        JsonArray customers = new JsonArray();
        if (customer != null) {
            customers.add(member(customer, Backend.string(search, "websiteId")));
        }
        JsonArray answer = new JsonArray();
        answer.add(Backend.object("customers", customers, "isLastPage", true));
        Backend.sendJson(exchange, 200, answer);
    }

    /** {"customerId", "icareEmployeeEmail"}: records the employee who helped this member. */
    private void saveSupporter(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String id = Backend.string(body, "customerId");
        String email = Backend.string(body, "icareEmployeeEmail");
        MobileGatewayBackend.Customer customer = id != null && id.matches("\\d+") ? mobileGateway.customer(Long.parseLong(id)) : null;
        if (customer == null || Backend.isEmpty(email)) {
            Backend.sendJson(exchange, 400, Backend.object("message", "A member and the employee's email are required"));
            return;
        }
        synchronized (this) {
            supporters.put(customer.id, email.trim());
        }
        Backend.sendJson(exchange, 200, Backend.object("success", true));
    }

    /** The service fee of the member's company, in percent of product prices. */
    private void serviceFee(HttpExchange exchange, Map<String, String> params) throws IOException {
        String orgId = params.get("org_id");
        for (int i = 0; i < config.companies.size(); i++) {
            JsonObject company = config.companies.get(i).getAsJsonObject();
            if (company.get("id").getAsString().equals(orgId)) {
                JsonArray answer = new JsonArray();
                answer.add(Backend.object("percent_order_fee", company.get("percentOrderFee").getAsInt()));
                Backend.sendJson(exchange, 200, answer);
                return;
            }
        }
        Backend.sendJson(exchange, 404, Backend.object("message", "Organization not found"));
    }

    /** A passcode the member set in an earlier session ("icare/m/security/register"). */
    public static void setPasscode(long customerId, String pin) {
        AccountCalls calls = current;
        synchronized (calls) {
            calls.pins.put(customerId, pin);
        }
    }

    /** The supporter email recorded for this customer, or null. */
    public static String supporterOf(long customerId) {
        AccountCalls calls = current;
        synchronized (calls) {
            return calls.supporters.get(customerId);
        }
    }

    // ---------------------------------------------------------------------------------------
    // passcodes

    /** The member of "customer_id" (the gateway's customer id), or null. */
    private MobileGatewayBackend.Customer customerOf(JsonObject body) {
        String id = Backend.string(body, "customer_id");
        return id != null && id.matches("\\d+") ? mobileGateway.customer(Long.parseLong(id)) : null;
    }

    /** {"customer_id", "pincode"}: sets (or replaces) the passcode; answers [{"token"}]. */
    private void registerPin(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        MobileGatewayBackend.Customer customer = customerOf(body);
        String pin = Backend.string(body, "pincode");
        if (customer == null) {
            Backend.sendJson(exchange, 404, Backend.object("message", "No iCare member is registered with these details"));
            return;
        }
        if (Backend.isEmpty(pin) || pin.trim().length() < 4) {
            Backend.sendJson(exchange, 400, Backend.object("message", "The passcode must have at least 4 characters"));
            return;
        }
        String token;
        synchronized (this) {
            pins.put(customer.id, pin.trim());
            wrongPins.remove(customer.id);
            token = newToken(customer.id);
        }
        JsonArray answer = new JsonArray();
        answer.add(Backend.object("token", token));
        Backend.sendJson(exchange, 200, answer);
    }

    /** {"customer_id", "pincode"}: [{"code": 200}] or [{"code", "message"}] with the reason. */
    private void verifyPin(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        MobileGatewayBackend.Customer customer = customerOf(body);
        String failure = customer == null ? "No iCare member is registered with these details" : check(customer.id, Backend.string(body, "pincode"));
        JsonArray answer = new JsonArray();
        answer.add(failure == null ? Backend.object("code", 200, "message", "OK")
                : Backend.object("code", LOCKED.equals(failure) ? 423 : 401, "message", failure));
        Backend.sendJson(exchange, 200, answer);
    }

    /** {"customer_id", "pincode", "PublicIP", "longitude", "latitude"}: signs in; [{"token"}]. */
    private void authPin(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        MobileGatewayBackend.Customer customer = customerOf(body);
        if (customer == null) {
            Backend.sendJson(exchange, 404, Backend.object("message", "No iCare member is registered with these details"));
            return;
        }
        String failure = check(customer.id, Backend.string(body, "pincode"));
        if (failure != null) {
            Backend.sendJson(exchange, LOCKED.equals(failure) ? 403 : 400, Backend.object("message", failure));
            return;
        }
        String token;
        synchronized (this) {
            token = newToken(customer.id);
        }
        JsonArray answer = new JsonArray();
        answer.add(Backend.object("token", token));
        Backend.sendJson(exchange, 200, answer);
    }

    /** Null when the passcode is right; otherwise the reason, counting the wrong attempt. */
    private synchronized String check(long customerId, String pin) {
        String stored = pins.get(customerId);
        if (stored == null) {
            return "No passcode is set for this member yet";
        }
        int wrong = wrongPins.getOrDefault(customerId, 0);
        if (wrong >= MAX_PIN_ATTEMPTS) {
            return LOCKED;
        }
        if (pin == null || !stored.equals(pin.trim())) {
            wrongPins.put(customerId, wrong + 1);
            return wrong + 1 >= MAX_PIN_ATTEMPTS ? LOCKED : WRONG_PIN;
        }
        wrongPins.remove(customerId);
        return null;
    }

    private String newToken(long customerId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        icareTokens.put(token, customerId);
        return token;
    }
}
