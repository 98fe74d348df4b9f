package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A customer's shipping address from the mobile gateway. Passed between the order screens as the
 * Serializable extra "MOVIShippingInfo".
 */
public class MoviShippingInfo implements Serializable {

    /**
     * Compared with equals() to find the selected address in a list.
     */
    @Expose
    @SerializedName("address_id")
    private String addressId;

    @Expose
    @SerializedName("firstname")
    private String firstName;

    @Expose
    @SerializedName("lastname")
    private String lastName;

    @Expose
    @SerializedName("telephone")
    private String telephone;

    @Expose
    @SerializedName("street")
    private String street;

    @Expose
    @SerializedName("ward")
    private String ward;

    @Expose
    @SerializedName("district")
    private String district;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("default_shipping")
    private boolean defaultShipping;

    public String getAddressId() {
        return addressId;
    }

    public String getFullName() {
        // The two parts are always joined by a single space, even when one of them is blank.
        return String.format("%s %s", firstName == null ? "" : firstName, lastName == null ? "" : lastName);
    }

    public String getTelephone() {
        return telephone;
    }

    public String getStreet() {
        return street;
    }

    public String getWard() {
        return ward;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public boolean isDefaultShipping() {
        return defaultShipping;
    }

    public String getFullAddress() {
        // Each of ward, district and city is added with a ", " prefix when non-null.
        return String.format("%s%s%s%s", street == null ? "" : street, (ward != null) ? ", " + ward : "", (district != null) ? ", " + district : "", (city != null) ? ", " + city : "");
    }
}
