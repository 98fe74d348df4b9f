package vn.velvatec.member.services.b2b;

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
 * RxJava call adapter for the B2B client whose Observables fail with the RetrofitException that
 * B2BException makes of the error, so callers can show its message.
 */
public class RxB2BErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    private static final String TAG = RxB2BErrorHandlingCallAdapterFactory.class.getSimpleName();

    private final RxJavaCallAdapterFactory original;
    private final Context context;

    private RxB2BErrorHandlingCallAdapterFactory(Context context) {
        this.original = RxJavaCallAdapterFactory.create();
        this.context = context;
    }

    public static CallAdapter.Factory create(Context context) {
        return new RxB2BErrorHandlingCallAdapterFactory(context);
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
         * Only Observables are mapped; the B2B endpoints return nothing else.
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
         * B2BException gives no exception for 401 and 426; the original error is passed on then,
         * so the caller's error path still runs.
         */
        private Throwable asRetrofitException(Throwable throwable) {
            RetrofitException exception = B2BException.asRetrofitException(context, retrofit, throwable);
            if (exception == null) {
                Log.d(TAG, "No mapped exception for: " + throwable.getMessage());
                return throwable;
            }
            return exception;
        }
    }
}
