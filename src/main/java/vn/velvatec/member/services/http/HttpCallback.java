/*
 * Receives a raw HttpResponse on success, or a Throwable on failure.
 */
package vn.velvatec.member.services.http;

import vn.velvatec.member.models.HttpResponse;

public interface HttpCallback {
    void onSuccess(HttpResponse response);

    void onFailed(Throwable error);
}
