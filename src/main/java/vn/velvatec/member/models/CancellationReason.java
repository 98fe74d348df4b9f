package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reason for cancelling an order. The spinners show it through an ArrayAdapter, which prints
 * toString(), so toString() gives the label; the code is what is sent back.
 */
public class CancellationReason implements Serializable {
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("label")
    @Expose
    private String label;

    /**
     * A placeholder row ("Select a reason") with a label and no code.
     */
    public CancellationReason(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return label;
    }
}
