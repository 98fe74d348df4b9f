/*
 * Holds one page of product reviews: a total count, the average rating as a whole percentage, the
 * review list and the pagination details.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewList {
    @SerializedName("count")
    private int count;

    @SerializedName("avg_rating_percent")
    private int avgRatingPercent;

    /**
     * Unlike PromotionList, this list has no initializer, so it is null when the payload lacks
     * "reviews".
     */
    @SerializedName("reviews")
    private List<ReviewModel> reviews;

    @SerializedName("pagination")
    private Pagination pagination;

    public int getAvgRatingPercent() {
        return avgRatingPercent;
    }

    public int getCount() {
        return count;
    }

    public List<ReviewModel> getReviews() {
        return reviews;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
