/*
 * Holds one label and description pair read from JSON by Gson; it offers getters only, so the
 * values do not change after parsing.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequiredInfo implements Serializable {

    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("description")
    private String description;

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
