/*
 * Lists what an implementer must supply: a domain, header values, some of them read through an
 * Android Context, a logging interceptor and a Retrofit call adapter factory.
 */
package vn.velvatec.core.services.magento;

import android.content.Context;

import okhttp3.Interceptor;

import retrofit2.CallAdapter;

public interface MagentoApiConfig {
    String getDomain();

    String getAuthorization(Context context);

    String getGUID(Context context);

    String getDeviceId(Context context);

    String getAppType();

    String getPlatformType();

    String getTransactionId();

    String getICareToken();

    Interceptor getLoggingInterceptor();

    CallAdapter.Factory getCallAdapterFactory();
}
