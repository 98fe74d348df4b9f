// Stand-in for the outside vendors the app calls: Google reCAPTCHA's token verification and the
// FPT eKYC API (under "api/public/all/"). They cannot be rebuilt; this answers from what it is sent.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * reCAPTCHA ("recaptcha/api/siteverify", form fields secret, response, remoteip): a response token
 * made by the app's reCAPTCHA stand-in ("recaptcha-...") is accepted once; an empty, unknown or
 * reused one is refused with Google's error codes. The answer always carries "challenge_ts" and
 * "apk_package_name", as Google's does.
 *
 * FPT eKYC routes are added to {@link #fptRoutes}; until then its calls are answered 404.
 */
public final class VendorBackend extends Backend {
    static final String RECAPTCHA_PATH = "/recaptcha/api/siteverify";
    static final String FPT_PREFIX = "/api/public/all/";
    /** How the app's reCAPTCHA stand-in (member.utils.ReCaptchaVerification) makes its tokens. */
    static final String TOKEN_PREFIX = "recaptcha-";
    static final String APP_PACKAGE = "vn.velvatec.member";

    final Routes fptRoutes = new Routes();

    private final Set<String> verifiedTokens = new HashSet<>();

    VendorBackend(ServerConfig config) {
        super(config);
    }

    @Override
    boolean handles(String path) {
        return path.equals(RECAPTCHA_PATH) || path.startsWith(FPT_PREFIX);
    }

    @Override
    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        if (path.equals(RECAPTCHA_PATH)) {
            siteVerify(exchange);
        } else if (!fptRoutes.dispatch(exchange, path.substring(FPT_PREFIX.length()))) {
            sendJson(exchange, 404, object("status", 404, "message", "Not found"));
        }
    }

    private void siteVerify(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            sendJson(exchange, 405, object("message", "Method not allowed"));
            return;
        }
        Map<String, String> form = parseForm(readBody(exchange));
        String secret = form.get("secret");
        String response = form.get("response");
        JsonArray errors = new JsonArray();
        if (isEmpty(secret)) {
            errors.add("missing-input-secret");
        }
        if (isEmpty(response)) {
            errors.add("missing-input-response");
        } else if (!response.startsWith(TOKEN_PREFIX)) {
            errors.add("invalid-input-response");
        } else if (verifiedTokens.contains(response)) {
            errors.add("timeout-or-duplicate");
        }
        boolean success = errors.size() == 0;
        if (success) {
            verifiedTokens.add(response);
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject answer = object("success", success, "challenge_ts", iso.format(new Date()), "apk_package_name", APP_PACKAGE);
        if (!success) {
            answer.add("error-codes", errors);
        }
        sendJson(exchange, 200, answer);
    }
}
