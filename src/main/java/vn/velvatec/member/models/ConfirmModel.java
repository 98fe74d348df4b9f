/*
 * Read-only Gson model of action, is_updated and note; the boolean is read from is_updated into
 * the field updated and is false when that key is absent.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

public class ConfirmModel {
    @SerializedName("action")
    private String action;

    @SerializedName("is_updated")
    private boolean updated;

    @SerializedName("note")
    private String note;

    public String getAction() {
        return this.action;
    }

    public boolean isUpdated() {
        return this.updated;
    }

    public String getNote() {
        return this.note;
    }
}
