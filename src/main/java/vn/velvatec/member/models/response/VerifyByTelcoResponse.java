/*
 * Gson-mapped reply grouping three VerificationBaseResponse entries under the keys soCmt, hoVaTen
 * and namSinh, so each key's nested object is read into the same three-string shape.
 */
package vn.velvatec.member.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyByTelcoResponse implements Serializable {

    /**
     * Each entry is a separate nested object; a key absent from the JSON leaves its field null, so
     * callers check it before reading giaTri or the other strings.
     */
    @SerializedName("soCmt")
    @Expose
    private VerificationBaseResponse soCmt;

    @SerializedName("hoVaTen")
    @Expose
    private VerificationBaseResponse hoVaTen;

    @SerializedName("namSinh")
    @Expose
    private VerificationBaseResponse namSinh;

    public VerificationBaseResponse getSoCmt() {
        return soCmt;
    }

    public void setSoCmt(VerificationBaseResponse soCmt) {
        this.soCmt = soCmt;
    }

    public VerificationBaseResponse getHoVaTen() {
        return hoVaTen;
    }

    public void setHoVaTen(VerificationBaseResponse hoVaTen) {
        this.hoVaTen = hoVaTen;
    }

    public VerificationBaseResponse getNamSinh() {
        return namSinh;
    }

    public void setNamSinh(VerificationBaseResponse namSinh) {
        this.namSinh = namSinh;
    }
}
