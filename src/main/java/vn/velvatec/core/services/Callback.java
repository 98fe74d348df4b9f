package vn.velvatec.core.services;

/**
 * Receives either the result or the error of one asynchronous call.
 */
public interface Callback<T> {
    void onSuccess(T item);

    void onFailed(Throwable error);
}
