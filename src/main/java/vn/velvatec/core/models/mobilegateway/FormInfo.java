/*
 * Form status record read from JSON by Gson: id, type and state strings plus two untyped payloads.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormInfo implements Serializable{

    @Expose
    @SerializedName("formId")
    private String formId;

    @Expose
    @SerializedName("formType")
    private String formType;

    @Expose
    @SerializedName("state")
    private String state;

    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives (maps, lists, numbers,
     * strings). No getter exposes it or dataRejected.
     */
    @Expose
    @SerializedName("data_rework")
    private Object dataRework;

    @Expose
    @SerializedName("data_rejected")
    private Object dataRejected;

    public String getFormId() {
        return formId;
    }

    public String getFormType() {
        return formType;
    }

    public String getState() {
        return state;
    }
}
