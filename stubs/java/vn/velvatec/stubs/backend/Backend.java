// Part of the stand-in for the company's servers (see BackendServer): what every backend shares.
package vn.velvatec.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One backend of the server: it answers the requests whose path starts with its prefix. The
 * server hands each request to exactly one backend, and a backend handles one request at a time
 * (handle is synchronized), so its in-memory state needs no further locking.
 */
abstract class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    protected final ServerConfig config;

    Backend(ServerConfig config) {
        this.config = config;
    }

    /**
     * The path of the request with the backend's prefix already matched by the server.
     */
    abstract boolean handles(String path);

    abstract void handle(HttpExchange exchange, String path) throws IOException;

    // ---------------------------------------------------------------------------------------
    // routes of REST backends

    interface Route {
        void handle(HttpExchange exchange, Map<String, String> params) throws IOException;
    }

    /**
     * Method and path templates such as "api/v3/customers/{org_id}/members/{id}", matched against
     * the path after the backend's prefix (a trailing "/" is ignored).
     */
    static final class Routes {
        private final List<String> methods = new ArrayList<>();
        private final List<Pattern> patterns = new ArrayList<>();
        private final List<List<String>> names = new ArrayList<>();
        private final List<Route> routes = new ArrayList<>();

        void add(String method, String template, Route route) {
            List<String> params = new ArrayList<>();
            StringBuilder regex = new StringBuilder();
            Matcher matcher = Pattern.compile("\\{([^}]+)}").matcher(template);
            int last = 0;
            while (matcher.find()) {
                regex.append(Pattern.quote(template.substring(last, matcher.start()))).append("([^/]+)");
                params.add(matcher.group(1));
                last = matcher.end();
            }
            regex.append(Pattern.quote(template.substring(last))).append("/?");
            methods.add(method);
            patterns.add(Pattern.compile(regex.toString()));
            names.add(params);
            routes.add(route);
        }

        /**
         * Runs the matching route. False when none matches; a path that matches with another
         * method is answered 405.
         */
        boolean dispatch(HttpExchange exchange, String path) throws IOException {
            boolean pathMatched = false;
            for (int i = 0; i < routes.size(); i++) {
                Matcher matcher = patterns.get(i).matcher(path);
                if (!matcher.matches()) {
                    continue;
                }
                pathMatched = true;
                if (!methods.get(i).equalsIgnoreCase(exchange.getRequestMethod())) {
                    continue;
                }
                Map<String, String> params = new LinkedHashMap<>();
                for (int g = 0; g < names.get(i).size(); g++) {
                    params.put(names.get(i).get(g), matcher.group(g + 1));
                }
                routes.get(i).handle(exchange, params);
                return true;
            }
            if (pathMatched) {
                sendJson(exchange, 405, object("message", "Method not allowed"));
                return true;
            }
            return false;
        }

        /** Puts route in place of the one a call of this method and path reaches; returns that one, or null. */
        Route replace(String method, String path, Route route) {
            for (int i = 0; i < routes.size(); i++) {
                if (methods.get(i).equalsIgnoreCase(method) && patterns.get(i).matcher(path).matches()) {
                    return routes.set(i, route);
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // request helpers

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * The body as a JSON object, or null when it is empty or not an object.
     */
    static JsonObject readJsonObject(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        if (body.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Query string or form body parameters (application/x-www-form-urlencoded).
     */
    static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException e) {
                values.put(name, value);
            }
        }
        return values;
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parseForm(exchange.getRequestURI().getRawQuery());
    }

    /**
     * The token of an "Authorization: Bearer ..." header, or null.
     */
    static String bearerToken(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = authorization.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    static String string(JsonObject object, String name) {
        if (object == null) {
            return null;
        }
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    // ---------------------------------------------------------------------------------------
    // response helpers

    static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static JsonObject object(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            object.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
        }
        return object;
    }
}
