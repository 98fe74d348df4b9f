/*
 * Holds one page of change-address requests read from JSON. total is read separately from items
 * and need not match the list size. The wrapper is Serializable, so it can be passed whole between
 * components.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChangeAddressRequestList implements Serializable {

    @Expose
    @SerializedName("total")
    private int total;

    @Expose
    @SerializedName("items")
    private List<ChangeAddressRequestModel> items;

    public int getTotal() {
        return total;
    }

    public List<ChangeAddressRequestModel> getItems() {
        return items;
    }
}
