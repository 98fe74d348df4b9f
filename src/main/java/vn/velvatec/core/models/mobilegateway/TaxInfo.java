/*
 * Tax data read from JSON: a tax code string and a tax percentage held as a whole number. Each is
 * exposed through a getter with no setter, and absent keys leave null and 0.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaxInfo implements Serializable {

    @SerializedName("tax_code")
    @Expose
    private String taxCode;

    @SerializedName("tax_percent")
    @Expose
    private int taxPercent;

    public String getTaxCode() {
        return taxCode;
    }

    public int getTaxPercent() {
        return taxPercent;
    }

}
