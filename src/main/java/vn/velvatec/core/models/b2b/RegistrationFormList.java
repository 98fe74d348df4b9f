/*
 * Pairs a total count with a list of registration forms from one JSON object; total reads 0 and
 * items null when their keys are missing.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegistrationFormList {
    @SerializedName("total")
    @Expose
    private int total;
    @SerializedName("items")
    @Expose
    private List<RegistrationForm> items;

    public int getTotal() {
        return total;
    }

    public List<RegistrationForm> getItems() {
        return items;
    }
}
