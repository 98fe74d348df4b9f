/*
 * Wraps one Action under the single JSON key hanhDong, so Gson maps an object of that shape onto
 * this class and back.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Actions implements Serializable {
    @SerializedName("hanhDong")
    private Action hanhDong;

    public Actions(Action hanhDong) {
        this.hanhDong = hanhDong;
    }

    public Action getHanhDong() {
        return hanhDong;
    }

    public void setHanhDong(Action hanhDong) {
        this.hanhDong = hanhDong;
    }
}
