/*
 * Holds one record of string fields that Gson reads from or writes to JSON, each key pinned by
 * @SerializedName, plus one nested PermanentAddress, two nested check-result objects and a set of
 * string scores. Most base fields have a companion field with the same name plus the suffix Score,
 * and an unsuffixed score stands beside them. An instance is filled either by Gson reflection or
 * by the 32-argument constructor, then read and changed through plain getters and setters. Nothing
 * in the class validates, parses or links any two fields, so every value is exactly what the JSON
 * or the caller supplied.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NID implements Serializable {

    @SerializedName(value = "soCmt")
    private String soCmt;
    @SerializedName(value = "hoVaTen")
    private String hoVaTen;
    @SerializedName(value = "namSinh")
    private String namSinh;
    @SerializedName(value = "queQuan")
    private String queQuan;
    @SerializedName(value = "noiTru")
    private String noiTru;
    @SerializedName(value = "danToc")
    private String danToc;
    @SerializedName(value = "tonGiao")
    private String tonGiao;
    @SerializedName(value = "dacDiemNhanDang")
    private String dacDiemNhanDang;
    @SerializedName(value = "ngayCap")
    private String ngayCap;
    @SerializedName(value = "noiCap")
    private String noiCap;
    /**
     * loaiCmt has no constructor parameter, so an instance built with the constructor keeps it
     * null until setLoaiCmt is called; Gson fills it directly when the loaiCmt key is present.
     */
    @SerializedName(value = "loaiCmt")
    private String loaiCmt;
    @SerializedName(value = "loaiCmtKhac")
    private String loaiCmtKhac;
    @SerializedName(value = "anhChanDung")
    private String anhChanDung;
    @SerializedName(value = "quocTich")
    private String quocTich;
    @SerializedName(value = "ngayHetHan")
    private String ngayHetHan;
    @SerializedName(value = "gioiTinh")
    private String gioiTinh;
    /**
     * This is a nested object rather than a string: Gson maps the chiTietNoiTru JSON object onto
     * PermanentAddress and leaves this field null when the key is absent or null.
     */
    @SerializedName(value = "chiTietNoiTru")
    private PermanentAddress chiTietNoiTru;

    /**
     * All scores are kept as raw strings, so no number format, range or rounding is imposed here;
     * a caller comparing them must parse them itself and handle null when a key is missing.
     */
    @SerializedName(value = "score")
    private String score;
    @SerializedName(value = "soCmtScore")
    private String soCmtScore;
    @SerializedName(value = "hoVaTenScore")
    private String hoVaTenScore;
    @SerializedName(value = "namSinhScore")
    private String namSinhScore;
    @SerializedName(value = "ngayHetHanScore")
    private String ngayHetHanScore;
    @SerializedName(value = "queQuanScore")
    private String queQuanScore;
    @SerializedName(value = "noiTruScore")
    private String noiTruScore;
    @SerializedName(value = "danTocScore")
    private String danTocScore;
    @SerializedName(value = "tonGiaoScore")
    private String tonGiaoScore;
    @SerializedName(value = "ngayCapScore")
    private String ngayCapScore;
    @SerializedName(value = "noiCapScore")
    private String noiCapScore;
    @SerializedName(value = "gioiTinhScore")
    private String gioiTinhScore;
    /**
     * The two check results are separate typed objects; nothing here derives them from the score
     * strings or checks them against those strings.
     */
    @SerializedName(value = "kiemTraMatTruoc")
    private FrontCheckingResult kiemTraMatTruoc;
    @SerializedName(value = "kiemTraMatSau")
    private BackCheckingResult kiemTraMatSau;
    @SerializedName(value = "quocTichScore")
    private String quocTichScore;
    /**
     * This field is declared last and set by the constructor's eleventh argument, but it is
     * exposed only through a getter. After construction it can change only through Gson or
     * reflection.
     */
    @SerializedName(value = "loaiCmtMatTruoc")
    private String loaiCmtMatTruoc;

    /**
     * All 32 arguments are positional and 29 of them are Strings, so passing two of them in
     * swapped order still compiles and silently stores each value in the other's field; match
     * arguments by parameter name when calling. No argument is checked, and null is stored as
     * given.
     */
    public NID(String soCmt, String hoVaTen, String namSinh, String queQuan,
               String noiTru, String danToc, String tonGiao, String dacDiemNhanDang,
               String ngayCap, String noiCap, String loaiCmtMatTruoc,
               String loaiCmtKhac, String anhChanDung, String quocTich,
               String ngayHetHan, String gioiTinh, PermanentAddress chiTietNoiTru,
               String score, String soCmtScore, String hoVaTenScore, String namSinhScore, String ngayHetHanScore,
               String queQuanScore, String noiTruScore, String danTocScore,
               String tonGiaoScore, String ngayCapScore, String noiCapScore,
               String gioiTinhScore, FrontCheckingResult kiemTraMatTruoc,
               BackCheckingResult kiemTraMatSau, String quocTichScore) {
        this.soCmt = soCmt;
        this.hoVaTen = hoVaTen;
        this.namSinh = namSinh;
        this.queQuan = queQuan;
        this.noiTru = noiTru;
        this.danToc = danToc;
        this.tonGiao = tonGiao;
        this.dacDiemNhanDang = dacDiemNhanDang;
        this.ngayCap = ngayCap;
        this.noiCap = noiCap;
        // The eleventh argument goes to loaiCmtMatTruoc, not to loaiCmt, even though it sits where
        // loaiCmt comes in the field order.
        this.loaiCmtMatTruoc = loaiCmtMatTruoc;
        this.loaiCmtKhac = loaiCmtKhac;
        this.anhChanDung = anhChanDung;
        this.quocTich = quocTich;
        this.ngayHetHan = ngayHetHan;
        this.gioiTinh = gioiTinh;
        this.chiTietNoiTru = chiTietNoiTru;
        // The scores are assigned in argument order, which puts ngayHetHanScore right after
        // namSinhScore and quocTichScore after the two check results; callers must follow that
        // order, not the field-name pattern.
        this.score = score;
        this.soCmtScore = soCmtScore;
        this.hoVaTenScore = hoVaTenScore;
        this.namSinhScore = namSinhScore;
        this.ngayHetHanScore = ngayHetHanScore;
        this.queQuanScore = queQuanScore;
        this.noiTruScore = noiTruScore;
        this.danTocScore = danTocScore;
        this.tonGiaoScore = tonGiaoScore;
        this.ngayCapScore = ngayCapScore;
        this.noiCapScore = noiCapScore;
        this.gioiTinhScore = gioiTinhScore;
        this.kiemTraMatTruoc = kiemTraMatTruoc;
        this.kiemTraMatSau = kiemTraMatSau;
        this.quocTichScore = quocTichScore;
    }

    /**
     * The getters and setters below return and store references directly with no checks. A missing
     * JSON key therefore reads back as null, and every setter accepts null or any string.
     */
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSoCmtScore() {
        return soCmtScore;
    }

    public void setSoCmtScore(String soCmtScore) {
        this.soCmtScore = soCmtScore;
    }

    public String getHoVaTenScore() {
        return hoVaTenScore;
    }

    public void setHoVaTenScore(String hoVaTenScore) {
        this.hoVaTenScore = hoVaTenScore;
    }

    public String getNamSinhScore() {
        return namSinhScore;
    }

    public void setNamSinhScore(String namSinhScore) {
        this.namSinhScore = namSinhScore;
    }

    public String getNgayHetHanScore() {
        return ngayHetHanScore;
    }

    public void setNgayHetHanScore(String ngayHetHanScore) {
        this.ngayHetHanScore = ngayHetHanScore;
    }

    public String getQueQuanScore() {
        return queQuanScore;
    }

    public void setQueQuanScore(String queQuanScore) {
        this.queQuanScore = queQuanScore;
    }

    public String getNoiTruScore() {
        return noiTruScore;
    }

    public void setNoiTruScore(String noiTruScore) {
        this.noiTruScore = noiTruScore;
    }

    public String getDanTocScore() {
        return danTocScore;
    }

    public void setDanTocScore(String danTocScore) {
        this.danTocScore = danTocScore;
    }

    public String getTonGiaoScore() {
        return tonGiaoScore;
    }

    public void setTonGiaoScore(String tonGiaoScore) {
        this.tonGiaoScore = tonGiaoScore;
    }

    public String getNgayCapScore() {
        return ngayCapScore;
    }

    public void setNgayCapScore(String ngayCapScore) {
        this.ngayCapScore = ngayCapScore;
    }

    public String getNoiCapScore() {
        return noiCapScore;
    }

    public void setNoiCapScore(String noiCapScore) {
        this.noiCapScore = noiCapScore;
    }

    public String getGioiTinhScore() {
        return gioiTinhScore;
    }

    public void setGioiTinhScore(String gioiTinhScore) {
        this.gioiTinhScore = gioiTinhScore;
    }

    public String getQuocTichScore() {
        return quocTichScore;
    }

    public void setQuocTichScore(String quocTichScore) {
        this.quocTichScore = quocTichScore;
    }

    public String getSoCmt() {
        return soCmt;
    }

    public void setSoCmt(String soCmt) {
        this.soCmt = soCmt;
    }

    public String getHoVaTen() {
        return hoVaTen;
    }

    public void setHoVaTen(String hoVaTen) {
        this.hoVaTen = hoVaTen;
    }

    public String getNamSinh() {
        return namSinh;
    }

    public void setNamSinh(String namSinh) {
        this.namSinh = namSinh;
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

    public String getDanToc() {
        return danToc;
    }

    public void setDanToc(String danToc) {
        this.danToc = danToc;
    }

    public String getTonGiao() {
        return tonGiao;
    }

    public void setTonGiao(String tonGiao) {
        this.tonGiao = tonGiao;
    }

    public String getDacDiemNhanDang() {
        return dacDiemNhanDang;
    }

    public void setDacDiemNhanDang(String dacDiemNhanDang) {
        this.dacDiemNhanDang = dacDiemNhanDang;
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

    public String getLoaiCmt() {
        return loaiCmt;
    }

    public void setLoaiCmt(String loaiCmt) {
        this.loaiCmt = loaiCmt;
    }

    public String getLoaiCmtKhac() {
        return loaiCmtKhac;
    }

    public void setLoaiCmtKhac(String loaiCmtKhac) {
        this.loaiCmtKhac = loaiCmtKhac;
    }

    public String getAnhChanDung() {
        return anhChanDung;
    }

    public void setAnhChanDung(String anhChanDung) {
        this.anhChanDung = anhChanDung;
    }

    public String getQuocTich() {
        return quocTich;
    }

    public void setQuocTich(String quocTich) {
        this.quocTich = quocTich;
    }

    public String getNgayHetHan() {
        return ngayHetHan;
    }

    public void setNgayHetHan(String ngayHetHan) {
        this.ngayHetHan = ngayHetHan;
    }

    public String getGioiTinh() {
        return gioiTinh;
    }

    public void setGioiTinh(String gioiTinh) {
        this.gioiTinh = gioiTinh;
    }

    /**
     * Returns the nested address object itself, so changes made through it show up in this record
     * too.
     */
    public PermanentAddress getChiTietNoiTru() {
        return chiTietNoiTru;
    }

    public void setChiTietNoiTru(PermanentAddress chiTietNoiTru) {
        this.chiTietNoiTru = chiTietNoiTru;
    }

    public FrontCheckingResult getKiemTraMatTruoc() {
        return kiemTraMatTruoc;
    }

    public void setKiemTraMatTruoc(FrontCheckingResult kiemTraMatTruoc) {
        this.kiemTraMatTruoc = kiemTraMatTruoc;
    }

    public BackCheckingResult getKiemTraMatSau() {
        return kiemTraMatSau;
    }

    public void setKiemTraMatSau(BackCheckingResult kiemTraMatSau) {
        this.kiemTraMatSau = kiemTraMatSau;
    }


    public String getLoaiCmtMatTruoc() {
        return loaiCmtMatTruoc;
    }
}
