// Stand-in for the company's servers: the calls of the app's shared (core) services, added to the
// in-process backends of BackendServer: the B2B SMS sender, the Gandalf credit-limit tables and
// Magento's record of where a customer confirmed or cancelled an order, and the FPT eKYC vendor's
// transaction codes and telco check.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the core transaction codes and REST routes on the shared backends.
 */
public final class CoreCalls {
    /** SMS templates of the B2B API by code; "{KEY}" is replaced by the param of that key. */
    static final Map<String, String> SMS_TEMPLATES = new HashMap<>();

    static {
        SMS_TEMPLATES.put("SMS_MEMBER_OTP", "Your iCare member verification code is {OTP}");
        SMS_TEMPLATES.put("SMS_ORDER_OTP_1", "Your verification code for order {ORDER_NUM} is {OTP}");
        SMS_TEMPLATES.put("SMS_UPDATE_INFO_OTP", "Your verification code to update your information is {OTP}");
    }

    /** Months of service below which no credit is granted. */
    static final int MIN_SERVICE_MONTHS = 3;
    /** Months of service from which the credit limit is two salaries instead of one. */
    static final int SENIOR_SERVICE_MONTHS = 12;

    private static CoreCalls current;

    private final MobileGatewayBackend mobileGateway;
    private final B2BBackend b2b;
    private final MagentoBackend magento;
    /** What "icare/customer/capture/add" received, oldest first. */
    private final List<JsonObject> captures = new ArrayList<>();
    /** Gandalf decision tables by id: the "value" of the client params' decision tables. */
    private final Map<String, JsonObject> decisionTables = new LinkedHashMap<>();

    CoreCalls(ServerConfig config, MobileGatewayBackend mobileGateway, B2BBackend b2b, MagentoBackend magento, MifosBackend mifos,
              VendorBackend vendor) {
        this.mobileGateway = mobileGateway;
        this.b2b = b2b;
        this.magento = magento;
        JsonArray tables = config.clientParams.getAsJsonArray("decision_table");
        for (JsonElement table : tables) {
            String id = Backend.string(table.getAsJsonObject(), "value");
            if (id != null) {
                decisionTables.put(id, table.getAsJsonObject());
            }
        }
        b2b.routes.add("POST", "api/v3/sms/generate-send", this::sendSms);
        b2b.gandalfRoutes.add("POST", "v1/tables/{table}/decisions", this::decide);
        magento.routes.add("POST", "icare/customer/capture/add", this::captureCustomerInfo);
        vendor.fptRoutes.add("POST", "kiem-tra-telco", this::fptTelcoCheck);
        current = this;
    }

    /** The core calls of the running server. */
    public static CoreCalls current() {
        BackendServer.url();
        return current;
    }

