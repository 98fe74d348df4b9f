/*
 * Gson-bound record of one center: identifiers, center type, postal address parts, phone, company,
 * map coordinates and a free-delivery flag, plus a selection flag kept locally. Snake_case JSON
 * keys map to camelCase fields, so renaming a Java field does not change what JSON it reads, but
 * changing a SerializedName value does. Apart from the two flags every value is a String. The only
 * setter is for selection.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MOVICenterInformation implements Serializable {
    @Expose
    @SerializedName("icare_id")
    private String moviId;
    @Expose
    @SerializedName("icare_center_type")
    private String moviCenterType;
    @Expose
    @SerializedName("store_id")
    private String storeId;
    @Expose
    @SerializedName("website_id")
    private String websiteId;
    @Expose
    @SerializedName("address_id")
    private String addressId;
    @Expose
    @SerializedName("street")
    private String street;
    @Expose
    @SerializedName("telephone")
    private String telephone;
    @Expose
    @SerializedName("company")
    private String company;
    @Expose
    @SerializedName("district")
    private String district;
    @Expose
    @SerializedName("district_id")
    private String districtId;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("postcode")
    private String postcode;
    @Expose
    @SerializedName("full_name")
    private String fullName;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("country_code")
    private String countryCode;
    /**
     * A String, not a boolean, so callers compare its text.
     */
    @Expose
    @SerializedName("is_icare_factory")
    private String isMOVIFactory;
    @Expose
    @SerializedName("organization_id")
    private String organizationId;
    /**
     * Longitude and latitude arrive as Strings and must be parsed before any map use.
     */
    @Expose
    @SerializedName("gmap_lng")
    private String gmapLng;
    @Expose
    @SerializedName("gmap_lat")
    private String gmapLat;
    /**
     * Read raw through getIsFreeFactoryDelivery, or as a boolean through isFreeFactoryDelivery.
     */
    @Expose
    @SerializedName("is_free_factory_delivery")
    private int isFreeFactoryDelivery;

    private boolean isSelected = false;

    public MOVICenterInformation() {
    }

    public String getMoviId() {
        return moviId;
    }

    public String getMoviCenterType() {
        return moviCenterType;
    }

    public String getWebsiteId() {
        return websiteId;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getStreet() {
        return street;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCompany() {
        return company;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIsMOVIFactory() {
        return isMOVIFactory;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getGmapLng() {
        return gmapLng;
    }

    public String getGmapLat() {
        return gmapLat;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public int getIsFreeFactoryDelivery() {
        return isFreeFactoryDelivery;
    }

    /**
     * Any positive value counts as free delivery: 1 gives true, while 0, a negative number or an
     * absent key, which leaves 0, gives false.
     */
    public boolean isFreeFactoryDelivery() {
        return isFreeFactoryDelivery > 0;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
