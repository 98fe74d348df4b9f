/*
 * Gson model of a photo list response: total comes from "total" and items from "items", with 0 and
 * null when the keys are absent. total is read as given and not derived from the size of items.
 */
package vn.velvatec.core.models.b2b.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoList {
    @Expose
    @SerializedName("total")
    private int total;

    @Expose
    @SerializedName("items")
    private List<UploadBody> items;

    public int getTotal() {
        return total;
    }

    public List<UploadBody> getItems() {
        return items;
    }
}
