/*
 * Gson-bound response pairing a list of VerifyInformation entries, read from the key thongTin,
 * with a FacebookInformation object; both have setters so one can also be built by hand.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VerifyInformationResponse implements Serializable {

    /**
     * Stays null when the key is absent, so check it before iterating.
     */
    @SerializedName("thongTin")
    @Expose
    private List<VerifyInformation> thongTin = null;

    @SerializedName("facebook")
    @Expose
    private FacebookInformation facebook;

    public List<VerifyInformation> getThongTin() {
        return thongTin;
    }

    public void setThongTin(List<VerifyInformation> thongTin) {
        this.thongTin = thongTin;
    }

    public FacebookInformation getFacebook() {
        return facebook;
    }

    public void setFacebook(FacebookInformation facebook) {
        this.facebook = facebook;
    }
}
