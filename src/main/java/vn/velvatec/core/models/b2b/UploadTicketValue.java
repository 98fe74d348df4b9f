/*
 * Stores one extra-data entry: a type string, a numeric state, and a free-form JSON object as the
 * field's value. Instances are built with a type and then given a value through setFieldValue.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadTicketValue implements Serializable {
    @Expose
    @SerializedName("field_value")
    private JsonObject fieldValue;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("state")
    private int state;

    /**
     * Always starts with state 0, and fieldValue stays null until setFieldValue is called.
     */
    public UploadTicketValue(String type) {
        this.type = type;
        this.state = 0;
    }

    public void setFieldValue(JsonObject fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public JsonObject getFieldValue() {
        return fieldValue;
    }
}
