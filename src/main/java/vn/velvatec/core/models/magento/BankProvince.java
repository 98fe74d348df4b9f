/*
 * A bank's province option, filled by Gson or built directly with the two-argument constructor.
 * The no-argument constructor leaves both fields null until Gson sets them.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankProvince implements Serializable {

    /**
     * Kept as text, not as a number, both in JSON and in the constructor.
     */
    @Expose
    @SerializedName("provinceId")
    private String provinceId;

    @Expose
    @SerializedName("provinceName")
    private String provinceName;

    public BankProvince() {

    }

    /**
     * Positional pair: the first argument becomes provinceId, the second provinceName.
     */
    public BankProvince(String id, String name) {
        this.provinceId = id;
        this.provinceName = name;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
