/*
 * Holds one product review as Gson reads it from JSON. Each field carries its JSON key in
 * @SerializedName, and @Expose marks it for a Gson instance set to require that annotation.
 * Getters only read: nothing in the class sets a field, so all values come from deserialization. A
 * review may carry a list of RatingVote entries, each tying the review to a rating, an option and
 * a value.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Review {
    @Expose
    @SerializedName("entity_id")
    private String entityId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("detail_id")
    private String detailId;
    @Expose
    @SerializedName("status_id")
    private String statusId;
    @Expose
    @SerializedName("entity_pk_value")
    private String entityPkValue;
    /**
     * Creation time is kept as a long number; a response without this key leaves it at 0.
     */
    @Expose
    @SerializedName("created_at")
    private long createdAt;
    @Expose
    @SerializedName("detail")
    private String detail;
    @Expose
    @SerializedName("entity_code")
    private String entityCode;
    /**
     * Starts as an empty list. When Gson builds the object through the default constructor, a
     * response without this key leaves an empty list rather than null.
     */
    @Expose
    @SerializedName("rating_votes")
    private List<RatingVote> ratingVotes = new ArrayList<>();
    @Expose
    @SerializedName("review_id")
    private String reviewId;
    @Expose
    @SerializedName("nickname")
    private String nickname;
    /**
     * Typed Object so any JSON form is kept. Gson maps an untyped value to a String, a Double, a
     * list or a map depending on what arrives.
     */
    @Expose
    @SerializedName("customer_id")
    private Object customerId;

    public String getReviewId() {
        return reviewId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntityPkValue() {
        return entityPkValue;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Callers must check the runtime type of the returned value before using it as a number or a
     * string.
     */
    public Object getCustomerId() {
        return customerId;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public List<RatingVote> getRatingVotes() {
        return ratingVotes;
    }

    /**
     * One vote inside a review, linked to its rating, option and review ids. It is a non-static
     * inner class, so each instance belongs to an enclosing Review.
     */
    public class RatingVote {

        @Expose
        @SerializedName("vote_id")
        private String voteId;
        @Expose
        @SerializedName("option_id")
        private String optionId;
        @Expose
        @SerializedName("remote_ip")
        private String remoteIp;
        @Expose
        @SerializedName("remote_ip_long")
        private String remoteIplong;
        @Expose
        @SerializedName("customer_id")
        private Object customerId;
        @Expose
        @SerializedName("entity_pk_value")
        private String entityPkValue;
        @Expose
        @SerializedName("rating_id")
        private String ratingId;
        @Expose
        @SerializedName("review_id")
        private String reviewId;
        /**
         * percent arrives as text while value is an int, so any numeric use of percent needs
         * parsing by the caller.
         */
        @Expose
        @SerializedName("percent")
        private String percent;
        /**
         * A missing value key leaves 0.
         */
        @Expose
        @SerializedName("value")
        private int value;
        @Expose
        @SerializedName("rating_code")
        private String ratingCode;
        @Expose
        @SerializedName("store_id")
        private String storeId;

        public String getVoteId() {
            return voteId;
        }

        public String getOptionId() {
            return optionId;
        }

        public String getRemoteIp() {
            return remoteIp;
        }

        public String getRemoteIplong() {
            return remoteIplong;
        }

        public Object getCustomerId() {
            return customerId;
        }

        public String getEntityPkValue() {
            return entityPkValue;
        }

        public String getRatingId() {
            return ratingId;
        }

        public String getReviewId() {
            return reviewId;
        }

        public String getPercent() {
            return percent;
        }

        public int getValue() {
            return value;
        }

        public String getRatingCode() {
            return ratingCode;
        }

        public String getStoreId() {
            return storeId;
        }
    }
}
