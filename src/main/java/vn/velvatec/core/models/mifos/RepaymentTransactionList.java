package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of repayment transactions, under the same "result" key as
 * member.models.RepaymentTransactionList.
 */
public class RepaymentTransactionList {
    /**
     * Null, not empty, when the response has no "result" key.
     */
    @Expose
    @SerializedName("result")
    private List<RepaymentTransaction> items;

    /**
     * Defaults to true, so a response without the key reads as the last page and paging stops.
     */
    @Expose
    @SerializedName("isLastPage")
    private boolean lastPage = true;

    public List<RepaymentTransaction> getItems() {
        return items;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
