/*
 * Wraps one OrderParamsInfoRequest so that Gson writes it as a nested object under the key
 * "orderParamsInfo" instead of at the top level.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CalculateCDOrderRequest implements Serializable {

    @SerializedName("orderParamsInfo")
    private OrderParamsInfoRequest orderParamsInfoRequest;

    public CalculateCDOrderRequest(OrderParamsInfoRequest orderParamsInfoRequest) {
        this.orderParamsInfoRequest = orderParamsInfoRequest;
    }
}
