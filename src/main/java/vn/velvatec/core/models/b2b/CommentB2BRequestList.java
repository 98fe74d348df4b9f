/*
 * Holds one JSON page of ticket messages. total is read separately from items, and items is null
 * when the key is missing.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentB2BRequestList {

    @Expose
    @SerializedName("total")
    private int total;

    @Expose
    @SerializedName("items")
    private List<CommentB2BRequest> items;

    public int getTotal() {
        return total;
    }

    public List<CommentB2BRequest> getItems() {
        return items;
    }

}
