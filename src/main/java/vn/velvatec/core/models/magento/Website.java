/*
 * Represents a website entry read by Gson (name, code, default group id and id), plus a Country
 * and a language code held only in Java. Two instances are equal by id when both have one, and by
 * code ignoring case when either id is 0. toString prefixes the name with the country's phone code
 * once a Country is set.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public class Website implements Serializable {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("default_group_id")
    private int defaultGroupId;
    @Expose
    @SerializedName("id")
    private long id;

    private Country country;
    private String languageCode;

    public Website() {
    }

    public Website(String code, String languageCode, String name) {
        this.code = code;
        this.languageCode = languageCode;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code.toLowerCase();
    }

    public String getName() {
        return name;
    }

    public int getDefaultGroupId() {
        return defaultGroupId;
    }

    @Override
    public String toString() {
        if (null != country) {
            // For example, phone code 84 and name Shop give "(84) Shop"; without a Country only
            // the name is returned.
            return String.format("(%s) %s", country.getPhoneCode(), name);
        }
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (obj instanceof Website) {
            Website website = (Website) obj;
            // A Website with id 0 did not get an id from the server, so when either side has id 0
            // codes are compared case-insensitively; otherwise ids alone decide.
            if (0 == website.getId() || 0 == this.getId()) {
                return this.getCode().equalsIgnoreCase(website.getCode());
            }
            return this.getId() == website.getId() ? true : false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the code lower-cased with the root locale, so codes differing only in case, such
        // as VN and vn, hash alike; a null code hashes to 0.
        return null == code ? 0 : code.toLowerCase(Locale.ROOT).hashCode();
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Country getCountry() {
        return country;
    }
}
