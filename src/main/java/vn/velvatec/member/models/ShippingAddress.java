/*
 * Read-only address id and address text, bound to JSON keys of the same names; a missing id reads
 * as 0.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

public class ShippingAddress {
    @SerializedName("addressId")
    private long addressId;
    @SerializedName("address")
    private String address;

    public long getAddressId() {
        return addressId;
    }

    public String getAddress() {
        return address;
    }
}
