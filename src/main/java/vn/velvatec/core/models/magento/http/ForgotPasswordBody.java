/*
 * Single-key payload carrying the email address for a forgot-password request, stored exactly as
 * passed.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgotPasswordBody {

    @Expose @SerializedName("email")
    private String email;

    public ForgotPasswordBody(String email) {
        this.email = email;
    }
}
