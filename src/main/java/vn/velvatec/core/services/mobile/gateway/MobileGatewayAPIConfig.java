/*
 * Lists what a gateway client needs: the domain, identity, session and device values read through
 * a Context, and app, platform and version descriptors. It also asks for an interceptor and a call
 * adapter factory. getCustomerId comes in two overloads, with and without a Context.
 */
package vn.velvatec.core.services.mobile.gateway;

import android.content.Context;

import okhttp3.Interceptor;

import retrofit2.CallAdapter;

public interface MobileGatewayAPIConfig {
    String getDomain();

    String getAuthorization(Context context);

    String getGUID(Context context);

    String getPlatformType();

    String getAppType();

    String getAppVersion();

    String getCustomerId();

    String getCustomerId(Context context);

    String getSessionId(Context context);

    String getDeviceInfo(Context context);

    Interceptor getLoggingInterceptor();

    CallAdapter.Factory getCallAdapterFactory();
}
