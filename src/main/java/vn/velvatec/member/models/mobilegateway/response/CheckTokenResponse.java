/*
 * Holds the result of a token check that Gson reads from the keys expired_time and is_valid, and
 * exposes both values through read-only getters.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckTokenResponse implements Serializable {
    @SerializedName("expired_time")
    @Expose
    private long expiredTime;
    @SerializedName("is_valid")
    @Expose
    private boolean isValid;

    /**
     * Returns false when the JSON omits is_valid, because Gson leaves the primitive at its
     * default.
     */
    public boolean isValid() {
        return isValid;
    }

    public long getExpiredTime() {
        return expiredTime;
    }
}
