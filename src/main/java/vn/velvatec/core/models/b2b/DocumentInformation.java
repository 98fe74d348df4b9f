/*
 * Holds one document kind built from a type key, display name and file limits, plus the photos
 * collected for it and client-side scan and error state. It is a smaller form of
 * DocumentDescription with only the normal and error type values, and it must be built with all
 * four descriptive values since no no-argument constructor is declared.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.http.UploadBody;

public class DocumentInformation implements Serializable {
    public static final int NORMAL_DOCUMENT = 0;
    public static final int ERROR_DOCUMENT = 1;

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

    /**
     * Unannotated, so the photos and the state below are left out of JSON when Gson requires
     * Expose.
     */
    private ArrayList<UploadBody> documentPhotos;

    /**
     * Defaults to NORMAL_DOCUMENT; setType stores any int unchecked.
     */
    private int type = NORMAL_DOCUMENT;

    private boolean isScan = false;

    public DocumentInformation(String documentType, String documentName, int maxFiles, int maxSize) {
        this.documentType = documentType;
        this.documentName = documentName;
        this.maxFiles = maxFiles;
        this.maxSize = maxSize;
    }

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
     * Lazily creates the list, so it never returns null and the first add or remove works on an
     * empty list.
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

    public void addDocumentPhoto(UploadBody documentPhoto) {
        ArrayList<UploadBody> photos = this.getDocumentPhotos();
        if (photos != null) {
            photos.add(documentPhoto);
        }
    }

    /**
     * Removes the first photo whose id equals the given one's, then stops; a missing id leaves the
     * list unchanged.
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
}
