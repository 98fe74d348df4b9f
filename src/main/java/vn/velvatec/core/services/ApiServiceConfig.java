/*
 * Builds each Retrofit client on an OkHttp client with fixed timeouts, a header interceptor, an
 * optional logging interceptor and the Gson converter from Constants.GSON. Config methods store
 * settings in volatile fields and clear the cached client in ApiService. The synchronized
 * ApiService getters then call the create methods, which copy the fields into locals so one client
 * uses one snapshot. A create method throws IllegalStateException if its config was never set, but
 * Gandalf returns null when its settings are missing. configMagentoApi builds nothing.
 */
package vn.velvatec.core.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import vn.velvatec.core.models.magento.B2bGandalf;
import vn.velvatec.core.services.b2b.B2BApi;
import vn.velvatec.core.services.b2b.B2BApiConfig;
import vn.velvatec.core.services.b2b.GandalfApi;
import vn.velvatec.core.services.magento.MagentoApiConfig;
import vn.velvatec.core.services.mifos.MifosApi;
import vn.velvatec.core.services.mifos.MifosApiConfig;
import vn.velvatec.core.services.mobile.gateway.MobileGatewayAPI;
import vn.velvatec.core.services.mobile.gateway.MobileGatewayAPIConfig;
import vn.velvatec.core.utils.Constants;

/**
 * Keeps the settings of each backend and builds its Retrofit client from them. A config call
 * drops the client built from the previous settings, so the next ApiService getter builds a new
 * one with the current domain. Header values are read from the config on every request.
 */
public class ApiServiceConfig {
    private static final String TAG = ApiServiceConfig.class.getSimpleName();

    /**
     * Shared by all four clients through newClientBuilder, so changing a value here changes every
     * backend.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 30;
    private static final long READ_TIMEOUT_SECONDS = 60;
    private static final long WRITE_TIMEOUT_SECONDS = 60;

    /**
     * volatile so settings stored on one thread are seen by the thread that later builds the
     * client; the ApiService getters lock ApiService, not this class.
     */
    private static volatile B2BApiConfig b2bApiConfig;
    private static volatile MifosApiConfig mifosApiConfig;
    private static volatile MagentoApiConfig magentoApiConfig;
    private static volatile MobileGatewayAPIConfig mobileGatewayAPIConfig;
    /**
     * Only application contexts are stored, so these static fields never hold an Activity.
     */
    private static volatile Context magentoContext;
    private static volatile Context mobileGatewayContext;

    private ApiServiceConfig() {
    }

    /**
     * The B2B settings also carry the Gandalf settings, so both clients are rebuilt.
     */
    public static void configB2BApi(B2BApiConfig config) {
        // The field is set before the reset: in the other order, a getter running in between could
        // rebuild and cache a client from the old settings.
        b2bApiConfig = config;
        ApiService.resetB2BApi();
        ApiService.resetGandalfApi();
    }

    public static void configMifosApi(MifosApiConfig config) {
        mifosApiConfig = config;
        ApiService.resetMifosApi();
    }

    /**
     * Magento calls go through the app's own HTTP service; only the settings are kept here.
     */
    public static void configMagentoApi(MagentoApiConfig config, Context context) {
        magentoApiConfig = config;
        // A null context stays null here and nothing is reset.
        magentoContext = context != null ? context.getApplicationContext() : null;
    }

    public static void configMobileGateway(MobileGatewayAPIConfig config, Context context) {
        mobileGatewayAPIConfig = config;
        // The context may be null; it is handed as is to the config getters on each request.
        mobileGatewayContext = context != null ? context.getApplicationContext() : null;
        ApiService.resetMobileGatewayAPI();
    }

    static B2BApi createB2BApi() {
        // The interceptor keeps this local config even if the field is replaced later; a later
        // configB2BApi also clears the client, so the next getter builds a fresh one.
        final B2BApiConfig config = b2bApiConfig;
        if (config == null) {
            throw new IllegalStateException("B2B API is not configured");
        }
        OkHttpClient.Builder builder = newClientBuilder()
                .addInterceptor(chain -> {
                    // header() replaces any value of the same name, so these headers override the
                    // same names set by an endpoint declaration.
                    Request.Builder request = chain.request().newBuilder()
                            .header("Accept", "application/json");
                    // The token may be fetched over the network here, which is why it is read on
                    // the OkHttp thread and not when the client is built.
                    String authorization = config.getAuthorization();
                    if (!TextUtils.isEmpty(authorization)) {
                        // The config supplies the bare token and the prefix is added here: "abc"
                        // is sent as "Bearer abc". A null or empty token sends no Authorization
                        // header.
                        request.header("Authorization", "Bearer " + authorization);
                    }
                    String tenant = config.getTenant();
                    if (!TextUtils.isEmpty(tenant)) {
                        request.header("X-Tenant", tenant);
                    }
                    return chain.proceed(request.build());
                });
        addLogging(builder, config.getLoggingInterceptor());
        Log.d(TAG, "B2B API: " + config.getDomain());
        return buildRetrofit(config.getDomain(), builder.build(), config.getCallAdapterFactory())
                .create(B2BApi.class);
    }

