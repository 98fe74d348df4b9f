/*
 * Wraps a single documentType string for JSON via Gson, with an empty constructor for
 * deserialization.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExtraData implements Serializable{
    @SerializedName("documentType")
    @Expose
    private String documentType;

    public ExtraData() {
    }

    public ExtraData(String documentType) {
        this.documentType = documentType;
    }

    public String getDocumentType() {
        return documentType;
    }
}
