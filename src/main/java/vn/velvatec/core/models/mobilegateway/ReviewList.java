/*
 * Holds one page of product reviews parsed from JSON: the average rating as a percentage, a total
 * count, pagination, the review list and a per-star tally kept as a raw JsonObject. Two helpers
 * turn these into values for display.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class ReviewList implements Serializable {

    /**
     * Keys that getRatingCount looks up in rating_count, one per star level, written as strings.
     */
    public static String ONE_STAR = "1";
    public static String TWO_STARS = "2";
    public static String THREE_STARS = "3";
    public static String FOUR_STARS = "4";
    public static String FIVE_STARS = "5";

    @SerializedName("avg_rating_percent")
    private double avgRatingPercent;

    @SerializedName("count")
    private int count;

    @SerializedName("pagination")
    private Pagination pagination;

    @SerializedName("reviews")
    private List<ReviewModel> reviews;

    @SerializedName("rating_count")
    private JsonObject ratingCount;

    public double getAvgRatingPercent() {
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

    /**
     * Converts the 0 to 100 percentage to a five-star score by dividing by 20. It formats the
     * result to one decimal with a dot separator in any locale, so 86 gives "4.3" and 100 gives
     * "5.0". Exactly zero returns "0" directly.
     */
    public String getAvgRatingForDisplay() {
        if (avgRatingPercent == 0) return "0";

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("##.0", symbols);

        return decimalFormat.format(avgRatingPercent / 20);
    }

    /**
     * Returns the tally stored under the given key, for example FOUR_STARS for four-star reviews.
     * A missing rating_count, a missing key, or a value that getAsInt cannot read as an int all
     * give 0.
     */
    public int getRatingCount(String rating) {
        if (ratingCount == null) return 0;
        int count = 0;
        if (ratingCount.has(rating)) {
            try {
                count = ratingCount.get(rating).getAsInt();
            } catch (Exception e) { }
        }

        return count;
    }
}
