/*
 * Pairs a reported total with a list of LoanApplicationForm items read from JSON. total is read
 * separately, so nothing here keeps it equal to items.size(). A missing key leaves total at 0 and
 * items null.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoanApplicationFormList implements Serializable {
    @Expose
    @SerializedName("total")
    private int total;
    @Expose
    @SerializedName("items")
    private List<LoanApplicationForm> items;

    public int getTotal() {
        return total;
    }

    public List<LoanApplicationForm> getItems() {
        return items;
    }
}
