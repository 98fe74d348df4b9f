/*
 * Holds one social id under the key socialId; VerifyCustomerRequest also nests it as its
 * credentials object.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialIdRequest implements Serializable {

    @Expose
    @SerializedName("socialId")
    private String socialId;

    public SocialIdRequest(String socialId) {
        this.socialId = socialId;
    }
}
