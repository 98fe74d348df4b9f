/*
 * Holds one rating entry read by Gson, with ids, author details and a seconds-based creation time
 * that getCreationDate turns into display text through Utils.formatDate.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.Utils;

/**
 * All fields are primitives or Strings, so Java serialization of a Rating needs no other type to
 * be Serializable.
 */
public class Rating implements Serializable {
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("entity_id")
    @Expose
    private long entityId;
    @SerializedName("customer_id")
    @Expose
    private long customerId;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("creation_time")
    @Expose
    private long creationTime;
    @SerializedName("rating")
    @Expose
    private int rating;
    @SerializedName("data")
    @Expose
    private String data;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("social_id")
    @Expose
    private String socialId;
    @SerializedName("telephone")
    @Expose
    private String telephone;
    @SerializedName("store_id")
    @Expose
    private long storeId;
    @SerializedName("entity_increment_id")
    @Expose
    private String entityIncrementId;

    public long getId() {
        return id;
    }

    public long getEntityId() {
        return entityId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public String getType() {
        return type;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getRating() {
        return rating;
    }

    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getTelephone() {
        return telephone;
    }

    public long getStoreId() {
        return storeId;
    }

    public String getEntityIncrementId() {
        return entityIncrementId;
    }

    /**
     * The multiplication by 1000L is done as a long, so creation_time is taken as seconds and
     * passed on as milliseconds: 1600000000 becomes 1600000000000. A missing key leaves 0, which
     * is passed on as 0, and the output text is whatever Utils.formatDate produces.
     */
    public String getCreationDate() {
        return Utils.formatDate(creationTime * 1000L);
    }
}
