/*
 * Holds one media entry for a product (an id, a media type, a thumbnail and a URL), filled from
 * JSON by Gson and passed between Android components through Parcel or Java serialization. The
 * only constructor reads from a Parcel, and writeToParcel writes the same four fields. Instances
 * are read-only once built.
 */
package vn.velvatec.member.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductMedia implements Serializable, Parcelable {

    @Expose
    @SerializedName("value_id")
    private long valueId;

    @Expose
    @SerializedName("media_type")
    private String mediaType;

    @Expose
    @SerializedName("thumb")
    private String thumb;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Reads in exactly the order writeToParcel writes (valueId, mediaType, thumb, url). Changing
     * one side without the other shifts every later value into the wrong field.
     */
    protected ProductMedia(Parcel in) {
        valueId = in.readLong();
        mediaType = in.readString();
        thumb = in.readString();
        url = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. newArray only
     * allocates an array of nulls.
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

    @Override
    public int describeContents() {
        // Returns 0 because only a long and strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(valueId);
        dest.writeString(mediaType);
        dest.writeString(thumb);
        dest.writeString(url);
    }
}
