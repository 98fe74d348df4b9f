/*
 * Holds one JSON page of comments. total is read separately and need not equal the number of
 * items.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentList {

    @Expose
    @SerializedName("total")
    private int total;

    @Expose
    @SerializedName("items")
    private List<Comment> items;

    public int getTotal() {
        return total;
    }

    public List<Comment> getItems() {
        return items;
    }

}
