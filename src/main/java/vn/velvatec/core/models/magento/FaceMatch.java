/*
 * Carries one face's similarity value from the JSON key "Similarity", which stays 0 when the key
 * is absent.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FaceMatch {
    @SerializedName("Similarity")
    @Expose
    private float similarity;

    public float getSimilarity() {
        return similarity;
    }
}
