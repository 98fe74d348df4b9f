/*
 * Wraps one page of product list results read by Gson: the items, a total count and a last-page
 * flag.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductList implements Serializable {

    @SerializedName("products")
    @Expose
    private List<ProductListItem> products;

    /**
     * Starts true, so a response without the isLastPage key reads as the last page. setLastPage
     * can change it after parsing.
     */
    @SerializedName("isLastPage")
    @Expose
    private boolean lastPage = true;

    @SerializedName("total")
    @Expose
    private int total;

    public List<ProductListItem> getProducts() {
        return products;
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
