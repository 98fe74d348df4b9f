package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import vn.velvatec.member.MOVIMemberApp;

/**
 * Outgoing review body. The nickname, customer and store are copied from the member profile when
 * the object is built, so later profile changes are not reflected.
 */
public class RatingModel {
    @Expose
    @SerializedName("nickname")
    private String nickname;

    @Expose
    @SerializedName("customer_id")
    private long customerId;

    @Expose
    @SerializedName("store_id")
    private long storeId;

    @Expose
    @SerializedName("order_id")
    private long orderId;

    @Expose
    @SerializedName("productId")
    private long productId;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("detail")
    private String detail;

    @Expose
    @SerializedName("ratingValue")
    private int ratingValue;


    /**
     * The member profile must already be available, because its fields are read right away.
     */
    public RatingModel(long orderId, long productId, String title, String feedback, int rating) {

        this.nickname = MOVIMemberApp.getInstance().getMemberProfile().getFullName();
        this.customerId = MOVIMemberApp.getInstance().getMemberProfile().getCustomerId();
        this.storeId = MOVIMemberApp.getInstance().getMemberProfile().getStoreId();

        this.orderId = orderId;
        this.productId = productId;

        this.title = title;
        this.detail = feedback;
        this.ratingValue = rating;
    }

    /**
     * Review not tied to an order. orderId stays 0 and is still sent as "order_id".
     */
    public RatingModel(long productId, String title, String feedback, int rating) {
        this.nickname = MOVIMemberApp.getInstance().getMemberProfile().getFullName();
        this.customerId = MOVIMemberApp.getInstance().getMemberProfile().getCustomerId();
        this.storeId = MOVIMemberApp.getInstance().getMemberProfile().getStoreId();

        this.productId = productId;
        this.title = title;
        this.detail = feedback;
        this.ratingValue = rating;
    }
}
