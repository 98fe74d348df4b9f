package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.member.MOVIMemberApp;

/**
 * Outgoing review body. The nickname, customer and store are copied from the member profile (or,
 * without one, from the current user) when the object is built, so later changes are not reflected.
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
     * The MOVI member profile is read right away; a member signed in on the old flow has none, and
     * the current user is read instead.
     */
    public RatingModel(long orderId, long productId, String title, String feedback, int rating) {

        MemberProfile profile = MOVIMemberApp.getInstance().getMemberProfile();
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        this.nickname = profile != null ? profile.getFullName() : user.getFullName();
        this.customerId = profile != null ? profile.getCustomerId() : user.getId();
        this.storeId = profile != null ? profile.getStoreId() : user.getStoreId();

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
        this(0, productId, title, feedback, rating);
    }
}
