package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the B2B OAuth token endpoint (grant_type=password).
 */
public class Token {
    @Expose
    @SerializedName("access_token")
    private String token;

    public String getToken() {
        return token;
    }
}
