/*
 * Gson-bound pair of an address id and a numeric-text flag that isNotExistICareCenter turns into a
 * boolean.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MoviCenterAddressId {
    @Expose
    @SerializedName("address_id")
    private String addressId;

    @Expose
    @SerializedName("is_not_exist_icare_center")
    private String isNotExistICareCenter;

    public String getAddressId() {
        return addressId;
    }

    /**
     * Parses the flag as an int: "1" gives true and "0" gives false; null or non-numeric text
     * throws NumberFormatException, which is caught and printed, and the result is false.
     */
    public boolean isNotExistICareCenter() {
        boolean isNotExist = false;
        try {
            int value = Integer.parseInt(isNotExistICareCenter);
            isNotExist = value > 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return isNotExist;
    }
}
