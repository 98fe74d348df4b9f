/*
 * Holds one JSON page of announcements. total is read separately from items, so it need not equal
 * items.size(), and items is null when the key is absent.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnnouncementList {

    @Expose
    @SerializedName("total")
    private int total;

    @Expose
    @SerializedName("items")
    private List<Announcement> items;

    public int getTotal() {
        return total;
    }

    public List<Announcement> getItems() {
        return items;
    }
}
