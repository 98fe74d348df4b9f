/*
 * Builds an upload of one onboarding document: a type, the asset as a string, a fixed image/jpeg
 * mime type, and extra data that holds an entry for the user id when one is given.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.ExtraData;

public class UploadDocumentOnboardRequest implements Serializable {

    /**
     * The constructor never sets this, so every instance sends position -1.
     */
    @Expose
    @SerializedName("position")
    private int position = -1;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("assetMimeType")
    private String assetMimeType;

    @Expose
    @SerializedName("assetFile")
    private String assetFile;

    @Expose
    @SerializedName("extraData")
    private List<ExtraData> extraData;

    public UploadDocumentOnboardRequest(String type, String assetFile, String userId) {
        this.type = type;
        this.assetMimeType = "image/jpeg";
        this.assetFile = assetFile;
        // The list is always created, so a null userId gives an empty extraData array in the JSON
        // rather than a missing key.
        extraData = new ArrayList<>();
        if (userId != null) {

            extraData.add(new ExtraData(userId));
        }
    }
}
