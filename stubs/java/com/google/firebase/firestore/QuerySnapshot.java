// Local stand-in for com.google.firebase:firebase-firestore (QuerySnapshot). The real library is
// not served here and needs Google's servers; this one holds the documents a Query matched in the
// in-memory FirebaseFirestore store.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = Collections.unmodifiableList(new ArrayList<>(documents));
    }

    public int size() {
        return documents.size();
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }
}
