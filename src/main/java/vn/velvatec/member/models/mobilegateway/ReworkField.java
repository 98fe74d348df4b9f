/*
 * Describes one field to be reworked: its id, key, display name and the messages attached to it.
 * Values come from Gson or from the constructor, and there are no setters, so they stay fixed
 * afterwards. ReworkReason groups these fields by step.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReworkField implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("fieldKey")
    private String fieldKey;
    @Expose
    @SerializedName("fieldName")
    private String fieldName;
    @Expose
    @SerializedName("messages")
    private List<String> messages;

    /**
     * Stores the messages list reference as given, so later changes made by the caller appear
     * here.
     */
    public ReworkField(String id, String fieldKey, String fieldName, List<String> messages) {
        this.id = id;
        this.fieldKey = fieldKey;
        this.fieldName = fieldName;
        this.messages = messages;
    }

    public String getId() {
        return id;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<String> getMessages() {
        return messages;
    }
}
