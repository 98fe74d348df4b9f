/*
 * Sends the target image together with the transaction id it is checked against. The image travels
 * as a string field, so it must already be in string form before the constructor is called.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetFaceRecognitionRequest implements Serializable {
    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    @Expose
    @SerializedName("targetImage")
    private String targetImage;

    public GetFaceRecognitionRequest(String transactionId, String targetImage) {
        this.transactionId = transactionId;
        this.targetImage = targetImage;
    }
}
