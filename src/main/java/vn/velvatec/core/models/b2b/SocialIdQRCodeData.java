/*
 * Pairs an asset id with an extraction string, both set once in the constructor. With no getters,
 * the values are read only by Gson when the object is serialized to JSON.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocialIdQRCodeData {
    @SerializedName("assetId")
    @Expose
    private Long assetId;
    @SerializedName("extractionData")
    @Expose
    private String extractionData;

    public SocialIdQRCodeData(Long assetId, String extractionData) {
        this.assetId = assetId;
        this.extractionData = extractionData;
    }
}
