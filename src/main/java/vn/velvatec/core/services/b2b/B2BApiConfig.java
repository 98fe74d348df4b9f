/*
 * Supplies the settings a B2B client reads: domain, tenant, authorization, logging interceptor,
 * Gandalf settings and a Retrofit call adapter factory.
 */
package vn.velvatec.core.services.b2b;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;

import vn.velvatec.core.models.magento.B2bGandalf;

public interface B2BApiConfig {
    String getDomain();

    String getTenant();

    String getAuthorization();

    HttpLoggingInterceptor getLoggingInterceptor();

    B2bGandalf getGandalf();

    CallAdapter.Factory getCallAdapterFactory();
}
