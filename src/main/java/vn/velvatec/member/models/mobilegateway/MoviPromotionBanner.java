package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The pop-up banner from the mobile gateway (GET_POPUP): the image shown and the link opened when
 * it is tapped. Same shape as PromotionBanner.
 */
public class MoviPromotionBanner implements Serializable {
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("action_url")
    @Expose
    private String actionUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
