/*
 * Wraps a reviews response (average rating percent, a count and the Review list), all filled by
 * Gson from their JSON keys and read only through getters.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewList {
    @Expose
    @SerializedName("avg_rating_percent")
    private int avgRatingPercent;
    @Expose
    @SerializedName("count")
    private int count;
    /**
     * Has no initializer, so a response without this key leaves the list null.
     */
    @Expose
    @SerializedName("reviews")
    private List<Review> reviews;

    public int getAvgRatingPercent() {
        return avgRatingPercent;
    }

    public int getCount() {
        return count;
    }

    public List<Review> getReviews() {
        return reviews;
    }
}
