package vn.velvatec.member.services.mobilegateway;

import android.content.Context;

import retrofit2.CallAdapter;

import vn.velvatec.core.services.retrofit.RxErrorHandlingCallAdapterFactory;

/**
 * RxJava call adapter for the mobile gateway client whose Observables fail with the
 * RetrofitException that MobileGatewayException makes of a transport or HTTP error. A reply with
 * a gateway error code is still a reply: the services read its errorCode themselves, and some of
 * them hand codes such as "88" to the caller as a result. For 401 and 426 MobileGatewayException
 * shows the session or maintenance dialog and the original error is passed on.
 */
public class RxMobileGatewayErrorHandlingCallAdapterFactory {

    private RxMobileGatewayErrorHandlingCallAdapterFactory() {
    }

    public static CallAdapter.Factory create(Context context) {
        return new RxErrorHandlingCallAdapterFactory((retrofit, throwable) ->
                MobileGatewayException.asRetrofitException(context, retrofit, throwable));
    }
}
