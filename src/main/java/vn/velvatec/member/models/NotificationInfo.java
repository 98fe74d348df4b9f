/*
 * Read-only error details mapped from the keys errorCode, errorTitleMessage and errorMessage; with
 * no setters, the values come only from deserialization.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationInfo implements Serializable {

    /**
     * The code stays a String, so compare it as text, not as a number.
     */
    @SerializedName("errorCode")
    private String errorCode;
    @SerializedName("errorTitleMessage")
    private String errorTitleMessage;
    @SerializedName("errorMessage")
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorTitleMessage() {
        return errorTitleMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
