package vn.velvatec.core.models.b2b.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope of the B2B API answers: a status code, a message and the typed data. Callers check
 * getCode() == 200 before reading getData(). Used raw as well, where the data is not read.
 */
public class B2BResponse<T> implements Serializable {
    @Expose
    @SerializedName("code")
    private int code;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Null when the key is missing, for example on an error answer.
     */
    @Expose
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    /**
     * Shown to the user when an update is rejected, so it is the server message when there is one.
     */
    @Override
    public String toString() {
        return message != null ? message : String.valueOf(code);
    }
}
