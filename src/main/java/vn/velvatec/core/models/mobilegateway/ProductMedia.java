/*
 * Describes one media entry of a product (id, type, thumbnail and url). Gson reads it from JSON,
 * and Android components pass it along as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the four fields in the same order (valueId, mediaType, thumb, url), or the values
 * read back would land in the wrong fields.
 */
package vn.velvatec.core.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductMedia implements Serializable, Parcelable {

    @SerializedName("value_id")
    @Expose
    private long valueId;

    @SerializedName("media_type")
    @Expose
    private String mediaType;

    @SerializedName("thumb")
    @Expose
    private String thumb;

    @SerializedName("url")
    @Expose
    private String url;

    /**
     * Reads a long first and then three strings, exactly in the order writeToParcel writes them.
     */
    protected ProductMedia(Parcel in) {
        valueId = in.readLong();
        mediaType = in.readString();
        thumb = in.readString();
        url = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<ProductMedia> CREATOR = new Creator<ProductMedia>() {
        @Override
        public ProductMedia createFromParcel(Parcel in) {
            return new ProductMedia(in);
        }

        @Override
        public ProductMedia[] newArray(int size) {
            return new ProductMedia[size];
        }
    };

    public long getValueId() {
        return valueId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(valueId);
        dest.writeString(mediaType);
        dest.writeString(thumb);
        dest.writeString(url);
    }

    /**
     * url is the only field with a setter; the change is kept in this object and is written by
     * writeToParcel.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
