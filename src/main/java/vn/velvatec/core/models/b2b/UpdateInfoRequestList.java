/*
 * Wraps one page of update requests as Gson reads it: "total" is the server's count, and "items"
 * holds the parsed UpdateInfoRequestModel entries, or null when absent.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UpdateInfoRequestList implements Serializable {
    @Expose
    @SerializedName("total")
    private int total;

    @Expose
    @SerializedName("items")
    private List<UpdateInfoRequestModel> items;

    public int getTotal() {
        return total;
    }

    public List<UpdateInfoRequestModel> getItems() {
        return items;
    }
}
