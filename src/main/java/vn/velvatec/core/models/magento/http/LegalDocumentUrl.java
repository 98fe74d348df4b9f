/*
 * Describes a legal document by its title, download location, file name, an MD5 checksum string
 * and a type tag. It is Serializable, so it can travel through Java serialization. It has plain
 * getters and setters, so any field may be replaced after construction.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegalDocumentUrl implements Serializable {

    /**
     * String constants available for the type field; the setter accepts any string, so nothing
     * makes type hold one of them.
     */
    public static final String PDF_TYPE = "pdf_type";
    public static final String WEB_CONTENT = "web_content";

    @SerializedName("title")
    private String title;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("document_name")
    private String documentName;
    @SerializedName("md5_checksum")
    private String md5Checksum;
    /**
     * This field has no SerializedName, so under Gson it maps to a JSON key named after the field
     * itself; the four-argument constructor leaves it null.
     */
    private String type;

    /**
     * The no-argument constructor leaves every field null.
     */
    public LegalDocumentUrl() {
        super();
    }

    public LegalDocumentUrl(String title, String downloadUrl, String documentName, String md5Checksum)
    {
        super();
        this.title = title;
        this.downloadUrl = downloadUrl;
        this.documentName = documentName;
        this.md5Checksum = md5Checksum;
    }

    public LegalDocumentUrl(String title, String downloadUrl, String documentName, String md5Checksum, String type)
    {
        super();
        this.title = title;
        this.downloadUrl = downloadUrl;
        this.documentName = documentName;
        this.md5Checksum = md5Checksum;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getMd5Checksum() {
        return md5Checksum;
    }

    public void setMd5Checksum(String md5Checksum) {
        this.md5Checksum = md5Checksum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
