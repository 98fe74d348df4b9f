package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One group of legal documents in the client params, for example "terms_and_conditions" or
 * "technology_contract", with the links of its documents.
 */
public class LegalDocument implements Serializable {
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Null when the key is missing; callers call isEmpty() on it, so the server sends [] at least.
     */
    @Expose
    @SerializedName("data")
    private List<LegalDocumentUrl> data;

    public String getType() {
        return type;
    }

    public List<LegalDocumentUrl> getData() {
        return data;
    }
}
