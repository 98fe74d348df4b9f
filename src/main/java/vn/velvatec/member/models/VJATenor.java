/*
 * Gson-bound tenor option carrying tenor, extra months, extra fee and grand total as longs, plus a
 * selection flag that callers set.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VJATenor implements Serializable {
    @SerializedName("extraMonth")
    @Expose
    private long extraMonth;
    @SerializedName("extraFee")
    @Expose
    private long extraFee;
    @SerializedName("grandTotal")
    @Expose
    private long grandTotal;
    @SerializedName("tenor")
    @Expose
    private long tenor;
    private boolean isSelected;

    public long getExtraMonth() {
        return extraMonth;
    }

    public long getExtraFee() {
        return extraFee;
    }

    public long getGrandTotal() {
        return grandTotal;
    }

    public long getTenor() {
        return tenor;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
