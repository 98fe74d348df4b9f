/*
 * Holds a face image, a document front image and a similarity flag under one transaction code,
 * both for sending as JSON and for storing as a map. socialId and phone are set only by the
 * six-argument constructor.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class FaceRecognitionRequest {
    @Expose
    @SerializedName("transactionCode")
    private String transactionCode;
    @SerializedName("faceImage")
    private String faceImage;
    @SerializedName("frontImage")
    private String frontImage;
    /**
     * Being a primitive, this defaults to false and is always present in both the JSON and the
     * map.
     */
    @SerializedName("isSimilar")
    private boolean isSimilar;
    @SerializedName("socialId")
    @Expose
    private String socialId;
    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * Leaves socialId and phone null.
     */
    public FaceRecognitionRequest(String transactionCode, String faceImage, String frontImage, boolean isSimilar) {
        this.transactionCode = transactionCode;
        this.faceImage = faceImage;
        this.frontImage = frontImage;
        this.isSimilar = isSimilar;
    }

    public FaceRecognitionRequest(String transactionCode, String faceImage, String frontImage, boolean isSimilar, String socialId, String phone) {
        this.transactionCode = transactionCode;
        this.faceImage = faceImage;
        this.frontImage = frontImage;
        this.isSimilar = isSimilar;
        this.socialId = socialId;
        this.phone = phone;
    }

    /**
     * Creates a new map on each call with four entries. socialId and phone are not copied, and
     * isSimilar is boxed to a Boolean. For example, a request built with isSimilar true gives the
     * entry isSimilar mapped to true next to three string entries, any of which may be null.
     */
    public Map<String, Object> getMapDataFirestore() {
        Map<String, Object> map = new HashMap<>();
        map.put("transactionCode", transactionCode);
        map.put("frontImage", frontImage);
        map.put("faceImage", faceImage);
        map.put("isSimilar", isSimilar);
        return map;
    }
}
