/*
 * Read-only Gson model of one item with id, name, sku, price, image, description, an expiry value
 * and a list of MediaItem entries; missing numbers read as 0 and missing strings or the list as
 * null.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentOfWeekModel {
    @SerializedName(value = "id")
    private long id;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "sku")
    private String sku;

    @SerializedName(value = "price")
    private double price;

    @SerializedName(value = "image")
    private String image;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "media_content")
    private List<MediaItem> mediaContent;

    /**
     * Kept as the raw long from JSON, with no conversion here.
     */
    @SerializedName(value = "expired_date")
    private long expiredDate;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public double getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public List<MediaItem> getMediaContent() {
        return mediaContent;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    /**
     * Each item keeps one URL in mediaUrl, filled from videoUrl or imageUrl, next to mediaType.
     */
    public class MediaItem {
        @SerializedName(value = "mediaType")
        private String mediaType;

        /**
         * On write Gson uses videoUrl, even for an item that was read from imageUrl.
         */
        @SerializedName(value = "videoUrl", alternate = "imageUrl")
        private String mediaUrl;

        public String getMediaType() {
            return mediaType;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }
    }
}
