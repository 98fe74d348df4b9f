/*
 * Models one document attached to a mobile-gateway record, mapped to and from JSON by Gson through
 * the SerializedName keys. URL reads follow one rule: getPreviewUrl returns previewUrl when it is
 * non-null and otherwise assetUrl, and getAssetUrl delegates to it, so both getters give the same
 * value.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.parceler.Transient;

public class UploadDocument implements Serializable {

    /**
     * Has no Gson annotations. Parceler's Transient leaves it out of Parceler parcels, but it is
     * not a Java transient field, so Java serialization still writes it.
     */
    @Transient
    private String fieldKey;

    /**
     * These are the values meant for the type field, but type holds a plain string that is not
     * checked against this list.
     */
    public static final String TYPE_BIOMETRIC_IMAGES = "BIOMETRIC_IMAGES";
    public static final String TYPE_PERSONAL_PORTRAIT = "PERSONAL_PORTRAIT";
    public static final String TYPE_PAYSLIP = "PAYSLIP";
    public static final String TYPE_LABOR_CONTRACT = "LABOR_CONTRACT";
    public static final String TYPE_ICARE_FORM = "ICARE_FORM";
    public static final String TYPE_HDS_FORM = "HDS_FORM";
    public static final String TYPE_UN_CATEGORY = "";
    public static final String TYPE_SOCIAL_ID = "SOCIAL_ID";
    public static final String TYPE_SOCIAL_ID_QR_IMAGE = "SOCIAL_ID_QR_IMAGE";
    public static final String TYPE_FAMILY_REGISTRATION_BOOK = "FAMILY_REGISTRATION_BOOK";

    public UploadDocument() {
    }

    /**
     * The list is stored as the same reference the caller passes, not a copy, so later changes to
     * that list show through getExtraData.
     */
    public UploadDocument(Long id, String assetUrl, List<ExtraData> extraData, int position) {
        this.id = id;
        this.assetUrl = assetUrl;
        setExtraData(extraData);
        this.position = position;
    }

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("assetUrl")
    private String assetUrl;

    /**
     * Returns the preview URL, falling back to the asset URL.
     */
    public String getAssetUrl() {
        return getPreviewUrl();
    }

    public Long getId() {
        return id;
    }

    @Expose
    @SerializedName("assetSize")
    private Integer assetSize;

    @Expose
    @SerializedName("assetName")
    private String assetName;

    @Expose
    @SerializedName("assetFile")
    private String assetFile;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Starts at -1 through the no-arg constructor, which Gson can use, so JSON without "position"
     * leaves it at -1. The four-argument constructor overwrites it.
     */
    @Expose
    @SerializedName("position")
    private int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    @Expose
    @SerializedName("preview_url")
    private String previewUrl;

    public String getPreviewUrl() {
        // Only null counts as missing: an empty previewUrl is returned as is rather than falling
        // back. For example, previewUrl null and assetUrl "a" gives "a".
        if (previewUrl != null) {
            return previewUrl;
        }
        return assetUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    @Expose
    @SerializedName("extraData")
    private List<ExtraData> extraData;

    public List<ExtraData> getExtraData() {
        return extraData;
    }

    public void setExtraData(List<ExtraData> extraData) {
        this.extraData = extraData;
    }

    @Expose
    @SerializedName("assetMimeType")
    private String assetMimeType;

    public String getAssetMimeType() {
        return assetMimeType;
    }

    public void setAssetMimeType(String assetMimeType) {
        this.assetMimeType = assetMimeType;
    }
}
