/*
 * Wraps a page of deposit payments from JSON: items holds the records, and totalRecords is read
 * separately from "total_records" rather than counted from the list.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepositPaymentList {

    @SerializedName("items")
    @Expose
    private List<DepositPayment> items;

    @SerializedName("total_records")
    @Expose
    private int totalRecords;

    public List<DepositPayment> getItems() {
        return items;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

}
