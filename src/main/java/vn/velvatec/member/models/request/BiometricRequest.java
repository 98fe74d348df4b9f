/*
 * Bundles a transaction code, an action object, a front image and a list of timed photos into one
 * request body that Gson maps to JSON.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.Action;

public class BiometricRequest implements Serializable {
    @Expose
    @SerializedName("transactionCode")
    private String transactionCode;
    @SerializedName("actions")
    private Action actions;
    @SerializedName("frontImage")
    private String frontImage;
    /**
     * Gson writes each element as a nested object with its own time and image keys.
     */
    @SerializedName("imageList")
    private List<BiometricsPhotosRequest> imageList;

    public BiometricRequest(String transactionCode, Action actions, String frontImage, List<BiometricsPhotosRequest> imageList) {
        this.transactionCode = transactionCode;
        this.actions = actions;
        this.frontImage = frontImage;
        this.imageList = imageList;
    }
}
