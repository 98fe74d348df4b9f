/*
 * Three JSON string settings that start as empty strings, so the getters still return non-null
 * values when a key is missing; these fields carry no @Expose.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.SerializedName;

public class B2bGandalf {

    @SerializedName("domain")
    private String domain = "";

    @SerializedName("x_application")
    private String xApplication = "";

    @SerializedName("authorization")
    private String authorization = "";

    public String getDomain() {
        return domain;
    }

    public String getxApplication() {
        return xApplication;
    }

    public String getAuthorization() {
        return authorization;
    }
}
