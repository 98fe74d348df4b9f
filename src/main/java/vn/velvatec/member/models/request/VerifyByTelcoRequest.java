/*
 * Carries four string fields, hoVaTen, soCmt, namSinh and dienThoai, under JSON keys equal to
 * their names. These are the same keys InformationRequest uses for its fields with those names,
 * and all four carry @Expose.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyByTelcoRequest implements Serializable {
    @Expose
    @SerializedName("hoVaTen")
    private String hoVaTen;

    @Expose
    @SerializedName("soCmt")
    private String soCmt;
    @Expose
    @SerializedName("namSinh")
    private String namSinh;
    @Expose
    @SerializedName("dienThoai")
    private String dienThoai;

    /**
     * Leaves all four fields null for the setters to fill in. Fields that stay unset are dropped
     * from Gson's default output.
     */
    public VerifyByTelcoRequest() {
    }

    /**
     * All four parameters are Strings in field order, so swapped arguments still compile.
     */
    public VerifyByTelcoRequest(String hoVaTen, String soCmt, String namSinh, String dienThoai) {
        this.hoVaTen = hoVaTen;
        this.soCmt = soCmt;
        this.namSinh = namSinh;
        this.dienThoai = dienThoai;
    }

    public String getHoVaTen() {
        return hoVaTen;
    }

    public void setHoVaTen(String hoVaTen) {
        this.hoVaTen = hoVaTen;
    }

    public String getSoCmt() {
        return soCmt;
    }

    public void setSoCmt(String soCmt) {
        this.soCmt = soCmt;
    }

    public String getNamSinh() {
        return namSinh;
    }

    public void setNamSinh(String namSinh) {
        this.namSinh = namSinh;
    }

    public String getDienThoai() {
        return dienThoai;
    }

    /**
     * Stores the value as given, with no format check. The same holds for the other setters.
     */
    public void setDienThoai(String dienThoai) {
        this.dienThoai = dienThoai;
    }
}
