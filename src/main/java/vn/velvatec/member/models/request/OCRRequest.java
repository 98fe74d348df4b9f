/*
 * Carries identity document images in one of two shapes. One shape uses three fields under the
 * keys anhMatTruoc, anhMatSau and maGiayTo. The other uses a transaction code with front image,
 * back image and type. Each constructor fills one set of fields and leaves the other set null.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OCRRequest implements Serializable {
    @Expose
    @SerializedName("anhMatTruoc")
    private String anhMatTruoc;
    @Expose
    @SerializedName("anhMatSau")
    private String anhMatSau;
    @Expose
    @SerializedName("maGiayTo")
    private String maGiayTo;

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
    @SerializedName("type")
    private String type;


    /**
     * Leaves transactionCode, frontImage, backImage and type null, so calling getMapDataFirestore
     * on such an instance yields four null values.
     */
    public OCRRequest(String anhMatTruoc, String anhMatSau, String maGiayTo) {
        this.anhMatTruoc = anhMatTruoc;
        this.anhMatSau = anhMatSau;
        this.maGiayTo = maGiayTo;
    }

    public OCRRequest(String transactionCode, String frontImage, String backImage, String type) {
        this.transactionCode = transactionCode;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.type = type;
    }

    /**
     * Reads only the second set of fields and builds a new map on each call. None of anhMatTruoc,
     * anhMatSau or maGiayTo ever reaches the map.
     */
    public Map<String, Object> getMapDataFirestore() {
        Map<String, Object> map = new HashMap<>();
        map.put("transactionCode", transactionCode);
        map.put("frontImage", frontImage);
        map.put("backImage", backImage);
        map.put("type", type);
        return map;
    }
}
