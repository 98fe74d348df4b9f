package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One page of orders, shaped like ProductList.
 */
public class OrderList implements Serializable {

    @SerializedName("orders")
    @Expose
    private List<Order> orders;

    /**
     * Defaults to true, and Gson keeps it when the response has no isLastPage key, so such a
     * response reads as the last page.
     */
    @SerializedName("isLastPage")
    @Expose
    private boolean lastPage = true;

    @SerializedName("total")
    @Expose
    private int total;

    /**
     * Returns the list itself; callers append the next page to it.
     */
    public List<Order> getOrders() {
        return orders;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public int getTotal() {
        return total;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }
}
