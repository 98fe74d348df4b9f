package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The MOVI centre of an order ("icare_info"), with the keys of MOVICenterInformation. Held by the
 * Serializable Order.
 */
public class ICareCenterModel implements Serializable {
    @SerializedName("full_name")
    @Expose
    private String fullName;

    @SerializedName("telephone")
    @Expose
    private String telephone;

    @SerializedName("street")
    @Expose
    private String street;

    @SerializedName("district")
    @Expose
    private String district;

    @SerializedName("city")
    @Expose
    private String city;

    public String getFullName() {
        return fullName;
    }

    public String getTelephone() {
        return telephone;
    }

    /**
     * Street, district and city joined with ", ", leaving out the missing parts.
     */
    public String getFullAddress() {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{street, district, city}) {
            if (part != null && !part.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
