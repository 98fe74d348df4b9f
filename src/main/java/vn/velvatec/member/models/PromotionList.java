/*
 * Holds one page of promotions read from "items", plus the "isLastPage" flag that tells a caller
 * whether more pages exist.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PromotionList {

    /**
     * Starts as an empty list, so a response without "items" yields an empty list rather than
     * null.
     */
    @Expose
    @SerializedName("items")
    private List<Promotion> promotions = new ArrayList<>();

    @Expose
    @SerializedName("isLastPage")
    private boolean isLastPage;

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public boolean isLastPage() {
        return isLastPage;
    }
}
