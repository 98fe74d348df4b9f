/*
 * Gson-mapped page of product results: the products, a total count and a last-page flag. lastPage
 * starts as true, so a response without "isLastPage" reads as the final page.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductList {
    @Expose
    @SerializedName("total")
    private int total;
    @Expose
    @SerializedName("isLastPage")
    private boolean lastPage = true;
    @Expose
    @SerializedName("products")
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public int getTotal() {
        return total;
    }
}
