package vn.velvatec.core.models.magento;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Parts of the permanent address read from an ID card, nested in NID.
 */
public class PermanentAddress implements Serializable {
    @SerializedName("province")
    private String province;
    @SerializedName("district")
    private String district;
    @SerializedName("ward")
    private String ward;
    @SerializedName("street")
    private String street;

    /**
     * The first argument is the city, kept as the province.
     */
    public PermanentAddress(String city, String district, String ward, String street) {
        this.province = city;
        this.district = district;
        this.ward = ward;
        this.street = street;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }

    public String getWard() {
        return ward;
    }

    public String getStreet() {
        return street;
    }
}
