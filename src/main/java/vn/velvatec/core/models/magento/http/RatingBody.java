/*
 * Flat product review submission carrying a product id, nickname, title, detail text, a rating
 * value, and the customer and store ids. The keys mix camelCase and snake_case, so the customer
 * and store ids go out as "customer_id" and "store_id". Every numeric field is a primitive, so it
 * is always sent, and nothing here bounds ratingValue.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RatingBody {

    @Expose
    @SerializedName("productId")
    private long productId;
    @Expose
    @SerializedName("nickname")
    private String nickname;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("detail")
    private String detail;
    @Expose
    @SerializedName("ratingValue")
    private int ratingValue;
    @Expose
    @SerializedName("customer_id")
    private long customerId;
    @Expose
    @SerializedName("store_id")
    private long storeId;

    public RatingBody(long productId, String nickname, String title, String detail, int ratingValue, long customerId, long storeId) {
        this.productId = productId;
        this.nickname = nickname;
        this.title = title;
        this.detail = detail;
        this.ratingValue = ratingValue;
        this.customerId = customerId;
        this.storeId = storeId;
    }
}
