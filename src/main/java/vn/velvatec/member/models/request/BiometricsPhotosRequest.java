/*
 * Pairs one image string with an int time, written as one JSON object with the keys time and
 * image.
 */
package vn.velvatec.member.models.request;

import com.google.gson.annotations.SerializedName;

public class BiometricsPhotosRequest {
    @SerializedName("time")
    private int time;
    @SerializedName("image")
    private String image;

    public BiometricsPhotosRequest(int time, String image) {
        this.time = time;
        this.image = image;
    }
}
