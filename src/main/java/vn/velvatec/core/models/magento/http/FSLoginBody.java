/*
 * Wraps a username and password as {"userInfo":{"username":...,"password":...}} for a login call;
 * both values are stored exactly as passed.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FSLoginBody {

    @Expose
    @SerializedName("userInfo")
    private Body body;

    public FSLoginBody(String username, String password) {
        this.body = new Body(username, password);
    }

    private class Body {
        @Expose @SerializedName("username")
        String username;
        @Expose @SerializedName("password")
        String password;

        Body(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }
}
