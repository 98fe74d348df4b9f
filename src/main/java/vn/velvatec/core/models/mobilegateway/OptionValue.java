package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A chosen option sent with an order: the option id and the id of the chosen value, both as
 * text, as an option matrix entry maps them. Lists of these travel as the Serializable extra
 * "productionOption".
 */
public class OptionValue implements Serializable {
    @Expose
    @SerializedName("optionId")
    private String optionId;

    @Expose
    @SerializedName("optionValue")
    private String optionValue;

    /**
     * Both are plain Strings, so the option id must come first.
     */
    public OptionValue(String optionId, String optionValue) {
        this.optionId = optionId;
        this.optionValue = optionValue;
    }
}
