/*
 * Read-only record of one rating as delivered in snake_case JSON: its id, page id, customer id,
 * integer rating, free-form data string and creation time. No constructor or setter assigns the
 * fields, so their values come from deserialization, matched through each SerializedName key, and
 * are read back through the getters.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RatingInfo implements Serializable {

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

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("page_id")
    @Expose
    private long pageId;

    @SerializedName("customer_id")
    @Expose
    private long customerId;

    @SerializedName("rating")
    @Expose
    private int rating;

    @SerializedName("data")
    @Expose
    private String data;

    @SerializedName("creation_time")
    @Expose
    private long creationTime;
}
