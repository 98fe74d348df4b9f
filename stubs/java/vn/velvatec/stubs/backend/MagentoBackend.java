// Stand-in for the company's Magento shop REST API (under "rest/"), with its integration (admin)
// token, countries (websites), store views and configuration variables.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * "V1/integration/admin/token" takes {"username", "password"} of an integration account and
 * answers the token as a JSON string; every other call needs it as "Authorization: Bearer TOKEN"
 * and is answered HTTP 401 {"message": ...} without. Errors are {"message": ...} with the HTTP
 * status, as Magento sends them.
 *
 * The routes of further calls are added to {@link #routes}.
 */
public final class MagentoBackend extends Backend {
    static final String PREFIX = "/rest/";
    static final long TOKEN_LIFETIME_MS = 4 * 60 * 60 * 1000L;

    final Routes routes = new Routes();

    /** Admin token to its expiry time. */
    private final Map<String, Long> adminTokens = new HashMap<>();
    /** Configuration variables by code: what "icare/variable/search_by_code" finds. */
    private final Map<String, String> variables = new HashMap<>();

    MagentoBackend(ServerConfig config) {
        super(config);
        variables.put("mobile_client_params", GSON.toJson(config.clientParams));
        routes.add("GET", "V1/store/websites", (exchange, params) -> sendJson(exchange, 200, config.websites.deepCopy()));
        routes.add("GET", "icare/store/storeViews", (exchange, params) -> sendJson(exchange, 200, config.stores.deepCopy()));
        routes.add("POST", "icare/variable/search_by_code", this::searchVariableByCode);
    }

    @Override
    boolean handles(String path) {
        return path.startsWith(PREFIX);
    }

    @Override
    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        String relative = path.substring(PREFIX.length());
        if (relative.equals("V1/integration/admin/token")) {
            adminToken(exchange);
            return;
        }
        String token = bearerToken(exchange);
        Long expiresAt = token != null ? adminTokens.get(token) : null;
        if (expiresAt == null || System.currentTimeMillis() > expiresAt) {
            JsonObject body = object("message", "The consumer isn't authorized to access %resources.");
            body.add("parameters", object("resources", relative));
            sendJson(exchange, 401, body);
            return;
        }
        if (!routes.dispatch(exchange, relative)) {
            sendJson(exchange, 404, object("message", "Request does not match any route."));
        }
    }

    private void adminToken(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendJson(exchange, 405, object("message", "Method not allowed"));
            return;
        }
        JsonObject body = readJsonObject(exchange);
        String username = string(body, "username");
        String password = string(body, "password");
        if (username == null || password == null || !password.equals(config.magentoAdmins.get(username))) {
            sendJson(exchange, 401, object("message",
                    "The account sign-in was incorrect or your account is disabled temporarily. Please wait and try again later."));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        adminTokens.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        sendJson(exchange, 200, new JsonPrimitive(token));
    }

    /** Sets a configuration variable, as the back office does. */
    synchronized void putVariable(String code, String value) {
        variables.put(code, value);
    }

    /** Ends every admin token, so the next call is answered HTTP 401. */
    public synchronized void expireTokens() {
        adminTokens.replaceAll((token, expiresAt) -> 0L);
    }

    private void searchVariableByCode(HttpExchange exchange, Map<String, String> params) throws IOException {
        String code = string(readJsonObject(exchange), "code");
        JsonArray found = new JsonArray();
        if (code != null && variables.containsKey(code)) {
            found.add(object("code", code, "name", code, "plain_value", variables.get(code), "html_value", variables.get(code)));
        }
        sendJson(exchange, 200, found);
    }
}
