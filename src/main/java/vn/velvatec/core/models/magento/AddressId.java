/*
 * Gson model for one address_id string; it has no setter or constructor arguments, so only parsing
 * fills it.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddressId {

    @Expose
    @SerializedName("address_id")
    private String addressId;

    public String getAddressId() {
        return addressId;
    }

}
