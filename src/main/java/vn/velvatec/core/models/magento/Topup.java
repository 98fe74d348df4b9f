/*
 * Holds top-up data for a country: a list of SKUs, a list of Double values and a list of Long
 * limit_org figures, read by Gson from their JSON keys. It implements Serializable so it can go
 * through Java serialization. Each list is left null when its key is absent.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Topup implements Serializable {
    @Expose
    @SerializedName("skus")
    private List<String> skus;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("value")
    private List<Double> value;
    @Expose
    @SerializedName("limit_org")
    private List<Long> limitOrg;

    public String getCountry() {
        return country;
    }

    public List<Double> getValue() {
        return value;
    }

    public List<Long> getLimitOrg() {
        return limitOrg;
    }

    public List<String> getSkus() {
        return skus;
    }

}
