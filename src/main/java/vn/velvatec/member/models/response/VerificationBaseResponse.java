/*
 * Gson-mapped record of three strings, giaTri, kiemTra and moTa, with plain getters and setters.
 */
package vn.velvatec.member.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerificationBaseResponse implements Serializable {

    @SerializedName("giaTri")
    @Expose
    private String giaTri;

    @SerializedName("kiemTra")
    @Expose
    private String kiemTra;

    @SerializedName("moTa")
    @Expose
    private String moTa;

    public String getGiaTri() {
        return giaTri;
    }

    public void setGiaTri(String giaTri) {
        this.giaTri = giaTri;
    }

    public String getKiemTra() {
        return kiemTra;
    }

    public void setKiemTra(String kiemTra) {
        this.kiemTra = kiemTra;
    }

    public String getMoTa() {
        return moTa;
    }

    public void setMoTa(String moTa) {
        this.moTa = moTa;
    }
}
