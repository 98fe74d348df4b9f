package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.Utils;

/**
 * An iCare center (pick-up point, or a factory that delivers). Read from Magento, kept in the
 * greenDAO table of ICareCenterDao keyed by addressId, and passed between screens as the
 * Serializable extra "IcareCenter". The JSON keys are those of the MOVI twin
 * (mobilegateway.MOVICenterInformation).
 */
public class ICareCenterModel implements Serializable {
    @SerializedName("address_id")
    @Expose
    private long addressId;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    /**
     * Street part of the address.
     */
    @SerializedName("street")
    @Expose
    private String address;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("telephone")
    @Expose
    private String telephone;
    /**
     * Compared with the current user's organization to mark the user's own center.
     */
    @SerializedName("organization_id")
    @Expose
    private long organizationId;
    /**
     * 0 for both means no position; the map skips such a center.
     */
    @SerializedName("gmap_lat")
    @Expose
    private double lat;
    @SerializedName("gmap_lng")
    @Expose
    private double lng;
    @SerializedName("is_icare_factory")
    @Expose
    private boolean icareFactory;
    /**
     * Sent as a number: positive means the factory delivers free of charge.
     */
    @SerializedName("is_free_factory_delivery")
    @Expose
    private int freeFactoryDelivery;

    public ICareCenterModel() {
    }

    /**
     * Rebuilds a stored center from its columns.
     */
    public ICareCenterModel(long addressId, String fullName, String address, String city, String telephone, long organizationId, double lat, double lng, boolean icareFactory, int freeFactoryDelivery) {
        this.addressId = addressId;
        this.fullName = fullName;
        this.address = address;
        this.city = city;
        this.telephone = telephone;
        this.organizationId = organizationId;
        this.lat = lat;
        this.lng = lng;
        this.icareFactory = icareFactory;
        this.freeFactoryDelivery = freeFactoryDelivery;
    }

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Street and city joined with ", ", leaving out the empty parts.
     */
    public String getFullAddress() {
        if (Utils.isNotEmpty(address) && Utils.isNotEmpty(city)) {
            return address + ", " + city;
        }
        if (Utils.isNotEmpty(address)) {
            return address;
        }
        return city != null ? city : "";
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isIcareFactory() {
        return icareFactory;
    }

    public void setIcareFactory(boolean icareFactory) {
        this.icareFactory = icareFactory;
    }

    public int getFreeFactoryDelivery() {
        return freeFactoryDelivery;
    }

    public void setFreeFactoryDelivery(int freeFactoryDelivery) {
        this.freeFactoryDelivery = freeFactoryDelivery;
    }

    public boolean isFreeFactoryDelivery() {
        return freeFactoryDelivery > 0;
    }
}
