/*
 * Read-only record of one named variable: an id, code and name, plus its value in plain and HTML
 * form and a second plain/HTML pair under the store_ keys. All seven fields are strings and stay
 * null when their key is missing; nothing here chooses between the plain and store values, so
 * callers read each getter directly.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomVariable {
    @Expose
    @SerializedName("variable_id")
    private String variableId;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("plain_value")
    private String plainValue;
    @Expose
    @SerializedName("html_value")
    private String htmlValue;
    @Expose
    @SerializedName("store_plain_value")
    private String storePlainValue;
    @Expose
    @SerializedName("store_html_value")
    private String storeHtmlValue;

    public String getVariableId() {
        return variableId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPlainValue() {
        return plainValue;
    }

    public String getHtmlValue() {
        return htmlValue;
    }

    public String getStorePlainValue() {
        return storePlainValue;
    }

    public String getStoreHtmlValue() {
        return storeHtmlValue;
    }
}
