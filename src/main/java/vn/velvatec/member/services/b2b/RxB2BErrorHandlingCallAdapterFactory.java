package vn.velvatec.member.services.b2b;

import android.content.Context;

import retrofit2.CallAdapter;
import retrofit2.HttpException;

import vn.velvatec.core.services.retrofit.RxErrorHandlingCallAdapterFactory;
import vn.velvatec.member.MOVIMemberApp;

/**
 * RxJava call adapter for the B2B client whose Observables fail with the RetrofitException that
 * B2BException makes of the error, so callers can show its message. B2BException gives no
 * exception for 401 and 426; the original error is passed on then. A 401 also drops the stored
 * OAuth token, so the next call fetches a new one (B2BApiConfigImpl.getAuthorization).
 */
public class RxB2BErrorHandlingCallAdapterFactory {

    private RxB2BErrorHandlingCallAdapterFactory() {
    }

    public static CallAdapter.Factory create(Context context) {
        return new RxErrorHandlingCallAdapterFactory((retrofit, throwable) -> {
            if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                MOVIMemberApp.getInstance().setB2BAuthorizationFromPreferenceService(null);
            }
            return B2BException.asRetrofitException(context, retrofit, throwable);
        });
    }
}
