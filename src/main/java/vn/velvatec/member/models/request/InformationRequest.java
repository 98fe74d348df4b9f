/*
 * Collects a person's details and images, plus a device information object, into one Gson-mapped
 * object whose JSON keys equal the field names. Every field carries @Expose, so all of them are
 * written even when Gson is set to require the annotation. An instance can be built in one step
 * with the full constructor, or field by field through the no-argument constructor and the
 * setters. The getters read the same fields back.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.DeviceInformation;

public class InformationRequest implements Serializable {
    @Expose
    @SerializedName("anhMatTruoc")
    private String anhMatTruoc;
    /**
     * Holds the list reference the caller passed in, so later changes to that list show up in
     * whatever is serialized afterward.
     */
    @Expose
    @SerializedName("anhNhanDang")
    private List<String> anhNhanDang;
    @Expose
    @SerializedName("hoVaTen")
    private String hoVaTen;
    @Expose
    @SerializedName("soCmt")
    private String soCmt;
    /**
     * Stored as a raw string like the other text fields. Nothing in this class parses or validates
     * it.
     */
    @Expose
    @SerializedName("namSinh")
    private String namSinh;
    @Expose
    @SerializedName("gioiTinh")
    private String gioiTinh;
    @Expose
    @SerializedName("danToc")
    private String danToc;
    @Expose
    @SerializedName("queQuan")
    private String queQuan;
    @Expose
    @SerializedName("noiTru")
    private String noiTru;
    @Expose
    @SerializedName("tonGiao")
    private String tonGiao;
    @Expose
    @SerializedName("ngayCap")
    private String ngayCap;
    @Expose
    @SerializedName("noiCap")
    private String noiCap;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("dienThoai")
    private String dienThoai;
    /**
     * Serialized as a value nested under the thongTinMay key rather than flattened into this
     * object.
     */
    @Expose
    @SerializedName("thongTinMay")
    private DeviceInformation thongTinMay;


    /**
     * Leaves every field null until the setters fill it in. With Gson's default settings, null
     * fields are left out of the JSON.
     */
    public InformationRequest() {
    }

    /**
     * Parameters follow the order in which the fields are declared. Thirteen of the fifteen are
     * Strings, so swapped arguments still compile.
     */
    public InformationRequest(String anhMatTruoc, List<String> anhNhanDang, String hoVaTen, String soCmt, String namSinh, String gioiTinh, String danToc, String queQuan, String noiTru, String tonGiao, String ngayCap, String noiCap, String email, String dienThoai, DeviceInformation thongTinMay) {
        this.anhMatTruoc = anhMatTruoc;
        this.anhNhanDang = anhNhanDang;
        this.hoVaTen = hoVaTen;
        this.soCmt = soCmt;
        this.namSinh = namSinh;
        this.gioiTinh = gioiTinh;
        this.danToc = danToc;
        this.queQuan = queQuan;
        this.noiTru = noiTru;
        this.tonGiao = tonGiao;
        this.ngayCap = ngayCap;
        this.noiCap = noiCap;
        this.email = email;
        this.dienThoai = dienThoai;
        this.thongTinMay = thongTinMay;
    }

    public String getAnhMatTruoc() {
        return anhMatTruoc;
    }

    public void setAnhMatTruoc(String anhMatTruoc) {
        this.anhMatTruoc = anhMatTruoc;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that edits the returned list changes
     * this request.
     */
    public List<String> getAnhNhanDang() {
        return anhNhanDang;
    }

    /**
     * Stores the given list without copying it. Passing null clears the field.
     */
    public void setAnhNhanDang(List<String> anhNhanDang) {
        this.anhNhanDang = anhNhanDang;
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

    public String getGioiTinh() {
        return gioiTinh;
    }

    public void setGioiTinh(String gioiTinh) {
        this.gioiTinh = gioiTinh;
    }

    public String getDanToc() {
        return danToc;
    }

    public void setDanToc(String danToc) {
        this.danToc = danToc;
    }

    public String getQueQuan() {
        return queQuan;
    }

    public void setQueQuan(String queQuan) {
        this.queQuan = queQuan;
    }

    public String getNoiTru() {
        return noiTru;
    }

    public void setNoiTru(String noiTru) {
        this.noiTru = noiTru;
    }

    public String getTonGiao() {
        return tonGiao;
    }

    public void setTonGiao(String tonGiao) {
        this.tonGiao = tonGiao;
    }

    public String getNgayCap() {
        return ngayCap;
    }

    public void setNgayCap(String ngayCap) {
        this.ngayCap = ngayCap;
    }

    public String getNoiCap() {
        return noiCap;
    }

    public void setNoiCap(String noiCap) {
        this.noiCap = noiCap;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDienThoai() {
        return dienThoai;
    }

    public void setDienThoai(String dienThoai) {
        this.dienThoai = dienThoai;
    }

    public DeviceInformation getThongTinMay() {
        return thongTinMay;
    }

    /**
     * Replaces the nested device object. Passing null removes it from Gson's default output.
     */
    public void setThongTinMay(DeviceInformation thongTinMay) {
        this.thongTinMay = thongTinMay;
    }
}
