/*
 * A value and text pair used as a selectable option, with an optional store id, an optional type
 * name and an ACTIVE or INACTIVE status.
 */
package vn.velvatec.member.models.onboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectItem implements Serializable {
    /**
     * Gson reads the value from "value" or "id" and the text from "text" or "name", and writes
     * them under "value" and "text".
     */
    @Expose
    @SerializedName(value = "value", alternate = "id")
    private String value;
    @Expose
    @SerializedName(value = "text", alternate = "name")
    private String text;
    @Expose
    @SerializedName("store_id")
    private String storeId;
    @Expose
    @SerializedName("typeName")
    private String typeName;
    private Type status;

    public String getTypeName() {
        return typeName;
    }

    public enum Type {
        ACTIVE,
        INACTIVE
    }

    public SelectItem(String value, String text) {
        this.value = value;
        this.text = text;
        // The two-argument form always starts an item as INACTIVE.
        this.status = Type.INACTIVE;
    }

    public SelectItem(String value, String text, Type status) {
        this.value = value;
        this.text = text;
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public Type getStatus() {
        return status;
    }

    public void setStatus(Type status) {
        this.status = status;
    }

    public String getId() {
        return value;
    }

    public String getName() {
        return text;
    }

    public String getStoreId() {
        return storeId;
    }

    /**
     * A non-empty typeName is prefixed with one space: typeName "Mr" and text "A" give "Mr A". A
     * null or empty typeName gives the text alone.
     */
    public String getTextWithType() {
        StringBuilder builder = new StringBuilder();
        builder.append(typeName != null && !typeName.isEmpty() ? typeName + " " : "");
        builder.append(text);
        return builder.toString();
    }
}
