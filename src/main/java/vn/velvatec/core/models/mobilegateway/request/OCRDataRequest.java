/*
 * Sends front and back images for text reading under a transaction code, optionally with a social
 * id and phone number.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OCRDataRequest implements Serializable {

    @Expose
    @SerializedName("transactionCode")
    private String transactionCode;

    @Expose
    @SerializedName("frontImage")
    private String frontImage;

    @Expose
    @SerializedName("backImage")
    private String backImage;

    @Expose
    @SerializedName("socialId")
    private String socialId;

    @Expose
    @SerializedName("phone")
    private String phone;

    /**
     * Leaves socialId and phone null, which default Gson settings leave out of the body, so this
     * form sends only the code and the two images.
     */
    public OCRDataRequest(String transactionCode, String frontImage, String backImage) {
        this.transactionCode = transactionCode;
        this.frontImage = frontImage;
        this.backImage = backImage;
    }

    /**
     * The argument order matches the field order. All five are strings, so mixing them up compiles
     * without error.
     */
    public OCRDataRequest(String transactionCode, String frontImage, String backImage, String socialId, String phone) {
        this.transactionCode = transactionCode;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.socialId = socialId;
        this.phone = phone;
    }
}
