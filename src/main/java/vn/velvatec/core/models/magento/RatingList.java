/*
 * Gson model for a page of Rating items plus a median score string and a record total.
 * totalRecords comes from JSON and need not equal items.size(), and items is null if the key is
 * absent.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatingList {
    @SerializedName("items")
    @Expose
    private List<Rating> items;
    @SerializedName("median_score")
    @Expose
    private String medianScore;
    @SerializedName("total_records")
    @Expose
    private int totalRecords;

    public List<Rating> getItems() {
        return items;
    }

    public String getMedianScore() {
        return medianScore;
    }

    public int getTotalRecords() {
        return totalRecords;
    }
}
