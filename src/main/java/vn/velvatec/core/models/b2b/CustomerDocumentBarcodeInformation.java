/*
 * Carries a customer's identifiers and full name, one DocumentDescription in docInfo and a list of
 * them in requiredDocs. It is read from and written to JSON under keys identical to the field
 * names.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null.
 */
public class CustomerDocumentBarcodeInformation implements Serializable {

    @Expose
    @SerializedName(value = "icmId")
    private String icmId;

    @Expose
    @SerializedName(value = "fullName")
    private String fullName;

    @Expose
    @SerializedName(value = "socialId")
    private String socialId;

    @Expose
    @SerializedName(value = "docInfo")
    private DocumentDescription docInfo;

    /**
     * Nothing initializes this list, so it stays null unless the JSON has requiredDocs or
     * setRequiredDocs is called.
     */
    @Expose
    @SerializedName(value = "requiredDocs")
    private List<DocumentDescription> requiredDocs;

    public String getIcmId() {
        return icmId;
    }

    public void setIcmId(String icmId) {
        this.icmId = icmId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public DocumentDescription getDocInfo() {
        return docInfo;
    }

    public void setDocInfo(DocumentDescription docInfo) {
        this.docInfo = docInfo;
    }

    public List<DocumentDescription> getRequiredDocs() {
        return requiredDocs;
    }

    public void setRequiredDocs(List<DocumentDescription> requiredDocs) {
        this.requiredDocs = requiredDocs;
    }
}
