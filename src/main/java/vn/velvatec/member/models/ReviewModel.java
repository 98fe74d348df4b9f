/*
 * Holds one review decoded from JSON by Gson, with each field bound to a snake_case key through
 * @SerializedName. There are no setters, so instances are filled by reflection during parsing and
 * only read afterwards. The nested RatingVote type holds the per-rating entries, which the outer
 * model keeps in a list that starts empty.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReviewModel {
    @Expose
    @SerializedName("review_id")
    private String reviewId;
    /**
     * Read from a JSON number into a long; a missing key leaves 0.
     */
    @Expose
    @SerializedName("created_at")
    private long createdAt;
    @Expose
    @SerializedName("entity_id")
    private String entityId;
    @Expose
    @SerializedName("entity_pk_value")
    private String entityPkValue;
    @Expose
    @SerializedName("status_id")
    private String statusId;
    @Expose
    @SerializedName("detail_id")
    private String detailId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("detail")
    private String detail;
    @Expose
    @SerializedName("nickname")
    private String nickname;
    /**
     * Typed Object, so Gson stores whatever JSON shape arrives: a string stays a String, a number
     * becomes a Double and null stays null, so readers must check the type before casting.
     */
    @Expose
    @SerializedName("customer_id")
    private Object customerId;
    @Expose
    @SerializedName("entity_code")
    private String entityCode;

    /**
     * Starts as an empty list because Gson builds the model through its implicit no-argument
     * constructor, so a review without rating_votes still returns a list, while an explicit JSON
     * null replaces it with null.
     */
    @Expose
    @SerializedName("rating_votes")
    private List<RatingVote> ratingVotes = new ArrayList<>();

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

    public Object getCustomerId() {
        return customerId;
    }

    public String getEntityCode() {
        return entityCode;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this review.
     */
    public List<RatingVote> getRatingVotes() {
        return ratingVotes;
    }

    /**
     * One rating entry of the review, read from snake_case keys like the outer type and likewise
     * offering only getters.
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
        /**
         * Also typed Object, so it follows the same rules as the review's customer_id.
         */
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
        @Expose
        @SerializedName("percent")
        private String percent;
        /**
         * The only int here, so a fractional JSON value fails parsing, while percent is kept as
         * text.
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
