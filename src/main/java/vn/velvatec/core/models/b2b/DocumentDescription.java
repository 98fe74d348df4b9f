/*
 * Describes one kind of document the user must supply, read from JSON through Gson: its type key,
 * names, file limits, required and change flags, and a nested list of alternative descriptions.
 * Alongside the JSON fields it holds client-side state with no annotations, such as the photos
 * attached so far, related document types and capture flags. Photos and related types are created
 * lazily, so their getters never return null, while options keeps whatever the JSON or setter
 * gave, including null.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.http.UploadBody;

public class DocumentDescription implements Serializable {

    /**
     * Values for the type field; setType accepts any int and does not check it against these.
     */
    public static final int NORMAL_DOCUMENT = 0;
    public static final int ERROR_DOCUMENT = 1;
    public static final int REQUIRED_DOCUMENT = 2;
    public static final int OPTION_DOCUMENT = 3;
    public static final int REQUIRED_OPTION_DOCUMENT = 4;

    @SerializedName("documentType")
    @Expose
    private String documentType;
    @SerializedName("documentName")
    @Expose
    private String documentName;
    @SerializedName("maxFiles")
    @Expose
    private int maxFiles;
    @SerializedName("maxSize")
    @Expose
    private int maxSize;
    @SerializedName("isRequired")
    @Expose
    private boolean isRequired;
    @SerializedName("allowedChange")
    @Expose
    private boolean allowedChange;
    @SerializedName("nameEn")
    @Expose
    private String nameEn;
    @SerializedName("nameVn")
    @Expose
    private String nameVn;
    /**
     * Each option is itself a full description, so options can nest; unlike the photo and related
     * lists this one is not lazily created and may be null.
     */
    @SerializedName("options")
    @Expose
    private List<DocumentDescription> options;
    /**
     * Fields from here down carry no Gson annotations, so they are left out of JSON when Gson is
     * set to require Expose; Java serialization still writes them, which needs the UploadBody and
     * DocumentRelativeNote values to be serializable.
     */
    private List<String> relativeDocument;
    private boolean isAllowedAddPhoto = true;
    private DocumentRelativeNote relativeDocumentNote;
    private ArrayList<UploadBody> documentPhotos;

    private int type = NORMAL_DOCUMENT;
    private boolean isScan = false;
    private boolean isNeedUpdate = false;
    private boolean isOnlyCapture = false;
    private boolean isMultiCapture = false;
    private boolean isOneOfType = false;

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public int getMaxFiles() {
        return maxFiles;
    }

    public void setMaxFiles(int maxFiles) {
        this.maxFiles = maxFiles;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Creates the list on first use, so this never returns null; the returned list is the live
     * field, so adding to it changes this object. After setDocumentPhotos(null) the next call
     * starts a fresh empty list.
     */
    public ArrayList<UploadBody> getDocumentPhotos() {
        if (this.documentPhotos == null) {
            this.documentPhotos = new ArrayList<>();
        }
        return documentPhotos;
    }

    public void setDocumentPhotos(ArrayList<UploadBody> documentPhotos) {
        this.documentPhotos = documentPhotos;
    }

    /**
     * Appends through the lazy getter, so the first photo creates the list; duplicates are not
     * checked.
     */
    public void addDocumentPhoto(UploadBody documentPhoto) {
        ArrayList<UploadBody> photos = this.getDocumentPhotos();
        if (photos != null) {
            photos.add(documentPhoto);
        }
    }

    /**
     * Matches by id rather than by reference, so a different UploadBody with the same id removes
     * the stored one. Only the first match goes: with ids [5, 7, 5], removing id 5 leaves [7, 5].
     * Breaking right after remove also avoids stepping over the element shifted into index i.
     */
    public void removeDocumentPhoto(UploadBody documentPhoto) {
        List<UploadBody> photos = this.getDocumentPhotos();
        for (int i = 0;i < photos.size(); i++) {
            if (photos.get(i).getId().equals(documentPhoto.getId())) {
                photos.remove(i);
                break;
            }
        }
    }

    public boolean isScan() {
        return isScan;
    }

    public void setScan(boolean scan) {
        isScan = scan;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isAllowedChange() {
        return allowedChange;
    }

    public void setAllowedChange(boolean allowedChange) {
        this.allowedChange = allowedChange;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameVn() {
        return nameVn;
    }

    public void setNameVn(String nameVn) {
        this.nameVn = nameVn;
    }

    public List<DocumentDescription> getOptions() {
        return options;
    }

    public void setOptions(List<DocumentDescription> options) {
        this.options = options;
    }

    /**
     * Lazily created like the photo list, so it never returns null.
     */
    public List<String> getRelativeDocument() {
        if (relativeDocument == null) {
            relativeDocument = new ArrayList<>();
        }
        return relativeDocument;
    }

    public void setRelativeDocument(List<String> relativeDocument) {
        this.relativeDocument = relativeDocument;
    }

    /**
     * Keeps the list free of duplicates by checking with equals first; adding "A" to ["A", "B"]
     * leaves it unchanged.
     */
    public void addDocumentToRelativeDocument(String documentType) {
        List<String> relativeDocument = getRelativeDocument();
        if (!relativeDocument.contains(documentType)) {
            relativeDocument.add(documentType);
        }
    }

    /**
     * Adds each entry through the single-item method, so duplicates within the input are dropped
     * too: ["A"] plus ["A", "B", "B"] gives ["A", "B"]. A null argument throws
     * NullPointerException from the loop.
     */
    public void addDocumentsToRelativeDocument(List<String> relativeDocuments) {
        for (String type : relativeDocuments) {
            this.addDocumentToRelativeDocument(type);
        }
    }

    public boolean isAllowedAddPhoto() {
        return isAllowedAddPhoto;
    }

    public void setAllowedAddPhoto(boolean allowedAddPhoto) {
        isAllowedAddPhoto = allowedAddPhoto;
    }

    public DocumentRelativeNote getRelativeDocumentNote() {
        return relativeDocumentNote;
    }

    public void setRelativeDocumentNote(DocumentRelativeNote relativeDocumentNote) {
        this.relativeDocumentNote = relativeDocumentNote;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        isNeedUpdate = needUpdate;
    }

    public boolean isOnlyCapture() {
        return isOnlyCapture;
    }

    public void setOnlyCapture(boolean onlyCapture) {
        isOnlyCapture = onlyCapture;
    }

    public boolean isMultiCapture() {
        return isMultiCapture;
    }

    public void setMultiCapture(boolean multiCapture) {
        isMultiCapture = multiCapture;
    }

    public boolean isOneOfType() {
        return isOneOfType;
    }

    public void setOneOfType(boolean oneOfType) {
        isOneOfType = oneOfType;
    }
}
