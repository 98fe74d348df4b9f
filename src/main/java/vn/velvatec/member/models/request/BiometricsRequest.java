/*
 * Holds one biometric submission under a transaction code, both for sending as JSON and for
 * storing as a map. The action list and the image list are held as plain strings and passed on
 * unchanged.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BiometricsRequest implements Serializable {
    @Expose
    @SerializedName("transactionCode")
    private String transactionCode;
    @SerializedName("actions")
    private String actions;
    @SerializedName("frontImage")
    private String frontImage;
    @SerializedName("imageList")
    private String imageList;
    @SerializedName("socialId")
    @Expose
    private String socialId;
    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * Leaves socialId and phone null. With Gson's default settings, null fields are left out of
     * the output.
     */
    public BiometricsRequest(String transactionCode, String actions, String frontImage, String imageList) {
        this.transactionCode = transactionCode;
        this.actions = actions;
        this.frontImage = frontImage;
        this.imageList = imageList;
    }

    public BiometricsRequest(String transactionCode, String actions, String frontImage, String imageList, String socialId, String phone) {
        this.transactionCode = transactionCode;
        this.actions = actions;
        this.frontImage = frontImage;
        this.imageList = imageList;
        this.socialId = socialId;
        this.phone = phone;
    }

    /**
     * Builds a new map on each call with exactly four keys, named the same as the JSON keys.
     * socialId and phone are never included, and a field that was never set appears as a key with
     * a null value.
     */
    public Map<String, Object> getMapDataFirestore() {
        Map<String, Object> map = new HashMap<>();
        map.put("transactionCode", transactionCode);
        map.put("actions", actions);
        map.put("frontImage", frontImage);
        map.put("imageList", imageList);
        return map;
    }
}
