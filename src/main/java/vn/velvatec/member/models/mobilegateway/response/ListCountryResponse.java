/*
 * Wraps the address items that Gson reads from the JSON key listCountry; getListCountry returns
 * null when that key is missing.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.mobilegateway.AddressItem;

public class ListCountryResponse implements Serializable {
    @SerializedName("listCountry")
    @Expose
    private List<AddressItem> listCountry;

    public List<AddressItem> getListCountry() {
        return listCountry;
    }
}
