/*
 * Gson-mapped status reply carrying a numeric status, a message and an included string.
 */
package vn.velvatec.member.models.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    @SerializedName("message")
    private String message;

    @SerializedName("status")
    private int status;

    @SerializedName("included")
    private String included;

    public BaseResponse() {
    }

    /**
     * Maps code to status, msg to message and errs to included; included has no getter in this
     * class.
     */
    public BaseResponse(int code, String msg, String errs) {
        status = code;
        message = msg;
        included = errs;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}
