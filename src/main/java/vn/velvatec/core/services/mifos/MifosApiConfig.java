/*
 * Lists the domain, country code, authorization value, logging interceptor and call adapter
 * factory that an implementer must supply.
 */
package vn.velvatec.core.services.mifos;

import okhttp3.Interceptor;

import retrofit2.CallAdapter;

public interface MifosApiConfig {
    String getDomain();

    String getCountryCode();

    String getAuthorization();

    Interceptor getLoggingInterceptor();

    CallAdapter.Factory getCallAdapterFactory();
}
