/*
 * Holds one action's code, name and time, read from JSON, plus a timer and an action duration kept
 * alongside them. Four constructors cover Gson, the three JSON fields alone, all five values, or
 * copying from an ActionContent; every field also has a setter.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoActionContent implements Serializable {
    @SerializedName("maHanhDong")
    private String maHanhDong;
    @SerializedName("tenHanhDong")
    private String tenHanhDong;
    @SerializedName("thoiGianHanhDong")
    private String thoiGianHanhDong;

    /**
     * Not annotated, so a default Gson maps them under their own field names, timer and
     * actionDuration.
     */
    private String timer;
    private String actionDuration;

    public VideoActionContent() {
    }

    /**
     * Leaves timer and actionDuration null until their setters are called.
     */
    public VideoActionContent(String maHanhDong, String tenHanhDong, String thoiGianHanhDong) {
        this.maHanhDong = maHanhDong;
        this.tenHanhDong = tenHanhDong;
        this.thoiGianHanhDong = thoiGianHanhDong;
    }

    public VideoActionContent(String maHanhDong, String tenHanhDong, String thoiGianHanhDong, String timer, String actionDuration) {
        this.maHanhDong = maHanhDong;
        this.tenHanhDong = tenHanhDong;
        this.thoiGianHanhDong = thoiGianHanhDong;
        this.timer = timer;
        this.actionDuration = actionDuration;
    }

    /**
     * Copies the three JSON fields from actionContent, which must not be null or this throws
     * NullPointerException.
     */
    public VideoActionContent(ActionContent actionContent, String timer, String actionDuration) {
        this.maHanhDong = actionContent.getMaHanhDong();
        this.tenHanhDong = actionContent.getTenHanhDong();
        this.thoiGianHanhDong = actionContent.getThoiGianHanhDong();
        this.timer = timer;
        this.actionDuration = actionDuration;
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

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getActionDuration() {
        return actionDuration;
    }

    public void setActionDuration(String actionDuration) {
        this.actionDuration = actionDuration;
    }
}
