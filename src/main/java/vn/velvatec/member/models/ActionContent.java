/*
 * Gson-mapped entry of three strings, listed inside Action; its no-argument constructor and
 * setters also let code build entries field by field.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActionContent implements Serializable {
    @SerializedName("maHanhDong")
    private String maHanhDong;
    @SerializedName("tenHanhDong")
    private String tenHanhDong;
    @SerializedName("thoiGianHanhDong")
    private String thoiGianHanhDong;

    /**
     * Leaves all three fields null until setters run; Gson by default omits null fields when
     * writing, so unset values never reach the JSON.
     */
    public ActionContent() {

    }

    public ActionContent(String maHanhDong, String tenHanhDong, String thoiGianHanhDong) {
        this.maHanhDong = maHanhDong;
        this.tenHanhDong = tenHanhDong;
        this.thoiGianHanhDong = thoiGianHanhDong;
    }

    public String getMaHanhDong() {
        return maHanhDong;
    }

    public void setMaHanhDong(String maHanhDong) {
        this.maHanhDong = maHanhDong;
    }

    public String getTenHanhDong() {
        return tenHanhDong;
    }

    public void setTenHanhDong(String tenHanhDong) {
        this.tenHanhDong = tenHanhDong;
    }

    public String getThoiGianHanhDong() {
        return thoiGianHanhDong;
    }

    public void setThoiGianHanhDong(String thoiGianHanhDong) {
        this.thoiGianHanhDong = thoiGianHanhDong;
    }
}
