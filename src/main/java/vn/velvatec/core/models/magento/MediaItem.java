/*
 * Holds one media entry with its type string; mediaUrl is read from either "videoUrl" or
 * "imageUrl" but written back as "videoUrl".
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaItem {

    @SerializedName("mediaType")
    @Expose
    private String mediaType;

    @SerializedName(value = "videoUrl", alternate = "imageUrl")
    @Expose
    private String mediaUrl;

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
