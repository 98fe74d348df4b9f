/*
 * Represents a customer address exchanged as JSON, where several keys are accepted in two
 * spellings. It is built in three ways: empty, for deserialization or setters; from typed-in
 * address parts; or as a bare reference of id plus address type. Formatting helpers join the name
 * and address parts into display strings. Equality and hashing depend on the id alone, so
 * hash-based collections treat two instances with the same id as one address.
 */
package vn.velvatec.core.models.mobilegateway;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.Utils;

public class ShippingInfo implements Serializable {

    @Expose
    @SerializedName("entity_id")
    private long entityId;

    @Expose
    @SerializedName("parent_id")
    private long parentId;

    @Expose
    @SerializedName("customer_address_id")
    private String customerAddressId;

    @Expose
    @SerializedName("street")
    private String street;

    @Expose
    @SerializedName("customer_id")
    private long customerId;

    @Expose
    @SerializedName("postcode")
    private String postcode;

    /**
     * Reads either city or region from JSON into this field, and Gson always writes it back as
     * city.
     */
    @Expose
    @SerializedName(value = "city", alternate = "region")
    private String city;

    /**
     * Filled from id or address_id. This is the only value that equals and hashCode use.
     */
    @Expose
    @SerializedName(value = "id", alternate = "address_id")
    private long id;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("ward")
    private String ward;

    @Expose
    @SerializedName("district")
    private String district;

    /**
     * Accepts firstname or first_name and is written as firstname. lastName below follows the same
     * rule.
     */
    @SerializedName(value = "firstname", alternate = "first_name")
    @Expose
    private String firstName;

    @SerializedName(value = "lastname", alternate = "last_name")
    @Expose
    private String lastName;

    @SerializedName("address_type")
    @Expose
    private String addressType;

    @SerializedName("telephone")
    @Expose
    private String telephone;

    @SerializedName("country_id")
    @Expose
    private String countryId;

    @Expose
    @SerializedName("social_id")
    private String socialId;

    public ShippingInfo() {}

    /**
     * Only this constructor fills in a missing postcode: null or empty becomes "00000", whereas
     * setPostcode stores whatever it is given.
     */
    public ShippingInfo(String street, String district, String city, String postcode, String firstName, String lastName, String telephone, String socialId) {
        this.street = street;
        this.district = district;
        this.city = city;
        this.postcode = TextUtils.isEmpty(postcode) ? "00000" : postcode;
        this.firstName = firstName;
        this.lastName = lastName;
        this.telephone = telephone;
        this.socialId = socialId;
    }

    /**
     * Builds a reference to an existing address. Only id and addressType are set, and every other
     * field stays null or zero.
     */
    public ShippingInfo(long addressId, String addressType) {
        this.id = addressId;
        this.addressType = addressType;
    }

    public String getDistrict() {
        return district;
    }

    public long getParentId() {
        return parentId;
    }

    public String getCustomerAddressId() {
        return customerAddressId;
    }

    public String getStreet() {
        return street;
    }

    public long getCustomerId() {
        return customerId;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getAddressType() {
        return addressType;
    }

    public long getEntityId() {
        return entityId;
    }

    public long getId() {
        return id;
    }

    public String getSocialId() {
        return socialId;
    }

    /**
     * Passes each name part through Utils.getEmptyString and joins them with one space, so the
     * separator is always present; firstName "Jane" and lastName "Doe" give "Jane Doe".
     */
    public String getFullName() {
        return String.format("%s %s", Utils.getEmptyString(firstName), Utils.getEmptyString(lastName));
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setCustomerAddressId(String customerAddressId) {
        this.customerAddressId = customerAddressId;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    /**
     * Gives the street, then ", district" when district is non-null. A null street contributes
     * nothing, so street "S" with district "D" gives "S, D", and a null street with district "D"
     * gives ", D".
     */
    public String getAddress() {
        return String.format("%s%s", street == null ? "": street, (district != null) ? ", " + district : "");
    }

    /**
     * Follows the same pattern with ward, district and city appended in that order, each preceded
     * by a comma only when it is non-null: street "S", ward null, district "D" and city "C" give
     * "S, D, C".
     */
    public String getFullAddress() {
        return String.format("%s%s%s%s", street == null ? "": street, (ward != null) ? ", " + ward : "", (district != null) ? ", " + district : "", (city != null) ? ", " + city : "");
    }

    /**
     * Compares by id alone and ignores every address field. Two instances still at the default id
     * 0, such as those built by the eight-argument constructor, are therefore equal.
     */
    @Override
    public boolean equals(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof ShippingInfo) {
            ShippingInfo obj = (ShippingInfo) v;
            return obj.getId() == this.getId();
        }
        return false;
    }

    /**
     * Folds the 64-bit id into an int the same way Long.hashCode does, so equal ids give equal
     * hashes, as equals requires.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

}
