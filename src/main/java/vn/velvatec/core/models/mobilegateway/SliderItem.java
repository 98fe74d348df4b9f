package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One banner of the home slider: the Vietnamese image and the link opened on tap. Passed to its
 * page fragment as a Serializable argument.
 */
public class SliderItem implements Serializable {
    @SerializedName("image_vi")
    @Expose
    private String imageVi;

    @SerializedName("url")
    @Expose
    private String url;

    public String getImageVi() {
        return imageVi;
    }

    public String getUrl() {
        return url;
    }
}
