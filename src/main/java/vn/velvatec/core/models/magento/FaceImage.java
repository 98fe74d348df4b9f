/*
 * Holds a face comparison result from JSON: two counts, plus a Detail with lists of FaceMatch
 * entries for matched and unmatched faces.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaceImage {

    /**
     * The counts are separate JSON fields, not derived from the Detail list sizes, so they are
     * read exactly as given.
     */
    @SerializedName("matchFaceCount")
    @Expose
    private int matchFaceCount;

    @SerializedName("unmatchFaceCount")
    @Expose
    private int unmatchFaceCount;

    @SerializedName("detail")
    @Expose
    private Detail detail;

    public int getMatchFaceCount() {
        return matchFaceCount;
    }

    public int getUnmatchFaceCount() {
        return unmatchFaceCount;
    }

    public Detail getDetail() {
        return detail;
    }

    public class Detail {
        @SerializedName("FaceMatches")
        @Expose
        private List<FaceMatch> faceMatches;

        @SerializedName("UnmatchedFaces")
        @Expose
        private List<FaceMatch> unmatchedFaces;

        public List<FaceMatch> getFaceMatches() {
            return faceMatches;
        }

        public List<FaceMatch> getUnmatchedFaces() {
            return unmatchedFaces;
        }
    }

}
