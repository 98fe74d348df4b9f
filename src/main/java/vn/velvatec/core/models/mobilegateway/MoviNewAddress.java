/*
 * Models a postal address: house number, street, region, ward, district and province ids, and an
 * ExtraData part holding the ward, district and city objects. getFullAddress joins the parts that
 * are present into one comma-separated line, and isNotValid flags addresses that lack a street or
 * ExtraData. The full constructor derives both the ids and ExtraData from the same three location
 * objects, which keeps the two consistent.
 */
package vn.velvatec.core.models.mobilegateway;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.District;
import vn.velvatec.core.models.b2b.Ward;

public class MoviNewAddress implements Serializable {

    /**
     * Codes for the type field. Gson reads the type from "type" and setType can change it. Nothing
     * else in this class reads it.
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
    @SerializedName("wardId")
    private Long wardId;

    @Expose
    @SerializedName("districtId")
    private Long districtId;

    @Expose
    @SerializedName("provinceId")
    private Long provinceId;

    @Expose
    @SerializedName("extraData")
    private ExtraData extraData;

    @Expose
    @SerializedName("type")
    private int type;

    public MoviNewAddress() {
    }

    /**
     * province, district and ward must all be non-null, because getId is called on each. The ids
     * are copied out so that they travel next to ExtraData.
     */
    public MoviNewAddress(String housenumber, String street, String region, City province,
                          District district, Ward ward) {
        this.number = housenumber;
        this.street = street;
        this.region = region;

        extraData = new ExtraData(province, district, ward);

        provinceId = province.getId();
        districtId = district.getId();
        wardId = ward.getId();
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
     * Appends each non-empty part in the order number, street, region, ExtraData address, with ",
     * " before every part except the first. Example: number "12", street "Main St", no region, and
     * ExtraData giving "W, D, C" produce "12, Main St, W, D, C". With nothing set, it returns "".
     */
    public String getFullAddress() {
        StringBuilder sb = new StringBuilder();
        if (Utils.isNotEmpty(number))
            sb.append(number);
        if (Utils.isNotEmpty(street)) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(street);
        }
        if (Utils.isNotEmpty(region)) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(region);
        }
        // Skipped when extraData is null or getAddress returns "", as it does when any of the
        // three location objects is missing.
        if (extraData != null && Utils.isNotEmpty(extraData.getAddress())) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(extraData.getAddress());
        }
        return sb.toString();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing
     * MoviNewAddress.
     */
    public class ExtraData implements Serializable {
        @Expose
        @SerializedName("ward")
        private Ward ward;

        @Expose
        @SerializedName("district")
        private District district;

        /**
         * JSON calls this "province", while the field and its getter call it city.
         */
        @Expose
        @SerializedName("province")
        private City city;

        public ExtraData(City province, District district, Ward ward) {
            this.ward = ward;
            this.district = district;
            city = province;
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

        /**
         * Formats "ward, district, city" from each object's full name only when all three are
         * present. Otherwise it returns "", which getFullAddress treats as absent.
         */
        public String getAddress() {
            if (ward != null && district != null && city != null)
                return String.format("%s, %s, %s", ward.getFullName(), district.getFullName(),
                        city.getFullName());
            return "";
        }
    }

    /**
     * True when the street is null or empty, or when ExtraData is missing. The number, region and
     * ids are not checked.
     */
    public boolean isNotValid() {
        return TextUtils.isEmpty(street) || extraData == null;
    }
}
