/*
 * Describes one address with the recipient's name and contact fields, read from and written to
 * JSON by Gson and passed between components as a Serializable. Several fields accept two JSON
 * spellings, so one type reads differently shaped payloads. Identity rests on id alone, since both
 * equals and hashCode use it.
 */
package vn.velvatec.member.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShippingInfo implements Serializable {

    /**
     * Gson reads either id or address_id into this field and always writes it back as id.
     */
    @Expose
    @SerializedName(alternate = {"address_id"}, value = "id")
    private long id;
    @Expose
    @SerializedName(alternate = {"first_name"}, value = "firstname")
    private String firstName;
    @Expose
    @SerializedName("district")
    private String district;
    /**
     * Likewise, region is accepted in place of city.
     */
    @Expose
    @SerializedName(alternate = {"region"}, value = "city")
    private String city;
    @Expose
    @SerializedName("postcode")
    private String postcode;
    @Expose
    @SerializedName("address_type")
    private String addressType;
    @Expose
    @SerializedName("telephone")
    private String telephone;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("customer_id")
    private long customerId;
    @Expose
    @SerializedName("country_id")
    private String countryId;
    @Expose
    @SerializedName("street")
    private String street;
    @Expose
    @SerializedName("social_id")
    private String socialId;
    @Expose
    @SerializedName(alternate = {"last_name"}, value = "lastname")
    private String lastName;
    @Expose
    @SerializedName("customer_address_id")
    private String customerAddressId;
    @Expose
    @SerializedName("parent_id")
    private long parentId;
    @Expose
    @SerializedName("entity_id")
    private long entityId;


    public ShippingInfo() {
    }

    /**
     * Builds a reference holding only an id and an address type; because equality uses id alone,
     * it equals any full instance with the same id.
     */
    public ShippingInfo(long id, String addressType) {
        this.id = id;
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
     * Builds an address from its parts; the id stays 0, so all instances made this way equal one
     * another until setId is called.
     */
    public ShippingInfo(String street, String district, String city, String postcode, String firstName, String lastName, String telephone, String socialId
    ) {
        this.street = street;
        this.district = district;
        this.city = city;
        // TextUtils.isEmpty is true for both null and an empty string, so either becomes 00000;
        // setPostcode applies no such default.
        this.postcode = TextUtils.isEmpty(postcode) ? "00000" : postcode;
        this.firstName = firstName;
        this.lastName = lastName;
        this.telephone = telephone;
        this.socialId = socialId;
    }

    /**
     * String.format writes a null part as the word null, so a missing last name leaves a trailing
     * null.
     */
    public String getFullName() {
        return String.format("%s %s", firstName, lastName);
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
     * Joins only street and district, and like getFullName it prints null for a missing part.
     */
    public String getAddress() {
        return String.format("%s, %s", street, district);
    }

    /**
     * Skips null parts, but a present part keeps its comma: street S1, district D1 and a null city
     * give "S1, D1, ".
     */
    public String getFullAddress() {
        return String.format("%s%s%s",
                street != null ? street + ", " : "",
                district != null ? district + ", " : "",
                city != null ? city : "");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ShippingInfo)) {
            return false;
        }
        ShippingInfo shippingInfo = (ShippingInfo) obj;
        // Only ids are compared, so two addresses with different text but the same id are equal.
        return shippingInfo.getId() == this.getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, so equal ids always give
        // equal hashes; for example, id 5 gives 5.
        return (int) (id ^ (id >>> 32));
    }
}
