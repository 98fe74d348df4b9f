/*
 * Like Callback, but success delivers a List plus a boolean hasLoadmore flag.
 */
package vn.velvatec.member.services.http;

import java.util.List;

public interface CallbackList<T> {
    void onSuccess(List<T> items, boolean hasLoadmore);

    void onFailed(Throwable error);
}
