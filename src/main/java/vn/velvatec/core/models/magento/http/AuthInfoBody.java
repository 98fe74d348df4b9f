/*
 * Builds the password-reset payload, nesting user id, new password and reset token inside an
 * "authInfo" object, e.g.
 * {"authInfo":{"user_id":7,"new_password":...,"password_reset_token":...}}.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthInfoBody {

    @Expose
    @SerializedName("authInfo")
    private Body body;

    public AuthInfoBody(long userId, String newPassword, String passwordResetToken) {
        body = new Body(userId, newPassword, passwordResetToken);
    }


    /**
     * These keys are snake_case, unlike the camelCase used by most sibling bodies, so renaming a
     * SerializedName value changes what the server receives.
     */
    private class Body {
        @Expose @SerializedName("user_id")
        private long userId;
        @Expose @SerializedName("new_password")
        private String newPassword;
        @Expose @SerializedName("password_reset_token")
        private String passwordResetToken;

        public Body(long userId, String newPassword, String passwordResetToken) {
            this.userId = userId;
            this.newPassword = newPassword;
            this.passwordResetToken = passwordResetToken;
        }
    }
}
