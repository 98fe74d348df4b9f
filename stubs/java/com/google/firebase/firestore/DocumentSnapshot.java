// Local stand-in for com.google.firebase:firebase-firestore (DocumentSnapshot). The real library
// is not served here and needs Google's servers; this one is a copy of a document of the
// in-memory FirebaseFirestore store at the time it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** The document's fields (a copy), or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copyFields(data);
    }
}