    /**
     * Returns null while the client params that carry the Gandalf settings are not loaded.
     */
    static GandalfApi createGandalfApi() {
        final B2BApiConfig config = b2bApiConfig;
        if (config == null) {
            throw new IllegalStateException("B2B API is not configured");
        }
        // The Gandalf object is taken once, at build time; its values are read from that object on
        // each request, and a different object is picked up only after configB2BApi clears the
        // client.
        final B2bGandalf gandalf = config.getGandalf();
        if (gandalf == null || TextUtils.isEmpty(gandalf.getDomain())) {
            Log.d(TAG, "Gandalf API: no settings");
            return null;
        }
        OkHttpClient.Builder builder = newClientBuilder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder()
                            .header("Accept", "application/json");
                    // Both values are full header values given by the server settings.
                    if (!TextUtils.isEmpty(gandalf.getAuthorization())) {
                        request.header("Authorization", gandalf.getAuthorization());
                    }
                    if (!TextUtils.isEmpty(gandalf.getxApplication())) {
                        request.header("X-Application", gandalf.getxApplication());
                    }
                    return chain.proceed(request.build());
                });
        addLogging(builder, config.getLoggingInterceptor());
        Log.d(TAG, "Gandalf API: " + gandalf.getDomain());
        // Uses the Gandalf domain but the B2B logging interceptor and call adapter factory.
        return buildRetrofit(gandalf.getDomain(), builder.build(), config.getCallAdapterFactory())
                .create(GandalfApi.class);
    }

    static MifosApi createMifosApi() {
        final MifosApiConfig config = mifosApiConfig;
        if (config == null) {
            throw new IllegalStateException("Mifos API is not configured");
        }
        OkHttpClient.Builder builder = newClientBuilder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder()
                            .header("Accept", "application/json");
                    String authorization = config.getAuthorization();
                    if (!TextUtils.isEmpty(authorization)) {
                        // The config supplies only the credential part, and "Basic " is added
                        // here.
                        request.header("Authorization", "Basic " + authorization);
                    }
                    String countryCode = config.getCountryCode();
                    if (!TextUtils.isEmpty(countryCode)) {
                        // The country code is sent as the Fineract tenant id.
                        request.header("Fineract-Platform-TenantId", countryCode);
                    }
                    return chain.proceed(request.build());
                });
        addLogging(builder, config.getLoggingInterceptor());
        Log.d(TAG, "Mifos API: " + config.getDomain());
        return buildRetrofit(config.getDomain(), builder.build(), config.getCallAdapterFactory())
                .create(MifosApi.class);
    }

    static MobileGatewayAPI createMobileGatewayAPI() {
        final MobileGatewayAPIConfig config = mobileGatewayAPIConfig;
        final Context context = mobileGatewayContext;
        if (config == null) {
            throw new IllegalStateException("Mobile gateway API is not configured");
        }
        OkHttpClient.Builder builder = newClientBuilder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder()
                            .header("Accept", "application/json")
                            .header("transaction-id", UUID.randomUUID().toString().replaceAll("-", ""));
                    String authorization = config.getAuthorization(context);
                    if (!TextUtils.isEmpty(authorization)) {
                        request.header("Authorization", "Bearer " + authorization);
                    }
                    // The MOVI account id comes first; the old member id is the fallback.
                    String customerId = config.getCustomerId(context);
                    if (TextUtils.isEmpty(customerId)) {
                        // Falls back to the config's no-argument getter when the context-based id
                        // is null or empty.
                        customerId = config.getCustomerId();
                    }
                    // setHeader skips null or empty values, so a missing value leaves the header
                    // out instead of sending it empty.
                    setHeader(request, "customer-id", customerId);
                    setHeader(request, "GUID", config.getGUID(context));
                    setHeader(request, "session-id", config.getSessionId(context));
                    setHeader(request, "device-info", config.getDeviceInfo(context));
                    setHeader(request, "app-version", config.getAppVersion());
                    setHeader(request, "App-Type", config.getAppType());
                    setHeader(request, "platform-type", config.getPlatformType());
                    return chain.proceed(request.build());
                });
        addLogging(builder, config.getLoggingInterceptor());
        Log.d(TAG, "Mobile gateway API: " + config.getDomain());
        return buildRetrofit(config.getDomain(), builder.build(), config.getCallAdapterFactory())
                .create(MobileGatewayAPI.class);
    }

    private static OkHttpClient.Builder newClientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Added after the header interceptor, so the logged request shows the headers.
     */
    private static void addLogging(OkHttpClient.Builder builder, Interceptor loggingInterceptor) {
        if (loggingInterceptor != null) {
            builder.addInterceptor(loggingInterceptor);
        }
    }

    private static void setHeader(Request.Builder request, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            request.header(name, value);
        }
    }

    /**
     * Without a call adapter factory from the config, errors reach the caller unmapped.
     */
    private static Retrofit buildRetrofit(String domain, OkHttpClient client, CallAdapter.Factory callAdapterFactory) {
        // Every client parses with the same Constants.GSON instance.
        return new Retrofit.Builder()
                .baseUrl(toBaseUrl(domain))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Constants.GSON))
                .addCallAdapterFactory(callAdapterFactory != null ? callAdapterFactory : RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Retrofit resolves the relative endpoint paths against the base URL only when it ends in a
     * slash.
     */
    private static String toBaseUrl(String domain) {
        if (TextUtils.isEmpty(domain)) {
            // The exception passes out through the ApiService getter, nothing is cached, and the
            // next call tries to build again.
            throw new IllegalStateException("No domain configured");
        }
        String url = domain.trim();
        // Only whitespace is trimmed: a domain "d/v1" becomes "d/v1/", while "d/v1/" is kept as it
        // is.
        return url.endsWith("/") ? url : url + "/";
    }
}
