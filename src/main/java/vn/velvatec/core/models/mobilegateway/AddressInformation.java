package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An address of the onboarding forms and of the member profile ("addresses"). Each level keeps
 * its name and, apart, its type name ("Thành phố", "Quận", "Phường"...), as the select items give
 * them.
 */
public class AddressInformation implements Serializable {
    @Expose
    @SerializedName("street")
    private String street;

    @Expose
    @SerializedName("province")
    private String province;

    @Expose
    @SerializedName("district")
    private String district;

    @Expose
    @SerializedName("ward")
    private String ward;

    @Expose
    @SerializedName("provinceType")
    private String provinceType;

    @Expose
    @SerializedName("districtType")
    private String districtType;

    @Expose
    @SerializedName("wardType")
    private String wardType;

    /**
     * Kind of a profile address; the home screen takes the province of the first address of type 4.
     */
    @Expose
    @SerializedName("type")
    private int type;

    public AddressInformation() {
    }

    public AddressInformation(String province, String district, String ward, String street, String provinceType, String districtType, String wardType) {
        this.street = street;
        this.province = province;
        this.district = district;
        this.ward = ward;
        this.provinceType = provinceType;
        this.districtType = districtType;
        this.wardType = wardType;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getProvinceType() {
        return provinceType;
    }

    public void setProvinceType(String provinceType) {
        this.provinceType = provinceType;
    }

    public String getDistrictType() {
        return districtType;
    }

    public void setDistrictType(String districtType) {
        this.districtType = districtType;
    }

    public String getWardType() {
        return wardType;
    }

    public void setWardType(String wardType) {
        this.wardType = wardType;
    }

    public int getType() {
        return type;
    }

    /**
     * Street, then ward, district and province each preceded by its type name, joined with ", ".
     * For example "12 Đường Số 3, Phường 25, Quận Bình Thạnh, Thành phố Hồ Chí Minh". Empty parts
     * are left out, and a level without a type name shows its name alone.
     */
    public String getFullAddressWithPrefix() {
        StringBuilder builder = new StringBuilder();
        appendPart(builder, null, street);
        appendPart(builder, wardType, ward);
        appendPart(builder, districtType, district);
        appendPart(builder, provinceType, province);
        return builder.toString();
    }

    private static void appendPart(StringBuilder builder, String prefix, String name) {
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(", ");
        }
        if (prefix != null && !prefix.trim().isEmpty()) {
            builder.append(prefix.trim()).append(" ");
        }
        builder.append(name.trim());
    }
}
