package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Order of one uploaded document among the photos of a form.
 */
public class DocumentPosition implements Serializable {
    @Expose
    @SerializedName("documentId")
    private Long documentId;

    @Expose
    @SerializedName("position")
    private int position;

    public DocumentPosition(Long documentId, int position) {
        this.documentId = documentId;
        this.position = position;
    }
}
