/*
 * Holds a single string read by Gson from the JSON field "value", with only a getter.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Parameter {
    @Expose
    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
