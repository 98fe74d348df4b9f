/*
 * Sends a customer id and a PIN code under the keys "customer_id" and "pincode"; the PIN is kept
 * as a String, so leading zeros survive.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PinCodeBody {

    @Expose
    @SerializedName("customer_id")
    private Long customerId;
    @Expose
    @SerializedName("pincode")
    private String pincode;


    public PinCodeBody(Long customerId, String pincode) {
        this.customerId = customerId;
        this.pincode = pincode;
    }
}
