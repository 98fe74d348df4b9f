/*
 * Gson-mapped record holding two string values and a list of ActionContent entries, each bound to
 * its JSON key by SerializedName; Actions nests one of these under hanhDong.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Action implements Serializable {
    /**
     * Kept as a string exactly as received; any numeric reading is left to callers.
     */
    @SerializedName("thoiGianQuayVideo")
    private String thoiGianQuayVideo;
    @SerializedName("soAnhGuiLenTrong1s")
    private String soAnhGuiLenTrong1s;
    @SerializedName("noiDungHanhDongs")
    private List<ActionContent> noiDungHanhDongs;

    /**
     * Stores the given list reference, not a copy, so later changes to the caller's list show
     * through getNoiDungHanhDongs.
     */
    public Action(String thoiGianQuayVideo, String soAnhGuiLenTrong1s, List<ActionContent> noiDungHanhDongs) {
        this.thoiGianQuayVideo = thoiGianQuayVideo;
        this.soAnhGuiLenTrong1s = soAnhGuiLenTrong1s;
        this.noiDungHanhDongs = noiDungHanhDongs;
    }

    public String getThoiGianQuayVideo() {
        return thoiGianQuayVideo;
    }

    public void setThoiGianQuayVideo(String thoiGianQuayVideo) {
        this.thoiGianQuayVideo = thoiGianQuayVideo;
    }

    public String getSoAnhGuiLenTrong1s() {
        return soAnhGuiLenTrong1s;
    }

    public void setSoAnhGuiLenTrong1s(String soAnhGuiLenTrong1s) {
        this.soAnhGuiLenTrong1s = soAnhGuiLenTrong1s;
    }

    public List<ActionContent> getNoiDungHanhDongs() {
        return noiDungHanhDongs;
    }

    public void setNoiDungHanhDongs(List<ActionContent> noiDungHanhDongs) {
        this.noiDungHanhDongs = noiDungHanhDongs;
    }
}
