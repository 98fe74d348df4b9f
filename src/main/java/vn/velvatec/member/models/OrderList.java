package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the customer's orders, as ProductList is one page of products.
 */
public class OrderList {
    /**
     * Defaults to true, so a response without "isLastPage" reads as the last page.
     */
    @Expose
    @SerializedName("isLastPage")
    private boolean lastPage = true;
    @Expose
    @SerializedName("orders")
    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
