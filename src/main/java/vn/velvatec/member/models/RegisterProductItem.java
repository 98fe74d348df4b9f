/*
 * Describes one display item: some content text plus an image that comes either from a remote URL
 * or from a local resource id. Each constructor sets only one image source, so the other stays at
 * its default (null URL or 0 resource).
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterProductItem implements Serializable {
    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("imageResource")
    private int imageResource;

    @Expose
    @SerializedName("content")
    private String content;

    public RegisterProductItem(String imageUrl, String content) {
        this.imageUrl = imageUrl;
        this.content = content;
    }

    /**
     * Android never assigns resource id 0, so getImageResource() returning 0 means the item was
     * built from a URL instead.
     */
    public RegisterProductItem(int imageResource, String content) {
        this.imageResource = imageResource;
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public int getImageResource() {
        return imageResource;
    }
}
