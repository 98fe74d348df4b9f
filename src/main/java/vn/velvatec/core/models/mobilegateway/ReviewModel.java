/*
 * Maps one review from snake_case JSON: its ids, the reviewed entity, nickname, title and text,
 * status, creation time and customer, plus the per-criterion votes held in the inner RatingVote
 * class. Every field has only a getter, so all values come from deserialization.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReviewModel {

    /**
     * Starts as an empty list, so a review whose JSON lacks rating_votes returns an empty list
     * rather than null. An explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("rating_votes")
    private List<RatingVote> ratingVotes = new ArrayList<>();

    @Expose
    @SerializedName("created_at")
    private long createdAt;

    @Expose
    @SerializedName("review_id")
    private String reviewId;

    @Expose
    @SerializedName("entity_code")
    private String entityCode;

    @Expose
    @SerializedName("nickname")
    private String nickname;

    @Expose
    @SerializedName("detail_id")
    private String detailId;

    @Expose
    @SerializedName("status_id")
    private String statusId;

    @Expose
    @SerializedName("entity_pk_value")
    private String entityPkValue;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("entity_id")
    private String entityId;

    /**
     * Typed as Object so any JSON shape is accepted. With Gson's default handling a number arrives
     * as Double, a string as String and an object as a map, so callers must check the type before
     * using it.
     */
    @Expose
    @SerializedName("customer_id")
    private Object customerId;

    @Expose
    @SerializedName("detail")
    private String detail;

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

    public List<RatingVote> getRatingVotes() {
        return ratingVotes;
    }
    /**
     * One vote on a rating criterion within a review. As a non-static inner class, creating one in
     * ordinary Java code needs an enclosing ReviewModel instance.
     */
    public class RatingVote {
        @Expose
        @SerializedName("customer_id")
        private Object customerId;

        @Expose
        @SerializedName("entity_pk_value")
        private String entityPkValue;

        @Expose
        @SerializedName("option_id")
        private String optionId;

        /**
         * value is parsed as an int while percent stays a string, so callers convert percent
         * themselves.
         */
        @Expose
        @SerializedName("value")
        private int value;

        @Expose
        @SerializedName("percent")
        private String percent;

        @Expose
        @SerializedName("rating_id")
        private String ratingId;

        @Expose
        @SerializedName("store_id")
        private String storeId;

        /**
         * Both remote IP forms are kept as strings, including the long form.
         */
        @Expose
        @SerializedName("remote_ip_long")
        private String remoteIplong;

        @Expose
        @SerializedName("review_id")
        private String reviewId;

        @Expose
        @SerializedName("remote_ip")
        private String remoteIp;

        @Expose
        @SerializedName("vote_id")
        private String voteId;

        @Expose
        @SerializedName("rating_code")
        private String ratingCode;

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

        /**
         * Typed as Object like the review's customer id, for the same reason.
         */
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
