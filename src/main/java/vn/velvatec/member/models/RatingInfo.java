/*
 * Read-only, Serializable Gson model of one rating a customer left on a page. It holds the
 * rating's own id, the page and customer ids, an integer rating, a free-form data string and a
 * creation time.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RatingInfo implements Serializable {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("page_id")
    private long pageId;

    @Expose
    @SerializedName("customer_id")
    private long customerId;

    @Expose
    @SerializedName("rating")
    private int rating;

    /**
     * Kept as the raw string from the payload, with no parsing here.
     */
    @Expose
    @SerializedName("data")
    private String data;

    @Expose
    @SerializedName("creation_time")
    private long creationTime;

    public long getId() {
        return id;
    }

    public long getPageId() {
        return pageId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public int getRating() {
        return rating;
    }

    public String getData() {
        return data;
    }

    public long getCreationTime() {
        return creationTime;
    }
}
