/*
 * Holds one postal address as number, street and region text plus province, district and ward,
 * stored both as IDs and as full objects inside ExtraData. The full constructor fills both forms
 * from City, District and Ward objects. The no-arg constructor sets nothing, so an instance built
 * by it or from JSON holds only what is supplied. getFullAddress joins the text parts and the
 * ExtraData names into one line, and isNotValid checks only the street and whether ExtraData is
 * present.
 */
package vn.velvatec.core.models.b2b;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.Utils;

public class NewAddress implements Serializable {
    /**
     * Values for the type field, one per kind of address. The default 0 matches none of them, so
     * an address whose type was never set reports 0.
     */
    public static final int TYPE_REG_ADDRESS = 1;
    public static final int TYPE_ACT_ADDRESS = 2;
    public static final int TYPE_CUR_ADDRESS = 3;
    public static final int TYPE_WOR_ADDRESS = 4;
    public static final int TYPE_COMPANY_ADDRESS = 5;

    @Expose
    @SerializedName("number")
    private String number;

    @Expose
    @SerializedName("street")
    private String street;

    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("extraData")
    private ExtraData extraData;

    @Expose
    @SerializedName("provinceId")
    private Long provinceId;

    @Expose
    @SerializedName("districtId")
    private Long districtId;

    @Expose
    @SerializedName("wardId")
    private Long wardId;

    @Expose
    @SerializedName("type")
    private int type;


    public NewAddress() {
    }

    /**
     * province, district and ward must be non-null, because each is dereferenced for its ID and a
     * null throws NullPointerException. type is not set here and stays 0 until setType is called.
     */
    public NewAddress(String number, String street, String region, City province, District district, Ward ward) {
        this.number = number;
        this.street = street;
        this.region = region;
        // ExtraData is a non-static inner class, so this call binds it to this NewAddress
        // instance, and Java serialization of it carries that enclosing reference too.
        this.extraData = new ExtraData(province, district, ward);
        this.provinceId = province.getId();
        this.districtId = district.getId();
        this.wardId = ward.getId();
    }


    public String getNumber() {
        return number;
    }

    public String getStreet() {
        return street;
    }

    public String getRegion() {
        return region;
    }

    public Long getWardId() {
        return wardId;
    }

    public Long getDistrictId() {
        return districtId;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public int getType() {
        return type;
    }

    /**
     * Joins the non-empty parts with ", ", placing the separator only between parts. For example,
     * number "12", empty street and region "A" give "12, A". The extraData text is appended
     * whenever it is non-empty.
     */
    public String getFullAddress() {
        StringBuilder addressLine = new StringBuilder();
        if (Utils.isNotEmpty(number)) {
            addressLine.append(number);
        }

        if (Utils.isNotEmpty(street)) {
            if (addressLine.length() > 0) {
                addressLine.append(", ");
            }
            addressLine.append(street);
        }

        if (Utils.isNotEmpty(region)) {
            if (addressLine.length() > 0) {
                addressLine.append(", ");
            }
            addressLine.append(region);
        }
        // ExtraData.getAddress gives text only when ward, district and city are all set, so a
        // partial ExtraData adds nothing. With number "12", region "A" and all three set, the
        // result is "12, A, " followed by the ward, district and city full names.
        if (extraData != null && Utils.isNotEmpty(extraData.getAddress())) {
            if (addressLine.length() > 0) {
                addressLine.append(", ");
            }
            addressLine.append(this.extraData.getAddress());
        }
        return addressLine.toString();
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isNotValid() {
        // Street emptiness uses Android's TextUtils, which treats null or zero length as empty;
        // number, region and the IDs are not checked. An ExtraData whose ward, district or city is
        // null still counts as valid here.
        return TextUtils.isEmpty(street) || this.extraData == null;
    }

    public class ExtraData implements Serializable {

        @Expose
        @SerializedName("ward")
        private Ward ward;

        @Expose
        @SerializedName("district")
        private District district;

        /**
         * The JSON key is province but the field is city; Gson goes by the key.
         */
        @Expose
        @SerializedName("province")
        private City city;

        public ExtraData(City city, District district, Ward ward) {
            this.ward = ward;
            this.district = district;
            this.city = city;
        }

        public Ward getWard() {
            return ward;
        }

        public District getDistrict() {
            return district;
        }

        public City getCity() {
            return city;
        }

        public String getAddress() {
            // All three parts are required; if any is null the method returns an empty string
            // instead of a partial line.
            if (ward != null && district != null && city != null) {
                return String.format("%s, %s, %s", ward.getFullName(), district.getFullName(), city.getFullName());
            } else {
                return "";
            }
        }
    }
}
