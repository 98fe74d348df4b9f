package vn.velvatec.core.services;

import vn.velvatec.core.services.b2b.B2BApi;
import vn.velvatec.core.services.b2b.GandalfApi;
import vn.velvatec.core.services.mifos.MifosApi;
import vn.velvatec.core.services.mobile.gateway.MobileGatewayAPI;

/**
 * Entry point to the Retrofit clients. Each client is built on first use from the settings given
 * to ApiServiceConfig and kept until those settings are given again.
 */
public class ApiService {
    private static B2BApi b2BApi;
    private static GandalfApi gandalfApi;
    private static MifosApi mifosApi;
    private static MobileGatewayAPI mobileGatewayAPI;

    private ApiService() {
    }

    public static synchronized B2BApi getB2BApi() {
        if (b2BApi == null) {
            b2BApi = ApiServiceConfig.createB2BApi();
        }
        return b2BApi;
    }

    /**
     * Null while no Gandalf settings are known; it is tried again on the next call.
     */
    public static synchronized GandalfApi getGandalfApi() {
        if (gandalfApi == null) {
            gandalfApi = ApiServiceConfig.createGandalfApi();
        }
        return gandalfApi;
    }

    public static synchronized MifosApi getMifosApi() {
        if (mifosApi == null) {
            mifosApi = ApiServiceConfig.createMifosApi();
        }
        return mifosApi;
    }

    public static synchronized MobileGatewayAPI getMobileGatewayAPI() {
        if (mobileGatewayAPI == null) {
            mobileGatewayAPI = ApiServiceConfig.createMobileGatewayAPI();
        }
        return mobileGatewayAPI;
    }

    static synchronized void resetB2BApi() {
        b2BApi = null;
    }

    static synchronized void resetGandalfApi() {
        gandalfApi = null;
    }

    static synchronized void resetMifosApi() {
        mifosApi = null;
    }

    static synchronized void resetMobileGatewayAPI() {
        mobileGatewayAPI = null;
    }
}
