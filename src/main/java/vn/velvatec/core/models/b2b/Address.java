/*
 * Holds a postal address that Gson reads from JSON and that can travel as Serializable. The text
 * parts (street, ward, district, city) can be set directly, while the City, District and Ward
 * objects are set only in code. getAddress joins the text parts. getFullAddress uses the object
 * names when all three objects are present and otherwise falls back to getAddress. Each
 * constructor fills a different subset of fields and leaves the rest null.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.Utils;

public class Address implements Serializable {
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("country")
    @Expose
    private String country;
    /**
     * Reading accepts either "postalCode" or "postal_code"; Gson writes the value name
     * "postalCode".
     */
    @SerializedName(value = "postalCode", alternate = "postal_code")
    @Expose
    private String postalCode;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("ward")
    @Expose
    private String ward;
    @SerializedName("district")
    @Expose
    private String district;
    /**
     * Reading accepts "city" or "province" for the same field.
     */
    @SerializedName(value = "city", alternate = "province")
    @Expose
    private String city;
    @SerializedName("fieldKey")
    @Expose
    private String fieldKey;

    private City objectCity;
    private District objectDistrict;
    private Ward objectWard;

    public Address() {}

    public Address(String street, String district, String city, String postalCode) {
        this.street = street;
        this.district = district;
        this.city = city;
        this.postalCode = postalCode;
    }

    /**
     * The argument order here is street, city, district, ward, which differs from the constructor
     * above. The boolean is never read; it only separates this overload from the four-String one.
     * postalCode stays null.
     */
    public Address(String street, String city, String district, String ward, boolean isForCC) {
        this.street = street;
        this.district = district;
        this.city = city;
        this.ward = ward;
    }

    /**
     * Only the object fields are filled, so district, ward and city stay null and getAddress
     * yields the street alone; getFullAddress is the method that uses these objects.
     */
    public Address(String street, City city, District district, Ward ward) {
        this.street = street;
        this.objectCity = city;
        this.objectDistrict = district;
        this.objectWard = ward;
    }

    /**
     * Uses the same street, city, district, ward order as the isForCC constructor and adds
     * fieldKey.
     */
    public Address(String street, String city, String district, String ward, String fieldKey) {
        this.street = street;
        this.ward = ward;
        this.district = district;
        this.city = city;
        this.fieldKey = fieldKey;
    }

    public Long getId() {
        return id;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostcode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getType() {
        return type;
    }

    /**
     * Takes a primitive that is boxed into the Integer field; getType can still return null when
     * the type was never set or was absent from the JSON.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Each part after street that passes Utils.isNotEmpty gets a leading ", ". If street fails the
     * check, the result starts with ", ". For example, ward "W1", district "D2" and city "C3"
     * build ", W1, D2, C3", and the leading separator is then removed to give "W1, D2, C3".
     */
    public String getAddress() {
        String joined = String.format("%s%s%s%s",
                Utils.isNotEmpty(street) ? street : "",
                Utils.isNotEmpty(ward) ? ", "+ward : "",
                Utils.isNotEmpty(district) ? ", "+district : "",
                Utils.isNotEmpty(city) ? ", "+city : "");
        // substring(2) drops the stray leading ", " only when street was skipped. The isEmpty test
        // stops substring(2) from throwing on an empty string when every part was skipped.
        return Utils.isNotEmpty(street) || joined.isEmpty() ? joined : joined.substring(2);
    }

    /**
     * Ward and postal code are not required for the address to count as valid.
     */
    public boolean isValidateFields() {
        return Utils.isNotEmpty(street) && Utils.isNotEmpty(district) && Utils.isNotEmpty(city);
    }

    public City getObjectCity() {
        return objectCity;
    }

    public void setObjectCity(City objectCity) {
        this.objectCity = objectCity;
    }

    public District getObjectDistrict() {
        return objectDistrict;
    }

    public void setObjectDistrict(District objectDistrict) {
        this.objectDistrict = objectDistrict;
    }

    public Ward getObjectWard() {
        return objectWard;
    }

    public void setObjectWard(Ward objectWard) {
        this.objectWard = objectWard;
    }

    /**
     * If any one of the three objects is null, the text-based getAddress is used instead.
     * Otherwise street is inserted as-is, so a null street prints as "null". For example, street
     * "S", with ward, district and city full names "W", "D", "C", gives "S, W, D, C".
     */
    public String getFullAddress() {
        if (objectCity == null || objectDistrict == null || objectWard == null) {
            return getAddress();
        }

        return String.format("%s, %s, %s, %s", street, objectWard.getFullName(), objectDistrict.getFullName(), objectCity.getFullName());
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
