/*
 * Nests a SocialIdRequest under the key credentials, so the JSON shape is credentials holding
 * socialId; the String constructor builds that wrapper itself.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyCustomerRequest implements Serializable {

    @Expose
    @SerializedName("credentials")
    private SocialIdRequest credentials;

    public VerifyCustomerRequest(SocialIdRequest credentials) {
        this.credentials = credentials;
    }

    public VerifyCustomerRequest(String socialId) {
        credentials = new SocialIdRequest(socialId);
    }
}