    /** The device captures Magento received (customerId, orderId, lat, long, device fields), oldest first. */
    public List<JsonObject> captures() {
        synchronized (magento) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject capture : captures) {
                list.add(capture.deepCopy());
            }
            return list;
        }
    }

    /** Keeps where and on which device a customer acted on an order; answers the saved record. */
    private void captureCustomerInfo(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        if (Backend.isEmpty(Backend.string(body, "customerId")) || Backend.isEmpty(Backend.string(body, "orderId"))) {
            Backend.sendJson(exchange, 400, Backend.object("message", "customerId and orderId are required"));
            return;
        }
        JsonObject capture = body.deepCopy();
        capture.addProperty("id", captures.size() + 1);
        captures.add(capture);
        Backend.sendJson(exchange, 200, capture);
    }

    /** {"user_id", "phone", "template_code", "language", "params": [{"key", "value", "format"}]}. */
    private void sendSms(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject body = Backend.readJsonObject(exchange);
        String phone = Backend.string(body, "phone");
        String template = SMS_TEMPLATES.get(Backend.string(body, "template_code"));
        if (Backend.isEmpty(phone) || !phone.matches("\\+?[0-9]{9,15}")) {
            B2BBackend.sendError(exchange, 400, "The phone number is invalid");
            return;
        }
        if (template == null) {
            B2BBackend.sendError(exchange, 400, "The SMS template is unknown");
            return;
        }
        String text = template;
        JsonArray values = body.has("params") && body.get("params").isJsonArray() ? body.getAsJsonArray("params") : new JsonArray();
        for (JsonElement value : values) {
            JsonObject param = value.getAsJsonObject();
            String key = Backend.string(param, "key");
            if (key != null) {
                String replacement = Backend.string(param, "value");
                text = text.replace("{" + key + "}", replacement != null ? replacement : "");
            }
        }
        // The order code also confirms what is no order (the settings' fingerprint switch): no order number then.
        text = text.replace("{ORDER_NUM}", "");
        if (text.matches(".*\\{[A-Z_]+}.*")) {
            B2BBackend.sendError(exchange, 400, "A parameter of the SMS template is missing");
            return;
        }
        b2b.sendSms(phone, text);
        B2BBackend.sendData(exchange, Backend.object("phone", phone, "content", text));
    }

    /** FPT answers HTTP 200 with {"status", "message", "data"}; the status tells success (200). */
    private static void sendFpt(HttpExchange exchange, int status, String message, Object data) throws IOException {
        Backend.sendJson(exchange, 200, Backend.object("status", status, "message", message, "data", data));
    }


    /**
     * {"hoVaTen", "soCmt", "namSinh", "dienThoai"}: the telco compares the name, ID number and year
     * of birth with the subscriber of the phone number (the customer registered with it).
     */
    private void fptTelcoCheck(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!EkycCalls.current().isFptTransaction(exchange.getRequestHeaders().getFirst("code_transaction"))) {
            sendFpt(exchange, 401, "Invalid transaction code", null);
            return;
        }
        JsonObject body = Backend.readJsonObject(exchange);
        MobileGatewayBackend.Customer subscriber = mobileGateway.findByPhone(Backend.string(body, "dienThoai"));
        if (subscriber == null) {
            sendFpt(exchange, 404, "The phone number has no subscriber", null);
            return;
        }
        String year = subscriber.birthDate != null && subscriber.birthDate.length() >= 4 ? subscriber.birthDate.substring(0, 4) : "";
        String sentYear = Backend.string(body, "namSinh");
        JsonObject data = new JsonObject();
        data.add("hoVaTen", telcoField(Backend.string(body, "hoVaTen"), subscriber.fullName != null
                && subscriber.fullName.equalsIgnoreCase(Backend.string(body, "hoVaTen"))));
        data.add("soCmt", telcoField(Backend.string(body, "soCmt"), subscriber.socialId.equals(Backend.string(body, "soCmt"))));
        data.add("namSinh", telcoField(sentYear, sentYear != null && sentYear.contains(year) && !year.isEmpty()));
        sendFpt(exchange, 200, "Success", data);
    }

    private static JsonObject telcoField(String value, boolean matches) {
        return Backend.object("giaTri", value, "kiemTra", String.valueOf(matches),
                "moTa", matches ? "Matches the subscriber" : "Does not match the subscriber");
    }

    /**
     * {"service-period": months, "salary": amount}: no credit before three months of service, one
     * salary until a year, two after; the monthly due limit is half a salary. The decision is
     * answered as Gandalf does, a JSON string in data.final_decision.
     */
    private void decide(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject table = decisionTables.get(params.get("table"));
        if (table == null) {
            Backend.sendJson(exchange, 404, Backend.object("message", "Decision table not found"));
            return;
        }
        JsonObject body = Backend.readJsonObject(exchange);
        String period = Backend.string(body, "service-period");
        String salaryValue = Backend.string(body, "salary");
        double salary;
        int months;
        try {
            salary = Double.parseDouble(salaryValue);
            months = Integer.parseInt(period);
        } catch (RuntimeException e) {
            Backend.sendJson(exchange, 400, Backend.object("message", "service-period and salary are required numbers"));
            return;
        }
        double creditLimit = months < MIN_SERVICE_MONTHS ? 0 : months < SENIOR_SERVICE_MONTHS ? salary : 2 * salary;
        double dueLimit = months < MIN_SERVICE_MONTHS ? 0 : salary / 2;
        String decision = Backend.GSON.toJson(Backend.object("creditLimit", creditLimit, "dueLimit", dueLimit));
        Backend.sendJson(exchange, 200, Backend.object("data", Backend.object("table", params.get("table"),
                "country", Backend.string(table, "country"), "final_decision", decision)));
    }
}
