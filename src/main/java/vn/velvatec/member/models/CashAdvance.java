/*
 * Gson target pairing a country string with a limit_org array of strings; the limits stay as text,
 * and getLimitOrg is null rather than empty when the key is missing.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CashAdvance implements Serializable {
    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("limit_org")
    @Expose
    private List<String> limitOrg;

    public String getCountry() {
        return country;
    }

    public List<String> getLimitOrg() {
        return limitOrg;
    }
}
