/*
 * Wraps the "result" array of repayment transactions. getItems is null when that key is absent,
 * because the field has no initializer.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RepaymentTransactionList {
    @SerializedName("result")
    private List<SummaryModel.RepaymentTransaction> items;

    public List<SummaryModel.RepaymentTransaction> getItems() {
        return items;
    }
}
