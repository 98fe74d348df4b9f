// Stand-in for the company's B2B API (under "b2b/", with its OAuth token request) and its
// Gandalf decision tables (under "gandalf/"), holding the iCare members in memory.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * B2B answers {"code": 200, "message": ..., "data": ...}; errors carry the HTTP status, the same
 * "code" and {"errors": {"message": ...}}. Every "api/v3/..." call needs
 * "Authorization: Bearer TOKEN" from "oauth/v2/token", which takes the OAuth client and account
 * of a tenant from the client params (grant_type=password, as query or form parameters).
 * Gandalf calls need the X-Application and Authorization values of the client params.
 *
 * The routes of further calls are added to {@link #routes} / {@link #gandalfRoutes}.
 */
public final class B2BBackend extends Backend {
    static final String PREFIX = "/b2b/";
    static final String GANDALF_PREFIX = "/gandalf/";
    static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    final Routes routes = new Routes();
    final Routes gandalfRoutes = new Routes();

    /** Access token to its expiry time. */
    private final Map<String, Long> accessTokens = new HashMap<>();
    /** iCare members by organization id and member id ("org/icm"). */
    private final Map<String, JsonObject> members = new LinkedHashMap<>();
    /** The text of the last SMS sent to each phone number ("sms/generate-send"). */
    private final Map<String, String> smsOutbox = new HashMap<>();

    B2BBackend(ServerConfig config) {
        super(config);
        routes.add("GET", "api/v3/customers/{org_id}/icare-member/magento/{icm_id}", this::getICareMember);
    }

    @Override
    boolean handles(String path) {
        return path.startsWith(PREFIX) || path.startsWith(GANDALF_PREFIX);
    }

    @Override
    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith(GANDALF_PREFIX)) {
            handleGandalf(exchange, path.substring(GANDALF_PREFIX.length()));
            return;
        }
        String relative = path.substring(PREFIX.length());
        if (relative.equals("oauth/v2/token")) {
            token(exchange);
            return;
        }
        if (!isValid(bearerToken(exchange))) {
            sendJson(exchange, 401, object("error", "invalid_grant", "error_description", "The access token provided is invalid or has expired."));
            return;
        }
        if (!routes.dispatch(exchange, relative)) {
            sendError(exchange, 404, "No route found for " + exchange.getRequestMethod() + " /" + relative);
        }
    }

    static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = object("code", status, "message", message, "data", JsonNull.INSTANCE);
        body.add("errors", object("message", message));
        sendJson(exchange, status, body);
    }

    static void sendData(HttpExchange exchange, Object data) throws IOException {
        sendJson(exchange, 200, object("code", 200, "message", "Success", "data", data));
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            params.putAll(parseForm(readBody(exchange)));
        }
        if (!"password".equals(params.get("grant_type"))) {
            sendJson(exchange, 400, object("error", "unsupported_grant_type", "error_description", "Only grant_type=password is supported"));
            return;
        }
        JsonObject client = null;
        for (JsonObject candidate : config.b2bClients) {
            if (candidate.get("clientId").getAsString().equals(params.get("client_id"))) {
                client = candidate;
            }
        }
        if (client == null || !client.get("client_secret").getAsString().equals(params.get("client_secret"))) {
            sendJson(exchange, 400, object("error", "invalid_client", "error_description", "The client credentials are invalid"));
            return;
        }
        if (!client.get("username").getAsString().equals(params.get("username"))
                || !client.get("password").getAsString().equals(params.get("password"))) {
            sendJson(exchange, 400, object("error", "invalid_grant", "error_description", "Invalid username and password combination"));
            return;
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(accessToken, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        sendJson(exchange, 200, object("access_token", accessToken, "expires_in", TOKEN_LIFETIME_MS / 1000,
                "token_type", "bearer", "scope", JsonNull.INSTANCE));
    }

    private boolean isValid(String accessToken) {
        Long expiresAt = accessToken != null ? accessTokens.get(accessToken) : null;
        return expiresAt != null && System.currentTimeMillis() <= expiresAt;
    }

    /** Ends every access token, so the next call is answered HTTP 401. */
    public synchronized void expireTokens() {
        accessTokens.replaceAll((token, expiresAt) -> 0L);
    }

    private void getICareMember(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject member = members.get(params.get("org_id") + "/" + params.get("icm_id"));
        if (member == null) {
            sendError(exchange, 404, "iCare member not found");
            return;
        }
        sendData(exchange, member.deepCopy());
    }

    /** Where the calls that create or change an iCare member keep it; a new member is dated now. */
    synchronized void saveICareMember(long organizationId, long memberId, JsonObject member) {
        JsonObject previous = members.get(organizationId + "/" + memberId);
        // The record names the customer it is kept under, as the B2B API answers it.
        if (!member.has("customer_id")) {
            member.addProperty("customer_id", memberId);
        }
        if (!member.has("created_at")) {
            member.addProperty("created_at", previous != null && previous.has("created_at") ? previous.get("created_at").getAsString()
                    : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        }
        members.put(organizationId + "/" + memberId, member);
    }

    /** The key ("org/customer") of the member with this iCare member id ("id"), or null. */
    synchronized String keyOfICareMemberId(long organizationId, long icmId) {
        for (Map.Entry<String, JsonObject> entry : members.entrySet()) {
            JsonObject member = entry.getValue();
            if (entry.getKey().startsWith(organizationId + "/") && member.has("id") && member.get("id").getAsLong() == icmId) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Copies of all iCare members. */
    synchronized java.util.List<JsonObject> allICareMembers() {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        members.values().forEach(member -> all.add(member.deepCopy()));
        return all;
    }

    synchronized void putICareMember(String key, JsonObject member) {
        members.put(key, member);
    }

    synchronized JsonObject findICareMember(long organizationId, long memberId) {
        JsonObject member = members.get(organizationId + "/" + memberId);
        return member != null ? member.deepCopy() : null;
    }

    synchronized void sendSms(String phone, String text) {
        smsOutbox.put(phone, text);
    }

    /** The text of the last SMS the B2B API sent to this phone number, or null. */
    public synchronized String lastSms(String phone) {
        return smsOutbox.get(phone);
    }

    private void handleGandalf(HttpExchange exchange, String relative) throws IOException {
        if (!config.gandalfApplication.equals(exchange.getRequestHeaders().getFirst("X-Application"))
                || !config.gandalfAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendJson(exchange, 401, object("message", "Invalid application credentials"));
            return;
        }
        if (!gandalfRoutes.dispatch(exchange, relative)) {
            sendJson(exchange, 404, object("message", "Decision table not found"));
        }
    }
}
