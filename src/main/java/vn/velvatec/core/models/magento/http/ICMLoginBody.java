/*
 * Wraps phone, social id and website id under "credentials" for a login call.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ICMLoginBody {

    @Expose
    @SerializedName("credentials")
    private Body body;

    public ICMLoginBody(String phone, String socialId, String websiteId) {
        body = new Body(phone, socialId, websiteId);
    }

    private class Body {
        @Expose @SerializedName("phone")
        private String phone;
        @Expose @SerializedName("socialId")
        private String socialId;
        /**
         * Unlike CustomerBody and PromotionBody, websiteId here is a String, so callers pass the
         * id in text form and it is serialized as a JSON string.
         */
        @Expose @SerializedName("websiteId")
        private String websiteId;

        Body(String phone, String socialId, String websiteId) {
            this.phone = phone;
            this.socialId = socialId;
            this.websiteId = websiteId;
        }
    }
}
