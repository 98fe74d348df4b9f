/*
 * Carries a PIN code for customer verification under the key pinCode, set once by the constructor.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyCustomerPinCodeRequest implements Serializable {

    @Expose
    @SerializedName("pinCode")
    private String pinCode;

    public VerifyCustomerPinCodeRequest(String pinCode) {
        this.pinCode = pinCode;
    }
}
