/*
 * Records a face comparison between two assets, serialized by Gson. One constructor derives
 * matched and result from a recognition response and copies the upload type and creator details
 * from a member request body; the other takes a known score and marks the pair matched, leaving
 * type, extraData and creator fields at 0 or null.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.FaceImage;
import vn.velvatec.core.models.magento.http.RecognizeResponse;

public class FaceExtraction {

    @SerializedName("assetOne")
    @Expose
    private Long assetOne;

    @SerializedName("assetTwo")
    @Expose
    private Long assetTwo;

    @SerializedName("result")
    @Expose
    private int result;

    @SerializedName("matched")
    @Expose
    private int matched;

    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("extraData")
    @Expose
    private String extraData;

    @SerializedName("createdBy")
    @Expose
    private Long createdBy;

    @SerializedName("createdByRole")
    @Expose
    private String createdByRole;

    @SerializedName("createdByName")
    @Expose
    private String createdByName;

    public FaceExtraction(Long assetOne, Long assetTwo, RecognizeResponse.Result res, ICareMemberBody body) {
        this.assetOne = assetOne;
        this.assetTwo = assetTwo;
        // Both start at 0 so a response with no matching face reports matched 0 and result 0.
        this.result = 0;
        this.matched = 0;
        FaceImage faceImage = res.getFaceImage();
        if (faceImage.getMatchFaceCount() > 0) {
            this.matched = 1;
            if (Utils.isNotEmpty(faceImage.getDetail().getFaceMatches())) {
                // Takes only the first match's similarity and truncates toward zero: 97.8 becomes
                // 97. With a positive match count but an empty match list, matched is 1 while
                // result stays 0.
                this.result = (int) faceImage.getDetail().getFaceMatches().get(0).getSimilarity();
            }
        }
        this.type = body.getUploadType();
        this.extraData = res.getRawData();
        this.createdBy = body.getCreatedBy();
        this.createdByRole = body.getCreatedByUserRole();
        this.createdByName = body.getCreatedByFullName();
    }

    public FaceExtraction(Long assetOne, Long assetTwo, int result) {
        this.assetOne = assetOne;
        this.assetTwo = assetTwo;
        this.result = result;
        this.matched = 1;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
