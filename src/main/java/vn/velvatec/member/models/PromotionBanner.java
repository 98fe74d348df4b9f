package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A promotion banner from Magento: the image shown and the link opened when it is tapped.
 */
public class PromotionBanner implements Serializable {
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
