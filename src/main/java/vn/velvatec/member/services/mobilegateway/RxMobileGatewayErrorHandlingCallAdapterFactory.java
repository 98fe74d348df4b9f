package vn.velvatec.member.services.mobilegateway;

import android.content.Context;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

import vn.velvatec.core.services.retrofit.RetrofitException;

/**
 * RxJava call adapter for the mobile gateway client whose Observables fail with the
 * RetrofitException that MobileGatewayException makes of a transport or HTTP error. A reply with
 * a gateway error code is still a reply: the services read its errorCode themselves, and some of
 * them hand codes such as "88" to the caller as a result.
 */
public class RxMobileGatewayErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private static final String TAG = RxMobileGatewayErrorHandlingCallAdapterFactory.class.getSimpleName();

    private final RxJavaCallAdapterFactory original;
    private final Context context;

    private RxMobileGatewayErrorHandlingCallAdapterFactory(Context context) {
        this.original = RxJavaCallAdapterFactory.create();
        this.context = context;
    }

    public static CallAdapter.Factory create(Context context) {
        return new RxMobileGatewayErrorHandlingCallAdapterFactory(context);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<?, ?> adapter = original.get(returnType, annotations, retrofit);
        if (adapter == null) {
            return null;
        }
        return new RxCallAdapterWrapper<>(context, retrofit, adapter);
    }

    private static class RxCallAdapterWrapper<R> implements CallAdapter<R, Object> {
        private final Context context;
        private final Retrofit retrofit;
        private final CallAdapter<R, ?> wrapped;

        @SuppressWarnings("unchecked")
        RxCallAdapterWrapper(Context context, Retrofit retrofit, CallAdapter<?, ?> wrapped) {
            this.context = context;
            this.retrofit = retrofit;
            this.wrapped = (CallAdapter<R, ?>) wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        /**
         * Only Observables are mapped; the gateway endpoint returns nothing else.
         */
        @Override
        public Object adapt(Call<R> call) {
            Object adapted = wrapped.adapt(call);
            if (adapted instanceof Observable) {
                return ((Observable<?>) adapted).onErrorResumeNext(throwable -> Observable.error(asRetrofitException(throwable)));
            }
            return adapted;
        }

        /**
         * For 401 and 426 MobileGatewayException shows the session or maintenance dialog and gives
         * no exception; the original error is passed on then, so the caller's error path still
         * runs (hides its progress).
         */
        private Throwable asRetrofitException(Throwable throwable) {
            RetrofitException exception = MobileGatewayException.asRetrofitException(context, retrofit, throwable);
            if (exception == null) {
                Log.d(TAG, "No mapped exception for: " + throwable.getMessage());
                return throwable;
            }
            return exception;
        }
    }
}
