package vn.velvatec.core.services.retrofit;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;

/**
 * RxJava call adapter whose Observables fail with the RetrofitException that the client's mapping
 * makes of the error (B2BException, MifosException, MobileGatewayException). Where the mapping
 * gives no exception (401 and 426) the original error is passed on, so the caller's error path
 * still runs (hides its progress).
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private static final String TAG = RxErrorHandlingCallAdapterFactory.class.getSimpleName();

    /** Makes the client's exception of a failure, or null to pass the failure on as it is. */
    public interface Mapping {
        RetrofitException asRetrofitException(Retrofit retrofit, Throwable throwable);
    }

    private final RxJavaCallAdapterFactory original = RxJavaCallAdapterFactory.create();
    private final Mapping mapping;

    public RxErrorHandlingCallAdapterFactory(Mapping mapping) {
        this.mapping = mapping;
    }

    /**
     * Only Observables are mapped; the clients' endpoints return nothing else.
     */
    @Override
    @SuppressWarnings("unchecked")
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        final CallAdapter<Object, ?> wrapped = (CallAdapter<Object, ?>) original.get(returnType, annotations, retrofit);
        if (wrapped == null) {
            return null;
        }
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return wrapped.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                Object adapted = wrapped.adapt(call);
                if (adapted instanceof Observable) {
                    return ((Observable<?>) adapted).onErrorResumeNext(throwable -> {
                        RetrofitException exception = mapping.asRetrofitException(retrofit, throwable);
                        if (exception == null) {
                            Log.d(TAG, "No mapped exception for: " + throwable.getMessage());
                            return Observable.error(throwable);
                        }
                        return Observable.error(exception);
                    });
                }
                return adapted;
            }
        };
    }
}
