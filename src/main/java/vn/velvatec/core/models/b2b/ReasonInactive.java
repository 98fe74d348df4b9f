/*
 * Wraps the inactiveReasons JSON array as a list of strings; the list stays null when the key is
 * absent.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReasonInactive {

    @SerializedName("inactiveReasons")
    @Expose
    private List<String> inactiveReasons;

    public List<String> getInactiveReasons() {
        return inactiveReasons;
    }
}
