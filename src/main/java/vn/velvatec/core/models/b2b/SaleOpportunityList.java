/*
 * Same shape as RegistrationFormList but for sale opportunities: total is a plain int, and items
 * stays null when its key is absent.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SaleOpportunityList {
    @SerializedName("total")
    @Expose
    private int total;
    @SerializedName("items")
    @Expose
    private List<SaleOpportunity> items;

    public int getTotal() {
        return total;
    }

    public List<SaleOpportunity> getItems() {
        return items;
    }
}
