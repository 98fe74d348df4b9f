/*
 * Gson request body listing document ids under "documents" with a numeric "type" that defaults to
 * 2 until setType changes it.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DocumentIds {

    @SerializedName("documents")
    @Expose
    private List<Long> documents;

    @SerializedName("type")
    @Expose
    private int type = 2;

    /**
     * The list exists from construction, so callers fill it through getDocuments.
     */
    public DocumentIds() {
        this.documents = new ArrayList<Long>();
    }

    public List<Long> getDocuments() {
        return documents;
    }

    public void setType(int type) {
        this.type = type;
    }
}
