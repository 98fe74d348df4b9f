/*
 * Wraps one total/items payload of members for Gson; total is read from the payload and is not
 * derived from the size of items.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ICareMemberList {
    @SerializedName("total")
    @Expose
    private int total;

    @SerializedName("items")
    @Expose
    private List<ICareMember> items;

    public int getTotal() {
        return total;
    }

    public List<ICareMember> getItems() {
        return items;
    }
}
