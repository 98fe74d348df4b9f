/*
 * Gson target for one page of UserModel entries plus an isLastPage flag; the constructor starts
 * with an empty list, which Gson keeps when customers is absent, so paging code gets no null
 * there.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomerList {
    @SerializedName("customers")
    @Expose
    private List<UserModel> customers;

    @SerializedName("isLastPage")
    @Expose
    private boolean isLastPage;

    public CustomerList() {
        customers = new ArrayList<>();
    }

    public List<UserModel> getCustomers() {
        return customers;
    }

    public boolean isLastPage() {
        return isLastPage;
    }
}
