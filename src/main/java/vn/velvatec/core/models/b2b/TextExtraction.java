/*
 * JSON object that ties extracted text to an asset id. It can also carry who created it and a
 * matching value that defaults to 0.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;

public class TextExtraction {
    @SerializedName("matchingInputData")
    @Expose
    private int matchingInputData = 0;
    @SerializedName("assetId")
    @Expose
    private Long assetId;
    @SerializedName("extractionData")
    @Expose
    private String extractionData;
    @SerializedName("createdBy")
    @Expose
    private Long createdBy;
    @SerializedName("createdByRole")
    @Expose
    private String createdByRole;
    @SerializedName("createdByName")
    @Expose
    private String createdByName;

    /**
     * Leaves the three creator fields null.
     */
    public TextExtraction(Long assetId, String extractionData) {
        this.assetId = assetId;
        this.extractionData = extractionData;
    }

    /**
     * Copies the creator id, role and name from the member body at construction, so later changes
     * to that body do not reach this object. A null memberBody throws a NullPointerException here.
     */
    public TextExtraction(Long assetId, String extractionData, ICareMemberBody memberBody) {
        this.assetId = assetId;
        this.extractionData = extractionData;
        this.createdBy = memberBody.getCreatedBy();
        this.createdByRole = memberBody.getCreatedByUserRole();
        this.createdByName = memberBody.getCreatedByFullName();
    }

    public void setMatchingInputData(int matchingInputData) {
        this.matchingInputData = matchingInputData;
    }
}
