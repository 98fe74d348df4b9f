// Stand-in for the company's servers (mobile gateway, B2B with Gandalf, Magento, Mifos) and the
// outside vendors the app calls (reCAPTCHA, FPT eKYC): one in-process HTTP server on the loopback
// interface that does their work on in-memory state.
package vn.velvatec.stubs.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started by tests and by the start command: {@link #start()} returns the base URL
 * ("http://127.0.0.1:PORT/", an ephemeral port), and the app is pointed at it by its setting, the
 * system property "movi.backend.url" = that URL, which replaces the hosts of its environment.
 *
 * Each backend answers at the paths of its real host: the mobile gateway at
 * "api/v1/core/transaction-action", Magento under "rest/", reCAPTCHA at
 * "recaptcha/api/siteverify", FPT under "api/public/all/"; B2B ("b2b/"), Gandalf ("gandalf/") and
 * Mifos ("mifos/") are found through the client params this server hands out.
 *
 * The server starts with its own configuration only (see ServerConfig). Customers exist once
 * registered, through the gateway's calls or {@link #registerCustomer}, which takes the same path.
 */
public final class BackendServer {
    private static BackendServer running;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;
    private final MobileGatewayBackend mobileGateway;
    private final B2BBackend b2b;
    private final MagentoBackend magento;
    private final MifosBackend mifos;
    private final VendorBackend vendor;
    private final List<Backend> backends;
    /** Serves the document downloads ("documents/...") and the pictures ("media/..."), which no backend prefix covers; EkycCalls the uploaded documents ("ekyc/documents/...", "b2b/assets/..."). */
    private final SupportCalls support;
    /** Serves the e-MOVI forms of approved registrations ("forms/e-movi/<form id>.pdf"). */
    private final AccountCalls account;
    /** HTTP status every company server answers with while under maintenance; 0 when serving. */
    private volatile int maintenanceStatus;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        ServerConfig config = new ServerConfig(url);
        mobileGateway = new MobileGatewayBackend(config);
        b2b = new B2BBackend(config);
        magento = new MagentoBackend(config);
        mifos = new MifosBackend(config);
        vendor = new VendorBackend(config);
        backends = Arrays.asList(mobileGateway, b2b, magento, mifos, vendor);
        // each area's calls, on the same backends
        account = new AccountCalls(config, mobileGateway, b2b, magento, mifos);
        new EkycCalls(config, mobileGateway, b2b, magento, mifos).addVendorCalls(vendor);
        new ICareMemberCalls(config, mobileGateway, b2b, magento, mifos);
        new FinanceCalls(config, mobileGateway, b2b, magento, mifos);
        new ShopCalls(config, mobileGateway, b2b, magento, mifos);
        support = new SupportCalls(config, mobileGateway, b2b, magento, mifos);
        new StartCalls(config, mobileGateway, b2b, magento, mifos);
        new CoreCalls(config, mobileGateway, b2b, magento, mifos, vendor);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
    }

    /**
     * Starts a new server with empty state (stopping one that runs) and returns its base URL.
     */
    public static synchronized String start() {
        stop();
        try {
            running = new BackendServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running.url;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The base URL of the running server. */
    public static synchronized String url() {
        return current().url;
    }

    private static synchronized BackendServer current() {
        if (running == null) {
            throw new IllegalStateException("BackendServer is not started");
        }
        return running;
    }

    public static MobileGatewayBackend mobileGateway() {
        return current().mobileGateway;
    }

    public static B2BBackend b2b() {
        return current().b2b;
    }

    public static MagentoBackend magento() {
        return current().magento;
    }

    public static MifosBackend mifos() {
        return current().mifos;
    }

    public static VendorBackend vendor() {
        return current().vendor;
    }

    /**
     * The last OTP sent by SMS to this phone number, or to the customer with this social id.
     */
    public static String lastOtp(String phoneOrSocialId) {
        return mobileGateway().lastOtp(phoneOrSocialId);
    }

    /**
     * Registers a customer the way a finished onboarding does and, when a password is given, sets
     * it with the registration's token the way CUSTOMER_RESET_PASS does. Returns the onboarding
     * answer: transaction_id, formId, formType, birth_date, customer_id, social_id, phone.
     */
    public static JsonObject registerCustomer(String socialId, String phone, String password,
                                              String fullName, String birthDate, String organizationId) {
        MobileGatewayBackend gateway = mobileGateway();
        synchronized (gateway) {
            JsonObject registration = gateway.register(socialId, phone, fullName, birthDate, organizationId);
            if (password != null) {
                gateway.resetPassword(registration.get("transaction_id").getAsString(), password);
            }
            return registration;
        }
    }

    public static JsonObject registerCustomer(String socialId, String phone, String password) {
        return registerCustomer(socialId, phone, password, "Customer " + socialId, "1990-01-01", "7001");
    }

    /**
     * The back office's decision on an onboarding form ("approved", "awaiting_more_info",
     * "rejected"); detail holds the rework reasons or the rejection and may be null.
     */
    public static void setFormState(String formId, String state, JsonObject detail) {
        mobileGateway().setFormState(formId, state, detail);
    }

    /** The helpdesk's staff close a ticket. */
    public static void closeTicket(long ticketId) {
        current().support.closeTicket(ticketId);
    }

    /** Ends every sign-in and access token, so the next authorized call is answered HTTP 401. */
    public static void expireTokens() {
        mobileGateway().expireTokens();
        b2b().expireTokens();
        magento().expireTokens();
    }

    /**
     * Puts the company's servers (not the vendors) under maintenance: every call is answered with
     * this HTTP status (426 or 503, as the servers send it) until it is set back to 0.
     */
    public static void setMaintenance(int httpStatus) {
        current().maintenanceStatus = httpStatus;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.startsWith("/documents/")) {
                support.serveDocument(exchange, path.substring("/documents/".length()));
                return;
            }
            if (path.startsWith("/forms/e-movi/")) {
                account.serveMoviForm(exchange, path.substring("/forms/e-movi/".length()));
                return;
            }
            if (path.startsWith("/ekyc/documents/") || path.startsWith("/b2b/assets/")) {
                EkycCalls.current().serveDocument(exchange, path.substring(1));
                return;
            }
            if (path.startsWith("/media/")) {
                support.serveMedia(exchange, path.substring("/media/".length()));
                return;
            }
            for (Backend backend : backends) {
                if (backend.handles(path)) {
                    if (maintenanceStatus != 0 && backend != vendor) {
                        Backend.sendJson(exchange, maintenanceStatus, Backend.object("message",
                                "The system is under maintenance, please try again later"));
                        return;
                    }
                    backend.handle(exchange, path);
                    return;
                }
            }
            Backend.sendJson(exchange, 404, Backend.object("message", "No backend serves " + path));
        } catch (RuntimeException | IOException e) {
            try {
                Backend.sendJson(exchange, 500, Backend.object("message", "Internal server error: " + e));
            } catch (IOException | RuntimeException alreadyAnswered) {
                exchange.close();
            }
        }
    }
}
