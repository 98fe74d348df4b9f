/*
 * Groups the ReworkField entries of one step, identified by its step name and code. Values are
 * read by Gson or passed to the constructor, forming a two-level step-to-field structure.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReworkReason implements Serializable {

    @Expose
    @SerializedName("stepName")
    private String stepName;
    @Expose
    @SerializedName("stepCode")
    private String stepCode;
    @Expose
    @SerializedName("fields")
    private List<ReworkField> fields;

    /**
     * Keeps the fields list reference passed in, without copying it.
     */
    public ReworkReason(String stepName, String stepCode, List<ReworkField> fields) {
        this.stepName = stepName;
        this.stepCode = stepCode;
        this.fields = fields;
    }

    public String getStepName() {
        return stepName;
    }

    public String getStepCode() {
        return stepCode;
    }

    public List<ReworkField> getFields() {
        return fields;
    }
}
