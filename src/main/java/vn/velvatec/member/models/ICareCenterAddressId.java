/*
 * Holds an address id and an int flag from JSON; isNotExistICareCenter is true only for a positive
 * flag, so 1 gives true and 0 or a missing key gives false.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ICareCenterAddressId {
    @SerializedName("address_id")
    @Expose
    private long addressId;

    @SerializedName("is_not_exist_icare_center")
    @Expose
    private int isNotExistICareCenter;

    public long getAddressId() {
        return addressId;
    }

    public boolean isNotExistICareCenter(){
        return isNotExistICareCenter > 0;
    }
}
