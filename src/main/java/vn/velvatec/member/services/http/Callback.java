/*
 * Receives an asynchronous result as one item on success, or as a Throwable on failure.
 */
package vn.velvatec.member.services.http;

public interface Callback<T> {
    void onSuccess(T item);

    void onFailed(Throwable error);
}
