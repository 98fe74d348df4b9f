/*
 * Declares one Retrofit POST endpoint. It sends a request body to the gateway's transaction action
 * path and emits the parsed response, with an untyped payload, as an Observable.
 */
package vn.velvatec.core.services.mobile.gateway;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

import vn.velvatec.core.models.mobilegateway.request.MobileGatewayBaseRequest;
import vn.velvatec.core.models.mobilegateway.response.MobileGatewayResponse;

public interface MobileGatewayAPI {
    @POST("api/v1/core/transaction-action")
    Observable<MobileGatewayResponse<Object>> transactionAction(@Body MobileGatewayBaseRequest baseRequest);
}
