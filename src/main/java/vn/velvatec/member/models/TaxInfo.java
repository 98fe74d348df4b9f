/*
 * Read-only tax code and percent bound to tax_code and tax_percent; the percent is a whole-number
 * int, so a fractional JSON value fails parsing.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaxInfo implements Serializable {
    @Expose
    @SerializedName("tax_code")
    private String taxCode;
    @Expose
    @SerializedName("tax_percent")
    private int taxPercent;

    public String getTaxCode() {
        return taxCode;
    }

    public int getTaxPercent() {
        return taxPercent;
    }
}
