/*
 * Wraps a total/items payload of KYC history entries for Gson; total comes from the payload rather
 * than from items.size(), and items stays null when the key is absent.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ICarememberKycHistoryList implements Serializable {

    @SerializedName("total")
    @Expose
    private int total;

    @SerializedName("items")
    @Expose
    private List<ICarememberKycHistory> items;

    public int getTotal() {
        return total;
    }

    public List<ICarememberKycHistory> getItems() {
        return items;
    }

}
