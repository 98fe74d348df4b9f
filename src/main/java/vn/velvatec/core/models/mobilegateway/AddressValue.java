/*
 * A write-only body. The constructor sets every field once and there are no getters, so the values
 * only leave through Gson serializing the @Expose fields.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Address sent by CreateCustomerAddressRequest to create or update a customer's shipping address.
 * The keys are those MoviShippingInfo reads back.
 */
public class AddressValue implements Serializable {
    /**
     * Empty for a new address, the id of the address being edited otherwise.
     */
    @Expose
    @SerializedName("address_id")
    private String addressId;

    @Expose
    @SerializedName("telephone")
    private String telephone;

    @Expose
    @SerializedName("firstname")
    private String firstName;

    @Expose
    @SerializedName("lastname")
    private String lastName;

    @Expose
    @SerializedName("country_id")
    private String countryId;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("district")
    private String district;

    @Expose
    @SerializedName("ward")
    private String ward;

    @Expose
    @SerializedName("street")
    private String street;

    /**
     * With Gson's default settings, a null value here and in the other String fields is left out
     * of the JSON unless serializeNulls is enabled.
     */
    @Expose
    @SerializedName("note")
    private String note;

    /**
     * Sent as a JSON boolean. It is always present, since a primitive is never null.
     */
    @Expose
    @SerializedName("default_shipping")
    private boolean defaultShipping;

    /**
     * The arguments are positional and most are Strings, so swapping two of them, such as district
     * and ward, still compiles but sends the values under the wrong keys.
     */
    public AddressValue(String addressId, String telephone, String firstName, String lastName, String countryId, String city, String district, String ward, String street, String note, boolean defaultShipping) {
        this.addressId = addressId;
        this.telephone = telephone;
        this.firstName = firstName;
        this.lastName = lastName;
        this.countryId = countryId;
        this.city = city;
        this.district = district;
        this.ward = ward;
        this.street = street;
        this.note = note;
        this.defaultShipping = defaultShipping;
    }
}
