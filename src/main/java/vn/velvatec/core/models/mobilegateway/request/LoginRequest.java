/*
 * Body of a login call: Gson serializes the username and password under the keys "username" and
 * "password", and the class is Serializable so it can be passed as a Java object too.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginRequest implements Serializable {

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("password")
    private String password;

    /**
     * Both are plain Strings, so the username must come first.
     */
    public LoginRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
