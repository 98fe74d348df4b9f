/*
 * Carries a country code and a city as a flat two-key JSON object; both are set once in the
 * constructor and never changed afterwards.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddressBody {

    @Expose @SerializedName("countryCode")
    private String countryCode;
    @Expose @SerializedName("city")
    private String city;

    public AddressBody(String countryCode, String city) {
        this.countryCode = countryCode;
        this.city = city;
    }
}
