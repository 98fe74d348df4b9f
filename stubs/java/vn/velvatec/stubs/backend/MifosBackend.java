// Stand-in for the company's Mifos (Apache Fineract) core-banking API, under "mifos/".
package vn.velvatec.stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Every call needs "Authorization: Basic ..." of the Mifos account in the client params and a
 * "Fineract-Platform-TenantId" header. Errors are Fineract's {"developerMessage",
 * "httpStatusCode", "defaultUserMessage"}. The start and account jobs make no Mifos call; the
 * routes of the finance calls are added to {@link #routes}.
 */
public final class MifosBackend extends Backend {
    static final String PREFIX = "/mifos/";

    final Routes routes = new Routes();

    MifosBackend(ServerConfig config) {
        super(config);
    }

    @Override
    boolean handles(String path) {
        return path.startsWith(PREFIX);
    }

    @Override
    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (config.mifosUsername + ":" + config.mifosPassword).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendError(exchange, 401, "Invalid authentication details were passed in api request.", "Unauthenticated. Please login.");
            return;
        }
        if (isEmpty(exchange.getRequestHeaders().getFirst("Fineract-Platform-TenantId"))) {
            sendError(exchange, 400, "No tenant identifier found: Add request header of 'Fineract-Platform-TenantId'.",
                    "No tenant identifier found.");
            return;
        }
        if (!routes.dispatch(exchange, path.substring(PREFIX.length()))) {
            sendError(exchange, 404, "The requested resource is not available.", "The requested resource is not available.");
        }
    }

    static void sendError(HttpExchange exchange, int status, String developerMessage, String userMessage) throws IOException {
        sendJson(exchange, status, object("developerMessage", developerMessage, "httpStatusCode", String.valueOf(status),
                "defaultUserMessage", userMessage));
    }
}
