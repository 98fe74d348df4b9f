/*
 * Wraps the shipping-info entries that Gson reads from the JSON key list; getList returns null if
 * that key is absent.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.MoviShippingInfo;

public class ListAddressCustomerResponse implements Serializable {
    @SerializedName("list")
    @Expose
    private List<MoviShippingInfo> list;

    public List<MoviShippingInfo> getList() {
        return list;
    }
}
