/*
 * Holds a set of front-side check results as paired value and score strings, keyed by the names
 * used in the JSON. It is built either by Gson or by the all-field constructor. Every field has a
 * getter and setter, so any holder can change it later, and Serializable lets the whole object be
 * passed along. catGocScore is the one score held as a list, and quyLuatSo has no score field.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FrontCheckingResult implements Serializable {

    @SerializedName("denTrang")
    private String denTrang;

    @SerializedName("denTrangScore")
    private String denTrangScore;

    @SerializedName("catGoc")
    private String catGoc;

    @SerializedName("catGocScore")
    private ArrayList<String> catGocScore;

    /**
     * On reading, Gson accepts either "dauNoi" or "dauQuocHuy" here, and the score below follows
     * the same pattern; on writing it always uses "dauNoi" and "dauNoiScore".
     */
    @SerializedName(value = "dauNoi", alternate = {"dauQuocHuy"})
    private String dauNoi;

    @SerializedName(value = "dauNoiScore", alternate = {"dauQuocHuyScore"})
    private String dauNoiScore;

    @SerializedName("kiemTraAnh")
    private String kiemTraAnh;

    @SerializedName("kiemTraAnhScore")
    private String kiemTraAnhScore;

    @SerializedName("ngayHetHan")
    private String ngayHetHan;

    @SerializedName("ngayHetHanScore")
    private String ngayHetHanScore;

    @SerializedName("quyLuatSo")
    private String quyLuatSo;

    /**
     * Arguments are taken in field order and stored as given; the catGocScore list is kept by
     * reference, not copied, so later edits to it by the caller show here.
     */
    public FrontCheckingResult(String denTrang, String denTrangScore, String catGoc, ArrayList<String> catGocScore, String dauNoi, String dauNoiScore, String kiemTraAnh, String kiemTraAnhScore, String ngayHetHan, String ngayHetHanScore, String quyLuatSo) {
        this.denTrang = denTrang;
        this.denTrangScore = denTrangScore;
        this.catGoc = catGoc;
        this.catGocScore = catGocScore;
        this.dauNoi = dauNoi;
        this.dauNoiScore = dauNoiScore;
        this.kiemTraAnh = kiemTraAnh;
        this.kiemTraAnhScore = kiemTraAnhScore;
        this.ngayHetHan = ngayHetHan;
        this.ngayHetHanScore = ngayHetHanScore;
        this.quyLuatSo = quyLuatSo;
    }

    public String getDenTrang() {
        return denTrang;
    }

    public void setDenTrang(String denTrang) {
        this.denTrang = denTrang;
    }

    public ArrayList<String> getCatGocScore() {
        return catGocScore;
    }

    public void setCatGocScore(ArrayList<String> catGocScore) {
        this.catGocScore = catGocScore;
    }

    public String getDauNoi() {
        return dauNoi;
    }

    public void setDauNoi(String dauNoi) {
        this.dauNoi = dauNoi;
    }

    public String getKiemTraAnh() {
        return kiemTraAnh;
    }

    public void setKiemTraAnh(String kiemTraAnh) {
        this.kiemTraAnh = kiemTraAnh;
    }

    public String getNgayHetHan() {
        return ngayHetHan;
    }

    public void setNgayHetHan(String ngayHetHan) {
        this.ngayHetHan = ngayHetHan;
    }

    public String getQuyLuatSo() {
        return quyLuatSo;
    }

    public void setQuyLuatSo(String quyLuatSo) {
        this.quyLuatSo = quyLuatSo;
    }

    public String getDenTrangScore() {
        return denTrangScore;
    }

    public void setDenTrangScore(String denTrangScore) {
        this.denTrangScore = denTrangScore;
    }

    public String getCatGoc() {
        return catGoc;
    }

    public void setCatGoc(String catGoc) {
        this.catGoc = catGoc;
    }

    public String getDauNoiScore() {
        return dauNoiScore;
    }

    public void setDauNoiScore(String dauNoiScore) {
        this.dauNoiScore = dauNoiScore;
    }

    public String getKiemTraAnhScore() {
        return kiemTraAnhScore;
    }

    public void setKiemTraAnhScore(String kiemTraAnhScore) {
        this.kiemTraAnhScore = kiemTraAnhScore;
    }

    public String getNgayHetHanScore() {
        return ngayHetHanScore;
    }

    public void setNgayHetHanScore(String ngayHetHanScore) {
        this.ngayHetHanScore = ngayHetHanScore;
    }

}
