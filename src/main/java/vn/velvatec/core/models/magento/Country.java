/*
 * Country entry filled in two separate ways: Gson fills label and value from JSON, while the
 * three-argument constructor sets icon, phoneCode and countryCode. Neither path sets the other's
 * fields, so a parsed Country has icon 0 and null codes, and a constructed one has null label and
 * value.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Country implements Serializable {

    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("value")
    private String value;
    private int icon;
    private String phoneCode;
    private String countryCode;

    public Country() {

    }

    public Country(int icon, String phoneCode, String countryCode) {
        this.icon = icon;
        this.phoneCode = phoneCode;
        this.countryCode = countryCode;
    }

    public int getIcon() {
        return icon;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
