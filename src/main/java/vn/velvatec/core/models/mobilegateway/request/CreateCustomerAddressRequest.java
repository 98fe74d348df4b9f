/*
 * Wraps an AddressValue so that Gson nests the whole address object under the "addressValue" key.
 * The request adds no fields of its own.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.models.mobilegateway.AddressValue;

public class CreateCustomerAddressRequest implements Serializable {

    @Expose
    @SerializedName("addressValue")
    private AddressValue addressValue;

    public CreateCustomerAddressRequest(AddressValue addressValue) {
        this.addressValue = addressValue;
    }
}
