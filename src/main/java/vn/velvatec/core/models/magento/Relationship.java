/*
 * Gson model pairing an int code with a string value; an absent code reads as 0 and an absent
 * value as null.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Relationship {
    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("value")
    @Expose
    private String value;

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
