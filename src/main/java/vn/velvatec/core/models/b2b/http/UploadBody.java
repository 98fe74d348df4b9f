/*
 * Builds one upload item that Gson turns into a JSON request body. Each constructor sets type and
 * the image/jpeg mime type, then puts either a raw path or the result of Utils.base64Image into
 * assetFile or assetUrl. The documentType constructors also add an extraData list naming the
 * document type. Fields marked @Expose are the ones a Gson built with
 * excludeFieldsWithoutExposeAnnotation writes; clone, fireStoreUrl, the two assetUrlWithoutTag
 * fields and uploadType lack it and only carry state inside the app through their setters.
 */
package vn.velvatec.core.models.b2b.http;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;

public class UploadBody implements Serializable {
    /**
     * String tags of the same type as uploadType, which the (String, int, String) constructor and
     * setUploadType accept as given.
     */
    public static final String TYPE_UN_CATEGORY = "";
    public static final String TYPE_PERSONAL_PORTRAIT = "PERSONAL_PORTRAIT";
    public static final String TYPE_SOCIAL_ID = "SOCIAL_ID";
    public static final String TYPE_SOCIAL_ID_QR_IMAGE = "SOCIAL_ID_QR_IMAGE";
    public static final String TYPE_FAMILY_REGISTRATION_BOOK = "FAMILY_REGISTRATION_BOOK";
    public static final String TYPE_PAYSLIP = "PAYSLIP";
    public static final String TYPE_LABOR_CONTRACT = "LABOR_CONTRACT";
    public static final String TYPE_IVB_FORM = "IVB_FORM";
    public static final String TYPE_PTF_FORM = "PTF_FORM";
    public static final String TYPE_HDS_FORM = "HDS_FORM";
    public static final String TYPE_ICARE_FORM = "ICARE_FORM";
    public static final String TYPE_BIOMETRIC_IMAGES = "BIOMETRIC_IMAGES";
    public static final String TYPE_BASE64_WITHOUT_TAG = "BASE64_WITHOUT_TAG";
    public static final String TYPE_BASE64_WITHOUT_TAG_LOW_QUALITY = "BASE64_WITHOUT_TAG_LOW_QUALITY";


    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("type")
    private Integer type;

    @Expose
    @SerializedName("assetName")
    private String assetName;

    @Expose
    @SerializedName("assetMimeType")
    private String assetMimeType;

    @Expose
    @SerializedName("assetSize")
    private Integer assetSize;

    @Expose
    @SerializedName("assetFile")
    private String assetFile;

    @Expose
    @SerializedName("assetUrl")
    private String assetUrl;

    @Expose
    @SerializedName("extraData")
    private List<ExtraData> extraData;

    /**
     * Starts at -1, which no list index takes, until setPosition runs; Gson uses the no-args
     * constructor when parsing, so parsed objects without a position key also keep -1.
     */
    @Expose
    @SerializedName("position")
    private int position = -1;

    private boolean clone = false;

    private String fireStoreUrl;
    private String assetUrlWithoutTag;
    private String assetUrlWithoutTagLowQuality;
    private String uploadType;

    /**
     * Stores the Utils.base64Image result for the path in assetFile and always creates extraData,
     * with one ExtraData when documentType is non-null and none when it is null; assetUrl stays
     * null.
     */
    public UploadBody(String file, String documentType, int type) {
        this.type = type;
        assetMimeType = "image/jpeg";
        assetFile = Utils.base64Image(file);
        extraData = new ArrayList<>();
        if (documentType != null) {
            extraData.add(new ExtraData(documentType));
        }
    }

    /**
     * Same as the (String, String, int) constructor, except that context, width and height go to
     * the four-argument Utils.base64Image overload.
     */
    public UploadBody(Context context, String file, String documentType, int type, float width, float height) {
        this.type = type;
        assetMimeType = "image/jpeg";
        assetFile = Utils.base64Image(context, file, width, height);
        extraData = new ArrayList<>();
        if (documentType != null) {
            extraData.add(new ExtraData(documentType));
        }
    }

    /**
     * Keeps assetFile exactly as passed, with no conversion, and leaves extraData null.
     */
    public UploadBody(String assetFile, int type, String uploadType) {
        this.type = type;
        this.assetMimeType = "image/jpeg";
        this.assetFile = assetFile;
        this.uploadType = uploadType;
    }

    /**
     * Reverses the roles used by the documentType constructors: the raw path stays in assetFile,
     * so isFileExists can test it, and the Utils.base64Image result goes into assetUrl; extraData
     * stays null.
     */
    public UploadBody(String file, int type) {
        this.type = type;
        assetMimeType = "image/jpeg";
        assetFile = file;
        assetUrl = Utils.base64Image(file);
    }

    /**
     * Leaves type, every asset field and extraData null, and position at -1.
     */
    public UploadBody() {
    }

    /**
     * Context variant of the (String, int) constructor: the path goes in assetFile and the
     * two-argument Utils.base64Image result in assetUrl.
     */
    public UploadBody(Context context, String file, int type) {
        this.type = type;
        assetMimeType = "image/jpeg";
        assetFile = file;
        assetUrl = Utils.base64Image(context, file);
    }

    public UploadBody(Context context, String file, String documentType, int type) {
        this.type = type;
        assetMimeType = "image/jpeg";
        assetFile = Utils.base64Image(context, file);
        extraData = new ArrayList<>();
        if (documentType != null) {
            extraData.add(new ExtraData(documentType));
        }
    }

    public String getFirestoreUrl() {
        return fireStoreUrl;
    }

    public void setFirestoreUrl(String firestoreUrl) {
        this.fireStoreUrl = firestoreUrl;
    }

    public Long getId() {
        return id;
    }

    /**
     * Null for objects from the no-args constructor, for objects parsed without a type key, or
     * after setType(null); every other constructor boxes its int argument.
     */
    public Integer getType() {
        return type;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAssetMimeType() {
        return assetMimeType;
    }

    public Integer getAssetSize() {
        return assetSize;
    }

    public String getAssetFile() {
        return assetFile;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    /**
     * Returns the field itself, so a caller's changes show up in the serialized body; it is null
     * unless a documentType constructor or parsing created it.
     */
    public List<ExtraData> getExtraData() {
        return extraData;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public boolean isClone() {
        return clone;
    }

    public void setClone(boolean clone) {
        this.clone = clone;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAssetUrlWithoutTag() {
        return assetUrlWithoutTag;
    }

    public void setAssetUrlWithoutTag(String assetUrlWithoutTag) {
        this.assetUrlWithoutTag = assetUrlWithoutTag;
    }

    public String getAssetUrlWithoutTagLowQuality() {
        return assetUrlWithoutTagLowQuality;
    }

    public void setAssetUrlWithoutTagLowQuality(String assetUrlWithoutTagLowQuality) {
        this.assetUrlWithoutTagLowQuality = assetUrlWithoutTagLowQuality;
    }

    /**
     * Treats assetFile as a filesystem path: returns false when it is null, otherwise the result
     * of File.exists.
     */
    public boolean isFileExists() {
        if (assetFile == null) return false;
        return new File(assetFile).exists();
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Non-static inner class that wraps the one documentType value, written under the documentType
     * key inside the extraData array.
     */
    public class ExtraData implements Serializable {
        @Expose
        @SerializedName("documentType")
        private String documentType;

        public ExtraData(String documentType) {
            this.documentType = documentType;
        }

        public ExtraData() {
        }

        public String getDocumentType() {
            return documentType;
        }
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }
}
