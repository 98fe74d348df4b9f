/*
 * Carries a city and a country code as a two-field JSON body. Both are set only through the
 * constructor and have no getters, so an instance cannot change after it is created.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckCustomerAddressRequest implements Serializable {

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("countryCode")
    private String countryCode;

    public CheckCustomerAddressRequest(String city, String countryCode) {
        this.city = city;
        this.countryCode = countryCode;
    }
}
