/*
 * Wraps one page of member records as Gson reads it: "total" is the server's count, and "items"
 * holds the parsed records, or null when that key is absent.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateICarememberFormList {
    @SerializedName("total")
    @Expose
    private int total;

    @SerializedName("items")
    @Expose
    private List<UpdateICarememberForm> items;

    public int getTotal() {
        return total;
    }

    public List<UpdateICarememberForm> getItems() {
        return items;
    }
}
