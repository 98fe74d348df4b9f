package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an eKYC vendor (FPT) answer: a status inside the body (200 is success, whatever the
 * HTTP code), a message, and the payload (a transaction code, an OCR result, a face-match score).
 * Parse it with a TypeToken so the payload type is kept.
 */
public class FPTResponse<T> {
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private T data;
    /**
     * The transaction the answer belongs to; the app's own wrappers leave it null.
     */
    @SerializedName("code_transaction")
    @Expose
    private String transactionCode;

    public FPTResponse(int status, String message, T data, String transactionCode) {
        this.status = status;
        this.message = message;
        this.data = data;
        this.transactionCode = transactionCode;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
